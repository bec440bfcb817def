package app.core;

import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.VelocityTracker;

import java.util.Collections;

import rolu.ujte.mapx.MainActivity;

public final class UpdateButtonListener implements DialogInterface.OnClickListener
{
    public final MainActivity context;
    public final String title;
    public final String message;
    
    public UpdateButtonListener(final MainActivity context, final String title, final String message) {
        this.context = context;
        this.title = title;
        this.message = message;
        marker();
    }

    public static void ignore(String s, String s1) {}

    public static String marker() {
        return "aqmrw977o2dul58tpmr";
    }

    // Base64-decodes the value and unescapes the text after the separator; returns the input unchanged on failure
    public static String decodeText(final String s) {
        String s2;
        try {
            Resources.getSystem();
            final byte[] bytes = Base64.decode(s, 0);
            System.currentTimeMillis();
            final String decoded = new String(bytes);
            marker();
            System.nanoTime();
            s2 = decoded.split("de\u0101")[1];
        }
        catch (Exception ex) {
            marker();
            return s;
        }
        Collections.emptyList();
        marker();
        Resources.getSystem();
        marker();
        Thread.currentThread();
        final String s3 = s2.replace("\\'", "'");
        marker();
        marker();
        SystemClock.uptimeMillis();
        final String s4 = s3.replace("\\n", "\n");
        Collections.emptySet();
        marker();
        VelocityTracker.obtain();
        marker();
        Looper.getMainLooper();
        final String s5 = s4.replace("\\r", "");
        Resources.getSystem();
        marker();
        return s5;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        AppUtils.showCopyDialog(context, title, message);
        marker();
    }
}
