/*
 * Runs one download in two stages that share DownloadRegistry.worker. Kind 1, on the UI thread,
 * cancels any running download, shows the overlay with only stop enabled, and registers and starts
 * a kind 2 worker. The worker streams the URL into the app's external downloads folder and checks
 * before every read that it is still the registered worker. Only a worker still registered at the
 * end clears the registration and hides the overlay, and a partial or failed file is deleted.
 */
package app.web;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import app.R;
import app.core.AppUtils;
import app.download.DownloadRegistry;
import rolu.ujte.mapx.MainActivity;

/**
 * Kind 1, run on the UI thread: shows the download overlay and fetches the URL on a worker thread
 * into the app's download folder. Kind 2 is that worker.
 */
public final class DownloadTask implements Runnable {
    public final Activity activity;
    public final String name;
    public final String url;
    public final int kind;

    public DownloadTask(Activity activity, String name, String url, int kind) {
        this.activity = activity;
        this.name = name;
        this.url = url;
        this.kind = kind;
    }

    @Override
    public void run() {
        MainActivity main = (MainActivity) activity;
        if (kind == 1) {
            // The previous worker loses its registration and leaves its loop at its next check.
            DownloadRegistry.stop();
            main.downloadOverlay.setVisibility(View.VISIBLE);
            main.downloadCloseButton.setEnabled(false);
            main.downloadStopButton.setEnabled(true);
            Thread worker = new Thread(new DownloadTask(activity, name, url, 2));
            // Registered before start, so the new worker already counts as current at its first
            // check.
            DownloadRegistry.worker = worker;
            worker.start();
            return;
        }
        // A null or empty name falls back to one guessed from the URL alone.
        String fileName = name == null || name.isEmpty() ? URLUtil.guessFileName(url, null, null) : name;
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), fileName);
        boolean saved = false;
        try {
            URLConnection connection = new URL(url).openConnection();
            // 15000 ms limits: a stalled connect or read throws after 15 s and counts as a
            // failure.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            file.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                // Registration is checked before each read, so once replaced the loop exits and
                // leaves a partial file.
                while (DownloadRegistry.worker == Thread.currentThread() && (read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            // Counts as saved only if the stream reached its end while this worker was still
            // registered.
            saved = DownloadRegistry.worker == Thread.currentThread();
        } catch (Exception e) {
            // reported below
        }
        if (!saved) {
            file.delete();
        }
        // Stopped means another call replaced or cleared the registration; such a worker leaves
        // the overlay alone and shows no failure toast.
        boolean stopped = DownloadRegistry.worker != Thread.currentThread();
        if (!stopped) {
            DownloadRegistry.worker = null;
            activity.runOnUiThread(() -> {
                main.downloadCloseButton.setEnabled(true);
                main.downloadStopButton.setEnabled(false);
                main.downloadOverlay.setVisibility(View.GONE);
            });
        }
        if (saved) {
            AppUtils.showToastOnUiThread(activity, file.getPath());
        } else if (!stopped) {
            AppUtils.showToastOnUiThread(activity, activity.getString(R.string.download_failed));
        }
    }
}
