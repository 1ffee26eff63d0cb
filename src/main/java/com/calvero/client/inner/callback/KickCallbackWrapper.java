/*
 * Forwards a code and a text result to the wrapped GenericCallBack by posting it to the main
 * looper, so the game's code runs on the UI thread.
 */
package com.calvero.client.inner.callback;

import android.os.Handler;
import android.os.Looper;

import com.calvero.client.api.callback.GenericCallBack;

/**
 * Hands a kick-off notice (code and reason) to the game's callback on the main thread.
 */
public class KickCallbackWrapper implements GenericCallBack {
    private final GenericCallBack mCallBack;

    public KickCallbackWrapper(GenericCallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    public void onResult(int code, String result) {
        // This returns before the game's callback runs; the lambda keeps this call's code and
        // result.
        new Handler(Looper.getMainLooper()).post(() -> mCallBack.onResult(code, result));
    }
}
