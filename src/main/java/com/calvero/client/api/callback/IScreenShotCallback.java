/*
 * Called by the IScreenShot observer on the main looper for each matching image.
 */
package com.calvero.client.api.callback;

public interface IScreenShotCallback {

    /** uri is the content uri of the new screenshot. */
    void onScreenShot(String uri);
}
