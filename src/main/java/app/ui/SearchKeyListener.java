/*
 * Handles keys on the URL input: when Enter goes down, the activity loads whatever text the input
 * holds. A static helper Base64-decodes a string, keeps the text after a fixed separator and
 * unescapes quotes, newlines and carriage returns.
 */
package app.ui;

import android.content.res.Resources;
import android.os.Parcel;
import android.os.SystemClock;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import rolu.ujte.mapx.MainActivity;

public final class SearchKeyListener implements View.OnKeyListener {
    public final MainActivity controller;

    public SearchKeyListener(MainActivity mainActivity) {
        this.controller = mainActivity;
        marker();
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        // Enter pressed down: load what was typed into the URL bar
        if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            // The text is passed exactly as typed, with no trimming, so an empty field is also
            // sent to loadUrl.
            this.controller.loadUrl(this.controller.urlInput.getText().toString());
        }
        // Returning false even after a load leaves the event unconsumed, so the view and other
        // listeners still receive the Enter key.
        return false;
    }

    public static String marker() {
        return "d2kg0gj3bs26tijef3ukp9wcztlp92djkw4cozcxtpu53vg";
    }

    /**
     * Returns the argument itself, still Base64, when decoding fails or the separator is missing,
     * because split then yields one element and index 1 throws. On success, literal \' becomes ',
     * literal \n becomes a newline and \r is removed, so the escaped text a\nb becomes two lines.
     */
    public static String decodeKeyText(String str) {
        String str2;
        try {
            SystemClock.uptimeMillis();
            byte[] decode = Base64.decode(str, 0);
            Resources.getSystem();
            String str3 = new String(decode);
            marker();
            Thread.yield();
            str2 = str3.split("\u00fa\u01d4\u0115")[1];
        } catch (Exception e) {
            marker();
            return str;
        }
        ViewConfiguration.getLongPressTimeout();
        marker();
        TimeUnit.values();
        marker();
        Thread.currentThread();
        String replace = str2.replace("\\'", "'");
        SystemClock.elapsedRealtime();
        marker();
        Parcel.obtain();
        marker();
        ViewConfiguration.getLongPressTimeout();
        String replace2 = replace.replace("\\n", "\n");
        Collections.emptySet();
        marker();
        Executors.defaultThreadFactory();
        marker();
        logKey("", "");
        String replace3 = replace2.replace("\\r", "");
        Thread.yield();
        marker();
        return replace3;
    }

    public static void logKey(String str, String str2) {
    }
}
