/*
 * Tests the chrome and web view clients of the main screen. Every case runs once with the X5 view
 * and once with the system view, chosen through AppConfig before start. Callbacks are invoked on
 * the client that Robolectric's shadow holds, and reflection reaches the wrapped client or host
 * inside it. The checks cover load progress, JavaScript dialogs, geolocation and web permissions,
 * file choosing, fullscreen video, the JavaScript bridge and the stored text zoom.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.widget.ProgressBar;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

import app.ui.BrowserWebClient;
import app.ui.BrowserWebViewClient;
import app.web.BrowserChromeClient;
import app.web.BrowserView;
import app.web.WebViewHost;
import app.web.view.AppConfig;
import rolu.ujte.mapx.MainActivity;
import rolu.ujte.mapx.MapApplication;

/** Each job runs on the X5 view (through the SDK's adapter) and on the system view. */
public class WebClientsTest extends AppTest {
    private static final boolean[] BOTH = {true, false};

    /**
     * Sets the view kind before starting, since the kind is chosen when the activity starts.
     */
    private static MainActivity start(boolean x5) {
        AppConfig.useX5WebView = x5;
        return start();
    }

    private static WebChromeClient chrome(MainActivity activity) {
        return shadowOf(web(activity)).getWebChromeClient();
    }

