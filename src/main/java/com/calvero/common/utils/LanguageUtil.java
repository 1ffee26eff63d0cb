/*
 * Reports the device language as a BCP 47 tag read from the current resource configuration.
 */
package com.calvero.common.utils;

import android.content.Context;

public class LanguageUtil {

    /** The language tag of the device's locale, for example "en-US". */
    public static String getSystemLanguage(Context context) {
        return context.getResources().getConfiguration().locale.toLanguageTag();
    }
}
