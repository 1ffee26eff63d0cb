/*
 * Loads the properties file from the app's assets on the first getValue call and keeps it in a
 * static field for every later key. The method is synchronized, so concurrent first calls cannot
 * load the file twice.
 */
package com.calvero.client.api.utils;

import com.calvero.common.utils.ContextUtils;
import com.calvero.common.utils.Logger;

import java.io.InputStream;
import java.util.Properties;

/**
 * The platform config that the game ships in its assets, read once.
 */
public class PlatInfo {
    private static final String CONFIG_FILE = "calvero_platform.properties";
    private static Properties sConfig;

    /** The value under key, "" when the config or the key is missing. */
    public static synchronized String getValue(String key) {
        if (sConfig == null) {
            Properties config = new Properties();
            try (InputStream in = ContextUtils.getContext().getAssets().open(CONFIG_FILE)) {
                config.load(in);
                // The config is stored only after a full load, so a failed read leaves sConfig
                // null and the next call tries again.
                sConfig = config;
            } catch (Exception e) {
                Logger.exception("PlatInfo: can not read " + CONFIG_FILE, e);
                return "";
            }
        }
        return sConfig.getProperty(key, "");
    }
}
