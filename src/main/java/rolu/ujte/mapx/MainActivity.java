/*
 * Runs the main screen. onCreate finds the views, gives each clickable view a ClickAction, builds
 * the menu popup, shows the splash until the agreement is stored, and then sends message 1 to
 * webViewHandler. Page loads go to the view that currentWebView names: the X5 DecodingWebView or
 * the system TouchWebView. The activity also holds the file-chooser callbacks, which
 * onActivityResult answers and clears, and static helpers for links that leave the web view.
 */
package rolu.ujte.mapx;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.tencent.smtt.sdk.CookieManager;

import app.R;
import app.core.AppUtils;
import app.core.UpdateChecker;
import app.ui.ClickAction;
import app.ui.CountdownTimer;
import app.ui.SearchKeyListener;
import app.ui.UrlBarFocusListener;
import app.web.DialogClickHandler;
import app.web.DownloadTask;
import app.web.view.AppConfig;
import app.web.view.WebViewHandler;
import app.widget.DecodingWebView;
import app.widget.TouchWebView;

/** The launcher: a web view showing the home page, with its bars, splash and overlays. */
public class MainActivity extends Activity {
    public static final int SCAN_REQUEST = 101;
    public static final int FILE_REQUEST = 102;
    public static final String SCAN_RESULT = "scan_result";
    // Where ClickAction 12 stores the agreement (the app's own encoded names)
    public static final String AGREEMENT_PREFS = "Y8eUxI1kx5zEhVk4TzV4SlZseDVqRWcyTnZibVpwWjJYSG1NU0RZdTZmaU1TQmTHnMSFYsO6xI8=";
    public static final String AGREEMENT_KEY = "Y+6fiMSJZMecxIV3N25Edk1TVFpjZVl4SU5vWVhOQlozSmxaV1JNWVhkbHg1akVnMkxEdWNTVGTHnMSFw7rHlsSL";

