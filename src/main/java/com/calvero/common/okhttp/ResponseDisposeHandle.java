package com.calvero.common.okhttp;

import okhttp3.Response;

/**
 * 回调处理，可将原始响应交给监听器
 */
public class ResponseDisposeHandle extends DisposeHandle {
    /**
     * Keeps the listener as a ResponseListener so the raw response can be handed on.
     */
    private ResponseListener mListener2;

    public ResponseDisposeHandle(ResponseListener listener) {
        super(listener);
        mListener2 = listener;
    }

    public void dispatchResponse(Response response) {
        mListener2.onResponse(response);
    }
}
