/*
 * Shows short toasts from any thread by posting them to the main looper.
 */
package com.calvero.common.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtil {

    /** Shows a short toast on the main thread; no context or no text shows nothing. */
    public static void show(Context context, String msg) {
        if (context == null || TextUtils.isEmpty(msg)) return;
        // Posted because a Toast needs a thread with a Looper; the text appears after this method
        // has returned.
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show());
    }
}
