package com.calvero.common.reshotfix;

import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Re-applies text and hint from hot-fix Resources to views as they are inflated.
 */
public class ViewResourceFixer {
    /**
     * Holds the applier of each fixed view for as long as the view itself is in use.
     */
    Map<View, ViewTextApplier> mUpdaters = new WeakHashMap<View, ViewResourceFixer.ViewTextApplier>();

    private static final List<String> ATTRIBUTES_TO_FIX = new ArrayList<String>();

    static {
        ATTRIBUTES_TO_FIX.add("text");
        ATTRIBUTES_TO_FIX.add("hint");
    }

    public void fixViewAttributes(View view, AttributeSet attrs) {
        List<ResourceAttr> list = new ArrayList<ViewResourceFixer.ResourceAttr>();
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            String name = attrs.getAttributeName(i);
            if (ATTRIBUTES_TO_FIX.contains(name)) {
                String value = attrs.getAttributeValue(i);
                // Resource references arrive as "@" followed by a decimal id. Any other value,
                // such as literal text that starts with "@", is left as it is.
                if (value.matches("@\\d+")) {
                    int resId = Integer.parseInt(value.substring(1));
                    // An id of 0 is not a resource and is skipped.
                    if (resId != 0) {
                        list.add(new ResourceAttr(name, resId));
                    }
                }
            }
        }
        // A TextView gets an applier even with no matching attributes. Other views get one only if
        // something matched.
        if (!list.isEmpty() || view instanceof TextView) {
            ViewTextApplier applier = new ViewTextApplier(view, list);
            applier.applyText();
            mUpdaters.put(view, applier);
        }
    }

    static class ViewTextApplier {
        public ViewTextApplier(View view, List<ResourceAttr> textPairs) {
            this.view = new WeakReference<View>(view);
            this.pairs = textPairs;
        }

        WeakReference<View> view;
        List<ResourceAttr> pairs;

        /**
         * Sets the recorded text and hint on a TextView; other views keep their own attributes.
         * Each string is looked up through the wrapped Resources.
         */
        public void applyText() {
            View view = this.view.get();
            if (!(view instanceof TextView)) {
                return;
            }
            Resources resources = ResHotFixManager.getInstance().wrapResources(view.getResources());
            for (ResourceAttr attr : pairs) {
                switch (attr.name) {
                    case "text":
                        ((TextView) view).setText(resources.getString(attr.resId));
                        break;
                    case "hint":
                        ((TextView) view).setHint(resources.getString(attr.resId));
                        break;
                }
            }
        }
    }

    static class ResourceAttr {
        String name;
        int resId;

        public ResourceAttr(String name, int resId) {
            this.name = name;
            this.resId = resId;
        }


    }


}
