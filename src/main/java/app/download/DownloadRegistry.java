package app.download;

/** Holds the worker thread of the running download. */
public final class DownloadRegistry {
    public static volatile Thread worker;

    // Cancels the running download: its worker sees that it is no longer the registered one
    public static void stop() {
        Thread thread = worker;
        worker = null;
        if (thread != null) {
            thread.interrupt();
        }
    }
}
