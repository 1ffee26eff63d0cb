/*
 * Holds one process-wide set of credentials and turns them into an auth buffer for a room through
 * the AuthBuffer library. setCredentials must run before createAuthBuffer, or createAuthBuffer
 * returns null.
 */
package com.calvero.client.global.inner.gme;

import android.text.TextUtils;

import com.gme.av.sig.AuthBuffer;
import com.calvero.common.utils.Logger;

public class AuthBufferGenerator {

    private String appId;
    private String appKey;
    private String openId;

    /**
     * 获取单例
     */
    public static AuthBufferGenerator getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * 单例模式的内部类实现
     */
    private static final class InstanceHolder {
        private static final AuthBufferGenerator instance = new AuthBufferGenerator();
    }

    /**
     * 返回鉴权票据Buffer
     */
    public byte[] createAuthBuffer(String roomId) {
        byte[] buffer = null;
        // Any empty credential gives a logged null result, and an empty room id becomes "0". appId
        // must be a decimal integer string, or parseInt throws NumberFormatException to the
        // caller.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(openId) || TextUtils.isEmpty(appKey)) {
            Logger.log("createAuthBuffer: The params can NOT be null!");
        } else {
            if (TextUtils.isEmpty(roomId)) {
                roomId = "0";
            }
            buffer = AuthBuffer.getInstance().genAuthBuffer(Integer.parseInt(appId), roomId, openId, appKey);
        }
        return buffer;
    }

    /**
     * 设置鉴权信息
     */
    public void setCredentials(String appId, String appKey, String openId) {
        this.appId = appId;
        this.appKey = appKey;
        this.openId = openId;
    }

    private AuthBufferGenerator() {
    }
}
