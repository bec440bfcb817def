/*
 * Stores the code it is built with, and running it does nothing.
 */
package app.core;

public final class ReloadListener implements Runnable {
    public final int code;

    public ReloadListener(int code) {
        this.code = code;
    }

    @Override
    public void run() {
    }
}
