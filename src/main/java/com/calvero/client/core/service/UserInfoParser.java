/*
 * Turns the platform's user-info text into a JSONObject, logging any text that is not a JSON
 * object, null included, and answering an empty object instead.
 */
package com.calvero.client.core.service;

import com.calvero.common.utils.Logger;

import org.json.JSONObject;

public class UserInfoParser {

    /** The platform user JSON as an object, {} when it is empty or broken. */
    public static JSONObject parse(String platUserInfoJson) {
        try {
            return new JSONObject(platUserInfoJson);
        } catch (Exception e) {
            Logger.exception("UserInfoParser", e);
            return new JSONObject();
        }
    }
}
