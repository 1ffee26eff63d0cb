/*
 * The result arrives as one JSON string, which the caller must parse.
 */
package com.calvero.client.api.callback;

public interface RealNameCallback {

    /** JSON with "code", "isRealName" and "age". */
    void onResult(String result);
}
