/*
 * Stand-in for androidx.core's ContextCompat (not served here as a jar): asks the framework
 * whether this process holds the permission.
 */
package androidx.core.content;

import android.content.Context;

public class ContextCompat {
    protected ContextCompat() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
    }
}
