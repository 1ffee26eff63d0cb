/*
 * Three Application callbacks, each given the Context. Following Android's order,
 * onApplicationAttachBaseContext runs before onApplicationCreate.
 */
package com.calvero.client.api;

import android.content.Context;

/**
 * The game application's lifecycle, passed on to the platform's parts.
 */
public interface IApplicationLifeCycle {

    void onApplicationAttachBaseContext(Context context);

    void onApplicationCreate(Context context);

    void onApplicationTerminate(Context context);
}
