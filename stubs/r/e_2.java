/*
 * Stand-in for the renamed androidx.core permission check (not served here): the check result of
 * one permission for this process.
 */
package r;

import android.content.Context;
import android.os.Process;

public final class e_2 {
    public static int a(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
