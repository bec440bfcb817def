/*
 * Routes main-thread messages by a mode fixed at construction: dialog button clicks and
 * dismissals, camera result handling, or building and configuring the main web view. For the main
 * activity, message 1 picks the system WebView or the X5 WebView from AppConfig flags, wires
 * listeners, a progress bar, settings and storage directories, optionally loads the home page,
 * syncs cookies and finally shows either the pull-to-refresh container or the plain view. Strings
 * used for toasts, directory names and log text come from passing decodeBase64Text output through
 * Base64Strings.decodeText.
 */
package app.web.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.utils.TbsLog;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import rolu.ujte.mapx.Base64Strings;
import rolu.ujte.mapx.MainActivity;
import app.R;
import app.ui.activity.CameraActivity;
import app.widget.TouchWebView;
import app.widget.DecodingWebView;
import app.core.ResultListener;
import app.core.SystemWebViewLongClickListener;
import app.core.WebViewLongClickListener;
import app.main.MainHandler;
import app.ui.BrowserWebClient;
import app.ui.BrowserWebViewClient;
import app.ui.ContainerLongClickListener;
import app.ui.DownloadHandler;
import app.ui.PeriodicTask;
import app.ui.RefreshChecker;
import app.web.BrowserView;
import app.web.WebViewHost;

public final class WebViewHandler extends Handler {
    /**
     * Set to 0, 1 or 2 by the three constructors; handleMessage treats any value besides 0 and 1
     * as the main-activity path.
     */
    public final int mode;
    /**
     * Read as a WeakReference in modes 0 and 1 and as a MainActivity in mode 2; the no-argument
     * constructor leaves it null, so mode 0 needs it assigned through this public field before
     * button messages arrive.
     */
    public Object target;

    public WebViewHandler() {
        this.mode = 0;
        emptyTag();
    }

    public WebViewHandler(CameraActivity cameraActivity) {
        this.mode = 1;
        // A weak reference lets the camera activity be collected while messages are still queued;
        // handleMessage then finds null and drops them.
        this.target = new WeakReference(cameraActivity);
        emptyTag();
    }

    public WebViewHandler(MainActivity mainActivity) {
        this.mode = 2;
        // Held strongly, since mode 2 casts it directly and needs the activity for the whole
        // setup.
        this.target = mainActivity;
        emptyTag();
    }

    /**
     * Every caller discards this value.
     */
    public static String emptyTag() {
        return "";
    }

    /**
     * Empty body, so each call with its arguments has no effect.
     */
    public static void logNoop(String first, String second) {
    }

    /**
     * Base64-decodes the input, keeps the part after the delimiter and applies the unescaping replacements.
     * Returns the input unchanged when it cannot be decoded or split.
     */
    public static String decodeBase64Text(String encoded) {
        // Base64 or indexing failures land in the catch, which returns the argument as passed
        // because it is reassigned only after parts[1] succeeds.
        try {
            TimeUnit.values();
            byte[] bytes = Base64.decode(encoded, 0);
            Parcel.obtain();
            String decoded = new String(bytes);
            emptyTag();
            Calendar.getInstance();
            String[] parts = decoded.split("");
            TimeUnit.values();
            decoded = parts[1];
            Resources.getSystem();
            emptyTag();
            logNoop("\\'", "\\'");
            emptyTag();
            logNoop("'", "'");
            encoded = decoded.replace("\\'", "'");
            SystemClock.uptimeMillis();
            emptyTag();
            logNoop("", "");
            emptyTag();
            Parcel.obtain();
            encoded = encoded.replace("", "\n");
            Locale.getDefault();
            emptyTag();
            TimeUnit.values();
            emptyTag();
            Runtime.getRuntime();
            encoded = encoded.replace("", "");
            emptyTag();
            return encoded;
        } catch (Exception e) {
            emptyTag();
            return encoded;
        }
    }

