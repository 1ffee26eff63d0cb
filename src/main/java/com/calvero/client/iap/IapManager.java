/*
 * Runs an in-app purchase in two stages. pay fills in the currency name, asks OrderService to
 * create a server order, and on success hands that order to GosuSdkCore on the UI thread. init
 * loads configuration asynchronously and caches it in configInfo, which resolveCurrencyName
 * prefers over stored settings. queryGoodsInfo is a separate signed POST that maps the server's
 * goods record into a ChannelGoodsInfo. Purchase failures all reach PayCallBack.onPayFail: code
 * 2010 when order creation throws, 2110 for order code -4, the server's code otherwise, or the
 * payment SDK's status code.
 */
package com.calvero.client.iap;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dalrolia.sdk.GosuSdkCore;
import com.calvero.client.api.callback.PayCallBack;
import com.calvero.client.api.entity.PayInfo;
import com.calvero.client.api.entity.PayResult;
import com.calvero.client.api.utils.RUtil;
import com.calvero.client.core.entity.ConfigInfo;
import com.calvero.client.core.service.OrderService;
import com.calvero.client.gosu.inner.GosuUtil;
import com.calvero.common.okhttp.HttpClient;
import com.calvero.common.ui.ToastUtil;
import com.calvero.common.utils.JsonUtil;
import com.calvero.common.utils.Logger;
import com.calvero.common.utils.StorageUtil;

import java.util.HashMap;

import order.CreateOrderResult;
import params.RequestParams;
import platform.ChannelParams;
import app.platform.LoginConfig;
import app.platform.PlatUtil;

import org.json.JSONObject;

public class IapManager {

    private static final String TAG = "[Gosu]" + "[IapManager]";
    /**
     * Relative endpoint path that queryGoodsInfo hands to HttpClient.post.
     */
    private static String GOODS_INFO_PATH = "pout/info/getChannelGoodsInfo";


    /**
     * Cached by init once loadConfig delivers a non-null config. It stays null until then, so
     * resolveCurrencyName falls back to storage.
     */
    public ConfigInfo configInfo;


    /**
     * Picks the currency name in priority order: the value already on payInfo, then the cached
     * configInfo, then a ConfigInfo read from storage, and last PlatUtil.resolveCurrency. For
     * example, an empty payInfo currency with a cached config currency set returns the cached one
     * unchanged.
     */
    private String resolveCurrencyName(Context context, PayInfo payInfo) {
        String payParamsCurrencyName = payInfo.getCurrencyName();

        if (TextUtils.isEmpty(payParamsCurrencyName)) {
            if (configInfo != null && !TextUtils.isEmpty(configInfo.getCurrencyName())) {
                return configInfo.getCurrencyName();
            } else {
                // Reached only when no usable cached config exists. The local configInfo shadows
                // the field and is not written back to it.
                Object obj = StorageUtil.getObject(context, LoginConfig.SDK_CONFIG_PARAMS_KEY, LoginConfig.SDK_CONFIG_FILE);
                if (obj != null) {
                    ConfigInfo configInfo = (ConfigInfo) obj;
                    return configInfo.getCurrencyName();
                } else {
                    // This receives the same empty value tested above, so the result is whatever
                    // PlatUtil derives from it.
                    return PlatUtil.resolveCurrency(payParamsCurrencyName);
                }
            }
        } else {
            return payParamsCurrencyName;
        }
    }

    /**
     * Callback target for OrderService.createOrder. Code 0 copies the platform trade number onto
     * the response PayInfo and moves on to the SDK payment. Any other code ends the purchase here
     * with onPayFail and never reaches the payment SDK.
     */
    private void handleCreateOrderResult(
            Activity activity, PayInfo payParams, String extInfo,
            PayCallBack payCallBack, PayInfo resposePayInfo, CreateOrderResult channelOrderInfo) {
        Logger.debug("create order finished, prepare gosu pay method");
        int code = channelOrderInfo.getCode();
        Logger.info(TAG, "Get create order result:" + code);
        PayResult payResult = null;
        if (0 == code) {
            // 创建订单成功, 开始调支付
            resposePayInfo.setPlatTradeNo(channelOrderInfo.getPlatTradeNo());

            // Payment runs with payParams, the caller's PayInfo, not resposePayInfo. The platform
            // trade number reaches it through channelOrderInfo instead.
            runPayOnUiThread(activity, payParams, extInfo, channelOrderInfo, payCallBack);
        } else if (-4 == code) {
            ToastUtil.show(activity, RUtil.getString(activity, "string_token_error_login_agin_tips_toast"));
            payResult = new PayResult(2110, "Pay failed", resposePayInfo.getGameTradeNo());
            if (payCallBack != null) {
                payCallBack.onPayFail(resposePayInfo, payResult);
            }
        } else {
            // Other nonzero codes pass through unchanged; for example, a server code of 5 yields
            // PayResult(5, "Pay failed", ...).
            payResult = new PayResult(code, "Pay failed", resposePayInfo.getGameTradeNo());
            if (payCallBack != null) {
                payCallBack.onPayFail(resposePayInfo, payResult);
            }
        }
    }

    /**
     * The int from loadConfig is ignored. A null config leaves any previously cached value in
     * place.
     */
    private void updateConfigInfo(int i, ConfigInfo configInfo) {
        if (configInfo != null) {
            this.configInfo = configInfo;
        }
    }

