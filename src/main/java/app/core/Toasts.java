/*
 * Shows text as a toast by passing it on to AppUtils.showToast.
 */
package app.core;

import android.app.Activity;

public final class Toasts {
    public static void showMessage(Activity activity, String text) {
        AppUtils.showToast(activity, text);
    }
}
