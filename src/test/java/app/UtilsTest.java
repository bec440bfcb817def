/*
 * Tests the helpers in AppUtils and a few small main-screen types. It covers file size scaling, a
 * stable device hash, permission checks whose requests report back to a MainHandler, status bar
 * colour and icon contrast, toasts shown from the main thread and from worker threads, the shared
 * result holder that posts to the main looper, and ViewKey equality.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.core.AppUtils;
import app.main.MainHandler;
import app.main.ViewConfig;
import app.main.ViewKey;
import app.web.view.AppConfig;
import rolu.ujte.mapx.MainActivity;

public class UtilsTest extends AppTest {
    /**
     * A one-entry permission list reused by the permission checks.
     */
    private static final String[] CAMERA = {Manifest.permission.CAMERA};

    @Test
    public void formatFileSizeScalesToTheLargestUnit() {
        // Zero gives no text at all. Other sizes are divided by 1024 per unit step and only the
        // number is returned. For example, 2048 gives "2" and 3<<20 = 3145728 gives "3".
        assertEquals("", AppUtils.formatFileSize(0));
        assertEquals("512", AppUtils.formatFileSize(512));
        assertEquals("2", AppUtils.formatFileSize(2048));
        assertEquals("3", AppUtils.formatFileSize(3L << 20));
        assertEquals("5", AppUtils.formatFileSize(5L << 30));
    }

    @Test
    public void deviceHashIsStable() {
        MainActivity activity = start();
        // The hash is non-empty and the same on repeated calls.
        assertFalse(AppUtils.getDeviceHash(activity).isEmpty());
        assertEquals(AppUtils.getDeviceHash(activity), AppUtils.getDeviceHash(activity));
    }

    @Test
    public void permissionChecksAndRequestsAnswerTheHandler() {
        MainActivity activity = start();
        AppUtils.requestPermissionsIfNeeded(activity);
        // Asking when needed requests four permissions in one request.
        assertEquals(4, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        // A null activity never counts as granted.
        assertFalse(AppUtils.checkPermissions(null, CAMERA));
        assertFalse(AppUtils.checkPermissions(activity, CAMERA));
        MainHandler handler = new MainHandler(23);
        // With a null activity, the handler is left with no result.
        AppUtils.requestPermissions(null, handler, CAMERA);
        assertNull(handler.result);
        // While camera is not granted, the handler gets FALSE and camera is asked for.
        AppUtils.requestPermissions(activity, handler, CAMERA);
        assertEquals(Boolean.FALSE, handler.result);
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        assertTrue(AppUtils.checkPermissions(activity, CAMERA));
        // Every listed permission must be granted, so ungranted RECORD_AUDIO makes the check
        // false.
        assertFalse(AppUtils.checkPermissions(activity, new String[] {Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}));
        // Once granted, the handler gets TRUE.
        AppUtils.requestPermissions(activity, handler, CAMERA);
        assertEquals(Boolean.TRUE, handler.result);
    }

    @Test
    public void statusBarColourSetAtStartPicksIconsThatShowOnIt() {
        // A white bar set through the config at start gets the light-status-bar flag, so its icons
        // are dark.
        AppConfig.statusBarColor = "#FFFFFF";
        MainActivity light = start();
        assertEquals(Color.WHITE, light.getWindow().getStatusBarColor());
        assertEquals(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, light.getWindow().getDecorView().getSystemUiVisibility());
        // A dark colour such as rgb(20, 30, 90) clears the flag back to 0.
        AppUtils.applyStatusBarColor(light, Color.rgb(20, 30, 90));
        assertEquals(0, light.getWindow().getDecorView().getSystemUiVisibility());
    }

    @Test
    public void toastsShowFromAnyThreadAndTheResultHolderPostsOnTheMainThread() throws Exception {
        MainActivity activity = start();
        AppUtils.showToast(activity, "first");
        assertEquals("first", toast());
        // Posted from a worker, the toast appears only after the main looper runs, hence the join
        // followed by idle().
        Thread worker = new Thread(() -> AppUtils.showToastOnUiThread(activity, "from a worker"));
        worker.start();
        worker.join();
        idle();
        assertEquals("from a worker", toast());
        // Resets AppUtils.toast before the next case.
        AppUtils.toast = null;
        // showToast called directly on a worker must return within 5 s, and its toast shows once
        // the main looper runs.
        worker = new Thread(() -> AppUtils.showToast(activity, "on a worker"));
        worker.start();
        worker.join(5000);
        assertFalse(worker.isAlive());
        idle();
        assertEquals("on a worker", toast());
        // The result holder is one shared instance, and work posted to it runs on the main
        // looper's thread.
        assertSame(AppUtils.getResultHolder(), AppUtils.getResultHolder());
        Thread[] ranOn = new Thread[1];
        AppUtils.getResultHolder().post(() -> ranOn[0] = Thread.currentThread());
        idle();
        assertSame(Looper.getMainLooper().getThread(), ranOn[0]);
    }

    @Test
    public void viewKeysAreEqualByScreenAndConfigKey() {
        MainActivity activity = start();
        // Keys are equal, with equal hash codes, when both the activity and the config name match.
        // A second started activity gives a different key.
        ViewKey key = new ViewKey(activity, new ViewConfig("home"));
        assertEquals(key, new ViewKey(activity, new ViewConfig("home")));
        assertEquals(key.hashCode(), new ViewKey(activity, new ViewConfig("home")).hashCode());
        assertNotEquals(key, new ViewKey(activity, new ViewConfig("other")));
        assertNotEquals(key, new ViewKey(start(), new ViewConfig("home")));
    }
}
