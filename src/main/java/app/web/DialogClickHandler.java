package app.web;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebView;

import com.tencent.smtt.export.external.interfaces.GeolocationPermissionsCallback;

import app.core.LongClickSaveTask;
import app.core.SystemWebViewLongClickListener;
import app.core.UpdateChecker;

import rolu.ujte.mapx.Base64Strings;
import rolu.ujte.mapx.MainActivity;

/**
 * Multipurpose OnClickListener for dialog interactions across WebView modules.
 * The behavior depends on the type tag set during construction:
 * <ul>
 *   <li>type 0: Grant geolocation permission to the origin</li>
 *   <li>type 1: Pass the URL to the activity held by the {@link UpdateChecker}</li>
 *   <li>type 2: Start an activity for the URL through an intent</li>
 *   <li>default: Run a {@link LongClickSaveTask} for the hit-test target on items below 3</li>
 * </ul>
 */
public final class DialogClickHandler implements DialogInterface.OnClickListener {
  public final int kind;
  public final Object source;
  public final Object data;

  public DialogClickHandler(Object source, String url, int type) {
    this.kind = type;
    this.source = source;
    this.data = url;
  }

  public DialogClickHandler(Object data, int type, Object source) {
    this.kind = type;
    this.data = data;
    this.source = source;
  }

  /**
   * Base64-decodes the text and returns the part after the marker with escapes unfolded,
   * or the text itself when that fails.
   */
  public static String unwrap(String s) {
    try {
      byte[] decodedBytes = Base64.decode(s, 0);
      String decodedText = new String(decodedBytes);
      String[] pieces = decodedText.split("\u01dad\u0107");
      String payload = pieces[1];
      return payload.replace("\\'", "'").replace("\\n", "\n").replace("\\r", "");
    } catch (Exception ex) {
      return s;
    }
  }

  public static String tag() {
    return "yeudhqh53iy2";
  }

  public static void ignore(String s, String s1) {}

  @Override
  public void onClick(DialogInterface dialog, int which) {
    switch (kind) {
      case 0: {
        String origin = (String) data;
        GeolocationPermissionsCallback callback = (GeolocationPermissionsCallback) source;
        callback.invoke(origin, true, true);
        break;
      }
      case 1: {
        MainActivity context = ((UpdateChecker) source).context;
        context.loadOrDownloadUrl(context, (String) data);
        break;
      }
      case 2: {
        Uri uri = Uri.parse((String) data);
        Intent i = new Intent(Base64Strings.decode(unwrap("ZMO6xIfHmmTEh1pHUEVoV1hIbU1TRFlXNWtjbTlwWkM1cGJuUmxiblF1WVdOMGFXOXVMbFpKUlZkbHg1akVnOE84WnNTRseaZMSHw7zHmMSJ")), uri);
        ((MainActivity) source).startActivity(i);
        dialog.dismiss();
        break;
      }
      default: {
        WebView.HitTestResult result = (WebView.HitTestResult) source;
        String url = result.getExtra();

        if (which >= 3) {
          // Cancel / dismiss
          dialog.cancel();
        } else {
          // Run the save task for the chosen item on a background thread
          Activity activity = ((SystemWebViewLongClickListener) data).activity;
          new Thread(new LongClickSaveTask(url, activity, which, 0)).start();
          dialog.cancel();
        }
      }
    }
  }
}
