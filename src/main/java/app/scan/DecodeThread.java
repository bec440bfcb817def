/*
 * Runs a looper on its own thread so decoding stays off the UI thread. run creates handler,
 * releases handlerInitLatch, then loops. A decode message carries raw preview bytes with width in
 * arg1 and height in arg2, and the answer goes back to captureHandler as success with the text, or
 * as failure. A quit message ends the loop; the static decode methods also serve picked images
 * without the thread.
 */
package app.scan;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.util.concurrent.CountDownLatch;

import app.R;

/** Decodes preview frames on its own looper and answers the CaptureHandler. */
public final class DecodeThread extends Thread {
    public final CaptureHandler captureHandler;
    /**
     * Counted down once, right after handler is assigned; CaptureHandler waits on it before using
     * handler.
     */
    public final CountDownLatch handlerInitLatch = new CountDownLatch(1);
    /**
     * Assigned on this thread, while the latch's countDown and await let the waiting thread see
     * the value.
     */
    public Handler handler;

    public DecodeThread(CaptureHandler captureHandler) {
        this.captureHandler = captureHandler;
    }

    @Override
    public void run() {
        Looper.prepare();
        handler = new Handler(Looper.myLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == R.id.decode) {
                    byte[] data = (byte[]) message.obj;
                    // The crop covers the whole frame from 0,0, so a 640x480 frame scans all
                    // 307200 luminance bytes; false means no horizontal flip.
                    String text = decode(new PlanarYUVLuminanceSource(data, message.arg1, message.arg2, 0, 0, message.arg1, message.arg2, false));
                    if (text != null) {
                        captureHandler.obtainMessage(R.id.decode_succeeded, text).sendToTarget();
                    } else {
                        captureHandler.sendEmptyMessage(R.id.decode_failed);
                    }
                } else if (message.what == R.id.quit) {
                    Looper.myLooper().quit();
                }
            }
        };
        handlerInitLatch.countDown();
        Looper.loop();
    }

    /** The text of a QR (or other) code in the picture, or null. */
    public static String decode(LuminanceSource source) {
        try {
            // Any failure, including no code found, becomes null.
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (Exception e) {
            return null;
        }
    }

    public static String decodeBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth(), height = bitmap.getHeight();
        // One int per pixel: a 1000x800 bitmap needs 800000 ints.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return decode(new RGBLuminanceSource(width, height, pixels));
    }
}
