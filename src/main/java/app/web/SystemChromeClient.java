/*
 * Handles the system WebView's browser-chrome callbacks for a BrowserView host. Geolocation
 * prompts and JavaScript alerts and confirms become TwoButtonDialogs, file inputs go to
 * MainActivity's chooser, and fullscreen video is moved into the window's decor view. The host's
 * fields hold the shared state: onShowCustomView sets customView and customViewCallback,
 * onHideCustomView clears them, and progress, progressBar and web view visibility follow the load
 * progress. The file chooser and popup paths cast host.activity to MainActivity without a check.
 */
package app.web;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import java.net.URL;

import app.R;
import app.main.PermissionGrantTask;
import app.ui.CountdownTimer;
import app.ui.DialogDismissListener;
import app.ui.TwoButtonDialog;
import app.web.view.AppConfig;
import rolu.ujte.mapx.MainActivity;
import rolu.ujte.mapx.MapApplication;

/** The system web view's chrome client: what BrowserChromeClient does for the X5 view. */
public final class SystemChromeClient extends WebChromeClient {
    public final BrowserView host;

    public SystemChromeClient(BrowserView host) {
        this.host = host;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // Any exception here, such as new URL throwing on a null or malformed page URL, is
        // swallowed, so no dialog appears and the callback is not invoked on that path.
        try {
            TwoButtonDialog dialog = new TwoButtonDialog(host.activity);
            dialog.title = host.activity.getString(R.string.notice_title);
            dialog.message = new URL(host.webView.getUrl()).getHost();
            dialog.confirmText = host.activity.getString(R.string.ok);
            // Confirm grants the origin with the retain argument set to true, so WebView keeps the
            // grant for later requests from that origin.
            dialog.confirmListener = (d, which) -> callback.invoke(origin, true, true);
            dialog.cancelText = host.activity.getString(R.string.cancel);
            dialog.cancelListener = new DialogDismissListener(4);
            dialog.show();
        } catch (Exception e) {
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        // The loading view is inflated on the first call and kept on the host, so later calls
        // return the same view.
        if (host.loadingView == null) {
            host.loadingView = LayoutInflater.from(host.activity).inflate(R.layout.video_loading_progress, null);
        }
        return host.loadingView;
    }

    @Override
    public void onProgressChanged(WebView webView, int nProgress) {
        // When the animated progress is already at 95 or more, any engine report of 40 or more has
        // host.animateProgress carry the bar on to 100.
        if (host.progress >= 95 && nProgress >= 40) {
            host.animateProgress(host.progress, 100, 100);
        }
        // The bar hides at 40 and the web view is shown at 60, e.g. a report of 50 hides the bar
        // but leaves a hidden page hidden.
        if (nProgress >= 40 && host.progressBar.getVisibility() == View.VISIBLE) {
            host.progressBar.setVisibility(View.GONE);
        }
        if (nProgress >= 60 && host.webView.getVisibility() != View.VISIBLE) {
            host.webView.setVisibility(View.VISIBLE);
        }
        super.onProgressChanged(webView, nProgress);
    }

    @Override
    public boolean onJsAlert(WebView webView, String url, String message, JsResult result) {
        // Both JS dialogs return true, so WebView waits for the JsResult instead of showing its
        // own dialog.
        return showJsDialog(R.string.notice_title, message, result, 0);
    }

    @Override
    public boolean onJsConfirm(WebView webView, String url, String message, JsResult result) {
        return showJsDialog(R.string.confirm_title, message, result, 2);
    }

    /**
     * cancel is the JsResultListener kind for the cancel button and cancel + 1 is the kind for
     * confirm: alerts use 0 and 1, confirms use 2 and 3.
     */
    private boolean showJsDialog(int titleId, String message, JsResult result, int cancel) {
        TwoButtonDialog dialog = new TwoButtonDialog(host.activity);
        dialog.title = host.activity.getString(titleId);
        dialog.message = message;
        dialog.confirmText = host.activity.getString(R.string.ok);
        dialog.confirmListener = new JsResultListener(result, cancel + 1);
        dialog.cancelText = host.activity.getString(R.string.cancel);
        dialog.cancelListener = new JsResultListener(result, cancel);
        dialog.show();
        return true;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams params) {
        // The multi-file callback is stored on the activity, and onActivityResult answers it and
        // then clears it. Returning true tells WebView the app has taken the callback.
        MainActivity activity = (MainActivity) host.activity;
        activity.filePathsCallback = filePathCallback;
        activity.showFileChooser();
        return true;
    }

    @Override
    public void onHideCustomView() {
        // If custom views are blocked or none is showing, there is nothing to tear down.
        if (AppConfig.customViewBlocked || host.customView == null) {
            return;
        }
        Activity activity = host.activity;
        // An empty orientationLock gives landscape on leaving the video, and any other value gives
        // portrait.
        activity.setRequestedOrientation(AppConfig.orientationLock.equals("")
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        host.customView.setVisibility(View.GONE);
        ((ViewGroup) activity.getWindow().getDecorView()).removeView(host.customView);
        // The order is: detach the view from the decor and clear the field, then tell the engine
        // the view is hidden, then show the page again.
        host.customView = null;
        host.customViewCallback.onCustomViewHidden();
        host.webView.setVisibility(View.VISIBLE);
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).applyFullscreen(AppConfig.fullscreen);
        }
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // Records the orientation wanted: portrait is true exactly when orientationLock is empty.
        // It also sets the locked flag.
        MapApplication.portrait = "".equals(AppConfig.orientationLock);
        MapApplication.locked = true;
        // Fullscreen goes on when AppConfig.fullscreen is set or custom views are not blocked.
        if (host.activity instanceof MainActivity) {
            ((MainActivity) host.activity).applyFullscreen(AppConfig.fullscreen || !AppConfig.customViewBlocked);
        }
        // A blocked view, or a second one while one is already shown, is refused at once by
        // reporting it hidden. Only a first, allowed view is adopted.
        if (AppConfig.customViewBlocked || host.customView != null) {
            callback.onCustomViewHidden();
        } else {
            host.webView.setVisibility(View.GONE);
            // The view is detached from any old parent first, because addView throws
            // IllegalStateException for a view that already has a parent.
            if (view.getParent() != null) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            host.customView = view;
            ((ViewGroup) host.activity.getWindow().getDecorView()).addView(view,
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            host.customViewCallback = callback;
        }
        // Shows the activity's menu popup under the floating action button and hands the popup to
        // a CountdownTimer.
        if (AppConfig.showPopup) {
            MainActivity mainActivity = (MainActivity) host.activity;
            PopupWindow popup = mainActivity.menuPopup;
            popup.showAsDropDown(mainActivity.findViewById(R.id.floating_action_button));
            new CountdownTimer(popup).start();
        }
    }

    @Override
    public void onReceivedTitle(WebView webView, String title) {
        super.onReceivedTitle(webView, title);
        // When the host has a URL-bar owner, the page title goes to showInUrlBar, which skips the
        // update while the user is typing there.
        if (host.host != null) {
            host.host.showInUrlBar(title);
        }
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        // The grant is posted to the UI thread as PermissionGrantTask kind 5, with this client and
        // the request.
        host.activity.runOnUiThread(new PermissionGrantTask(this, 5, request));
    }
}
