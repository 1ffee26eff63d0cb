/*
 * Posts a signed request for the game's platform config and turns the answer into a ConfigInfo. It
 * saves that object with StorageUtil under the same key and file that FeatureService.getConfig
 * reads, then reports through ConfigCallback. Every outcome reaches the callback, which is called
 * without a null check.
 */
package com.calvero.client.core.service;

import android.content.Context;

import app.platform.LoginConfig;

import com.calvero.client.core.entity.ConfigInfo;
import com.calvero.common.okhttp.HttpCallback;
import com.calvero.common.okhttp.HttpClient;
import com.calvero.common.utils.StorageUtil;

import java.util.HashMap;

import org.json.JSONObject;

import params.RequestParams;

/**
 * Loads the game's platform config and keeps it for later starts.
 */
public class ConfigService {
    private static final String CONFIG_PATH = "config/getSdkConfig";

    public interface ConfigCallback {
        /** 200 and the config, or the failure code and null. */
        void onResult(int code, ConfigInfo configInfo);
    }

    public void loadConfig(final Context context, final ConfigCallback callback) {
        HashMap<String, Object> params = new HashMap<String, Object>();
        RequestParams.addBaseParams(params);
        RequestParams.addCommonParams(params);
        // sign is called only after every parameter is in the map, so add any new parameters above
        // it.
        RequestParams.sign(params);
        new HttpClient().post(CONFIG_PATH, params, new HttpCallback(context, false) {
            @Override
            protected void onSuccess(JSONObject data) {
                // A success with no data still produces a ConfigInfo with every field set to "",
                // and it still overwrites the stored copy.
                ConfigInfo configInfo = new ConfigInfo(data == null ? new JSONObject() : data);
                StorageUtil.saveObject(context, configInfo, LoginConfig.SDK_CONFIG_PARAMS_KEY, LoginConfig.SDK_CONFIG_FILE);
                callback.onResult(200, configInfo);
            }

            @Override
            public void onFailure(int stateCode, String message) {
                // The base handler runs first; then the callback receives the code and a null
                // config.
                super.onFailure(stateCode, message);
                callback.onResult(stateCode, null);
            }
        });
    }
}
