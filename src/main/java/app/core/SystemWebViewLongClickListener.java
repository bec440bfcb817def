/*
 * Handles long presses on a TouchWebView by offering an image menu. The press is acted on only
 * when MainActivity's storage permission check passes and the hit test lands on an image. In that
 * case it asks for the permissions it needs and shows a cancellable single-choice dialog of four
 * actions. The chosen action is handled by DialogClickHandler with this listener and the hit
 * result. Returning true consumes the press, and returning false lets the view's default handling
 * proceed.
 */
package app.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import java.util.Calendar;
import java.util.Collections;

import app.web.DialogClickHandler;
import app.web.view.AppConfig;
import rolu.ujte.mapx.MainActivity;
import app.R;
import app.widget.TouchWebView;

/**
 * Long press
 */
public final class SystemWebViewLongClickListener implements View.OnLongClickListener {
    public final Activity activity;
    public final TouchWebView webView;

    public SystemWebViewLongClickListener(Activity activity, TouchWebView webView) {
        this.activity = activity;
        this.webView = webView;
        label();
    }

    public static String label() {
        return "n9f077y2zyin4ht7erud7qq";
    }

    public static void note(String s, String s1) {}

    // Decodes the text, keeps the part after the delimiter and unescapes it
    public static String decodeBase64Text(String base64Text) {
        String decodedText = base64Text;
        try {
            ViewConfiguration.getPressedStateDuration();
            byte[] decodedBytes = Base64.decode(base64Text, Base64.DEFAULT);
            Collections.emptyList();
            // Converts the bytes with the platform default charset.
            String decodedString = new String(decodedBytes);
            label();
            ViewConfiguration.getLongPressTimeout();
            String[] splitStrings = decodedString.split("d\u00fc\u0113");
            ViewConfiguration.getPressedStateDuration();
            decodedText = splitStrings[1];
        } catch (Exception e) {
            label();
            return base64Text;
        }
        Collections.emptyList();
        label();
        note("\\'", "\\'");
        label();
        Collections.emptySet();
        decodedText = decodedText.replace("\\'", "'");
        Calendar.getInstance();
        label();
        Looper.getMainLooper();
        label();
        note("\n", "\n");
        decodedText = decodedText.replace("\\n", "\n");
        Looper.getMainLooper();
        label();
        label();
        Thread.currentThread();
        decodedText = decodedText.replace("\\r", "");
        label();
        return decodedText;
    }

    @Override
    public final boolean onLongClick(View v) {
        // Without storage permission it returns false, so the press is not consumed.
        if (!((MainActivity) activity).checkStoragePermission()) {
            return false;
        }

        WebView.HitTestResult result = webView.getHitTestResult();
        // Plain images and linked images both open the menu; other hit types fall through to
        // false.
        if (result.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {

            // When the menu is switched off, the press is still consumed, so no default long-press
            // action follows.
            if (!AppConfig.imageMenuEnabled) {
                return true;
            }

            // The permission request runs asynchronously, so the menu is shown whether or not it
            // is granted.
            AppUtils.requestPermissionsIfNeeded(activity);

            // The order of entries sets the indexes the click handler receives, starting at 0 for
            // saving the image.
            final String[] actions = {
                    activity.getString(R.string.long_click_save_image_to_local),
                    activity.getString(R.string.long_click_copy_image_address),
                    activity.getString(R.string.long_click_save_image_to_local_parse_qr),
                    activity.getString(R.string.long_click_cancel)
            };

            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setSingleChoiceItems(actions, 0, new DialogClickHandler(this, 3, result))
                    .create();
            // Unlike the dialog in AppUtils, this one can be dismissed with Back or an outside
            // touch.
            dialog.setCancelable(true);
            dialog.setTitle(activity.getString(R.string.long_click_more_option));
            dialog.show();
            return true;
        }
        return false;
    }
}
