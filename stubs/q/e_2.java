/*
 * Stand-in for the renamed androidx.core permission request (not served here): asks the activity
 * for the permissions.
 */
package q;

import android.app.Activity;

public final class e_2 {
    public static void c(Activity activity, String[] permissions) {
        activity.requestPermissions(permissions, 0);
    }
}
