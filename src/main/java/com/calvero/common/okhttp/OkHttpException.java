/*
 * An Exception that carries a numeric code beside its message; HttpCallback.onFailure reads both.
 */
package com.calvero.common.okhttp;

/**
 * A failed request: a negative code from CommonCallback or the HTTP status, with its message.
 */
public class OkHttpException extends Exception {
    private final int code;

    public OkHttpException(int code, String msg) {
        super(msg);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
