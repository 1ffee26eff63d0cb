/*
 * Registered through IChat.setRequestPermissionCallback; code tells how the permission request
 * ended.
 */
package com.calvero.client.api.callback;

public interface RequestPermissionCallback {

    /** funcType names the call that waited for the permission. */
    void onRequestPermissionResult(int code, String funcType);
}