    /**
     * Called only from runPayOnUiThread, so it runs on the UI thread. Success is reported as code
     * 200; on error, the SDK's statusCode and message go straight into the PayResult.
     */
    private void payByChannel(final PayInfo payInfo, final Activity activity, final String extInfo, final CreateOrderResult channelOrderInfo, final PayCallBack payCallBack) {
        Logger.debug("Created plat sdk order successfully, start to channel pay.");
        GosuUtil.logStartPurchase(payInfo);

        // The amount is cast to int before being sent as a string, so any fractional part is
        // dropped.
        int payAmount = (int) payInfo.getPayAmount();

        GosuSdkCore.getInstance().startPayment(activity, extInfo, payInfo.getProductId(),
                payInfo.getServerId(), channelOrderInfo.getPlatTradeNo(), payInfo.getProductDesc(),
                String.valueOf(payAmount), payInfo.getRoleId(), payInfo.getCustomInfo(), new GosuSdkCore.PaymentListener() {
                    @Override
                    public void onSuccess(String message) {
                        PayResult payResult = null;
                        Logger.info(TAG, "channel pay success.", message);
                        payResult = new PayResult(200, "Success.", payInfo.getGameTradeNo());
                        // Purchase logging happens before the game callback, and only on success.
                        GosuUtil.logHeroPurchase(payInfo);
                        if (payCallBack != null) {
                            payCallBack.onPaySuccess(payInfo, payResult);
                        }
                    }

                    @Override
                    public void onError(String message, int statusCode, String iapToken) {
                        PayResult payResult = null;
                        Logger.error(TAG, "channel pay failed.", "" + statusCode, message);
                        payResult = new PayResult(statusCode, message, payInfo.getGameTradeNo());
                        if (payCallBack != null) {
                            payCallBack.onPayFail(payInfo, payResult);
                        }
                    }
                });
    }

    /**
     * Returns null only when data is null. Missing keys are left to JsonUtil.optString rather than
     * rejected, so a non-null response always yields an info object.
     */
    private ChannelGoodsInfo parseGoodsInfo(JSONObject data) {
        if (data == null) {
            return null;
        }
        ChannelGoodsInfo info = new ChannelGoodsInfo();

        info.setChannelGoodsId(JsonUtil.optString(data, "channelGoodsId"));
        info.setGoodsId(JsonUtil.optString(data, "goodsId"));
        info.setCurrencyPrice(JsonUtil.optString(data, "currencyPrice"));
        return info;
    }

    /**
     * With a null activity nothing is posted, and payCallBack is never called for this purchase.
     */
    private void runPayOnUiThread(Activity activity, PayInfo payInfo, String extInfo, CreateOrderResult channelOrderInfo, PayCallBack payCallBack) {
        if (activity != null) {
            activity.runOnUiThread(() -> payByChannel(payInfo, activity, extInfo, channelOrderInfo, payCallBack));
        }
    }


    /**
     * loginType is passed as a string alongside the fixed LOGIN_TYPE_EIGHTEEN. channelUserName
     * travels on as the extInfo given to the payment SDK.
     */
    public void pay(Activity activity, int loginType, long cpUid, long uid, String channelUserName, PayInfo payInfo, PayCallBack payCallBack) {
        // Only exceptions thrown synchronously here become code 2010. Results delivered through
        // the lambda go to handleCreateOrderResult.
        try {
            payInfo.setCurrencyName(resolveCurrencyName(activity, payInfo));
            new OrderService().createOrder(LoginConfig.LOGIN_TYPE_EIGHTEEN, String.valueOf(loginType), activity, cpUid, uid, payInfo,
                    (resposePayInfo, channelOrderInfo) -> handleCreateOrderResult(activity, payInfo, channelUserName, payCallBack, resposePayInfo, channelOrderInfo), null, "");
        } catch (Exception e) {
            if (payCallBack != null) {
                payCallBack.onPayFail(payInfo, new PayResult(2010, "Pay failed : Create order failed", payInfo.getGameTradeNo()));
            }
        }
    }

    /**
     * Calling this before pay lets resolveCurrencyName use the cached config instead of reading
     * storage. The result arrives later through the callback.
     */
    public void init(Context context) {
        new com.calvero.client.core.service.ConfigService().loadConfig(context, (i, configInfo) -> updateConfigInfo(i, configInfo));
    }


    /**
     * Builds the request map in order: base and common parameters, goodsId from payInfo's product
     * id, the channel key and value, and signing last, after every field is in place.
     */
    public void queryGoodsInfo(Context context, final PayInfo payInfo, final GoodsInfoCallback callback) {
        HashMap<String, Object> urlParams = new HashMap<String, Object>();
        // 基础参数
        RequestParams.addBaseParams(urlParams);
        RequestParams.addCommonParams(urlParams);
        RequestParams.put(urlParams, "goodsId", payInfo.getProductId());
        RequestParams.putChannelParams(urlParams, ChannelParams.getKey(), ChannelParams.getValue());
        // 签名
        RequestParams.sign(urlParams);

        HttpClient httpClient = new HttpClient();
        httpClient.post(GOODS_INFO_PATH, urlParams, new com.calvero.common.okhttp.HttpCallback(context) {
            @Override
            public void onFailure(int code, String message) {
                // super.onFailure runs before the caller is notified.
                super.onFailure(code, message);
                if (callback != null) {
                    callback.onFail(code, message);
                }
            }

            @Override
            protected void onSuccess(JSONObject result) {
                // 获取商品信息成功
                ChannelGoodsInfo info = parseGoodsInfo(result);
                if (callback != null) {
                    // Code 8010 is reported only when parseGoodsInfo received a null result.
                    if (info == null) {
                        callback.onFail(8010, "Pay failed : Incoming goods are not supported in this channel.");
                    } else {
                        callback.onSuccess(200, info);
                    }
                }
            }
        });
    }

}
