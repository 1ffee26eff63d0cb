/*
 * Null-tolerant helpers around org.json that log errors instead of throwing the checked
 * JSONException.
 */
package com.calvero.common.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

public class JsonUtil {

    /** "" when the object or the key is missing. */
    public static String optString(JSONObject jo, String key) {
        return jo == null ? "" : jo.optString(key);
    }

    /** null when the object or the key is missing. */
    public static String getString(JSONObject jo, String key) {
        // Unlike optString, this tells a missing key (null) apart from a key whose value is empty.
        return jo == null || !jo.has(key) ? null : jo.optString(key);
    }

    public static void put(JSONObject jo, String key, Object value) {
        try {
            // A JSONException, for example one caused by a NaN double, is logged and the key
            // skipped; a null value removes the key.
            jo.put(key, value);
        } catch (JSONException e) {
            Logger.exception("JsonUtil.put " + key, e);
        }
    }

    /**
     * A null map gives {}; each entry goes through put, so one bad value drops only its own key.
     */
    public static JSONObject mapToJson(Map<String, Object> map) {
        JSONObject jo = new JSONObject();
        if (map != null) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                put(jo, entry.getKey(), entry.getValue());
            }
        }
        return jo;
    }
}
