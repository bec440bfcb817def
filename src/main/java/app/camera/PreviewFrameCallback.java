package app.camera;

import android.hardware.Camera;
import android.os.Handler;

/** Sends one preview frame (data, width, height) to the waiting handler. */
public final class PreviewFrameCallback implements Camera.PreviewCallback {
    public Handler handler;
    public int message;

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (handler != null) {
            Camera.Size size = camera.getParameters().getPreviewSize();
            handler.obtainMessage(message, size.width, size.height, data).sendToTarget();
            handler = null;
        }
    }
}
