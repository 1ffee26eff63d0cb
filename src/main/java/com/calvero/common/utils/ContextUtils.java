/*
 * Finds the application Context without one being passed in, by calling
 * ActivityThread.currentApplication through reflection.
 */
package com.calvero.common.utils;

import android.content.Context;

public class ContextUtils {

    /** The running application, as the framework's ActivityThread holds it. */
    public static Context getContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            Logger.exception("getContext", e);
            // Any reflection failure gives null, which callers have to check for.
            return null;
        }
    }
}
