/*
 * Stand-in for androidx.core's ContextCompat (not served here as a jar): hands on to the framework
 * call of the same name.
 */
package androidx.core.content;

import android.content.Context;

public class ContextCompat {
    protected ContextCompat() {
    }

    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
