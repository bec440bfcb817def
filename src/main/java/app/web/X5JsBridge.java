package app.web;

import android.app.Activity;
import android.content.res.Resources;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.webkit.JavascriptInterface;

import java.util.Collections;

import rolu.ujte.mapx.MapApplication;

/**
 * The X5 web view's JavaScript bridge: the methods that the page's scripts call.
 */
public final class X5JsBridge {
    public final WebViewHost host;

    public X5JsBridge(WebViewHost host) {
        this.host = host;
        marker();
    }

    public static String marker() {
        return "w0h722pxd9339jn9xtzikr6ibinr4rt";
    }

    public static void note(String first, String second) {}

    /**
     * Bridge method called by JS to start a download on the UI thread.
     * 
     * @param url The download URL.
     * @param name The file name.
     */
    @JavascriptInterface
    public void down(String url, String name) {
        Activity activity = host.activity;
        activity.runOnUiThread(new DownloadTask(activity, name, url, 1));
        marker();
    }

    /**
     * Bridge method called by JS; updates MapApplication.portrait when the value
     * matches one of two encoded values.
     * 
     * @param val Value sent from JS.
     */
    @JavascriptInterface
    public void getSource(String val) {
        marker();
        VelocityTracker.obtain();
        String primaryValue = decodeSource("w7rHlMSLY8O6xIt0cnVlY8O6xItiYcSN");
        boolean portrait = primaryValue.equals(val);
        
        if (!portrait) {
             marker();
             String alternateValue = decodeSource("x5zDusSNY8O6xItmYWxzZWPDusSLZMeWxI8=");
             if (alternateValue.equals(val)) {
                 MapApplication.portrait = portrait;
             }
        } else {
            MapApplication.portrait = portrait;
        }
        marker();
    }
    
    /**
     * Bridge method called by JS to open an image.
     * @param url The image source.
     */
    @JavascriptInterface
    public void openImage(String url) {
        host.getClass();
        marker();
    }

    /**
     * Decodes a Base64 string, keeps the part after the first delimiter and
     * unescapes quotes, newlines and carriage returns.
     */
    public static String decodeSource(String input) {
        String raw;
        try {
            SystemClock.elapsedRealtime();
            byte[] decoded = Base64.decode(input, Base64.DEFAULT);
            ViewConfiguration.getPressedStateDuration();
            String str = new String(decoded);
            marker();
            note("c\u00fa\u010b", "c\u00fa\u010b");
            String[] parts = str.split("c\u00fa\u010b");
            Resources.getSystem();
            raw = parts[1];
        } catch (Exception e) {
             marker();
             return input; // Return original on failure
        }
        Collections.emptyList();
        marker();
        System.currentTimeMillis();
        marker();
        note("'", "'");
        // Replace escape sequences
        String unquoted = raw.replace("\\'", "'");
        SystemClock.elapsedRealtime();
        marker();
        note("\\n", "\\n");
        marker();
        Thread.yield();
        String withNewlines = unquoted.replace("\\n", "\n");
        marker();
        note("\\r", "\\r");
        marker();
        System.nanoTime();
        String result = withNewlines.replace("\\r", "");
        marker();
        return result;
    }
}
