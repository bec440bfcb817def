/*
 * Connects the web view's chrome events to the shared state in the WebViewHost. Load progress
 * drives the progress bar animation and decides when the web view becomes visible. JavaScript
 * alerts, confirms and geolocation prompts are shown as TwoButtonDialogs, and their listeners
 * answer the page's result or callback. File choosers pass their callback to MainActivity.
 * Fullscreen video is added to the window's decor view and removed again; onShowCustomView stores
 * host.customView and customViewCallback, and onHideCustomView needs them later.
 */
package app.web;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

import app.web.view.AppConfig;
import app.core.AppUtils;
import app.ui.CountdownTimer;
import app.core.ReloadListener;
import app.main.PermissionGrantTask;
import app.ui.DialogDismissListener;
import app.ui.TwoButtonDialog;

import java.net.URL;

import rolu.ujte.mapx.Base64Strings;
import rolu.ujte.mapx.MainActivity;
import rolu.ujte.mapx.MapApplication;
import app.R;

/**
 * WebChromeClient handling WebView UI events: progress updates, fullscreen video,
 * JS dialogs, geolocation permission, file uploads, and resource access requests.
 */
public final class BrowserChromeClient extends WebChromeClient {
  /**
   * Shared holder of the activity, web view, progress bar and custom view fields that every
   * callback here reads or writes.
   */
  public final WebViewHost host;

  public BrowserChromeClient(WebViewHost host) {
    this.host = host;
  }

  /**
   * Base64-decodes the text and returns the part after the marker with escapes unfolded,
   * or the text itself when that fails.
   */
  public static String unwrap(String s) {
    try {
      byte[] decodedBytes = Base64.decode(s, 0);
      String decodedText = new String(decodedBytes);
      String[] pieces = decodedText.split("");
      String payload = pieces[1];
      return payload.replace("\\'", "'").replace("", "\n").replace("", "");
    } catch (Exception ex) {
      // Any failure while decoding or splitting returns the input unchanged, so callers always get
      // a non-null string back when given one.
      return s;
    }
  }

  public static String tag() {
    return "";
  }

  public static void ignore(String s, String s1) {}

