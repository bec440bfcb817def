/*
 * When a progress-bar animation ends, reads the host's current progress and hides its bar only at
 * 100, so a bar mid-load stays visible.
 */
package app.web;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.ProgressBar;

/** Hides the bar when a run to 100 ends (kind 0 BrowserView, 1 WebViewHost). */
public final class ProgressAnimatorListener extends AnimatorListenerAdapter {
    public final int kind;
    public final Object host;

    public ProgressAnimatorListener(int kind, Object host) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Kind 0 casts host to BrowserView and any other kind to WebViewHost, so the host must
        // match the kind.
        int progress = kind == 0 ? ((BrowserView) host).progress : ((WebViewHost) host).progress;
        ProgressBar bar = kind == 0 ? ((BrowserView) host).progressBar : ((WebViewHost) host).progressBar;
        if (progress == 100) {
            bar.setVisibility(View.GONE);
        }
    }
}
