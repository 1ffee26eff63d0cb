/*
 * The immutable outcome of a payment: every field is final and set once in the constructor. It
 * reaches the game alongside PayInfo through PayCallBack.
 */
package com.calvero.client.api.entity;

public class PayResult {
    private final int code;
    private final String msg;
    private final String gameTradeNo;

    public PayResult(int code, String msg, String gameTradeNo) {
        this.code = code;
        this.msg = msg;
        this.gameTradeNo = gameTradeNo;
    }

    public int getCode() { return code; }
    public String getMsg() { return msg; }
    public String getGameTradeNo() { return gameTradeNo; }
}
