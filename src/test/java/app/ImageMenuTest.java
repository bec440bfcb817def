/*
 * Drives the long-press image menu on both web views using real PNG bytes. Native graphics mode
 * lets Bitmap encode and decode pixels, and ZXing builds a QR code for the parse item to find.
 * longPress puts a HitTestResult on the shadow web view and calls its long-click listener; choose
 * clicks an item in the latest dialog. Items 0 to 3 are save, copy address, save and parse QR, and
 * one that only closes the menu.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Base64;
import android.webkit.WebView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import app.web.view.AppConfig;
import rolu.ujte.mapx.MainActivity;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageMenuTest extends AppTest {
    private static final String TEXT = "https://qr.example/in-image";

    @Before
    public void grantStorage() {
        // Storage is granted before each test; the last test revokes it to check the permission
        // path.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static byte[] png(boolean withCode) throws Exception {
        BitMatrix code = new QRCodeWriter().encode(TEXT, BarcodeFormat.QR_CODE, 200, 200);
        int[] pixels = new int[200 * 200];
        for (int i = 0; i < pixels.length; i++) {
            // Pixels are row-major, so pixel i is at x = i % 200 and y = i / 200, e.g. i = 201 is
            // x 1, y 1. With withCode false every pixel is white, which gives a blank image.
            pixels[i] = withCode && code.get(i % 200, i / 200) ? 0xFF000000 : 0xFFFFFFFF;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(pixels, 200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** Long-presses a hit of the type and URL (the web view's long-click listener), returns whether it was taken. */
    private static boolean longPress(MainActivity activity, int type, String url) {
        WebView.HitTestResult hit = new WebView.HitTestResult();
        hit.setType(type);
        hit.setExtra(url);
        shadowOf(web(activity)).setHitTestResult(hit);
        return shadowOf(web(activity)).getOnLongClickListener().onLongClick(web(activity));
    }

    private static MainActivity start(boolean x5) {
        AppConfig.useX5WebView = x5;
        return start();
    }

    private static void choose(int item) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void saveImageWritesItToThePicturesFolder() throws Exception {
        byte[] image = png(false);
        // The http URL runs on the X5 view (i == 0) and the data: URL on the system view, so both
        // sources and both views are covered.
        String[] urls = {serve("/img/photo.png", image), "data:image/png;base64," + Base64.encodeToString(image, Base64.NO_WRAP)};
        for (int i = 0; i < 2; i++) {
            MainActivity activity = start(i == 0);
            ShadowToast.reset();
            assertTrue(longPress(activity, WebView.HitTestResult.IMAGE_TYPE, urls[i]));
            assertEquals(activity.getString(R.string.long_click_more_option), shadowOf(dialog()).getTitle().toString());
            assertEquals(4, shadowOf(dialog()).getItems().length);
            choose(0);
            // The toast carries the saved path, and the wait ends once it names an existing .png
            // file.
            waitFor(() -> toast() != null && toast().endsWith(".png") && new File(toast()).exists());
            assertArrayEquals(image, Files.readAllBytes(new File(toast()).toPath()));
        }
    }

    @Test
    public void copyImageAddressPutsItOnTheClipboard() throws Exception {
        MainActivity activity = start(false);
        // An image inside a link (SRC_IMAGE_ANCHOR_TYPE) opens the same menu.
        longPress(activity, WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE, "https://img.example/a.png");
        choose(1);
        waitFor(() -> toast() != null && toast().endsWith("https://img.example/a.png"));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://img.example/a.png", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void saveAndParseQrLoadsTheCodeOrSaysThereIsNone() throws Exception {
        String url = serve("/img/code.png", png(true));
        MainActivity activity = start(true);
        longPress(activity, WebView.HitTestResult.IMAGE_TYPE, url);
        choose(2);
        // The decoded QR text is loaded into the page's web view.
        waitFor(() -> TEXT.equals(shadowOf(web(activity)).getLastLoadedUrl()));
        // A blank image holds no code, so the no_code_found toast is expected.
        longPress(activity, WebView.HitTestResult.IMAGE_TYPE, "data:image/png;base64," + Base64.encodeToString(png(false), Base64.NO_WRAP));
        choose(2);
        waitFor(() -> activity.getString(R.string.no_code_found).equals(toast()));
    }

    @Test
    public void menuIsOnlyForImagesWithTheSettingAndThePermission() {
        MainActivity activity = start(false);
        longPress(activity, WebView.HitTestResult.IMAGE_TYPE, "https://img.example/a.png");
        // Item 3 closes the dialog and does nothing else.
        choose(3);
        assertFalse(dialog().isShowing());
        ShadowAlertDialog.reset();
        // A plain link is not handled, so the listener returns false.
        assertFalse(longPress(activity, WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://www.example.com/"));
        AppConfig.imageMenuEnabled = false;
        // With the menu setting off, an image press is still handled, but no dialog opens.
        assertTrue(longPress(activity, WebView.HitTestResult.IMAGE_TYPE, "https://img.example/a.png"));
        assertNull(dialog());
        // Without the storage permission the press is not handled and the permission is requested.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertFalse(longPress(activity, WebView.HitTestResult.IMAGE_TYPE, "https://img.example/a.png"));
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
    }
}
