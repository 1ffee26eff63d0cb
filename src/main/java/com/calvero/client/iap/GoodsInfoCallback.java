/*
 * Answers a goods lookup with either the channel's product info or a failure code and message.
 */
package com.calvero.client.iap;

public interface GoodsInfoCallback {

    void onSuccess(int code, ChannelGoodsInfo info);

    void onFail(int code, String msg);
}
