/*
 * Stand-in for androidx.activity's ActivityResultContract (not served here as a jar): the intent
 * that a request starts with, and how its result is read.
 */
package androidx.activity.result.contract;

import android.content.Context;
import android.content.Intent;

public abstract class ActivityResultContract<I, O> {
    public abstract Intent createIntent(Context context, I input);

    public abstract O parseResult(int resultCode, Intent intent);
}
