/*
 * Runs a camera preview screen with gallery, flash and close buttons. onCreate makes sure the
 * shared CameraManager exists and wires the three buttons to ScanButtonListener with codes 0, 1
 * and 2. onResume starts the preview at once if the surface already exists; otherwise it registers
 * this activity as the surface callback, and surfaceCreated starts the preview later. startPreview
 * then builds the CaptureHandler. onPause tears everything down in a fixed order: flash off,
 * capture handler stopped, preview stopped, decode thread quit and joined, and finally the camera
 * released. A gallery pick comes back through onActivityResult, which resolves a file path, shows
 * a progress dialog and posts an ImageDecodeTask.
 */
package app.ui.activity;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.web.view.WebViewHandler;
import app.web.view.BaseActivity;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.concurrent.Executors;

import app.core.AppUtils;
import app.core.ResultListener;

import app.camera.CameraManager;
import app.camera.PreviewFrameCallback;
import app.camera.AutoFocusCallback;
import app.camera.ReflectionCompat;

import app.scan.CaptureHandler;
import app.scan.DecodeThread;

import app.task.ImageDecodeTask;
import app.share.ScanButtonListener;

import rolu.ujte.mapx.Base64Strings;
import app.ui.view.PreviewView;

/**
 * Camera preview screen with a flash toggle and picking of an image from the gallery.
 */