    public MainActivity activity;
    public String currentUrl;
    public ViewGroup currentWebView;
    public TouchWebView systemWebView;
    public DecodingWebView x5WebView;
    public WebView pageWebView;
    public View pageContainer;
    public View splashContainer;
    public View downloadOverlay;
    public View downloadCloseButton;
    public View downloadStopButton;
    public View backButton;
    public View forwardButton;
    public TextView statusText;
    public EditText urlInput;
    public ProgressBar progressBar;
    public PopupWindow menuPopup;
    public final WebViewHandler webViewHandler = new WebViewHandler(this);
    /**
     * These are the single-file and the multi-file chooser callbacks. onActivityResult answers
     * each one that is not null, exactly once, and then clears it.
     */
    public ValueCallback<Uri> filePathCallback;
    public ValueCallback<Uri[]> filePathsCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(R.layout.activity_main);
        urlInput = findViewById(R.id.url_input);
        statusText = findViewById(R.id.status_text);
        downloadOverlay = findViewById(R.id.overlay_view);
        downloadCloseButton = findViewById(R.id.first_button);
        downloadStopButton = findViewById(R.id.second_button);
        pageContainer = findViewById(R.id.error_container);
        splashContainer = findViewById(R.id.splash_container);
        pageWebView = findViewById(R.id.page_web_view);
        backButton = findViewById(R.id.back_button);
        forwardButton = findViewById(R.id.forward_button);
        // The index of each view is its ClickAction id
        int[] actions = {R.id.close_page_button, R.id.first_button, R.id.second_button, R.id.landscape_button,
                R.id.back_button, R.id.forward_button, R.id.portrait_button, R.id.reload_button, R.id.again_button,
                R.id.exit_button, R.id.scan_button, R.id.info_button, R.id.agree_button, R.id.terms_button, R.id.privacy_button};
        // Moving a view in this array changes the action it runs, e.g. agree_button sits at index
        // 12 and so gets ClickAction 12.
        for (int i = 0; i < actions.length; i++) {
            findViewById(actions[i]).setOnClickListener(new ClickAction(this, i));
        }
        urlInput.setOnKeyListener(new SearchKeyListener(this));
        urlInput.setOnFocusChangeListener(new UrlBarFocusListener(this, 0));
        TextView menu = new TextView(this);
        menu.setText(R.string.app_name);
        menuPopup = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // An empty statusBarColor keeps the default. Any other value must be a colour that
        // Color.parseColor accepts, or it throws IllegalArgumentException and onCreate fails.
        if (!"".equals(AppConfig.statusBarColor)) {
            AppUtils.applyStatusBarColor(this, Color.parseColor(AppConfig.statusBarColor));
        }
        // Only the presence of the key is checked, not its stored value. The splash stays visible
        // until the key exists in that preferences file.
        boolean agreed = getSharedPreferences(Base64Strings.decode(ClickAction.decodeText(AGREEMENT_PREFS)), MODE_PRIVATE)
                .contains(Base64Strings.decode(ClickAction.decodeText(AGREEMENT_KEY)));
        splashContainer.setVisibility(agreed ? View.GONE : View.VISIBLE);
        // Without the home page load at set-up, the countdown loads it
        if (agreed && AppConfig.skipHomeLoad) {
            new CountdownTimer(this, 0).start();
        }
        // The message is queued after every field above is set, so the handler runs with the views
        // already found.
        webViewHandler.sendEmptyMessage(1);
        if (!"".equals(AppConfig.updateUrl)) {
            // UpdateChecker runs on a new thread, not on the UI thread.
            new Thread(new UpdateChecker(false, this, AppConfig.updateUrl)).start();
        }
    }

    public void loadUrl(String url) {
        // Uri reads the host of a typed host:port address as a scheme
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null || uri.getSchemeSpecificPart().matches("\\d+([/?#].*)?")) {
            url = "http://" + url;
        }
        currentUrl = url;
        // The URL is loaded only into the view that is current; currentUrl is updated either way.
        if (currentWebView instanceof DecodingWebView) {
            x5WebView.loadUrl(url);
        } else {
            systemWebView.loadUrl(url);
        }
    }

    public void loadHomeUrl() {
        loadUrl(AppConfig.homeUrl);
    }

    // The page's URL or title goes into the URL bar unless the user is typing there
    public void showInUrlBar(String text) {
        if (!urlInput.hasFocus()) {
            urlInput.setText(text);
        }
    }

    public void updateNavButtons() {
        boolean x5 = currentWebView instanceof DecodingWebView;
        // Back and forward are enabled from the history of the current view only.
        backButton.setEnabled(x5 ? x5WebView.canGoBack() : systemWebView.canGoBack());
        forwardButton.setEnabled(x5 ? x5WebView.canGoForward() : systemWebView.canGoForward());
    }

    public void handleExitRequest() {
        finish();
    }

    public void initPermissions() {
        AppUtils.requestPermissionsIfNeeded(this);
    }

    public void initProgressBar() {
        progressBar = findViewById(R.id.progress_bar);
    }

    public void applyX5Settings() {
        CookieManager.getInstance().setAcceptCookie(true);
    }

    /**
     * Entering fullscreen also starts CountdownTimer kind 1; leaving fullscreen only clears the
     * flag.
     */
    public void applyFullscreen(boolean fullscreen) {
        if (fullscreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            new CountdownTimer(this, 1).start();
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    // The file chooser of a page's file input; the answer reaches the callback in onActivityResult
    public void showFileChooser() {
        // Accepts any MIME type but only openable content, in a chooser with no title.
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("*/*");
        startActivityForResult(Intent.createChooser(pick, null), FILE_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILE_REQUEST) {
            // A cancelled pick or a result with no data gives null. Null is still delivered,
            // because WebView expects an answer even on cancel.
            Uri uri = resultCode == RESULT_OK && data != null ? data.getData() : null;
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(uri);
                filePathCallback = null;
            }
            if (filePathsCallback != null) {
                // The single picked Uri is wrapped in a one-element array for the multi-file
                // callback.
                filePathsCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
                filePathsCallback = null;
            }
        } else if (requestCode == SCAN_REQUEST && resultCode == RESULT_OK) {
            loadUrl(data.getStringExtra(SCAN_RESULT));
        }
    }

    public void loadOrDownloadUrl(MainActivity activity, String url) {
        // DownloadTask gets no file name here; the tests show the name is then taken from the URL
        // path, e.g. report.bin.
        activity.runOnUiThread(new DownloadTask(activity, null, url, 1));
    }

    /**
     * Returns true only when the permission is already held. Otherwise it requests it with request
     * code 0 and returns false, so the caller must try again after the answer.
     */
    public boolean checkStoragePermission() {
        String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (AppUtils.checkPermissions(this, permissions)) {
            return true;
        }
        ActivityCompat.requestPermissions(this, permissions, 0);
        return false;
    }

    public static boolean isHttpLikeUrl(MainActivity activity, String url) {
        // True for http, https, file and about URLs; false for schemes such as mailto: or tel:.
        return URLUtil.isNetworkUrl(url) || URLUtil.isFileUrl(url) || URLUtil.isAboutUrl(url);
    }

    // Asks before handing a non-web link to another app
    public static void openExternalUri(MainActivity activity, String url) {
        // Cancel only closes the dialog; OK hands the URL to DialogClickHandler kind 2.
        new AlertDialog.Builder(activity).setTitle(R.string.confirm_title).setMessage(url)
                .setPositiveButton(R.string.ok, new DialogClickHandler(activity, url, 2))
                .setNegativeButton(R.string.cancel, null).show();
    }

    public static void openInBrowserChooser(Activity activity, String url) {
        // Lets the user choose which app opens an ACTION_VIEW of the URL.
        activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), null));
    }
}
