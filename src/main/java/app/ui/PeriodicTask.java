/*
 * Holds an activity, a handler and a kind, but its run does nothing, so posting it has no effect.
 */
package app.ui;

import android.os.Handler;

import rolu.ujte.mapx.MainActivity;

public final class PeriodicTask implements Runnable {
    public final MainActivity activity;
    public final Handler handler;
    public final int kind;

    public PeriodicTask(MainActivity activity, Handler handler, int kind) {
        this.activity = activity;
        this.handler = handler;
        this.kind = kind;
    }

    @Override
    public void run() {
    }
}
