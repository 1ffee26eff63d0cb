/*
 * Receives a request's outcome: an OkHttpException or the response text.
 */
package com.calvero.common.okhttp;

public interface DisposeListener {

    void onFailure(OkHttpException e);

    void onSuccess(String responseObj);

}