    /**
     * Walks the owner's class and then each superclass, and returns the first field value that is
     * an instance of type. Throws AssertionError if there is none. It is used to reach the client
     * or host held inside a chrome client.
     */
    private static Object field(Object owner, Class<?> type) throws Exception {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                f.setAccessible(true);
                if (type.isInstance(f.get(owner))) return f.get(owner);
            }
        }
        throw new AssertionError("no " + type);
    }

    @Test
    public void loadProgressShowsAtStartAnimatesAndHides() throws Exception {
        for (boolean x5 : BOTH) {
            MainActivity activity = start(x5);
            ProgressBar bar = activity.progressBar;
            // The progress bar is showing as soon as the activity starts.
            assertEquals(View.VISIBLE, bar.getVisibility());
            chrome(activity).onProgressChanged(web(activity), 30);
            assertEquals(View.VISIBLE, bar.getVisibility());
            // Progress of 30 keeps the bar showing, while 40 hides it.
            chrome(activity).onProgressChanged(web(activity), 40);
            assertEquals(View.GONE, bar.getVisibility());
            if (x5) {
                // For X5, the test gets the BrowserChromeClient inside the SDK adapter and makes a
                // new web client from its host. For the system view, it uses the BrowserView that
                // the chrome client holds.
                WebViewHost host = ((BrowserChromeClient) field(chrome(activity), BrowserChromeClient.class)).host;
                assertFalse(new BrowserWebClient(1, host).shouldOverrideUrlLoading(activity.x5WebView, "https://www.example.com/next"));
            } else {
                BrowserView host = (BrowserView) field(chrome(activity), BrowserView.class);
                assertFalse(new BrowserWebViewClient(1, host).shouldOverrideUrlLoading(activity.systemWebView, "https://www.example.com/next"));
            }
            // After the navigation, the bar shows again and climbs to 95 within 500 ms.
            idleFor(500);
            assertEquals(95, bar.getProgress());
            assertEquals(View.VISIBLE, bar.getVisibility());
            // Progress of 100 fills the bar and then hides it.
            chrome(activity).onProgressChanged(web(activity), 100);
            idleFor(500);
            assertEquals(100, bar.getProgress());
            assertEquals(View.GONE, bar.getVisibility());
        }
    }

    @Test
    public void jsAlertAndConfirmAnswerThePage() {
        for (boolean x5 : BOTH) {
            MainActivity activity = start(x5);
            // Each JsResult records whether the dialog confirmed or cancelled it. The receiver
            // does nothing.
            JsResult alert = new JsResult(r -> { });
            // Returning true means the app shows its own dialog, whose message is the alert text.
            assertTrue(chrome(activity).onJsAlert(web(activity), "u", "Hello", alert));
            assertEquals("Hello", shadowOf(dialog()).getMessage().toString());
            press(AlertDialog.BUTTON_POSITIVE);
            assertTrue(alert.getResult());
            JsResult confirm = new JsResult(r -> { });
            assertTrue(chrome(activity).onJsConfirm(web(activity), "u", "Sure?", confirm));
            // Cancelling a confirm answers the page with false.
            press(AlertDialog.BUTTON_NEGATIVE);
            assertFalse(confirm.getResult());
        }
    }

    @Test
    public void geolocationPromptGrantsTheOriginOnAllow() {
        for (boolean x5 : BOTH) {
            MainActivity activity = start(x5);
            List<String> granted = new ArrayList<>();
            // Records each answer as the origin followed by the allow flag.
            GeolocationPermissions.Callback callback = (origin, allow, retain) -> granted.add(origin + allow);
            chrome(activity).onGeolocationPermissionsShowPrompt("https://maps.example", callback);
            // Denying closes the dialog.
            press(AlertDialog.BUTTON_NEGATIVE);
            assertFalse(dialog().isShowing());
            // The X5 client hands on to the SDK's default, which grants as well
            assertEquals(x5 ? 1 : 0, granted.size());
            chrome(activity).onGeolocationPermissionsShowPrompt("https://maps.example", callback);
            press(AlertDialog.BUTTON_POSITIVE);
            assertEquals("https://maps.exampletrue", granted.get(granted.size() - 1));
            // Allowing adds one grant on the system view and two on X5, making three there once
            // the earlier default grant is counted.
            assertEquals(x5 ? 3 : 1, granted.size());
        }
    }

    @Test
    public void webPermissionRequestIsGranted() {
        for (boolean x5 : BOTH) {
            MainActivity activity = start(x5);
            String[] asked = {PermissionRequest.RESOURCE_VIDEO_CAPTURE};
            List<String[]> grants = new ArrayList<>();
            // A request that records the resources it is granted.
            chrome(activity).onPermissionRequest(new PermissionRequest() {
                public Uri getOrigin() { return Uri.parse("https://www.example.com"); }
                public String[] getResources() { return asked; }
                public void grant(String[] resources) { grants.add(resources); }
                public void deny() { }
            });
            // The grant is posted, so it arrives only after the looper runs.
            idle();
            assertArrayEquals(asked, grants.get(0));
        }
    }

    @Test
    public void fileInputGetsThePickedFileOrNull() throws Exception {
        for (boolean x5 : BOTH) {
            MainActivity activity = start(x5);
            List<Object> answers = new ArrayList<>();
            Uri file = Uri.parse("content://files/picked.txt");
            for (int result : new int[] {Activity.RESULT_OK, Activity.RESULT_CANCELED}) {
                // The client takes over the file input and starts a chooser for a result. A
                // callback that receives null records null.
                assertTrue(chrome(activity).onShowFileChooser(web(activity), uris -> answers.add(uris == null ? null : uris[0]), null));
                Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
                assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
                // An OK result hands the picked URI to the page, while a cancelled one hands null.
                shadowOf(activity).receiveResult(chooser, result, new Intent().setData(file));
            }
            // The X5 client also offers the older single-file chooser, whose callback takes one
            // URI.
            if (x5) {
                ((BrowserChromeClient) field(chrome(activity), BrowserChromeClient.class)).openFileChooser(answers::add, "*/*", "");
                shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(file));
            }
            // The expected order is OK, then cancel, then X5's single-file pick.
            assertEquals(x5 ? Arrays.asList(file, null, file) : Arrays.asList(file, null), answers);
        }
    }

    @Test
    public void fullscreenVideoCoversTheScreenAndShowsThePopup() {
        // With showPopup set, fullscreen also opens the menu popup.
        AppConfig.showPopup = true;
        for (boolean x5 : BOTH) {
            MainActivity activity = start(x5);
            View video = new View(activity);
            boolean[] hidden = {false};
            // The video view is added to the window's decor, the web view is hidden and the window
            // goes fullscreen.
            chrome(activity).onShowCustomView(video, () -> hidden[0] = true);
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            assertSame(decor, video.getParent());
            assertEquals(View.GONE, activity.currentWebView.getVisibility());
            assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
            assertTrue(activity.menuPopup.isShowing());
            // The popup hides itself within 3.1 s.
            idleFor(3100);
            assertFalse(activity.menuPopup.isShowing());
            // Hiding removes the video view, calls its callback, shows the web view again and
            // clears the fullscreen flag.
            chrome(activity).onHideCustomView();
            assertNull(video.getParent());
            assertTrue(hidden[0]);
            assertEquals(View.VISIBLE, activity.currentWebView.getVisibility());
            assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Test
    public void jsBridgeSetsTheOrientationWishAndStartsDownloads() throws Exception {
        for (boolean x5 : BOTH) {
            MainActivity activity = start(x5);
            // Reads the JavaScript interfaces registered on the shadow through its private map and
            // takes the first one, the bridge.
            Field interfaces = ShadowWebView.class.getDeclaredField("javascriptInterfaces");
            interfaces.setAccessible(true);
            Object bridge = ((Map<?, ?>) interfaces.get(shadowOf(web(activity)))).values().iterator().next();
            // "false" leaves portrait off, any other text also leaves it off here, and only "true"
            // turns it on.
            bridge.getClass().getMethod("getSource", String.class).invoke(bridge, "false");
            assertFalse(MapApplication.portrait);
            bridge.getClass().getMethod("getSource", String.class).invoke(bridge, "other");
            assertFalse(MapApplication.portrait);
            bridge.getClass().getMethod("getSource", String.class).invoke(bridge, "true");
            assertTrue(MapApplication.portrait);
            // Port 1 on the loopback address cannot serve the file, so the download fails and
            // shows download_failed.
            bridge.getClass().getMethod("down", String.class, String.class).invoke(bridge, "http://127.0.0.1:1/f", "f");
            waitFor(() -> activity.getString(R.string.download_failed).equals(toast()));
        }
    }

    @Test
    public void storedTextZoomIsAppliedAndALowOneReset() throws Exception {
        // Each row names the preferences file and key for one view kind. Row 0 goes with X5 and
        // row 1 with the system view.
        String[][] stores = {{"", ""}, {"spn", "ts"}};
        // A stored zoom of 120 is applied as it is. A zoom of 30 is under 50, so it is applied as
        // 100 and 100 is written back.
        for (int stored : new int[] {120, 30}) {
            for (int i = 0; i < 2; i++) {
                // Each round starts from reset state, and commit() writes the zoom before the
                // activity reads it.
                resetState();
                Context app = org.robolectric.RuntimeEnvironment.getApplication();
                app.getSharedPreferences(stores[i][0], 0).edit().putInt(stores[i][1], stored).commit();
                MainActivity activity = start(i == 0);
                int zoom = i == 0 ? activity.x5WebView.getSettings().getTextZoom() : activity.systemWebView.getSettings().getTextZoom();
                assertEquals(stored < 50 ? 100 : stored, zoom);
                // The stored value ends up equal to the zoom in effect.
                assertEquals(zoom, app.getSharedPreferences(stores[i][0], 0).getInt(stores[i][1], 0));
            }
        }
    }
}
