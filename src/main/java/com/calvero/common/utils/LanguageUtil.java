package com.calvero.common.utils;

import android.content.Context;

public class LanguageUtil {

    /** The language tag of the device's first locale, for example "en-US". */
    public static String getSystemLanguage(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).toLanguageTag();
    }
}
