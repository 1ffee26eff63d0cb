/*
 * Fills a caller's parameter map in steps. The base, common and optional parameters come first,
 * and sign must come last because it hashes everything already in the map. All values are read
 * from the platform config or the device at call time.
 */
package params;

import com.calvero.client.api.config.ParamKey;
import com.calvero.client.api.utils.PlatInfo;
import com.calvero.common.utils.AppUtil;
import com.calvero.common.utils.ContextUtils;
import com.calvero.common.utils.LanguageUtil;
import com.google.common.io.BaseEncoding;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

import platform.ChannelParams;

/**
 * The parameters that every platform request carries, and its signature.
 */
public class RequestParams {

    /** The game's id on the platform, its channel and the time of the request. */
    public static void addBaseParams(Map<String, Object> params) {
        params.put("appId", PlatInfo.getValue("GosuClientId"));
        params.put(ChannelParams.getKey(), ChannelParams.getValue());
        // Milliseconds since the epoch, stored as a Long; it becomes part of the signed text.
        params.put("timestamp", System.currentTimeMillis());
    }

    /** The app's package and version, the device's language and the OS. */
    public static void addCommonParams(Map<String, Object> params) {
        // putAll replaces any keys the map already holds with the app info values.
        params.putAll(AppUtil.getAppInfo(ContextUtils.getContext()));
        params.put("language", LanguageUtil.getSystemLanguage(ContextUtils.getContext()));
        params.put("os", "android");
    }

    /** A null value is left out. */
    public static void put(Map<String, Object> params, String key, Object value) {
        // Leaving nulls out also keeps them out of the signed text.
        if (value != null) {
            params.put(key, value);
        }
    }

    public static void putChannelParams(Map<String, Object> params, String key, String value) {
        put(params, key, value);
    }

    /**
     * Adds "sign": the MD5 (hex) of every other parameter as key=value, sorted by key and joined
     * by "&", followed by the platform secret. Call it after the last parameter is added.
     */
    public static void sign(Map<String, Object> params) {
        StringBuilder text = new StringBuilder();
        // The TreeMap copy sorts keys in natural String order, where uppercase comes before
        // lowercase. An existing "sign" entry is skipped, so calling sign again replaces it.
        // Example: {b=2, a=1} with secret S hashes "a=1&b=2&S".
        for (Map.Entry<String, Object> entry : new TreeMap<String, Object>(params).entrySet()) {
            if (!"sign".equals(entry.getKey())) {
                text.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
            }
        }
        text.append(PlatInfo.getValue(ParamKey.CONFIG_KEY_SECRET));
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            // Lowercase hex, always 32 characters for the 16-byte digest.
            params.put("sign", BaseEncoding.base16().lowerCase().encode(md5));
        } catch (Exception e) {
            // Any failure here, such as an unavailable MD5 digest, is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
