/*
 * On first use, builds a map from channel name to a DataMonitor made by reflection from the config
 * line, then answers lookups from it. Both public methods go through the synchronized channels(),
 * so the map is built once and later config changes are never read.
 */
package datachannel;

import com.calvero.client.api.config.ParamKey;
import com.calvero.client.api.utils.PlatInfo;
import com.calvero.client.inner.DataMonitor;
import com.calvero.common.utils.Logger;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * The data channels (reporting plug-ins) that the platform config names, as
 * "DataChannels=name:class,name:class", each made once from its class.
 */
public class DataChannelManager {
    private static Map<String, DataMonitor> sChannels;

    private static synchronized Map<String, DataMonitor> channels() {
        if (sChannels == null) {
            sChannels = new LinkedHashMap<String, DataMonitor>();
            for (String entry : PlatInfo.getValue(ParamKey.CONFIG_KEY_DATA_CHANNELS).split(",")) {
                String[] nameAndClass = entry.trim().split(":");
                // An entry such as "b" or "a:b:c" is skipped without logging.
                if (nameAndClass.length != 2) continue;
                try {
                    // The class needs a public no-argument constructor and must be a DataMonitor;
                    // otherwise the entry is logged and left out, so getChannel returns null for
                    // that name. A repeated name replaces the earlier instance but keeps its first
                    // position.
                    sChannels.put(nameAndClass[0], (DataMonitor) Class.forName(nameAndClass[1]).getConstructor().newInstance());
                } catch (Exception e) {
                    Logger.exception("DataChannelManager: can not make " + entry, e);
                }
            }
        }
        return sChannels;
    }

    public static Set<String> getChannelNames() {
        return channels().keySet();
    }

    public static DataMonitor getChannel(String name) {
        return channels().get(name);
    }
}
