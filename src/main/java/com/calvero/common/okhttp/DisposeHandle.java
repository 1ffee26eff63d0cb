/*
 * Forwards outcomes to a single DisposeListener: exceptions to onFailure, text to onSuccess. The
 * optional Class is only stored and returned.
 */
package com.calvero.common.okhttp;

/**
 * 回调处理
 */
public class DisposeHandle {
    private DisposeListener mListener;
    private Class<?> mClass;

    public DisposeHandle(DisposeListener listener, Class<?> clazz) {
        mListener = listener;
        mClass = clazz;
    }

    /**
     * With this constructor, getClazz returns null.
     */
    public DisposeHandle(DisposeListener listener) {
        mListener = listener;
    }

    public Class<?> getClazz() {
        return mClass;
    }

    public void dispatchException(OkHttpException exception) {
        mListener.onFailure(exception);
    }

    public void dispatchSuccess(String obj) {
        mListener.onSuccess(obj);
    }
}
