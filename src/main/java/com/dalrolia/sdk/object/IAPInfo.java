/*
 * A mutable order record: setInfo fills all seven values at once, the getters read them back, and
 * the nested PaymentCallback reports how a payment ended.
 */
package com.dalrolia.sdk.object;

/**
 * The order of one payment, as GosuSdkCore.startPayment receives it.
 */
public class IAPInfo {
    private String orderId;
    private String orderInfo;
    private String server;
    private String amount;
    private String sku;
    private String character;
    private String extraInfo;

    /**
     * Each call replaces all seven values, so any argument passed as null clears that value.
     */
    public void setInfo(String orderId, String orderInfo, String server, String amount, String sku,
                        String character, String extraInfo) {
        this.orderId = orderId;
        this.orderInfo = orderInfo;
        this.server = server;
        this.amount = amount;
        this.sku = sku;
        this.character = character;
        this.extraInfo = extraInfo;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getOrderInfo() {
        return orderInfo;
    }

    public String getServer() {
        return server;
    }

    public String getAmount() {
        return amount;
    }

    public String getSku() {
        return sku;
    }

    public String getCharacter() {
        return character;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    /**
     * The developer payload of the order is the extra info the game passed with it.
     */
    public String getPayload() {
        return extraInfo;
    }

    public interface PaymentCallback {
        /**
         * nextAction comes with a failure as a string, beside the status code and the message.
         */
        void onFailed(int statusCode, String message, String nextAction);

        void onSuccess(String message);
    }
}
