/*
 * Copies each frame of an integer ValueAnimator into a host's progress field and its progress bar.
 * The kind field picks the host's class: 0 casts it to BrowserView, and any other value casts it
 * to WebViewHost.
 */
package app.web;

import android.animation.ValueAnimator;

/** Puts the animated value into the host's progress and bar (kind 0 BrowserView, 1 WebViewHost). */
public final class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    public final int kind;
    public final Object host;

    public ProgressUpdateListener(int kind, Object host) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Integer values, such as one built with ofInt, or this cast
        // throws ClassCastException.
        int value = (Integer) animation.getAnimatedValue();
        if (kind == 0) {
            BrowserView view = (BrowserView) host;
            view.progress = value;
            view.progressBar.setProgress(value);
        } else {
            WebViewHost view = (WebViewHost) host;
            view.progress = value;
            view.progressBar.setProgress(value);
        }
    }
}
