/*
 * Each typed helper delegates to getId with a fixed resource type such as "string" or "drawable".
 * getString adds the 0 check so callers get text directly.
 */
package com.calvero.client.api.utils;

import android.content.Context;

/**
 * Resource ids by name, in the app's own package; 0 when there is no such resource.
 */
public class RUtil {

    public static int getId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    /** "" when there is no such string. */
    public static String getString(Context context, String name) {
        int id = getId(context, name, "string");
        // context.getString(0) would throw, which is why the id is checked first.
        return id == 0 ? "" : context.getString(id);
    }

    public static int getStyleId(Context context, String name) {
        return getId(context, name, "style");
    }

    public static int getDrawableId(Context context, String name) {
        return getId(context, name, "drawable");
    }
}
