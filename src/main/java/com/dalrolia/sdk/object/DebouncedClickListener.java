/*
 * Click listener that forwards a click only if more than 1000 ms of uptime have passed since the
 * previous click. Every click resets the timer, so taps 600 ms apart keep being dropped.
 */
package com.dalrolia.sdk.object;

import android.os.SystemClock;
import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener {
    private long lastClickTime = 0;

    @Override
    public final void onClick(View v) {
        long currentClickTime = SystemClock.uptimeMillis();
        long elapsedTime = currentClickTime - lastClickTime;
        lastClickTime = currentClickTime;

        // Check duration
        if (elapsedTime > 1000) {
            onDebouncedClick(v);
        }
    }

    public abstract void onDebouncedClick(View v);
}
