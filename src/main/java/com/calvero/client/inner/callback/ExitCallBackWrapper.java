/*
 * Moves the no-exiter notice onto the main thread before the game's ExitCallBack sees it, whatever
 * thread the notice arrived on.
 */
package com.calvero.client.inner.callback;

import android.os.Handler;
import android.os.Looper;

import com.calvero.client.api.callback.ExitCallBack;

/**
 * Hands the channel's exit answer to the game's ExitCallBack on the main thread.
 */
public class ExitCallBackWrapper implements ExitCallBack {
    private final ExitCallBack mCallBack;

    public ExitCallBackWrapper(ExitCallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    public void onNoChannelExiter() {
        // A new main-looper Handler per call; the game's callback runs later, after this method
        // has returned.
        new Handler(Looper.getMainLooper()).post(mCallBack::onNoChannelExiter);
    }
}
