/*
 * Constants shared by the login code: AccountManager sends LOGIN_TYPE_EIGHTEEN with the transform
 * request and in the user info it builds for the game.
 */
package app.platform;

import java.util.Arrays;
import java.util.List;

/**
 * The platform's login type and feature ids, and the names under which StorageUtil keeps the
 * platform's switches and config.
 */
public class LoginConfig {
    public static final int LOGIN_TYPE_EIGHTEEN = 18;
    public static final String FEATURE_FIFTEEN = "15";
    public static final String FEATURE_EIGHTEEN = "18";
    public static final String SDK_CONFIG_FILE = "calvero_sdk_config";
    public static final String SDK_CONFIG_PARAMS_KEY = "sdk_config_params";
    public static final String NT_SWITCH_INFO_KEY = "nt_switch_info";

    /** The features whose switches the platform server is asked for. */
    public static List<String> getLoginFeatureList() {
        // Arrays.asList gives a new fixed-size list on each call, so adding to it or removing from
        // it throws.
        return Arrays.asList(FEATURE_FIFTEEN, FEATURE_EIGHTEEN);
    }
}
