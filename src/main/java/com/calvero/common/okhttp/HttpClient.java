/*
 * Builds requests from a path and its parameters, wraps the caller's HttpCallback for OkHttp and
 * queues them on one shared client; post sends a form, and upload sends files keyed by a field
 * name and then by a second key.
 */
package com.calvero.common.okhttp;

import com.calvero.client.api.config.ParamKey;
import com.calvero.client.api.utils.PlatInfo;

import okhttp3.Callback;
import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Sends CommonRequests to the platform server (paths are relative to its address in the platform
 * config) on one OkHttp client that closes each connection and retries a failed answer twice.
 */
public class HttpClient {
    /**
     * One static client serves every instance, so all of them share its settings; it allows 15
     * seconds to connect and 15 seconds between reads.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .addInterceptor(new ConnectionCloseInterceptor())
            .addInterceptor(new RetryInterceptor(2))
            // keeps no idle connection: one whose request failed before its answer is closed too
            .connectionPool(new ConnectionPool(0, 1, TimeUnit.SECONDS))
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    public static String url(String path) {
        // Plain concatenation adds no slash, so "cs/faq" is appended exactly as given to the
        // configured address.
        return PlatInfo.getValue(ParamKey.CONFIG_KEY_SERVER_URL) + path;
    }

    public void post(String path, Map<String, Object> params, HttpCallback callback) {
        send(CommonRequest.postForm(url(path), path, new CommonRequestParams(params)), new CommonResultCallback(new DisposeHandle(callback)));
    }

    public void upload(String path, Map<String, Object> params, Map<String, Map<String, List<File>>> files, HttpCallback callback) {
        send(CommonRequest.uploadFiles(url(path), path, params, files), new CommonResultCallback(new DisposeHandle(callback)));
    }

    public void send(Request request, Callback callback) {
        // enqueue returns at once, and OkHttp calls the Callback on one of its dispatcher threads,
        // not on the caller's thread.
        CLIENT.newCall(request).enqueue(callback);
    }
}
