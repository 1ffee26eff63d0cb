/*
 * Declares no methods, so showAchievement cannot report through it.
 */
package com.calvero.client.api.callback;

public interface ShowAchivementCallback {
}
