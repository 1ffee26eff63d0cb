/*
 * Reads a properties file from the app's packaged assets into one Properties object that the
 * reader creates once, so repeated loads add to the same object and return it.
 */
package com.dalrolia.sdk.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AssetsPropertyReader {

    private Context context;
    private Properties properties;

    public AssetsPropertyReader(Context context) {
        this.context = context;
        properties = new Properties();
    }

    public Properties loadProperties(String fileName) {

        try {
            // Getting the assset manager
            AssetManager am = context.getAssets();

            // Getting assest file as a stream (inputstream)
            InputStream inputStream = am.open(fileName);
            // Loading the property file
            properties.load(inputStream);

        } catch (IOException e) {
            // A missing or unreadable asset is only logged, and the same object comes back with
            // whatever it already held, which is empty on a first call.
            Log.e("AssetsPropertyReader", e.toString());
        }
        return properties;
    }
}
