/*
 * Robolectric tests for the QR scanner activity and the way it works with the main screen. ZXing
 * draws a 240-pixel code of a fixed URL. That code is fed in as a camera preview frame or saved as
 * a PNG, and the scanner must decode it and return the text, which the main screen then loads.
 * Further tests cover opening the scanner, having no camera, and the flash, pause and close
 * controls. Since the scanner is never resumed, each test calls surfaceCreated itself.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import app.camera.CameraManager;
import app.scan.DecodeThread;
import app.task.ImageDecodeTask;
import app.ui.activity.CameraActivity;
import rolu.ujte.mapx.MainActivity;

/**
 * The scanner is created but not resumed: its onResume asks for a system service under a hidden
 * (blank) name and stops there, so the tests play the surface's part themselves.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScannerTest extends AppTest {
    /**
     * The text encoded in every test code. After a scan, the main screen loads it as a URL.
     */
    private static final String TEXT = "https://scan.example/result";
    /**
     * The side of the code in pixels, also used as the preview width and height so that frame
     * bytes line up with code modules.
     */
    private static final int SIDE = 240;

    /**
     * A shadow whose Camera.open always throws, standing in for a device with no camera. Only the
     * test annotated with it uses it.
     */
    @Implements(Camera.class)
    public static class NoCamera {
        @Implementation
        protected static Camera open() {
            throw new RuntimeException("no camera");
        }
    }

    /**
     * Encodes TEXT as a SIDE-by-SIDE matrix in which true marks a dark module.
     */
    private static BitMatrix code() throws Exception {
        return new QRCodeWriter().encode(TEXT, BarcodeFormat.QR_CODE, SIDE, SIDE);
    }

    /**
     * Clicks the scan button and returns the intent and request code that the main screen started
     * for a result.
     */
    private static ShadowActivity.IntentForResult openScanner(MainActivity main) {
        main.findViewById(R.id.scan_button).performClick();
        return shadowOf(main).getNextStartedActivityForResult();
    }

    /**
     * Creates the scanner from the given intent, which may be null, and calls surfaceCreated with
     * the preview's holder. The later tests then find the opened camera in CameraManager.camera.
     */
    private static CameraActivity scanning(Intent intent) {
        CameraActivity scanner = Robolectric.buildActivity(CameraActivity.class, intent).create().get();
        scanner.surfaceCreated(((SurfaceView) scanner.findViewById(R.id.preview_view)).getHolder());
        return scanner;
    }

    @Test
    public void scanButtonAsksForTheCameraAndOpensTheScanner() {
        MainActivity main = start();
        ShadowActivity.IntentForResult started = openScanner(main);
        assertEquals(CameraActivity.class.getName(), started.intent.getComponent().getClassName());
        // The scanner is started with SCAN_REQUEST, and camera permission is asked for along the
        // way.
        assertEquals(MainActivity.SCAN_REQUEST, started.requestCode);
        assertNotNull(shadowOf(main).getLastRequestedPermission());
    }

    @Test
    @Config(shadows = NoCamera.class)
    public void scanButtonWithoutACameraSaysSo() {
        MainActivity main = start();
        main.findViewById(R.id.scan_button).performClick();
        // When Camera.open throws, the main screen shows the no_camera toast.
        assertEquals(main.getString(R.string.no_camera), toast());
    }

    @Test
    public void frameWithACodeEndsTheScanAndTheMainScreenLoadsIt() throws Exception {
        MainActivity main = start();
        ShadowActivity.IntentForResult started = openScanner(main);
        CameraActivity scanner = scanning(started.intent);
        Camera camera = CameraManager.camera;
        Camera.Parameters parameters = camera.getParameters();
        // Sets the preview to SIDE by SIDE so that a frame's first SIDE*SIDE bytes map onto the
        // code matrix.
        parameters.setPreviewSize(SIDE, SIDE);
        camera.setParameters(parameters);
        // The size of a YUV preview frame: a 240*240 = 57600-byte luminance plane followed by half
        // as much for colour, 86400 bytes in all.
        byte[] blank = new byte[SIDE * SIDE * 3 / 2];
        byte[] frame = new byte[SIDE * SIDE * 3 / 2];
        BitMatrix code = code();
        // Only the luminance plane is filled, with 0 for a dark module and 255 for a light one.
        // Byte i sits at column i % SIDE and row i / SIDE, so byte 241 is (1, 1).
        for (int i = 0; i < SIDE * SIDE; i++) {
            frame[i] = code.get(i % SIDE, i / SIDE) ? 0 : (byte) 255;
        }
        // An empty frame first, which holds no code and must not end the scan.
        shadowOf(camera).invokePreviewCallback(blank);
        // Decoding runs off the test thread, so the code frame is fed again on every poll until
        // the scanner finishes.
        waitFor(() -> {
            shadowOf(camera).invokePreviewCallback(frame);
            return scanner.isFinishing();
        });
        assertEquals(Activity.RESULT_OK, shadowOf(scanner).getResultCode());
        // Hands the scanner's result intent back to the main screen, which loads the decoded text.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(scanner).getResultIntent());
        assertEquals(TEXT, shadowOf(web(main)).getLastLoadedUrl());
    }

    @Test
    public void pickedImageIsDecodedOrSaidToHoldNoCode() throws Exception {
        CameraActivity scanner = scanning(null);
        scanner.galleryButton.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(scanner).getNextStartedActivityForResult();
        // The gallery button starts an image picker with request code 100.
        assertEquals(100, pick.requestCode);
        // The picked URI has no image behind it in the test, so decoding finds nothing and the
        // scanner finishes as cancelled.
        shadowOf(scanner).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/5")));
        idle();
        assertTrue(scanner.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scanner).getResultCode());

        BitMatrix code = code();
        int[] pixels = new int[SIDE * SIDE];
        // Opaque black for dark modules and opaque white elsewhere, using the same index-to-(x, y)
        // mapping as the preview frame.
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = code.get(i % SIDE, i / SIDE) ? 0xFF000000 : 0xFFFFFFFF;
        }
        File image = new File(scanner.getCacheDir(), "code.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(pixels, SIDE, SIDE, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        CameraActivity second = scanning(null);
        // Sets the image path directly and runs the decode task on the test thread, so the picker
        // is not needed.
        second.imagePath = image.getPath();
        new ImageDecodeTask(14, second).run();
        idle();
        assertTrue(second.isFinishing());
        // On success, the result intent carries the text under SCAN_RESULT.
        assertEquals(TEXT, shadowOf(second).getResultIntent().getStringExtra(MainActivity.SCAN_RESULT));
        // A blank bitmap holds no code, so decodeBitmap returns null.
        assertNull(DecodeThread.decodeBitmap(Bitmap.createBitmap(SIDE, SIDE, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void flashTogglesCloseFinishesAndPauseReleasesTheCamera() throws Exception {
        // Keeps the controller so the test can pause the activity later.
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).create();
        CameraActivity scanner = controller.get();
        scanner.surfaceCreated(((SurfaceView) scanner.findViewById(R.id.preview_view)).getHolder());
        Camera camera = CameraManager.camera;
        // The decode thread is captured before pausing, because pausing clears captureHandler.
        DecodeThread decoder = scanner.captureHandler.decodeThread;
        scanner.flashButton.performClick();
        assertTrue(scanner.flashOn);
        // Two clicks turn the flash on and then off, leaving the camera's flash mode OFF.
        scanner.flashButton.performClick();
        assertFalse(scanner.flashOn);
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        // Pausing ends the decode thread within 5 s, releases the camera and clears both
        // CameraManager.camera and captureHandler.
        controller.pause();
        decoder.join(5000);
        assertFalse(decoder.isAlive());
        assertTrue(shadowOf(camera).isReleased());
        assertNull(CameraManager.camera);
        assertNull(scanner.captureHandler);
        // The close button still finishes the activity after a pause, and previewView is kept.
        scanner.closeButton.performClick();
        assertTrue(scanner.isFinishing());
        assertNotNull(scanner.previewView);
    }
}
