/*
 * Each constant is a key looked up with PlatInfo.getValue. Changing a value breaks lookups in
 * existing config files, and those lookups then read as "".
 */
package com.calvero.client.api.config;

/**
 * Keys of the platform config (assets/calvero_platform.properties), read through PlatInfo.
 */
public class ParamKey {
    public static final String CONFIG_KEY_SERVER_URL = "PlatServerUrl";
    public static final String CONFIG_KEY_SECRET = "PlatSecret";
    public static final String CONFIG_KEY_CHANNEL = "Channel";
    public static final String CONFIG_KEY_DATA_CHANNELS = "DataChannels";
    public static final String CONFIG_KEY_GME_APP_ID = "GmeAppId";
    public static final String CONFIG_KEY_GME_APP_KEY = "GmeAppKey";
}
