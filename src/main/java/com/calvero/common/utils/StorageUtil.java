/*
 * Turns a Serializable into bytes with Java serialization and stores them as Base64 text, then
 * reverses both steps on read, so the stored class must still deserialize when it is read back.
 */
package com.calvero.common.utils;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps serialized objects in the app's shared preferences: one preferences file per fileName,
 * one entry per key.
 */
public class StorageUtil {

    public static void saveObject(Context context, Serializable obj, String key, String fileName) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // try-with-resources closes the stream, so every byte is flushed before toByteArray
            // reads them.
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(obj);
            }
            context.getSharedPreferences(fileName, Context.MODE_PRIVATE).edit()
                    .putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply();
        } catch (Exception e) {
            // A failure, such as a field that cannot be serialized, is logged and nothing is
            // stored.
            Logger.exception("saveObject " + key, e);
        }
    }

    /** null when nothing is stored under the key or it cannot be read back. */
    public static Object getObject(Context context, String key, String fileName) {
        String data = context.getSharedPreferences(fileName, Context.MODE_PRIVATE).getString(key, null);
        if (data == null) return null;
        // A changed class or broken text lands in the catch and gives null.
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(data, Base64.NO_WRAP)))) {
            return in.readObject();
        } catch (Exception e) {
            Logger.exception("getObject " + key, e);
            return null;
        }
    }
}
