/*
 * Routes a click in the main activity to one behaviour picked by the integer action ID given at
 * construction. The behaviours include hiding or showing the in-app page view, stopping downloads,
 * fixing the screen orientation, navigating or reloading the active web view, checking the camera
 * before opening the scan screen, and recording agreement to terms. Each instance keeps the host
 * activity and reads or changes its public views and fields directly, so those views must exist
 * before a click arrives. String constants go through decodeText and then Base64Strings.decode
 * before use.
 */
package app.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.os.Build;
import android.util.Base64;
import android.view.View;
import android.widget.Toast;

import java.util.Hashtable;

import androidx.core.app.ActivityCompat;

import app.R;
import app.core.AppUtils;
import app.core.PrefCache;
import app.core.Toasts;
import app.download.DownloadRegistry;
import rolu.ujte.mapx.Base64Strings;
import rolu.ujte.mapx.MainActivity;
import app.ui.activity.CameraActivity;
import app.widget.DecodingWebView;

public final class ClickAction implements View.OnClickListener {

    /**
     * Selects the branch in onClick: IDs 0 to 13 each have their own case, and any other value
     * falls to the default, which shows the page view with a second fixed page.
     */
    public final int action;
    public final MainActivity host;

    public ClickAction(MainActivity activity, int actionId) {
        this.action = actionId;
        this.host = activity;
    }

