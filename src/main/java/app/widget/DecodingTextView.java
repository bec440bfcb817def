/*
 * Provides a text view that adds only a marker() call to CompatTextView's constructor, together
 * with a static decodeText helper that turns a Base64 string into plain text.
 */
package app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.ViewConfiguration;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import app.text.CompatTextView;

public class DecodingTextView extends CompatTextView {

    public DecodingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        marker();
    }

    public static void trace(String tag, String message) {
    }

    public static String marker() {
        return "u3w8r0m3y8p8yehpjj1l5vn52urjn46jlxdf3vi4";
    }

    // Base64-decodes the input, keeps the part after the separator and unescapes quotes,
    // newlines and carriage returns; returns the input unchanged if decoding fails.
    public static String decodeText(String encodedText) {
        String payload;
        try {
            TimeUnit.values();
            byte[] bytes = Base64.decode(encodedText, 0);
            ViewConfiguration.getLongPressTimeout();
            String decoded = new String(bytes);
            marker();
            TimeUnit.values();
            // The payload is the second piece after splitting on this three-character separator.
            // Without the separator only one piece exists, and the catch returns the input
            // unchanged.
            String[] parts = decoded.split("\u01dcd\u0107");
            Thread.yield();
            payload = parts[1];
        } catch (Exception e) {
            marker();
            return encodedText;
        }
        ViewConfiguration.getLongPressTimeout();
        marker();
        marker();
        trace("'", "'");
        // The unescaping steps run in order: escaped quotes first, then literal backslash-n
        // becomes a newline, then literal backslash-r is dropped.
        String unquoted = payload.replace("\\'", "'");
        Runtime.getRuntime();
        marker();
        Calendar.getInstance();
        marker();
        trace("\n", "\n");
        String withNewlines = unquoted.replace("\\n", "\n");
        ViewConfiguration.getPressedStateDuration();
        marker();
        System.currentTimeMillis();
        marker();
        trace("", "");
        // A literal backslash-r is removed, not converted. For example, the payload a\nb\r becomes
        // "a", a newline, then "b".
        String result = withNewlines.replace("\\r", "");
        System.nanoTime();
        marker();
        return result;
    }
}
