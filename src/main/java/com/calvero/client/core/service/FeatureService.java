/*
 * A singleton for small platform features. The score task takes two steps: openStoreScore launches
 * the store page and keeps the callback in mScoreCallback, then onStarted finds it, records the
 * score in shared preferences and answers 200. isCanShowScoreTask and attentionFbFanPage read the
 * ConfigInfo that ConfigService stored. getNewMessageNum posts a signed request with the account's
 * uid and token.
 */
package com.calvero.client.core.service;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import app.platform.LoginConfig;

import com.calvero.client.account.AccountManager;
import com.calvero.client.api.callback.GenericCallBack;
import com.calvero.client.core.entity.ConfigInfo;
import com.calvero.common.okhttp.HttpCallback;
import com.calvero.common.okhttp.HttpClient;
import com.calvero.common.utils.Logger;
import com.calvero.common.utils.StorageUtil;

import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

import params.RequestParams;

/**
 * The platform's small features: the store score task, the fan page and the customer service's
 * new messages. Links come from the stored platform config.
 */
public class FeatureService {
    private static final String TAG = "[FeatureService]";
    private static final String NEW_MESSAGE_PATH = "cs/getNewMessageNum";
    private static final String SCORED_KEY = "store_scored";
    private static FeatureService sInstance;

    /**
     * The pending score callback. It is non-null only between a successful openStoreScore and the
     * next onStarted.
     */
    private GenericCallBack mScoreCallback;

    public static synchronized FeatureService getInstance() {
        if (sInstance == null) {
            sInstance = new FeatureService();
        }
        return sInstance;
    }

    /** Nothing to do as the game's activity starts; onStarted, called right after, ends the score task. */
    public void onStart(Activity activity) {
    }

    /**
     * Back from the store page that openStoreScore opened (the game's activity starts again only
     * after it): the score task is done.
     */
    public void onStarted(Activity activity) {
        if (mScoreCallback != null) {
            // The flag is written before answering, so isCanShowScoreTask already returns false
            // inside the callback.
            activity.getSharedPreferences(LoginConfig.SDK_CONFIG_FILE, Context.MODE_PRIVATE).edit().putBoolean(SCORED_KEY, true).apply();
            mScoreCallback.onResult(200, "Success.");
            // Cleared so that each store visit answers only once; a later onStarted does nothing.
            mScoreCallback = null;
        }
    }

    /** True while the config lists the task and the player has not scored the game yet. */
    public boolean isCanShowScoreTask(Context context, String taskId) {
        ConfigInfo config = getConfig(context);
        // For example, scoreTaskIds "3,7" and taskId "7": the split gives ["3", "7"], which
        // contains "7", so the task shows until the scored flag is set. A taskId of " 7" would not
        // match, because nothing is trimmed.
        return config != null && !TextUtils.isEmpty(taskId)
                && Arrays.asList(config.getScoreTaskIds().split(",")).contains(taskId)
                && !context.getSharedPreferences(LoginConfig.SDK_CONFIG_FILE, Context.MODE_PRIVATE).getBoolean(SCORED_KEY, false);
    }

    /** Opens the game's store page; the callback answers 200 when the player comes back. */
    public void openStoreScore(Context context, GenericCallBack callback) {
        // If the store cannot open, open has already answered 300, so no callback is kept.
        if (open(context, "market://details?id=" + context.getPackageName(), callback)) {
            mScoreCallback = callback;
        }
    }

    public void attentionFbFanPage(Context context, GenericCallBack callback) {
        ConfigInfo config = getConfig(context);
        if (config == null || TextUtils.isEmpty(config.getFbFanPageUrl())) {
            if (callback != null) callback.onResult(300, "No fan page.");
            return;
        }
        // On a launch failure, open answers 300 and returns false, so the 200 is skipped. On
        // success, 200 is sent at once with the page's url, not when the player returns.
        if (open(context, config.getFbFanPageUrl(), callback) && callback != null) {
            callback.onResult(200, config.getFbFanPageUrl());
        }
    }

    /** Asks the platform server how many customer service replies the player has not read. */
    public void getNewMessageNum(Activity activity, final GenericCallBack callback, String params) {
        HashMap<String, Object> urlParams = new HashMap<String, Object>();
        RequestParams.addBaseParams(urlParams);
        RequestParams.put(urlParams, "uid", AccountManager.getInstance().getUid());
        RequestParams.put(urlParams, "token", AccountManager.getInstance().getToken());
        RequestParams.sign(urlParams);
        new HttpClient().post(NEW_MESSAGE_PATH, urlParams, new HttpCallback(activity, false) {
            @Override
            protected void onSuccess(JSONObject data) {
                // A missing num counts as 0, and the count is sent as text, for example "3".
                if (callback != null) callback.onResult(200, String.valueOf(data == null ? 0 : data.optInt("num")));
            }

            @Override
            public void onFailure(int stateCode, String message) {
                super.onFailure(stateCode, message);
                if (callback != null) callback.onResult(stateCode, message);
            }
        });
    }

    private ConfigInfo getConfig(Context context) {
        // Reads whatever ConfigService.loadConfig saved; callers treat null as no config yet.
        return (ConfigInfo) StorageUtil.getObject(context, LoginConfig.SDK_CONFIG_PARAMS_KEY, LoginConfig.SDK_CONFIG_FILE);
    }

    private boolean open(Context context, String url, GenericCallBack callback) {
        try {
            // FLAG_ACTIVITY_NEW_TASK allows the start from a non-activity Context, which Android
            // otherwise refuses.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            return true;
        } catch (Exception e) {
            Logger.exception(TAG + " can not open " + url, e);
            // Any launch error, such as no installed app handling the link, becomes code 300 with
            // the exception text.
            if (callback != null) callback.onResult(300, e.toString());
            return false;
        }
    }
}
