package com.calvero.common.reshotfix;

import android.content.Context;
import android.content.res.Resources;

import java.util.HashMap;
import java.util.Map;

/**
 * Shared holder for the wrapped Resources used when hot-fixing view text.
 */
public class ResHotFixManager {
    private static ResHotFixManager sInstance = null;
    private static boolean sEnabled = true;
    private Context mContext;
    /**
     * Saved Fixed Resources
     */
    public Resources mResources;
    public Map<String, String> mCache = new HashMap<String, String>();

    /**
     * This work for singleton
     *
     * @return ResHotFixManager
     */
    public static ResHotFixManager getInstance() {
        if (sInstance == null) {
            synchronized (ResHotFixManager.class) {
                if (sInstance == null) {
                    sInstance = new ResHotFixManager();
                }
            }
        }
        return sInstance;
    }

    public static boolean isEnabled() {
        return sEnabled;
    }

    /**
     * The Resources passed in gets wrapped and cached. Later calls return that same wrapper until
     * they pass Resources of another configuration, such as another language.
     */
    public Resources wrapResources(Resources resources) {
        if (mResources == null || !mResources.getConfiguration().equals(resources.getConfiguration())) {
            mResources = new HotFixResources(resources);
        }
        return mResources;
    }

}
