/*
 * Collects the app's identity into a mutable map that callers, such as the log upload, extend with
 * their own request parameters.
 */
package com.calvero.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.HashMap;
import java.util.Map;

public class AppUtil {

    /** The app's package name, version name (when it has one) and version code, as request parameters. */
    public static Map<String, Object> getAppInfo(Context context) {
        Map<String, Object> info = new HashMap<String, Object>();
        info.put("packageName", context.getPackageName());
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (pi.versionName != null) info.put("versionName", pi.versionName);
            // The int versionCode field; if the lookup fails, the failure is logged and the map
            // keeps only packageName.
            info.put("versionCode", pi.versionCode);
        } catch (Exception e) {
            Logger.exception("getAppInfo", e);
        }
        return info;
    }
}