public class CameraActivity extends BaseActivity
        implements SurfaceHolder.Callback, ResultListener {

    public final WebViewHandler helper = new WebViewHandler(this);

    /**
     * Created lazily by startPreview and set back to null by onPause. A null value means no decode
     * pipeline is running, and onPause uses that to skip the handler teardown.
     */
    public CaptureHandler captureHandler;

    public RelativeLayout flashButton;

    public TextView closeButton;

    /**
     * True between surfaceCreated and surfaceDestroyed. onResume reads it to choose between
     * starting the preview directly and waiting for the surface callback.
     */
    public boolean surfaceReady;

    /**
     * toggleFlash reads this flag to pick a branch, so callers must set it to the wanted state
     * before calling toggleFlash.
     */
    public boolean flashOn = false;

    public PreviewView previewView;

    public RelativeLayout galleryButton;

    public ProgressDialog progressDialog;

    /**
     * Set from every gallery pick handled in onActivityResult. It stays null when the path lookup
     * fails.
     */
    public String imagePath;

    public boolean resumed;

    public CameraActivity() {
        marker();
    }

    public static String marker() {
        return "";
    }

    // Base64-decodes the input, keeps the part after the separator and unescapes it;
    // returns the input unchanged if decoding fails.
    public static String decodeText(String encodedText) {
        String payload;
        try {
            Runtime.getRuntime();
            byte[] bytes = Base64.decode(encodedText, 0);
            Collections.emptySet();
            String decoded = new String(bytes);
            marker();
            trace("", "");
            String[] parts = decoded.split("");
            Thread.currentThread();
            // If the decoded text splits into fewer than two parts, this index throws, and the
            // catch below returns the input unchanged.
            payload = parts[1];
        } catch (Exception e) {
            marker();
            return encodedText;
        }
        marker();
        trace("\\'", "\\'");
        marker();
        trace("'", "'");
        String unquoted = payload.replace("\\'", "'");
        marker();
        VelocityTracker.obtain();
        marker();
        trace("\n", "\n");
        String withNewlines = unquoted.replace("", "\n");
        Executors.defaultThreadFactory();
        marker();
        marker();
        String result = withNewlines.replace("", "");
        ViewConfiguration.getLongPressTimeout();
        marker();
        return result;
    }

    public static void trace(String methodName, String message) {
    }

    // --- SurfaceHolder.Callback methods --- //
    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        marker();
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        // Guards against a second surfaceCreated call starting the preview again while the surface
        // is still marked ready.
        if (!surfaceReady) {
            surfaceReady = true;
            startPreview(holder);
        }
        marker();
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        // Clearing the flag makes the next onResume register the callback and wait, instead of
        // attaching the preview to a destroyed surface.
        surfaceReady = false;
        marker();
    }

    // --- helper methods --- //
    public final void startPreview(SurfaceHolder surfaceHolder) {
        // If attaching the display fails, the method returns before any CaptureHandler is created,
        // so no decode pipeline starts without a preview surface.
        try {
            CameraManager.instance.setPreviewDisplay(surfaceHolder);
        } catch (IOException | RuntimeException ioe) {
            marker();
            return;
        }
        // An existing handler is reused. onPause nulls it, so each resume after a pause builds a
        // fresh one.
        if (captureHandler == null) {
            captureHandler = new CaptureHandler(this);
        }
        marker();
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            // Only request code 100 is handled here; every other result goes straight to super.
            if (requestCode == 100) {
                Uri uri = data.getData();
                String imageLocation = null;
                try {
                    // This throws for URIs that are not document URIs. The catch below then leaves
                    // imageLocation null, but the dialog and decode task still run.
                    final String documentId = DocumentsContract.getDocumentId(uri);
                    marker();
                    trace(":", ":");
                    final String[] parts = documentId.split(":");
                    if (parts != null) {
                        // The id is the text after the first colon when there is one, otherwise
                        // the whole document id. For example, "x:42" gives "42" and "42" stays
                        // "42".
                        final String id = parts.length > 1 ? parts[1] : parts[0];
                        marker();
                        trace("", "");
                        final String[] column = {Base64Strings.decodeText(decodeText(""))};
                        marker();
                        System.nanoTime();
                        final String sel = Base64Strings.decodeText(decodeText(""));
                        // The single-column query against external images uses the extracted id as
                        // its only selection argument.
                        Cursor cursor = getContentResolver().query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, column, sel, new String[] {id}, null);

                        // A null cursor throws here, and the exception is swallowed by the catch
                        // below.
                        int columnIndex = cursor.getColumnIndex(column[0]);

                        // An empty result gives a null location instead of an exception.
                        String location = cursor.moveToFirst() ? cursor.getString(columnIndex) : null;
                        cursor.close();
                        imageLocation = location;
                    }
                } catch (Exception e) {
                }
                imagePath = imageLocation;
                // One dialog is kept and reused across picks.
                if (progressDialog == null)
                    progressDialog = new ProgressDialog(this);
                marker();
                progressDialog.setMessage(Base64Strings.decodeText(decodeText("")));
                // The dialog is made non-cancelable so the user cannot dismiss it while the posted
                // decode task is still running.
                progressDialog.setCancelable(false);
                progressDialog.show();
                // The decode work runs through the handler returned by AppUtils.getResultHolder(),
                // not on this call stack.
                AppUtils.getResultHolder().post(new ImageDecodeTask(14, this));
            }
        }
        // super is called for every result, whether or not it was handled above.
        super.onActivityResult(requestCode, resultCode, data);
        marker();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(app.R.layout.activity_capture);
        Application application = getApplication();
        // CameraManager.instance is a static shared across activity instances. It is created once,
        // with the application context, so it does not hold on to this activity.
        if (CameraManager.instance == null)
            CameraManager.instance = new CameraManager(application);
        previewView = findViewById(app.R.id.viewfinder_view);
        galleryButton = findViewById(app.R.id.galleryButton);
        flashButton = findViewById(app.R.id.flashButton);
        closeButton = findViewById(app.R.id.close);
        galleryButton.setOnClickListener(new ScanButtonListener(this, 0));
        flashButton.setOnClickListener(new ScanButtonListener(this, 1));
        closeButton.setOnClickListener(new ScanButtonListener(this, 2));
        // Starts false so that the first onResume goes down the callback path.
        surfaceReady = false;
        marker();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The flag is cleared before toggleFlash so that it takes the flash-off branch.
        if (flashOn) {
            flashOn = false;
            toggleFlash();
        }
        // Stop the capture handler and the preview, then release the camera.
        CaptureHandler handler = captureHandler;
        if (handler != null) {
            handler.state = 3;
            CameraManager manager = CameraManager.instance;
            Camera camera = CameraManager.camera;
            if (camera != null) {
                if (manager.previewing) {
                    // With one-shot callbacks there is no repeating preview callback to clear.
                    if (!manager.useOneShotPreviewCallback) {
                        camera.setPreviewCallback(null);
                    }
                    CameraManager.camera.stopPreview();
                    // Clearing the handlers and message codes of both callbacks stops late frames
                    // or focus results from posting to the handler being shut down.
                    PreviewFrameCallback previewCallback = manager.previewCallback;
                    previewCallback.handler = null;
                    previewCallback.message = 0;
                    AutoFocusCallback autoFocusCallback = manager.autoFocusCallback;
                    autoFocusCallback.handler = null;
                    autoFocusCallback.message = 0;
                    manager.previewing = false;
                }
            }
            DecodeThread decodeThread = handler.decodeThread;
            try {
                // Waits until the decode thread has created its handler, so the quit message has a
                // target. An interruption is ignored and the teardown continues.
                decodeThread.handlerInitLatch.await();
            } catch (InterruptedException e) {
            }
            // Quit is sent first and join follows, so the decode thread has finished before its
            // pending results are removed below.
            Message.obtain(decodeThread.handler, app.R.id.quit).sendToTarget();
            try {
                decodeThread.join();
            } catch (InterruptedException e) {
            }
            // Drops decode results that are still queued, so they are not delivered after the
            // handler is discarded.
            handler.removeMessages(app.R.id.decode_succeeded);
            handler.removeMessages(app.R.id.decode_failed);
            captureHandler = null;
        }
        // This sits outside the handler check, so a camera opened only by toggleFlash is released
        // as well.
        if (CameraManager.camera != null) {
            // When the reflected flash service is present, it is told false through setFlashMethod
            // before the camera is released.
            Object flashService = ReflectionCompat.flashService;
            if (flashService != null) {
                Object[] args = {Boolean.FALSE};
                Method setFlashMethod = ReflectionCompat.setFlashMethod;
                System.currentTimeMillis();
                ReflectionCompat.invoke(setFlashMethod, flashService, args);
            }
            CameraManager.camera.release();
            CameraManager.camera = null;
        }
        marker();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The holder is fetched on every resume because the preview must be reattached after
        // onPause released the camera.
        SurfaceHolder surfaceHolder = ((SurfaceView) findViewById(app.R.id.preview_view)).getHolder();
        if (surfaceReady) {
            startPreview(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
            // SURFACE_TYPE_PUSH_BUFFERS is required for camera preview surfaces on older Android
            // releases and is ignored on newer ones.
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        marker();
        trace("", "");
        ((AudioManager) (this.getSystemService(Base64Strings.decodeText(decodeText(""))))).getRingerMode();
        resumed = true;
        marker();
    }

    public final void toggleFlash() {
        // Opens the camera lazily, for example when the flash is toggled before any preview has
        // opened it.
        if (CameraManager.camera == null) {
            CameraManager.camera = Camera.open();
        }
        Camera camera = CameraManager.camera;
        // The branch follows the state the caller has already stored in flashOn. Each branch sets
        // the button background and the flash mode, and writes the parameters back to the camera.
        if (flashOn) {
            flashButton.setBackground(getResources().getDrawable(app.R.drawable.flashbutton1));
            Camera.Parameters parameters = camera.getParameters();
            marker();
            trace("", "");
            parameters.setFlashMode(Base64Strings.decodeText(decodeText("")));
            camera.setParameters(parameters);
        } else {
            flashButton.setBackground(this.getResources().getDrawable(app.R.drawable.flashbuttonpressed));
            Camera.Parameters parameters = camera.getParameters();
            marker();
            ViewConfiguration.getPressedStateDuration();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        }
        marker();
    }

}
