/*
 * Extends the SDK WebView so that its underlying view is clickable and handles touches through
 * TouchListener(2), and holds a MainActivity reference set through setWebViewPage. Its static
 * decodeText works the same way as DecodingTextView's, with a different separator.
 */
package app.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.VelocityTracker;

import com.tencent.smtt.sdk.WebView;

import app.ui.TouchListener;
import rolu.ujte.mapx.MainActivity;

import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class DecodingWebView extends WebView {
    public MainActivity page;

    @SuppressLint("SetJavaScriptEnabled")
    public DecodingWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The clickable flag and the touch listener go on the view returned by getView(), not on
        // this object.
        this.getView().setClickable(true);
        this.getView().setOnTouchListener(new TouchListener(2));
        marker();
    }

    public void setWebViewPage(MainActivity page) {
        // The reference is only stored here and is not read anywhere in this class.
        this.page = page;
    }

    public static void trace(String tag, String message) {
    }

    // Base64-decodes the input, keeps the part after the separator and unescapes quotes,
    // newlines and carriage returns; returns the input unchanged if decoding fails.
    public static String decodeText(String encodedText) {
        String payload;
        try {
            VelocityTracker.obtain();
            byte[] bytes = Base64.decode(encodedText, 0);
            Executors.defaultThreadFactory();
            String decoded = new String(bytes);
            marker();
            Looper.getMainLooper();
            // The separator differs from DecodingTextView's in its middle character, so input
            // built for that class usually splits into one piece and comes back unchanged.
            String[] parts = decoded.split("\u01dcc\u0107");
            System.currentTimeMillis();
            payload = parts[1];
        } catch (Exception e) {
            marker();
            return encodedText;
        }
        marker();
        Executors.defaultThreadFactory();
        marker();
        trace("'", "'");
        String unquoted = payload.replace("\\'", "'");
        Looper.getMainLooper();
        marker();
        trace("\\n", "\\n");
        marker();
        Thread.yield();
        // After the quotes are handled, a literal backslash-n becomes a real newline. For example,
        // the payload it\'s\nok\r ends as "it's", a newline, then "ok".
        String withNewlines = unquoted.replace("\\n", "\n");
        SystemClock.uptimeMillis();
        marker();
        trace("\\r", "\\r");
        marker();
        TimeUnit.values();
        String result = withNewlines.replace("\\r", "");
        Collections.emptySet();
        marker();
        return result;
    }

    public static String marker() {
        return "ok070cqlv9j6k5bgngji4120ko6btgd76cvnkdltizli6808b";
    }
}
