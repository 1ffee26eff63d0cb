/*
 * Used by the AbstractChannel exit overload that takes a callback.
 */
package com.calvero.client.api.callback;

public interface ExitCallBack {

    /** There is no channel exit dialog: the game runs its own exit. */
    void onNoChannelExiter();
}
