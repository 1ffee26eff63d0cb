/*
 * Encodes one query value in application/x-www-form-urlencoded style, so a space becomes "+" and
 * "&" becomes "%26".
 */
package com.calvero.common.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlUtils {

    /** UTF-8 form encoding; null becomes "". */
    public static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
