package app.camera;

import android.hardware.Camera;
import android.os.Handler;

/** Asks the waiting handler for the next focus a moment after this one. */
public final class AutoFocusCallback implements Camera.AutoFocusCallback {
    public Handler handler;
    public int message;

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (handler != null) {
            handler.sendMessageDelayed(handler.obtainMessage(message, success), 1500L);
            handler = null;
        }
    }
}
