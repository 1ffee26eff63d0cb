/*
 * Pulls one boolean switch for one feature out of the switch list and wraps it in a one-entry map
 * keyed by the feature.
 */
package parser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Reads the platform switches, given per feature: {"18":{"isOpenNetMonitor":true},...}.
 */
public class SwitchParser {

    /** {feature: value} of the named switch, or null when the feature does not carry it. */
    public static Map<String, Boolean> parseSwitch(JSONObject switchInfoList, String feature, String switchName) {
        JSONObject switches = switchInfoList.optJSONObject(feature);
        if (switches == null || !switches.has(switchName)) {
            return null;
        }
        Map<String, Boolean> map = new HashMap<String, Boolean>();
        // optBoolean gives false for a value that is neither a boolean nor "true"/"false". For
        // example, feature "18" with the sample above gives {"18":true}.
        map.put(feature, switches.optBoolean(switchName));
        return map;
    }
}
