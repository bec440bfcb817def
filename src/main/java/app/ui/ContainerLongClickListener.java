/*
 * Long-click listener that always returns false, so the press is not consumed and normal handling
 * goes on.
 */
package app.ui;

import android.view.View;

public final class ContainerLongClickListener implements View.OnLongClickListener {
    public final int kind;

    public ContainerLongClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean onLongClick(View view) {
        return false;
    }
}
