/*
 * Both outcomes pass back the PayInfo the game asked with, together with a PayResult holding the
 * code, message and gameTradeNo.
 */
package com.calvero.client.api.callback;

import com.calvero.client.api.entity.PayInfo;
import com.calvero.client.api.entity.PayResult;

public interface PayCallBack {

    void onPaySuccess(PayInfo payInfo, PayResult payResult);

    void onPayFail(PayInfo payInfo, PayResult payResult);
}
