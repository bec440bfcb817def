/*
 * Stand-in for AppCompat's SearchView, which no registry here serves: only the field that
 * UrlBarFocusListener reads, on a plain LinearLayout.
 */
package androidx.appcompat.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

public class SearchView extends LinearLayout {
    public View.OnFocusChangeListener mOnQueryTextFocusChangeListener;

    public SearchView(Context context) {
        super(context);
    }
}
