/*
 * Checks downloads end to end against a local HttpServer. Each entry point saves the body under
 * the app's Downloads folder and toasts the path. A stopped download removes its partial file, and
 * a failed fetch reports failure. assertOverlay checks the overlay's two states: while a download
 * runs it is shown with only stop enabled, and afterwards it is gone with only close enabled.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import app.download.DownloadRegistry;
import app.web.X5JsBridge;
import app.web.view.AppConfig;
import rolu.ujte.mapx.MainActivity;

public class DownloadTest extends AppTest {
    private static final byte[] BODY = "the bytes of the file".getBytes();

    private static File downloaded(MainActivity activity, String name) {
        return new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), name);
    }

    private static void assertOverlay(MainActivity activity, boolean running) {
        assertEquals(running ? View.VISIBLE : View.GONE, activity.downloadOverlay.getVisibility());
        assertEquals(!running, activity.downloadCloseButton.isEnabled());
        assertEquals(running, activity.downloadStopButton.isEnabled());
    }

    @Test
    public void eachEntryPointSavesTheFileInTheDownloadFolder() throws Exception {
        String url = serve("/files/report.bin", BODY);
        // Entries: 0 is the system view's DownloadListener, 1 is the X5 inner view's listener, 2
        // is the JS bridge's down with an explicit name, and 3 is loadOrDownloadUrl. Only entry 2
        // saves as named.bin; the others take report.bin from the URL path.
        for (int entry = 0; entry < 4; entry++) {
            AppConfig.useX5WebView = entry != 0;
            MainActivity activity = start();
            String name = entry == 2 ? "named.bin" : "report.bin";
            // Deleting the file and resetting toasts clears what earlier rounds left, so the wait
            // below can only pass on this round's result.
            downloaded(activity, name).delete();
            ShadowToast.reset();
            if (entry == 0) {
                shadowOf(activity.systemWebView).getDownloadListener().onDownloadStart(url, "", "", "application/octet-stream", BODY.length);
            } else if (entry == 1) {
                shadowOf(web(activity)).getDownloadListener().onDownloadStart(url, "", "", "application/octet-stream", BODY.length);
            } else if (entry == 2) {
                ((X5JsBridge) shadowOf(web(activity)).getJavascriptInterface("")).down(url, name);
            } else {
                activity.loadOrDownloadUrl(activity, url);
            }
            assertOverlay(activity, true);
            // A finished download toasts the full path of the saved file, so a toast equal to that
            // path marks completion.
            waitFor(() -> downloaded(activity, name).getPath().equals(toast()));
            assertArrayEquals(BODY, Files.readAllBytes(downloaded(activity, name).toPath()));
            assertOverlay(activity, false);
        }
    }

    @Test
    public void stoppedDownloadLeavesNoFileAndCloseHidesTheOverlay() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A length of 0 makes the response chunked. The handler writes one BODY and then blocks on
        // the latch, which keeps the download running with a non-empty partial file.
        server.createContext("/slow.bin", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            OutputStream out = exchange.getResponseBody();
            out.write(BODY);
            out.flush();
            try {
                release.await(10, TimeUnit.SECONDS);
                out.write(BODY);
            } catch (Exception e) {
                // the client went away
            }
            exchange.close();
        });
        server.start();
        MainActivity activity = start();
        activity.loadOrDownloadUrl(activity, "http://127.0.0.1:" + server.getAddress().getPort() + "/slow.bin");
        File file = downloaded(activity, "slow.bin");
        // A non-empty file shows the worker is in the middle of the transfer before the stop is
        // pressed.
        waitFor(() -> file.length() > 0);
        // The worker is captured before the stop click so the test can join that thread
        // afterwards.
        Thread worker = DownloadRegistry.worker;
        activity.downloadStopButton.performClick();
        // Releasing the latch lets the server handler finish instead of waiting out its 10-second
        // timeout.
        release.countDown();
        worker.join(10000);
        idle();
        // After a stop, the file is gone but the overlay stays, with close enabled; only the close
        // button hides it.
        assertFalse(file.exists());
        assertEquals(View.VISIBLE, activity.downloadOverlay.getVisibility());
        assertTrue(activity.downloadCloseButton.isEnabled());
        activity.downloadCloseButton.performClick();
        assertOverlay(activity, false);
    }

    @Test
    public void unfetchableUrlEndsTheDownloadAndSaysSo() throws Exception {
        // The server has no context for /files/missing.bin, so HttpServer answers 404 and the
        // download fails.
        String url = serve("/files/present.bin", BODY).replace("present", "missing");
        MainActivity activity = start();
        activity.loadOrDownloadUrl(activity, url);
        waitFor(() -> activity.getString(R.string.download_failed).equals(toast()));
        assertFalse(downloaded(activity, "missing.bin").exists());
        assertOverlay(activity, false);
    }
}
