/*
 * Supplies the fixed key "channel" and the configured channel value, which
 * RequestParams.addBaseParams puts into every request.
 */
package platform;

import com.calvero.client.api.config.ParamKey;
import com.calvero.client.api.utils.PlatInfo;

/**
 * The channel that this game build runs on, as a request parameter.
 */
public class ChannelParams {

    public static String getKey() {
        return "channel";
    }

    public static String getValue() {
        return PlatInfo.getValue(ParamKey.CONFIG_KEY_CHANNEL);
    }
}
