/*
 * Checks that TextListAdapter and ImageListAdapter build rows from their items and reuse a
 * passed-in row by rebinding it. They must also report counts and item ids from their items and
 * follow setItems. The rows read here are LinearLayouts. A text row has its title at child 0. An
 * image row has icon, divider and name at children 0, 1 and 2.
 */
package com.dalrolia.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrolia.sdk.object.ItemImage;
import com.dalrolia.sdk.object.TextItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ListAdaptersTest {
    /**
     * Robolectric's application serves as the context for the adapters and the parent layouts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Unwraps the ImageView's BitmapDrawable, so assertSame can compare the bitmap by identity
     * with the one the item was given.
     */
    private static Bitmap shown(View view) {
        return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
    }

    @Test
    public void textRowsShowTheirItemAndRecycledRowsRebind() {
        TextListAdapter adapter = new TextListAdapter(app, Arrays.asList(
                new TextItem(5, "Server 1"), new TextItem(9, "Server 2")));
        LinearLayout parent = new LinearLayout(app);
        View first = adapter.getView(0, null, parent);
        assertEquals("Server 1", ((TextView) ((LinearLayout) first).getChildAt(0)).getText().toString());
        // Passing the first row back as convertView must return that same view, now showing item
        // 1's text.
        View recycled = adapter.getView(1, first, parent);
        assertSame(first, recycled);
        assertEquals("Server 2", ((TextView) ((LinearLayout) recycled).getChildAt(0)).getText().toString());
        assertEquals(2, adapter.getCount());
        // The id is the item's own id, 9, not its position, 1.
        assertEquals(9, adapter.getItemId(1));
    }

    @Test
    public void imageRowsShowIconDividerAndNameAndRecycledRowsRebind() {
        // Three distinct bitmaps, so identity checks can tell the icon from the divider.
        Bitmap line = Bitmap.createBitmap(8, 1, Bitmap.Config.ARGB_8888);
        Bitmap account = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        Bitmap event = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        ImageListAdapter adapter = new ImageListAdapter(app, Arrays.asList(
                new ItemImage(0, "Account", account, line, ""), new ItemImage(3, "Event", event, line, "")));
        LinearLayout parent = new LinearLayout(app);
        LinearLayout row = (LinearLayout) adapter.getView(0, null, parent);
        assertSame(account, shown(row.getChildAt(0)));
        assertSame(line, shown(row.getChildAt(1)));
        assertEquals("Account", ((TextView) row.getChildAt(2)).getText().toString());
        // Rebinding the same row to item 1 must swap the icon to event and the name to "Event".
        assertSame(row, adapter.getView(1, row, parent));
        assertSame(event, shown(row.getChildAt(0)));
        assertEquals("Event", ((TextView) row.getChildAt(2)).getText().toString());
        assertEquals(2, adapter.getCount());
        // Again the item's id, 3, not its position.
        assertEquals(3, adapter.getItemId(1));
    }

    @Test
    public void imageRowsFollowSetItems() {
        Bitmap icon = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        ImageListAdapter adapter = new ImageListAdapter(app, Arrays.asList(new ItemImage(0, "Account", icon, icon, "")));
        // setItems replaces the single item with two, so count and positions follow the new list.
        adapter.setItems(Arrays.asList(new ItemImage(4, "Fanpage", icon, icon, ""), new ItemImage(5, "Gift", icon, icon, "")));
        assertEquals(2, adapter.getCount());
        LinearLayout row = (LinearLayout) adapter.getView(1, null, new LinearLayout(app));
        assertEquals("Gift", ((TextView) row.getChildAt(2)).getText().toString());
    }

    @Test
    @Config(qualifiers = "xxhdpi")
    public void textRowsAreTenDpHigh() {
        TextListAdapter adapter = new TextListAdapter(app, Arrays.asList(new TextItem(5, "Server 1")));
        TextView title = (TextView) ((LinearLayout) adapter.getView(0, null, new LinearLayout(app))).getChildAt(0);
        assertEquals(GosuSDKUtils.dpToPx(app, 10), title.getTextSize(), 0.5f);
    }
}
