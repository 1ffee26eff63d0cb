/*
 * An OkHttp callback that, after the base class's status checks, passes the response text to the
 * DisposeHandle.
 */
package com.calvero.common.okhttp;

import android.text.TextUtils;

import okhttp3.Response;
import okhttp3.ResponseBody;
import com.calvero.common.utils.Logger;

import java.io.IOException;

/**
 * 用于获取响应内容
 */
public class CommonResultCallback extends CommonCallback{
    /**
     * Reads the body once, itself. It reports empty text as -400 and anything else through
     * dispatchSuccess.
     */
    private static final String LOG_TAG = "[CommonResultCallback]";

    public CommonResultCallback(DisposeHandle disposeHandler) {
        super(disposeHandler);
    }

    @Override
    protected void handleResponse(Response response) throws IOException {
        ResponseBody body = response.body();
        // string() loads the whole body into memory and closes it, so the body cannot be read
        // again after this.
        String source = body.string();
        if (TextUtils.isEmpty(source)) {
            Logger.e(LOG_TAG, "handleResponse:", " body is Empty!", source);
            mDisposeHandle.dispatchException(new OkHttpException(-400, "The response data is empty!"));
            return;
        }
        mDisposeHandle.dispatchSuccess(source);
    }
}