  /**
   * The message is the host part of the current page URL wrapped in decoded text. Confirm runs
   * DialogClickHandler kind 0, which grants the origin through the callback. If building the
   * dialog throws, for example because the URL cannot be parsed, no dialog appears, but super is
   * still called.
   */
  @Override
  public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissionsCallback geolocationPermissionsCallback) {
    String message = Base64Strings.decode(unwrap(""));
    try {
      TwoButtonDialog dialog = new TwoButtonDialog(host.activity);
      dialog.title = host.activity.getString(R.string.notice_title);
      message += new URL(host.webView.getUrl()).getHost();
      message += Base64Strings.decode(unwrap(""));
      dialog.message = message;
      dialog.confirmText = Base64Strings.decode(unwrap(""));
      dialog.confirmListener = new DialogClickHandler(geolocationPermissionsCallback, origin, 0);
      dialog.cancelText = Base64Strings.decode(unwrap(""));
      dialog.cancelListener = new DialogDismissListener(4);
      dialog.show();
    } catch (Exception e) { }
    super.onGeolocationPermissionsShowPrompt(origin, geolocationPermissionsCallback);
  }

  /**
   * Inflates the loading view once and then returns the same instance on every later call.
   */
  @Override
  public View getVideoLoadingProgressView() {
    if (host.loadingView == null) {
      host.loadingView = LayoutInflater.from(host.activity).inflate(R.layout.video_loading_progress, null);
    }
    return host.loadingView;
  }

  /**
   * The animation runs only when the stored progress is already at 95 or more. For example, with
   * host.progress 96 and nProgress 45, the bar animates from 96 to 100 over 100 ms and is then
   * hidden. The web view is shown only once nProgress reaches 60.
   */
  @Override
  public void onProgressChanged(WebView webView, int nProgress) {
    int progress = host.progress;
    if (progress >= 95 && nProgress >= 40) {
      host.animateProgress(progress, 100, 100);
    }
    if (nProgress >= 40 && host.progressBar.getVisibility() == View.VISIBLE) {
      host.progressBar.setVisibility(View.GONE);
    }
    if (nProgress >= 60 && host.webView.getVisibility() != View.VISIBLE) {
      host.webView.setVisibility(View.VISIBLE);
    }
    super.onProgressChanged(webView, nProgress);
  }
  
  /**
   * Returning true tells the engine that this dialog will resolve the result. Both buttons report
   * through JsResultListener, with kind 1 for confirm and 0 for cancel. If building the dialog
   * throws, false lets the default alert handling run instead.
   */
  @Override
  public boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
    Context context = host.activity;
    try {
      TwoButtonDialog dialog = new TwoButtonDialog(host.activity);
      dialog.title = context.getString(R.string.notice_title);
      dialog.message = message;
      dialog.confirmText = context.getString(R.string.ok);
      dialog.confirmListener = new JsResultListener(result, 1);
      dialog.cancelText = context.getString(R.string.cancel);
      dialog.cancelListener = new JsResultListener(result, 0);
      dialog.show();
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  /**
   * Unlike onJsAlert there is no try block, so a failure while building the dialog propagates to
   * the caller. The buttons use JsResultListener kinds 3 and 2.
   */
  @Override
  public boolean onJsConfirm(WebView webView, String url, String message, JsResult result) {
    TwoButtonDialog dialog = new TwoButtonDialog(host.activity);
    Context context = host.activity;
    dialog.title = context.getString(R.string.confirm_title);
    dialog.message = message;
    dialog.confirmText = context.getString(R.string.ok);
    dialog.confirmListener = new JsResultListener(result, 3);
    dialog.cancelText = context.getString(R.string.cancel);
    dialog.cancelListener = new JsResultListener(result, 2);
    dialog.show();
    return true;
  }

  /**
   * Stores the single-file callback on MainActivity for later delivery. The cast throws
   * ClassCastException if the host activity is a different type.
   */
  @Override
  public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
    MainActivity activity = (MainActivity) host.activity;
    activity.filePathCallback = uploadMsg;
    activity.showFileChooser();
  }

  /**
   * Returning true commits the app to answering filePathsCallback later from MainActivity.
   */
  @Override
  public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
    MainActivity activity = (MainActivity) host.activity;
    activity.filePathsCallback = filePathCallback;
    activity.showFileChooser();
    return true;
  }

  /**
   * Does nothing while custom views are blocked or when none is showing. Otherwise portrait is
   * requested unless orientationLock matches the decoded value, in which case landscape is
   * requested.
   */
  @Override
  public void onHideCustomView() {
    if (AppConfig.customViewBlocked) {
      return;
    }
    if (host.customView == null) {
      return;
    }
    String orientation = AppConfig.orientationLock;
    if (!orientation.equals(unwrap(""))) {
      host.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    } else {
      host.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    // The view is removed from the decor before the field is cleared and the callback is notified.
    // Then the web view is revealed and the configured fullscreen setting is reapplied.
    Activity activity = host.activity;
    host.customView.setVisibility(View.GONE);
    ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
    decor.removeView(host.customView);
    host.customView = null;
    host.customViewCallback.onCustomViewHidden();
    host.webView.setVisibility(View.VISIBLE);
    if (activity instanceof MainActivity) {
      ((MainActivity) activity).applyFullscreen(AppConfig.fullscreen);
    }
  }

  /**
   * Records the orientation match and the lock flag on MapApplication, then applies fullscreen
   * when either the config asks for it or custom views are allowed. While blocked, the callback is
   * told at once that the view is hidden. A second view is also rejected this way while one is
   * already attached.
   */
  @Override
  public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
    AppUtils.getResultHolder().post(new ReloadListener(332341));
    String orientation = AppConfig.orientationLock;
    MapApplication.portrait = unwrap("").equals(orientation);
    MapApplication.locked = true;

    if (host.activity instanceof MainActivity) {
      ((MainActivity) host.activity).applyFullscreen(AppConfig.fullscreen || !AppConfig.customViewBlocked);
    }
    if (AppConfig.customViewBlocked) {
      callback.onCustomViewHidden();
    } else {
      host.webView.setVisibility(View.GONE);
      if (host.customView != null) {
        callback.onCustomViewHidden();
        super.onShowCustomView(view, callback);
        return;
      }
      // A view can have only one parent, so addView would throw IllegalStateException if the view
      // were still attached elsewhere.
      if (view.getParent() != null) {
        ((ViewGroup) view.getParent()).removeView(view);
      }
      LinearLayout.LayoutParams layoutLP = new LinearLayout.LayoutParams(
          ViewGroup.LayoutParams.MATCH_PARENT,
          ViewGroup.LayoutParams.MATCH_PARENT);
      // These two fields are what onHideCustomView later checks and releases.
      host.customView = view;
      ViewGroup decor = (ViewGroup) host.activity.getWindow().getDecorView();
      decor.addView(host.customView, layoutLP);
      host.customViewCallback = callback;
    }

    // Shows the menu popup under the floating action button and starts a CountdownTimer holding
    // that popup.
    if (AppConfig.showPopup) {
      MainActivity mainActivity = (MainActivity) host.activity;
      PopupWindow popup = mainActivity.menuPopup;
      popup.showAsDropDown(mainActivity.findViewById(R.id.floating_action_button));
      new CountdownTimer(popup).start();
    }

    super.onShowCustomView(view, callback);
  }

  /**
   * The page title goes to the URL bar only when the host has a MainActivity reference.
   */
  @Override
  public void onReceivedTitle(WebView webView, String title) {
    super.onReceivedTitle(webView, title);
    MainActivity mainActivity = host.host;
    if (mainActivity != null) {
      mainActivity.showInUrlBar(title);
    }
  }

  /**
   * Posts handling of the request to the UI thread through PermissionGrantTask, with kind 5 and
   * this client.
   */
  @Override
  public void onPermissionRequest(PermissionRequest permRequest) {
    host.activity.runOnUiThread(new PermissionGrantTask(this, 5, permRequest));
  }
}
