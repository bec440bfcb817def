/*
 * Carries out one chosen image-menu action off the UI thread, as WebMenuClickListener starts it on
 * a new thread. For which 1 it copies url to the clipboard. Any other value gets the bytes from
 * fetch, writes them under the app's external pictures folder and, for 2, also reads a code from
 * them. Results reach the user as toasts, and a decoded code is opened by the main activity.
 */
package app.core;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Base64;
import android.webkit.URLUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import app.R;
import app.scan.DecodeThread;
import rolu.ujte.mapx.MainActivity;

/** An image menu item for the image at url: 0 save, 1 copy its address, 2 save and read a QR code. */
public final class LongClickSaveTask implements Runnable {
    public final String url;
    public final Activity activity;
    public final int which;
    public final int kind;

    public LongClickSaveTask(String url, Activity activity, int which, int kind) {
        this.url = url;
        this.activity = activity;
        this.which = which;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (which == 1) {
            // Clipboard access is posted to the UI thread because run executes on a worker thread.
            activity.runOnUiThread(() -> ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
                    .setPrimaryClip(ClipData.newPlainText(null, url)));
            AppUtils.showToastOnUiThread(activity, activity.getString(R.string.long_click_copy_image_address) + ": " + url);
            return;
        }
        byte[] image;
        File file;
        try {
            image = fetch();
            // data: URLs carry no file name, so they get image<millis>.png from the current time;
            // other URLs take a name guessed from the URL alone.
            file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                    url.startsWith("data:") ? "image" + System.currentTimeMillis() + ".png" : URLUtil.guessFileName(url, null, null));
            // If getExternalFilesDir gives null, the file has no parent and this line throws,
            // which ends in the download-failed toast.
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(image);
            }
        } catch (Exception e) {
            AppUtils.showToastOnUiThread(activity, activity.getString(R.string.download_failed));
            return;
        }
        // The saved path is shown before any decoding, so for 2 the user sees it even when no code
        // is found.
        AppUtils.showToastOnUiThread(activity, file.getPath());
        if (which == 2) {
            // decodeByteArray gives null for bytes that are not an image, and decodeBitmap turns
            // that into null, giving the no-code toast.
            String text = DecodeThread.decodeBitmap(BitmapFactory.decodeByteArray(image, 0, image.length));
            if (text == null) {
                AppUtils.showToastOnUiThread(activity, activity.getString(R.string.no_code_found));
            } else {
                // The decoded text is loaded as a URL, and the cast requires the task's activity
                // to be a MainActivity.
                activity.runOnUiThread(() -> ((MainActivity) activity).loadUrl(text));
            }
        }
    }

    private byte[] fetch() throws Exception {
        if (url.startsWith("data:")) {
            // Keeps everything after the first comma: for data:image/png;base64,AAAA the payload
            // is AAAA. With no comma, indexOf gives -1, so the whole URL is decoded and
            // Base64.decode throws.
            return Base64.decode(url.substring(url.indexOf(',') + 1), Base64.DEFAULT);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Buffers the whole response in memory, 8192 bytes per read, until read returns -1 at end
        // of stream.
        try (InputStream in = new URL(url).openStream()) {
            byte[] buffer = new byte[8192];
            for (int read; (read = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, read);
            }
        }
        return bytes.toByteArray();
    }
}
