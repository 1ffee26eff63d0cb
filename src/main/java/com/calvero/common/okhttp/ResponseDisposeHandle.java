/*
 * A DisposeHandle that also keeps its listener as a ResponseListener, so that dispatchResponse can
 * pass on the raw Response.
 */
package com.calvero.common.okhttp;

import okhttp3.Response;

/**
 * 回调处理，可将原始响应交给监听器
 */
public class ResponseDisposeHandle extends DisposeHandle {
    private ResponseListener mResponseListener;

    public ResponseDisposeHandle(ResponseListener listener) {
        super(listener);
        mResponseListener = listener;
    }

    public void dispatchResponse(Response response) {
        mResponseListener.onResponse(response);
    }
}
