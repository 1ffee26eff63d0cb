/*
 * The result is always text; getNewMessageNum, for example, passes its count as "3".
 */
package com.calvero.client.api.callback;

public interface GenericCallBack {

    /** 200 and the result, or a failure code and its message. */
    void onResult(int code, String result);
}
