/*
 * Coordinates a live scan on the main thread. The constructor starts a DecodeThread, waits until
 * its handler exists, then starts the preview and asks for the first frame and a focus. Decode
 * results come back here: each failure asks for another frame and each focus result asks for the
 * next focus, both only while state is 1. sendResult passes the text, or null, to the activity's
 * helper handler.
 */
package app.scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.R;
import app.camera.CameraManager;
import app.ui.activity.CameraActivity;
import rolu.ujte.mapx.MainActivity;

/** Runs the scan: preview frames to the DecodeThread until one holds a code. State 1 scanning, 2 done, 3 stopped. */
public final class CaptureHandler extends Handler {
    public final CameraActivity activity;
    public final DecodeThread decodeThread;
    public int state;

    public CaptureHandler(CameraActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
        decodeThread = new DecodeThread(this);
        decodeThread.start();
        try {
            // A frame requested before the decode handler exists would carry a null handler and be
            // dropped by the callback; an interrupt is swallowed and the scan goes on.
            decodeThread.handlerInitLatch.await();
        } catch (InterruptedException e) {
        }
        state = 1;
        CameraManager.instance.startPreview();
        CameraManager.instance.requestPreviewFrame(decodeThread.handler, R.id.decode);
        CameraManager.instance.requestAutoFocus(this, R.id.auto_focus);
    }

    @Override
    public void handleMessage(Message message) {
        // AutoFocusCallback delivers each result 1500 ms after the attempt, so focusing repeats
        // about every 1.5 s while scanning.
        if (message.what == R.id.auto_focus && state == 1) {
            CameraManager.instance.requestAutoFocus(this, R.id.auto_focus);
        } else if (message.what == R.id.decode_succeeded) {
            // Success is accepted in any state, and moving to 2 stops further frame and focus
            // requests.
            state = 2;
            sendResult(activity, (String) message.obj);
        } else if (message.what == R.id.decode_failed && state == 1) {
            CameraManager.instance.requestPreviewFrame(decodeThread.handler, R.id.decode);
        }
    }

    /** Hands a scan's text (or null) back to the main screen: 101 with the text, or 102. */
    public static void sendResult(CameraActivity activity, String text) {
        if (text != null) {
            activity.setResult(Activity.RESULT_OK, new Intent().putExtra(MainActivity.SCAN_RESULT, text));
        }
        // A found code sends 101 with the text; null sends 102 with a null object and leaves the
        // result unset.
        activity.helper.obtainMessage(text != null ? 101 : 102, text).sendToTarget();
    }
}
