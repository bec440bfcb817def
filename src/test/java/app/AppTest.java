/*
 * Base class for the Robolectric tests. It starts MainActivity and runs the main looper, finds the
 * web view that shows the page, and reads the latest toast or dialog. When the class loads, it
 * takes one snapshot of every public static AppConfig field. After each test, resetState writes
 * those values back and clears other static state, so a setting changed in one test does not reach
 * the next. serve starts a local HttpServer that resetState stops.
 */
package app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.camera.CameraManager;
import app.core.AppUtils;
import app.download.DownloadRegistry;
import app.web.view.AppConfig;
import app.widget.DecodingWebView;
import rolu.ujte.mapx.MainActivity;
import rolu.ujte.mapx.MapApplication;

/** Starts the app's screens and resets the static state that outlives one test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static final Map<Field, Object> SETTINGS = new HashMap<>();

    static {
        try {
            // getFields returns only public fields. Class initialisation runs before any test, so
            // these are the default values.
            for (Field field : AppConfig.class.getFields()) {
                if (Modifier.isStatic(field.getModifiers())) SETTINGS.put(field, field.get(null));
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    protected HttpServer server;

    @After
    public void resetState() throws Exception {
        // Settings are restored through reflection, one static field at a time.
        for (Map.Entry<Field, Object> setting : SETTINGS.entrySet()) setting.getKey().set(null, setting.getValue());
        AppUtils.prefs = null;
        AppUtils.toast = null;
        AppUtils.resultHolder = null;
        AppUtils.textZoom = 100;
        MapApplication.portrait = true;
        CameraManager.instance = null;
        CameraManager.camera = null;
        DownloadRegistry.stop();
        if (server != null) server.stop(0);
    }

    protected static MainActivity start() {
        // setup() takes the activity through create, start and resume. idle then runs what those
        // steps posted, such as webViewHandler's message 1.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The android web view that shows the page (the X5 view's inner one under Robolectric). */
    protected static WebView web(MainActivity activity) {
        return activity.currentWebView instanceof DecodingWebView ? (WebView) activity.x5WebView.getView() : activity.systemWebView;
    }

    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 500 times, 20 ms apart, so about 10 seconds before failing. Each round idles
        // the looper, so work that worker threads post to the main thread can run.
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Presses a button of the latest dialog. */
    protected static void press(int which) {
        dialog().getButton(which).performClick();
        idle();
    }

    /** Serves body at http://127.0.0.1:port/path on this machine. */
    protected String serve(String path, byte[] body) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(path, exchange -> {
            // Sends status 200 with a fixed length equal to the body, writes the body, then closes
            // the exchange.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }
}