    @Override
    public final void handleMessage(Message message) {
        switch (this.mode) {
            case 0:
                // These are the DialogInterface button codes: -1 positive, -2 negative, -3
                // neutral, forwarded to the listener in obj with the dialog held by target;
                // message 1 dismisses the dialog in obj, and other codes are ignored.
                if (message.what == -3 || message.what == -2 || message.what == -1) {
                    ((DialogInterface.OnClickListener) message.obj).onClick((DialogInterface) ((WeakReference) this.target).get(), message.what);
                } else if (message.what == 1) {
                    ((DialogInterface) message.obj).dismiss();
                }
                emptyTag();
                return;
            case 1:
                // Null once the activity is collected; then, or for a null message, nothing is
                // done.
                ResultListener host = (ResultListener) ((WeakReference) this.target).get();
                if (!(host == null || message == null)) {
                    CameraActivity cameraActivity = (CameraActivity) host;
                    int what = message.what;
                    emptyTag();
                    logNoop("", "");
                    // Decoded before the code is checked, so it is computed even for codes other
                    // than 101 and 102, where it goes unused.
                    String text = Base64Strings.decodeText(decodeBase64Text(""));
                    if (what == 101) {
                        // Only show the message when no result text came with it
                        if (TextUtils.isEmpty((String) message.obj)) {
                            Toast.makeText(cameraActivity, text, Toast.LENGTH_SHORT).show();
                        }
                        // The progress dialog is dismissed after finish(), guarded by a null check
                        // because it may never have been created.
                        cameraActivity.finish();
                        if (cameraActivity.progressDialog != null) {
                            cameraActivity.progressDialog.dismiss();
                        }
                    } else if (what == 102) {
                        Toast toast = Toast.makeText(cameraActivity, text, Toast.LENGTH_SHORT);
                        toast.show();
                        cameraActivity.finish();
                        if (cameraActivity.progressDialog != null) {
                            cameraActivity.progressDialog.dismiss();
                        }
                    }
                }
                emptyTag();
                return;
            default:
                // Code 0 does nothing, not even the superclass handling.
                if (message.what != 0) {
                    if (message.what == 1) {
                        // Read once, so the branch stays the same even if the flag changes during
                        // setup.
                        boolean useX5 = AppConfig.useX5WebView;
                        emptyTag();
                        logNoop("", "");
                        String geolocationDirName = Base64Strings.decodeText(decodeBase64Text(""));
                        emptyTag();
                        logNoop("", "");
                        String databaseDirName = Base64Strings.decodeText(decodeBase64Text(""));
                        MainActivity mainActivity = (MainActivity) this.target;
                        if (!useX5) {
                            // One lookup fills both currentWebView and systemWebView; the layout
                            // id depends on whether pull-to-refresh is on.
                            mainActivity.systemWebView = (TouchWebView) (mainActivity.currentWebView = mainActivity.findViewById(AppConfig.pullToRefreshEnabled ? R.id.system_web_view_refresh : R.id.system_web_view));
                            mainActivity.systemWebView.setDrawingCacheEnabled(true);
                            mainActivity.systemWebView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                            if (!AppConfig.longPressDisabled) {
                                mainActivity.systemWebView.setOnLongClickListener(new ContainerLongClickListener(1));
                                Handler handler = new Handler();
                                // The PeriodicTask receives the same Handler it is posted on and
                                // first runs 2000 ms later.
                                handler.postDelayed(new PeriodicTask(mainActivity, handler, 1), 2000);
                            }
                            // Runs before progressBar is read and passed to BrowserView below.
                            mainActivity.initProgressBar();
                            mainActivity.systemWebView.setWebViewPage(mainActivity);
                            mainActivity.systemWebView.setDownloadListener(new DownloadHandler(mainActivity));
                            // The BrowserView instance is not stored here.
                            new BrowserView(mainActivity, mainActivity.systemWebView, mainActivity.progressBar, mainActivity.activity);
                            mainActivity.systemWebView.setOnLongClickListener(new SystemWebViewLongClickListener(mainActivity, mainActivity.systemWebView));
                            mainActivity.systemWebView.setWebViewClient(new BrowserWebViewClient(0, mainActivity));
                            // JavaScript, DOM storage and geolocation are on, zoom and multiple
                            // windows off; a few setters repeat with the same value.
                            android.webkit.WebSettings webSettings = mainActivity.systemWebView.getSettings();
                            webSettings.setAllowFileAccess(true);
                            webSettings.setLayoutAlgorithm(android.webkit.WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                            webSettings.setSupportZoom(false);
                            webSettings.setBuiltInZoomControls(false);
                            webSettings.setDisplayZoomControls(false);
                            webSettings.setUseWideViewPort(true);
                            webSettings.setSupportMultipleWindows(false);
                            webSettings.setDomStorageEnabled(true);
                            webSettings.setJavaScriptEnabled(true);
                            webSettings.setGeolocationEnabled(true);
                            webSettings.setSavePassword(false);
                            webSettings.setDisplayZoomControls(false);
                            webSettings.setUseWideViewPort(true);
                            webSettings.setLoadWithOverviewMode(true);
                            // getDir returns an app-private directory named by the decoded string;
                            // the X5 branch reuses both names.
                            webSettings.setDatabasePath(mainActivity.getDir(databaseDirName, Context.MODE_PRIVATE).getPath());
                            webSettings.setGeolocationDatabasePath(mainActivity.getDir(geolocationDirName, Context.MODE_PRIVATE).getPath());
                            webSettings.setPluginState(android.webkit.WebSettings.PluginState.ON_DEMAND);
                            // The page load is skipped entirely when skipHomeLoad is set, leaving
                            // the view blank until something else loads.
                            if (!AppConfig.skipHomeLoad) {
                                mainActivity.loadHomeUrl();
                            }
                            System.currentTimeMillis();
                            // createInstance comes before getInstance().sync(), with
                            // applyX5Settings in between.
                            CookieSyncManager.createInstance(mainActivity);
                            mainActivity.applyX5Settings();
                            CookieSyncManager.getInstance().sync();
                        } else {
                            // Mirrors the system branch with the X5 view types, a MainHandler with
                            // code 17 as download listener and WebViewHost in place of
                            // BrowserView.
                            mainActivity.x5WebView = (DecodingWebView) (mainActivity.currentWebView = mainActivity.findViewById(AppConfig.pullToRefreshEnabled ? R.id.x5_web_view_refresh : R.id.x5_web_view));
                            mainActivity.x5WebView.setDrawingCacheEnabled(true);
                            mainActivity.currentWebView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                            if (!AppConfig.longPressDisabled) {
                                mainActivity.currentWebView.setOnLongClickListener(new ContainerLongClickListener(0));
                                Handler handler = new Handler();
                                handler.postDelayed(new PeriodicTask(mainActivity, handler, 0), 2000);
                            }
                            mainActivity.initProgressBar();
                            mainActivity.x5WebView.setWebViewPage(mainActivity);
                            mainActivity.x5WebView.setDownloadListener(new MainHandler(17, mainActivity));
                            new WebViewHost(mainActivity, mainActivity.x5WebView, mainActivity.progressBar, mainActivity.activity);
                            mainActivity.x5WebView.setOnLongClickListener(new WebViewLongClickListener(mainActivity, mainActivity.x5WebView));
                            mainActivity.x5WebView.setWebViewClient(new BrowserWebClient(0, mainActivity));
                            WebSettings webSettings = mainActivity.x5WebView.getSettings();
                            webSettings.setAllowFileAccess(true);
                            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                            webSettings.setSupportZoom(false);
                            webSettings.setBuiltInZoomControls(false);
                            webSettings.setDisplayZoomControls(false);
                            webSettings.setUseWideViewPort(true);
                            webSettings.setSupportMultipleWindows(false);
                            webSettings.setLoadWithOverviewMode(true);
                            // Only this branch enables the app cache and database, with the cache
                            // size capped at Long.MAX_VALUE.
                            webSettings.setAppCacheEnabled(true);
                            webSettings.setDatabaseEnabled(true);
                            webSettings.setDomStorageEnabled(true);
                            webSettings.setJavaScriptEnabled(true);
                            webSettings.setGeolocationEnabled(true);
                            webSettings.setDisplayZoomControls(false);
                            webSettings.setUseWideViewPort(true);
                            webSettings.setLoadWithOverviewMode(true);
                            webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
                            emptyTag();
                            SystemClock.elapsedRealtime();
                            // A third decoded name gives the app-cache directory, separate from
                            // the database and geolocation ones.
                            webSettings.setAppCachePath(mainActivity.getDir(Base64Strings.decodeText(decodeBase64Text("")), Context.MODE_PRIVATE).getPath());
                            webSettings.setDatabasePath(mainActivity.getDir(databaseDirName, Context.MODE_PRIVATE).getPath());
                            webSettings.setGeolocationDatabasePath(mainActivity.getDir(geolocationDirName, Context.MODE_PRIVATE).getPath());
                            webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
                            if (!AppConfig.skipHomeLoad) {
                                mainActivity.loadHomeUrl();
                            }
                            // The elapsed time covers only the span between the two clock reads,
                            // which includes the decode on the next line; 12 ms gives the decoded
                            // prefix followed by "12".
                            long currentTimeMillis = System.currentTimeMillis();
                            emptyTag();
                            String elapsedText = Base64Strings.decodeText(decodeBase64Text(""));
                            elapsedText = new StringBuilder(elapsedText).append(System.currentTimeMillis() - currentTimeMillis).toString();
                            emptyTag();
                            Thread.yield();
                            TbsLog.d(Base64Strings.decodeText(decodeBase64Text("")), elapsedText);
                            CookieSyncManager.createInstance(mainActivity);
                            mainActivity.applyX5Settings();
                            CookieSyncManager.getInstance().sync();
                        }
                        // With pull-to-refresh enabled the refresh layout is shown and the plain view hidden
                        if (mainActivity.currentWebView instanceof DecodingWebView) {
                            PtrClassicFrameLayout refreshLayout = mainActivity.findViewById(R.id.refresh_x5);
                            mainActivity.findViewById(R.id.x5_web_view).setVisibility(AppConfig.pullToRefreshEnabled ? View.GONE : View.VISIBLE);
                            refreshLayout.setVisibility(AppConfig.pullToRefreshEnabled ? View.VISIBLE : View.GONE);
                            // The refresh flag is 0 for X5 and 1 for the system view, the same
                            // numbering passed to PeriodicTask and ContainerLongClickListener.
                            refreshLayout.setLastUpdateTimeRelateObject(this);
                            refreshLayout.setPtrHandler(new RefreshChecker(this, refreshLayout, 0));
                        } else {
                            PtrClassicFrameLayout refreshLayout = mainActivity.findViewById(R.id.refresh_system);
                            mainActivity.findViewById(R.id.system_web_view).setVisibility(AppConfig.pullToRefreshEnabled ? View.GONE : View.VISIBLE);
                            refreshLayout.setVisibility(!AppConfig.pullToRefreshEnabled ? View.GONE : View.VISIBLE);
                            refreshLayout.setLastUpdateTimeRelateObject(this);
                            refreshLayout.setPtrHandler(new RefreshChecker(this, refreshLayout, 1));
                        }
                    }
                    // Reached for every code other than 0, including right after setup for code 1.
                    super.handleMessage(message);
                }
                emptyTag();
                return;
        }
    }
}
