/*
 * Static helpers for the Gosu channel: fixed event parameters, fetching and caching server feature
 * switches, and forwarding purchase start and finish to the talkingdata and bdc data channels.
 * getSwitchInfo runs at application start and stores its parsed result through StorageUtil for
 * other code to read.
 */
package com.calvero.client.gosu.inner;

import android.content.Context;

import app.platform.LoginConfig;

import com.calvero.client.api.entity.PayInfo;
import com.calvero.client.core.entity.SwitchInfo;
import com.calvero.client.core.service.NtService;
import com.calvero.common.okhttp.HttpCallback;
import com.calvero.common.utils.JsonUtil;
import com.calvero.common.utils.StorageUtil;

import datachannel.DataChannelManager;

import java.util.Map;

import org.json.JSONObject;

public class GosuUtil {
	
	private static final String TAG = "[ChannelImpl][GosuUtil]";

	/**
	 * Builds a new object on each call with value "1" and currency "USD"; it is attached to
	 * user_napdau events.
	 */
	public static JSONObject getAfParamJo() {
		JSONObject jo = new JSONObject();
		JsonUtil.put(jo, "value", "1");
		JsonUtil.put(jo, "currency", "USD");
		return jo;
	}

	/**
	 * 获取后台开关数据
	 */
	public static void getSwitchInfo(final Context c) {
		NtService ntService = new NtService();
		// Requests the feature list from LoginConfig. On failure only the base HttpCallback
		// handling runs, so nothing is stored.
		ntService.requestSwitchInfo(LoginConfig.getLoginFeatureList(),new HttpCallback(c,false) {

			@Override
			protected void onSuccess(JSONObject data) {
				parseSwitchInfo(c,data);
			}

			@Override
			public void onFailure(int stateCode, String message) {
				super.onFailure(stateCode, message);
			}
		});
	}

	/**
	 * Reads switchInfoList and parses two switches, each keyed by a feature constant. A null map
	 * leaves that switch at its SwitchInfo default. A missing switchInfoList throws, the exception
	 * is caught, and nothing is saved.
	 */
	private static void parseSwitchInfo(Context context,JSONObject jsonObject) {
		SwitchInfo switchInfo = new SwitchInfo();
		try {
			JSONObject switchInfoList = jsonObject.getJSONObject("switchInfoList");
			Map<String, Boolean> netMonitorSwitch = parser.SwitchParser.parseSwitch(switchInfoList, LoginConfig.FEATURE_EIGHTEEN, "isOpenNetMonitor");
			if (netMonitorSwitch!=null) {
				switchInfo.setNetMonitorSwitch(netMonitorSwitch);
			}
			Map<String, Boolean> giftSwitch = parser.SwitchParser.parseSwitch(switchInfoList, LoginConfig.FEATURE_FIFTEEN, "isOpenGift");
			if (giftSwitch!=null) {
				switchInfo.setGiftSwitch(giftSwitch);
			}
			// The result is persisted under the NT switch key inside the SDK config store.
			StorageUtil.saveObject(context,switchInfo, LoginConfig.NT_SWITCH_INFO_KEY, LoginConfig.SDK_CONFIG_PARAMS_KEY);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 开始购买
	 */
	public static void logStartPurchase(PayInfo payInfo) {
		if (payInfo == null) {
			return;
		}
		// Only the data channels named talkingdata and bdc get the charge request; the others are
		// skipped.
		for (String s : DataChannelManager.getChannelNames()) {
			if ("talkingdata".equals(s) || "bdc".equals(s)) {
				DataChannelManager.getChannel(s).onChargeRequest(payInfo);
			}
		}
	}

	/**
	 * 购买完成
	 */
	public static void logHeroPurchase(PayInfo payInfo) {
		// Same channel filter as logStartPurchase, but this reports the finished payment.
		for (String s : DataChannelManager.getChannelNames()) {
			if ("talkingdata".equals(s) || "bdc".equals(s)) {
				DataChannelManager.getChannel(s).onPayFinish(payInfo);
			}
		}
	}

}
