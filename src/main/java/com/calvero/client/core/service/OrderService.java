/*
 * Builds the signed create-order request from the login, the game's PayInfo and any extra params,
 * then posts it. Either outcome becomes a CreateOrderResult for the callback, always passed with
 * the same PayInfo so the caller can pair them. createOrder never writes platTradeNo into PayInfo
 * itself.
 */
package com.calvero.client.core.service;

import android.content.Context;

import com.calvero.client.account.AccountManager;
import com.calvero.client.api.entity.PayInfo;
import com.calvero.common.okhttp.HttpCallback;
import com.calvero.common.okhttp.HttpClient;
import com.calvero.common.utils.JsonUtil;

import java.util.HashMap;
import java.util.Map;

import order.CreateOrderResult;
import org.json.JSONObject;
import params.RequestParams;

/**
 * Creates the platform order for a purchase.
 */
public class OrderService {
    private static final String CREATE_ORDER_PATH = "pout/order/createOrder";

    public interface CreateOrderCallback {
        /** code 0 and the order's platTradeNo, or the failure code (-4: the login is no longer valid). */
        void onResult(PayInfo payInfo, CreateOrderResult result);
    }

    public void createOrder(int loginType, String payType, Context context, long cpUid, long uid, final PayInfo payInfo,
                            final CreateOrderCallback callback, Map<String, Object> extParams, String extInfo) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        RequestParams.addBaseParams(params);
        RequestParams.addCommonParams(params);
        if (extParams != null) {
            // extParams go in after the base and common params, so putAll replaces any key they
            // share. The fixed fields below are put afterwards.
            params.putAll(extParams);
        }
        RequestParams.put(params, "loginType", loginType);
        RequestParams.put(params, "payType", payType);
        RequestParams.put(params, "cpUid", cpUid);
        RequestParams.put(params, "uid", uid);
        // The token is read from AccountManager at call time rather than taken as an argument.
        RequestParams.put(params, "token", AccountManager.getInstance().getToken());
        RequestParams.put(params, "gameTradeNo", payInfo.getGameTradeNo());
        RequestParams.put(params, "productId", payInfo.getProductId());
        RequestParams.put(params, "payAmount", payInfo.getPayAmount());
        RequestParams.put(params, "currencyName", payInfo.getCurrencyName());
        RequestParams.put(params, "serverId", payInfo.getServerId());
        RequestParams.put(params, "roleId", payInfo.getRoleId());
        RequestParams.put(params, "extInfo", extInfo);
        RequestParams.sign(params);
        new HttpClient().post(CREATE_ORDER_PATH, params, new HttpCallback(context, false) {
            @Override
            protected void onSuccess(JSONObject data) {
                // Success maps to code 0, not the 200 used elsewhere; platTradeNo comes from the
                // response data.
                callback.onResult(payInfo, new CreateOrderResult(0, JsonUtil.optString(data, "platTradeNo")));
            }

            @Override
            public void onFailure(int stateCode, String message) {
                super.onFailure(stateCode, message);
                // Failure keeps the server's stateCode and passes a null trade number.
                callback.onResult(payInfo, new CreateOrderResult(stateCode, null));
            }
        });
    }
}
