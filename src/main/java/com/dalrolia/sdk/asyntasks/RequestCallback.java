/*
 * Request lifecycle callbacks, each carrying the caller's request id: start, success, error.
 */
package com.dalrolia.sdk.asyntasks;

public interface RequestCallback {

    void onStart(int requestId);

    void onSuccess(int requestId, String message);

    void onError(int requestId, String message);

}
