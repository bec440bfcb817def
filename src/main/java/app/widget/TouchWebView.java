/*
 * The main screen's system WebView. It keeps a reference to its MainActivity, which stays null
 * until setWebViewPage is called.
 */
package app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

import rolu.ujte.mapx.MainActivity;

/** The system web view of the main screen. */
public class TouchWebView extends WebView {
    public MainActivity page;

    public TouchWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWebViewPage(MainActivity page) {
        this.page = page;
    }
}
