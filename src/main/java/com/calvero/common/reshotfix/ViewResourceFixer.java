package com.calvero.common.reshotfix;

import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Re-applies text and hint from hot-fix Resources to views as they are inflated.
 */
public class ViewResourceFixer {
    /**
     * Holds every applier, and with it a reference to each fixed view.
     */
    List<ViewTextApplier> mUpdaters = new ArrayList<ViewResourceFixer.ViewTextApplier>();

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
                // Resource references arrive as "@" followed by a decimal id. A non-numeric
                // remainder makes parseInt throw NumberFormatException.
                if (value.startsWith("@")) {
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
            mUpdaters.add(applier);
        }
    }

    static class ViewTextApplier {
        public ViewTextApplier(View view, List<ResourceAttr> textPairs) {
            this.view = view;
            this.pairs = textPairs;
        }

        View view;
        List<ResourceAttr> pairs;

        /**
         * Assumes the view is a TextView whenever a text or hint attribute was recorded. Each
         * string is looked up through the wrapped Resources.
         */
        public void applyText() {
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
