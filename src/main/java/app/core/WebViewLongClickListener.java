/*
 * Handles long presses on a DecodingWebView, with the hit result read through the Tencent X5
 * WebView API. It goes ahead only if MainActivity's storage permission check passes and the hit is
 * a plain or linked image. It then asks for permissions and shows a cancellable menu of four
 * actions; a selection goes to WebMenuClickListener along with this listener and the hit result.
 * Returning true consumes the press, and false leaves it to the view.
 */
package app.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.View;
import android.view.ViewConfiguration;

import com.tencent.smtt.sdk.WebView;

import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import app.web.view.AppConfig;
import rolu.ujte.mapx.MainActivity;
import app.R;
import app.widget.DecodingWebView;

public final class WebViewLongClickListener implements View.OnLongClickListener {
    public final Activity activity;
    public final DecodingWebView webView;

    public WebViewLongClickListener(Activity activity, DecodingWebView webView) {
        this.activity = activity;
        this.webView = webView;
        token();
    }

    public static void hint(String s, String s1) {}

    public static String token() {
        return "xzeqesw4cglvoxopve25hu2sk39kh6v7kc27g9gr4p23";
    }

    // Decodes the text, keeps the part after the delimiter and unescapes it
    public static String decodeBase64Text(String base64Text) {
        String decodedText = base64Text;
        try {
            TimeUnit.values();
            byte[] decodedBytes = Base64.decode(base64Text, Base64.DEFAULT);
            // Converts the bytes with the platform default charset.
            String decodedString = new String(decodedBytes);
            token();
            ViewConfiguration.getPressedStateDuration();
            String[] splitStrings = decodedString.split("d\u01d8\u0113");
            Locale.getDefault();
            decodedText = splitStrings[1];
        } catch (Exception e) {
            token();
            return base64Text;
        }
        Runtime.getRuntime();
        token();
        hint("\\'", "\\'");
        token();
        Looper.getMainLooper();
        decodedText = decodedText.replace("\\'", "'");
        Thread.currentThread();
        token();
        hint("\\n", "\\n");
        token();
        Collections.emptyList();
        decodedText = decodedText.replace("\\n", "\n");
        Collections.emptySet();
        token();
        hint("\\r", "\\r");
        token();
        hint("", "");
        decodedText = decodedText.replace("\\r", "");
        SystemClock.elapsedRealtime();
        token();
        return decodedText;
    }

    @Override
    public final boolean onLongClick(View v) {
        // Returning false without storage permission leaves the press to the web view's own
        // handling.
        if (!((MainActivity) activity).checkStoragePermission()) {
            return false;
        }

        // The hit type comes from the X5 WebView's HitTestResult constants, not the platform
        // WebView's.
        WebView.HitTestResult result = webView.getHitTestResult();
        if (result.getType() == WebView.HitTestResult.IMAGE_TYPE ||
                result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {

            // With the image menu disabled, the press is consumed and nothing is shown.
            if (!AppConfig.imageMenuEnabled) {
                return true;
            }

            // Starts the permission request without waiting, so the dialog appears immediately.
            AppUtils.requestPermissionsIfNeeded(activity);

            // Entry positions are the indexes WebMenuClickListener receives; item 0 is
            // preselected.
            final String[] actions = {
                    activity.getString(R.string.long_click_save_image_to_local),
                    activity.getString(R.string.long_click_copy_image_address),
                    activity.getString(R.string.long_click_save_image_to_local_parse_qr),
                    activity.getString(R.string.long_click_cancel)
            };

            AlertDialog dialog = new AlertDialog.Builder(activity)
                    .setSingleChoiceItems(actions, 0, new WebMenuClickListener(this, result))
                    .create();
            // Cancellable, so Back or an outside touch closes the menu without any action.
            dialog.setCancelable(true);
            dialog.setTitle(activity.getString(R.string.long_click_more_option));
            dialog.show();
            return true;
        }
        return false;
    }
}
