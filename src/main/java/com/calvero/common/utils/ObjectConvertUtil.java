/*
 * Converts an object's fields to JSON by reflection, and reads the level out of a role's JSON
 * text.
 */
package com.calvero.common.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONObject;

public class ObjectConvertUtil {

    /** The object's own instance fields as JSON; a null object gives {}. */
    public static JSONObject toJson(Object obj) {
        JSONObject jo = new JSONObject();
        if (obj == null) return jo;
        // getDeclaredFields returns only this class's own fields, so inherited fields are left
        // out.
        for (Field field : obj.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) continue;
            try {
                field.setAccessible(true);
                // setAccessible lets private fields be read; a null field is left out, because put
                // with null removes the key.
                JsonUtil.put(jo, field.getName(), field.get(obj));
            } catch (Exception e) {
                Logger.exception("toJson " + field.getName(), e);
            }
        }
        return jo;
    }

    /** The "roleLevel" of a role's JSON, "" when missing or unreadable. */
    public static String getLevel(String roleJson) {
        try {
            // Text that is not a JSON object lands in the catch below and gives "".
            return JsonUtil.optString(new JSONObject(roleJson), "roleLevel");
        } catch (Exception e) {
            Logger.exception("getLevel", e);
            return "";
        }
    }
}
