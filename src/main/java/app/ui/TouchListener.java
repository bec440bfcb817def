package app.ui;

import android.view.MotionEvent;
import android.view.View;

/** Gives the touched view the focus and leaves the touch to it. */
public final class TouchListener implements View.OnTouchListener {
    public final int kind;

    public TouchListener(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (!view.hasFocus()) {
            view.requestFocus();
        }
        return false;
    }
}
