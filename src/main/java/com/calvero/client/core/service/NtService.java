/*
 * Posts a signed feature-switch query and passes the caller's HttpCallback straight through, so
 * the caller parses the answer.
 */
package com.calvero.client.core.service;

import android.text.TextUtils;

import com.calvero.common.okhttp.HttpCallback;
import com.calvero.common.okhttp.HttpClient;

import java.util.HashMap;
import java.util.List;

import params.RequestParams;

/**
 * The platform switches of the game.
 */
public class NtService {
    private static final String SWITCH_INFO_PATH = "switch/getSwitchInfo";

    /** Answers {"switchInfoList":{feature:{switch:on}}} for the features asked for. */
    public void requestSwitchInfo(List<String> features, HttpCallback callback) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        RequestParams.addBaseParams(params);
        RequestParams.addCommonParams(params);
        // The features are sent as one comma-joined string: ["gift", "net"] becomes "gift,net",
        // and an empty list sends "".
        RequestParams.put(params, "features", TextUtils.join(",", features));
        RequestParams.sign(params);
        new HttpClient().post(SWITCH_INFO_PATH, params, callback);
    }
}
