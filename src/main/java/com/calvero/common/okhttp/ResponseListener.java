/*
 * A DisposeListener that can also receive the raw Response.
 */
package com.calvero.common.okhttp;

import okhttp3.Response;

public interface ResponseListener extends DisposeListener {

    void onResponse(Response response);

}
