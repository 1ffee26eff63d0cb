/*
 * CALVERO.getNetToolManager returns null, so callers must check for null before using this.
 */
package com.calvero.client.api;

import android.content.Context;

/**
 * Network diagnosis: told of each failed and each answered platform request.
 */
public interface INetTool {

    void checkNetSdkAuto(Context context);

    void uploadNextTime();
}
