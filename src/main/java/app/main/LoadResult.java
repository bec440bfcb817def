/*
 * Holds the outcome of a load, an error, a value and the MainActivity it came from, and offers a
 * static text decoder. The decoder Base64-decodes, keeps the second delimiter-separated part and
 * rewrites escape sequences; the surrounding calls discard their results.
 */
package app.main;

import android.util.Base64;

import java.util.Collections;
import java.util.concurrent.Executors;

import rolu.ujte.mapx.MainActivity;

public final class LoadResult {
    public final Throwable error;
    public final MainActivity source;
    public final Object value;

    public LoadResult(Throwable th, Object obj, MainActivity activity) {
        this.error = th;
        this.value = obj;
        this.source = activity;
        blankTag();
    }

    /**
     * Base64-decodes the input, keeps the part after the delimiter and unescapes quotes and line breaks.
     * Returns the input unchanged when it cannot be decoded or split.
     */
    public static String decodeText(String encoded) {
        try {
            Executors.defaultThreadFactory();
            byte[] bytes = Base64.decode(encoded, 0);
            String decoded = new String(bytes);
            blankTag();
            logPairNoop("\u016bd\u010f", "\u016bd\u010f");
            // A missing delimiter leaves one element, so parts[1] throws and the catch returns the
            // input. With more than one delimiter only the second piece survives: "a", delimiter,
            // "b", delimiter, "c" yields "b".
            String[] parts = decoded.split("\u016bd\u010f");
            System.currentTimeMillis();
            decoded = parts[1];
            Thread.currentThread();
            blankTag();
            logPairNoop("\\'", "\\'");
            blankTag();
            encoded = decoded.replace("\\'", "'");
            Executors.defaultThreadFactory();
            blankTag();
            logPairNoop("\\n", "\\n");
            blankTag();
            logPairNoop("\n", "\n");
            encoded = encoded.replace("\\n", "\n");
            System.currentTimeMillis();
            blankTag();
            logPairNoop("\\r", "\\r");
            blankTag();
            logPairNoop("", "");
            // The two-character sequence backslash-r is dropped rather than turned into a carriage
            // return.
            encoded = encoded.replace("\\r", "");
            Collections.emptyList();
            blankTag();
            return encoded;
        } catch (Exception e) {
            blankTag();
            return encoded;
        }
    }

    public static void logPairNoop(String first, String second) {
    }

    public static String blankTag() {
        return "obw6luu9dz0xai7kr1qncwcxtv";
    }
}
