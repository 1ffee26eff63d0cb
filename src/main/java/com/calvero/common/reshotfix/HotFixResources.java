/*
 * Only getText is overridden, and the cache is keyed by the resource's entry name (the name after
 * R.string.), so a lookup does not depend on the numeric id.
 */
package com.calvero.common.reshotfix;

import android.content.res.Resources;

/**
 * The original Resources, except that a string found in ResHotFixManager's cache under its
 * resource name answers the hot-fixed text.
 */
public class HotFixResources extends Resources {

    public HotFixResources(Resources original) {
        // Built from the original's assets, metrics and configuration, so every other lookup
        // answers as the original would.
        super(original.getAssets(), original.getDisplayMetrics(), original.getConfiguration());
    }

    @Override
    public CharSequence getText(int id) throws NotFoundException {
        // getResourceEntryName throws NotFoundException for an unknown id before the cache is
        // read.
        String fixed = ResHotFixManager.getInstance().mCache.get(getResourceEntryName(id));
        return fixed != null ? fixed : super.getText(id);
    }
}
