package com.calvero.common.reshotfix;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.dalrolia.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HotFixLayoutFactoryTest {

    @Test
    public void inflatedViewShowsTheHotFixedText() {
        Context context = RuntimeEnvironment.getApplication();
        ResHotFixManager.getInstance().mCache.put("app_name", "Fixed name");
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(android.R.attr.text, "@string/app_name")
                .addAttribute(android.R.attr.hint, "@string/nt_string_user_permission_btn_cancel")
                .build();

        TextView view = (TextView) new HotFixLayoutFactory().onCreateView(null, "TextView", context, attrs);

        assertEquals("Fixed name", view.getText().toString());
        assertEquals(context.getString(R.string.nt_string_user_permission_btn_cancel), view.getHint().toString());
    }
}
