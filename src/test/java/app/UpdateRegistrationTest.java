/*
 * Tests the update check against a local HttpServer that serves a small XML reply and counts
 * requests, and tests the registration dialog. Starting the main screen makes one request, and
 * running the checker by hand makes another. The update reply leads to no dialog, while the
 * dialog's OK handler, driven directly, downloads the link. The registration dialog shows the
 * device hash, copies it on click, ignores back, and turns away empty and wrong codes, while its
 * cancel button closes the app.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

import app.core.AppUtils;
import app.core.UpdateButtonListener;
import app.core.UpdateChecker;
import app.web.DialogClickHandler;
import app.web.view.AppConfig;
import rolu.ujte.mapx.MainActivity;

public class UpdateRegistrationTest extends AppTest {
    @Test
    public void updateCheckFetchesItsUrlAtStartAndItsBlankTagNamesShowNoDialog() throws Exception {
        // Counts hits on /update.xml so the test can tell the start-up check from the manual one.
        AtomicInteger requests = new AtomicInteger();
        byte[] body = "<update><version>99</version></update>".getBytes();
        // Port 0 lets the system pick a free port. The server goes into the inherited server
        // field.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/update.xml", exchange -> {
            requests.incrementAndGet();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // The update URL is built from the port the server actually bound.
        AppConfig.updateUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/update.xml";
        MainActivity activity = start();
        // Starting the activity fetches the update URL once on its own, off the main thread.
        waitFor(() -> requests.get() == 1);
        // Runs the checker on the test thread, making the second request before the next line
        // runs.
        new UpdateChecker(true, activity, AppConfig.updateUrl).run();
        assertEquals(2, requests.get());
        // The reply holds a version element, yet no update dialog appears.
        assertNull(dialog());
        // The dialog's OK button, had it shown, downloads the link in the app
        new DialogClickHandler(new UpdateChecker(false, activity, ""), AppConfig.updateUrl, 1).onClick(null, AlertDialog.BUTTON_POSITIVE);
        // The download is asynchronous, so the test polls until a toast ends with the downloaded
        // file's name.
        waitFor(() -> toast() != null && toast().endsWith("update.xml"));
    }

    @Test
    public void registrationDialogShowsTheDeviceCodeAndRefusesEveryCode() {
        MainActivity activity = start();
        // Opens the registration dialog. The dialog's view is a LinearLayout whose child 2 is the
        // device code field and child 4 is the code input.
        new UpdateButtonListener(activity, "Title", "Message").onClick(null, 0);
        LinearLayout fields = (LinearLayout) shadowOf(dialog()).getView();
        EditText device = (EditText) fields.getChildAt(2);
        assertEquals(AppUtils.getDeviceHash(activity), device.getText().toString());
        // Clicking the device code copies it to the clipboard.
        device.performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(device.getText().toString(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Back does not dismiss the dialog.
        dialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(dialog().isShowing());
        // Confirming with nothing entered shows register_code_empty.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.register_code_empty), toast());

        // A fresh dialog each time, because confirming closes the last one.
        new UpdateButtonListener(activity, "Title", "Message").onClick(null, 0);
        ((EditText) ((LinearLayout) shadowOf(dialog()).getView()).getChildAt(4)).setText("123456");
        // "123456" is refused with register_code_wrong.
        press(AlertDialog.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.register_code_wrong), toast());

        new UpdateButtonListener(activity, "Title", "Message").onClick(null, 0);
        // Cancelling the registration dialog finishes the main activity.
        press(AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.isFinishing());
    }
}
