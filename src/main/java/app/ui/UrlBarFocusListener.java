/*
 * Handles focus changes for two kinds of owner, chosen by kind. For the main activity, the URL bar
 * is cleared when it gains focus while a page is loaded, and shows a shortened page title when it
 * loses focus, after which the soft keyboard is hidden. For a SearchView, the change is passed to
 * that view's query-text focus listener. The active web view is taken to be x5WebView when
 * currentWebView is a DecodingWebView, otherwise systemWebView.
 */
package app.ui;

import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import java.util.Collections;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import rolu.ujte.mapx.Base64Strings;
import rolu.ujte.mapx.MainActivity;
import app.widget.DecodingWebView;

public final class UrlBarFocusListener implements View.OnFocusChangeListener {
    // 0: callback is a MainActivity, otherwise a SearchView
    public final int kind;
    /**
     * Cast according to kind, so a callback of the wrong type throws ClassCastException on the
     * first focus change.
     */
    public final KeyEvent.Callback callback;

    public UrlBarFocusListener(KeyEvent.Callback callback, int kind) {
        this.kind = kind;
        this.callback = callback;
        token();
    }

    public static void logFocus(String str, String str2) {
    }

    public static String token() {
        return "n5at1n8m48i3uwbc3zith5eamdk7ed661ajv";
    }

    /**
     * Runs the same decode, split and unescape steps as SearchKeyListener.decodeKeyText, with its
     * own separator, and returns the argument unchanged on any failure.
     */
    public static String decodeLabel(String str) {
        String str2;
        try {
            byte[] decode = Base64.decode(str, 0);
            SystemClock.uptimeMillis();
            String str3 = new String(decode);
            token();
            Executors.defaultThreadFactory();
            String[] parts = str3.split("\ue7c8c\u0103");
            Looper.getMainLooper();
            str2 = parts[1];
        } catch (Exception e) {
            token();
            return str;
        }
        Collections.emptyList();
        token();
        logFocus("\\'", "\\'");
        token();
        logFocus("'", "'");
        String replace = str2.replace("\\'", "'");
        token();
        Thread.currentThread();
        token();
        ViewConfiguration.getLongPressTimeout();
        String replace2 = replace.replace("\\n", "\n");
        Thread.yield();
        token();
        Runtime.getRuntime();
        token();
        Looper.getMainLooper();
        String replace3 = replace2.replace("\\r", "");
        VelocityTracker.obtain();
        token();
        return replace3;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        String title;
        switch (kind) {
            case 0:
                MainActivity mainActivity = (MainActivity) callback;
                ViewGroup viewGroup = mainActivity.currentWebView;
                // With no current web view, a focus change in kind 0 does nothing, and the
                // keyboard is not hidden either.
                if (viewGroup != null) {
                    if (hasFocus) {
                        boolean hasUrl = viewGroup instanceof DecodingWebView ? mainActivity.x5WebView.getUrl() != null : mainActivity.systemWebView.getUrl() != null;
                        // The bar is cleared only when the active view has a URL, so a view with
                        // no URL keeps its current text.
                        if (hasUrl) {
                            TextView textView = mainActivity.urlInput;
                            token();
                            logFocus("", "");
                            textView.setText("");
                        }
                    } else {
                        if (viewGroup instanceof DecodingWebView) {
                            title = mainActivity.x5WebView.getTitle();
                        } else {
                            title = mainActivity.systemWebView.getTitle();
                        }
                        // Titles of up to 14 characters are shown whole; a null title leaves the
                        // field empty. A longer title such as "Example Domain Page" keeps its
                        // first 14 characters and becomes "Example Domain...".
                        if (title == null || title.length() <= 14) {
                            mainActivity.urlInput.setText(title);
                        } else {
                            TextView textView2 = mainActivity.urlInput;
                            String shortTitle = String.valueOf(title.subSequence(0, 14));
                            token();
                            TimeUnit.values();
                            textView2.setText(shortTitle + "...");
                        }
                        // After the title is restored, the soft keyboard is hidden for this view's
                        // window; the system service name comes from decodeLabel and the result is
                        // cast to InputMethodManager.
                        token();
                        Looper.getMainLooper();
                        ((InputMethodManager) mainActivity.getSystemService(Base64Strings.decodeText(decodeLabel("ZsO8xIXun4hjxIM3cCtJWmNTQlpjZVl4SU5wYm5CMWRGOXRaWFJvYjJSbHg1akVnMlpteElNPe6fiGPEg8eUw7rEhQ=="))))
                                .hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
                token();
                return;
            default:
                SearchView searchView = (SearchView) callback;
                // The change is forwarded with the SearchView itself as the source view rather
                // than the child that changed focus; a null listener means nothing happens.
                View.OnFocusChangeListener onFocusChangeListener = searchView.mOnQueryTextFocusChangeListener;
                if (onFocusChangeListener != null) {
                    onFocusChangeListener.onFocusChange(searchView, hasFocus);
                }
                token();
                return;
        }
    }
}
