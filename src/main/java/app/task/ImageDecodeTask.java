/*
 * Reads a code from the image file at the activity's imagePath and reports the text, or null,
 * through CaptureHandler.sendResult.
 */
package app.task;

import android.graphics.BitmapFactory;

import app.scan.CaptureHandler;
import app.scan.DecodeThread;
import app.ui.activity.CameraActivity;

/** Kind 14: decodes the picked image at the scanner's imagePath. */
public final class ImageDecodeTask implements Runnable {
    public final int kind;
    public final CameraActivity activity;

    public ImageDecodeTask(int kind, CameraActivity activity) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public void run() {
        String path = activity.imagePath;
        // A null path, an unreadable file (decodeFile gives null) or no code all end as a null
        // result, message 102.
        CaptureHandler.sendResult(activity, path == null ? null : DecodeThread.decodeBitmap(BitmapFactory.decodeFile(path)));
    }
}
