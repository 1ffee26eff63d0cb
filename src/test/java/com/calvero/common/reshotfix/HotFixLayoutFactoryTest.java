/*
 * Checks that HotFixLayoutFactory builds TextViews whose string attributes are looked up in
 * ResHotFixManager's cache first, and that it leaves other view types alone. It also checks that
 * the manager's wrapped Resources are reused for one configuration and rebuilt when the locale
 * changes.
 */
package com.calvero.common.reshotfix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dalrolia.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class HotFixLayoutFactoryTest {

    @Test
    public void inflatedViewShowsTheHotFixedText() {
        Context context = RuntimeEnvironment.getApplication();
        // mCache is keyed by the resource entry name, not the numeric id, so this entry affects
        // any attribute that points at @string/app_name.
        ResHotFixManager.getInstance().mCache.put("app_name", "Fixed name");
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.text, "@string/app_name")
                .addAttribute(android.R.attr.hint, "@string/nt_string_user_permission_btn_cancel")
                .build();

        // The parent is null here. text must come from the cache, while hint has no cache entry
        // and must fall back to the packaged string.
        TextView view = (TextView) new HotFixLayoutFactory().onCreateView(null, "TextView", context, attrs);

        assertEquals("Fixed name", view.getText().toString());
        assertEquals(context.getString(R.string.nt_string_user_permission_btn_cancel), view.getHint().toString());
    }

    @Test
    public void otherViewsKeepTheirOwnAttributes() {
        Context context = RuntimeEnvironment.getApplication();
        AttributeSet text = Robolectric.buildAttributeSet().addAttribute(android.R.attr.text, "@string/app_name").build();

        // Even with a text attribute present, a plain View must come back as exactly View, not as
        // a subclass.
        View view = new HotFixLayoutFactory().onCreateView(null, "View", context, text);

        assertEquals(View.class, view.getClass());
    }

    @Test
    public void wrappedResourcesFollowALanguageChange() {
        Context context = RuntimeEnvironment.getApplication();
        Configuration french = new Configuration(context.getResources().getConfiguration());
        french.setLocale(Locale.FRENCH);
        ResHotFixManager manager = ResHotFixManager.getInstance();

        // Wrapping the same Resources twice returns the same wrapper. Resources from a French
        // configuration context give a new wrapper that carries the French locale, so a cached
        // wrapper is not reused across a language change.
        Resources first = manager.wrapResources(context.getResources());
        assertSame(first, manager.wrapResources(context.getResources()));
        Resources wrapped = manager.wrapResources(context.createConfigurationContext(french).getResources());

        assertNotSame(first, wrapped);
        assertEquals(Locale.FRENCH, wrapped.getConfiguration().getLocales().get(0));
    }
}
