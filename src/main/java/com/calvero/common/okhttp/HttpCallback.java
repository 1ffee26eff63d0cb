/*
 * The base class that HttpClient callers extend: it turns a raw response string into either
 * success or failure, and logs every failure.
 */
package com.calvero.common.okhttp;

import android.content.Context;

import com.calvero.common.ui.ToastUtil;
import com.calvero.common.utils.Logger;

import org.json.JSONObject;

/**
 * Reads the platform server's answer {"code":0,"message":"...","data":{...}}: code 0 hands on the
 * data (null when absent), any other code and every OkHttpException go to onFailure, which shows
 * the message as a toast unless the callback was made with showToast false.
 */
public abstract class HttpCallback implements DisposeListener {
    private static final String LOG_TAG = "[HttpCallback]";
    /**
     * Used here only for toasts; a null context shows none, because ToastUtil ignores it.
     */
    protected Context mContext;
    private boolean showToast;

    public HttpCallback(Context context) {
        this(context, true);
    }

    public HttpCallback(Context context, boolean showToast) {
        mContext = context;
        this.showToast = showToast;
    }

    protected abstract void onSuccess(JSONObject data);

    /**
     * Subclasses may override this to react to failures; calling super keeps the log line and the
     * toast.
     */
    public void onFailure(int stateCode, String message) {
        Logger.error(LOG_TAG, "onFailure " + stateCode, message);
        if (showToast) {
            ToastUtil.show(mContext, message);
        }
    }

    @Override
    public void onFailure(OkHttpException e) {
        onFailure(e.getCode(), e.getMessage());
    }

    @Override
    public void onSuccess(String responseObj) {
        JSONObject jo;
        // Text that is not a JSON object, null or empty text included, becomes failure -303.
        try {
            jo = new JSONObject(responseObj);
        } catch (Exception e) {
            onFailure(-303, "Response Parse Error!");
            return;
        }
        // A reply with no numeric "code" also falls back to -303, so it never counts as success;
        // {"code":5,"message":"x"} gives onFailure(5, "x").
        int code = jo.optInt("code", -303);
        if (code == 0) {
            onSuccess(jo.optJSONObject("data"));
        } else {
            onFailure(code, jo.optString("message"));
        }
    }
}
