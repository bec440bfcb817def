/*
 * Keeps the single camera in a static field shared by every instance, which callers reach through
 * the static instance field. Order matters: setPreviewDisplay opens the camera and attaches the
 * surface, and startPreview sets previewing. Only after both do frame and focus requests reach the
 * camera; before that they return silently. Each request re-arms one shared callback object, so a
 * second request before delivery replaces the first handler and message.
 */
package app.camera;

import android.app.Application;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/** Opens the camera, runs its preview and hands preview frames and focus results to handlers. */
public final class CameraManager {
    public static CameraManager instance;
    public static Camera camera;
    public final Application context;
    public boolean previewing;
    public final boolean useOneShotPreviewCallback = true;
    public final PreviewFrameCallback previewCallback = new PreviewFrameCallback();
    public final AutoFocusCallback autoFocusCallback = new AutoFocusCallback();

    public CameraManager(Application context) {
        this.context = context;
    }

    public void setPreviewDisplay(SurfaceHolder holder) throws IOException {
        if (camera == null) {
            camera = Camera.open();
            // Camera.open returns null on a device with no back-facing camera, and that case
            // becomes an IOException for the caller.
            if (camera == null) {
                throw new IOException("no camera");
            }
        }
        camera.setPreviewDisplay(holder);
    }

    public void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    // The next preview frame goes to the handler as message what
    public void requestPreviewFrame(Handler handler, int what) {
        if (camera != null && previewing) {
            previewCallback.handler = handler;
            previewCallback.message = what;
            camera.setOneShotPreviewCallback(previewCallback);
        }
    }

    public void requestAutoFocus(Handler handler, int what) {
        if (camera != null && previewing) {
            autoFocusCallback.handler = handler;
            autoFocusCallback.message = what;
            camera.autoFocus(autoFocusCallback);
        }
    }
}
