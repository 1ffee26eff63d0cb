/*
 * Rewrites each outgoing request so that its Connection header is exactly "close", which asks that
 * the connection not be kept alive, and then continues the chain.
 */
package com.calvero.common.okhttp;

import androidx.annotation.NonNull;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;

/**
 * 禁用长连接
 */
public class ConnectionCloseInterceptor implements Interceptor {

    public ConnectionCloseInterceptor() {
    }

    @NonNull
    @Override
    public Response intercept(@NonNull Interceptor.Chain chain) throws IOException {
        Request request = chain.request().newBuilder()
                .removeHeader("Connection").header("Connection", "close")
                .build();
        return chain.proceed(request);
    }
}