    @Override
    public final void onClick(View v) {
        MainActivity a = host;
        switch (action) {
        case 0:
            a.pageContainer.setVisibility(View.GONE);
            return;
        // Stops downloads like case 2 but also hides the overlay, whereas case 2 leaves the
        // overlay visible with only the close button enabled.
        case 1:
            a.downloadCloseButton.setEnabled(true);
            a.downloadStopButton.setEnabled(false);
            DownloadRegistry.stop();
            a.downloadOverlay.setVisibility(View.GONE);
            return;
        case 2:
            a.downloadCloseButton.setEnabled(true);
            a.downloadStopButton.setEnabled(false);
            DownloadRegistry.stop();
            return;
        case 3:
            a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            return;
        case 4:
            // A DecodingWebView as the current view means x5WebView is in use, and otherwise
            // systemWebView is. Nothing happens when the chosen view has no earlier page.
            if (a.currentWebView instanceof DecodingWebView) {
                if (a.currentWebView != null && a.x5WebView.canGoBack())
                    a.x5WebView.goBack();
            } else if (a.currentWebView != null && a.systemWebView.canGoBack()) {
                a.systemWebView.goBack();
            }
            return;
        case 5:
            if (a.currentWebView instanceof DecodingWebView) {
                if (a.currentWebView != null && a.x5WebView.canGoForward())
                    a.x5WebView.goForward();
            } else if (a.currentWebView != null && a.systemWebView.canGoForward()) {
                a.systemWebView.goForward();
            }
            return;
        case 6:
            a.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return;
        case 7:
            // Picks the web view to reload by the same instanceof test as back and forward
            // navigation.
            if (a.currentWebView instanceof DecodingWebView) {
                a.x5WebView.reload();
            } else {
                a.systemWebView.reload();
            }
            return;
        case 8:
            // Reloads by loading currentUrl again, and only when a web view is current.
            if (a.currentWebView != null) {
                a.loadUrl(a.currentUrl);
            }
            return;
        case 9:
            a.handleExitRequest();
            return;
        case 10:
            String[] perms = { Base64Strings.decode(decodeText("x5xlxI9kx5zEhVpXWEVnMlhIbU1TRFlXNWtjbTlwWkM1d1pYSnRhWE56YVc5dUxrTkJUVVZTUVdYSG1NU0R3N3JIbXNTRGTHnMSFZMWrxJE=")) };
            // On API 23 and later a missing runtime permission is requested; the request returns
            // at once, so the camera probe below still runs in this same click.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && !AppUtils.checkPermissions(a, perms)) {
                if (a != null && !AppUtils.checkPermissions(a, perms)) {
                    ActivityCompat.requestPermissions(a, perms, 0);
                }
            }
            // Probe the camera before opening the camera screen
            boolean available = true;
            Camera camera = null;
            // Opening the camera is the availability test. An exception marks it unavailable, and
            // a camera that opens is released at once so CameraActivity can open it again.
            try {
                camera = Camera.open();
            } catch (Exception e) {
                available = false;
            }
            if (available && camera != null) {
                camera.release();
            }
            if (available) {
                // The scan result comes back to the host's onActivityResult under SCAN_REQUEST.
                a.startActivityForResult(new Intent(a, CameraActivity.class), MainActivity.SCAN_REQUEST);
            } else {
                Toast.makeText(a, a.getString(R.string.no_camera), Toast.LENGTH_SHORT).show();
            }
            return;
        case 11:
            Toasts.showMessage(a, a.getString(R.string.app_info));
            return;
        case 12:
            // Records the agreement by storing the same key and value in the in-memory PrefCache
            // table and in private SharedPreferences. commit writes synchronously, so the choice
            // is saved before the home page loads and permissions are set up.
            a.splashContainer.setVisibility(View.GONE);
            Hashtable<String, String> table = PrefCache.entries;
            String prefKey = Base64Strings.decode(decodeText(MainActivity.AGREEMENT_KEY));
            String prefVal = decodeText("ZcO6xItkx5zEhXRydWVkx5zEhWXDusSN");
            table.put(prefKey, prefVal);
            SharedPreferences prefs = a.getSharedPreferences(
                    Base64Strings.decode(decodeText(MainActivity.AGREEMENT_PREFS)),
                    Context.MODE_PRIVATE);
            prefs.edit().putString(prefKey, prefVal).commit();
            a.loadHomeUrl();
            a.initPermissions();
            return;
        case 13:
            a.pageContainer.setVisibility(View.VISIBLE);
            a.pageWebView.loadUrl(Base64Strings.decode(decodeText("Y2PEh2THnMSFeDVUSG1NU1JaY2VZeElObWFXeGxPaTh2TDJGdVpISnZhV1JmWVhOelpYUXZjbVZ3YkdGalpXWnNZV2RmYkdGM2N5NW9kRzFseDVqRWcyVml4SkU9ZMecxIVjx5jEiQ==")));
            return;
        default:
            a.pageContainer.setVisibility(View.VISIBLE);
            a.pageWebView.loadUrl(Base64Strings.decode(decodeText("YWHEhWTHnMSFdzd6RnE4U1BaY2VZeElObWFXeGxPaTh2TDJGdVpISnZhV1JmWVhOelpYUXZjbVZ3YkdGalpXWnNZV2RmY0hKcGRtRjBaUzVvZEcxbHg1akVnMkhEdXNTUGTHnMSFYWXEhw==")));
            return;
        }
    }

    // Payloads are Base64 text whose value follows a marker; escaped quotes and newlines are restored
    public static String decodeText(String b64) {
        try {
            byte[] raw = Base64.decode(b64, Base64.DEFAULT);
            String dec = new String(raw);
            String MARKER = "d" + "\u01dc" + "\u0105";
            // Only the text between the first and second marker is kept. For example, decoded
            // "xx<marker>a\'b<marker>yy" gives "a'b".
            String[] parts = dec.split(MARKER);
            String text = parts[1];
            String S1 = "\\" + "'";
            String S  = "'";
            text = text.replace(S1, S);
            String N1 = "\\" + "n";
            String N  = "\n";
            text = text.replace(N1, N);
            String R1 = "\\" + "r";
            String R  = "";
            // Escaped \r sequences are removed rather than turned into carriage returns.
            text = text.replace(R1, R);
            return text;
        } catch (Exception e) {
            return b64;
        }
    }

    public static void verify(String a, String b) {
    }

    public static String marker() {
        return "y06zk0syg8zgvkb2ey";
    }
}
