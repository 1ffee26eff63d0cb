/*
 * Success and failure each carry only a code, with no message or share details.
 */
package com.calvero.client.api.callback;

public interface ShareCallBack {

    void onShareSuccess(int code);

    void onShareFail(int code);
}
