/*
 * Shows a list of text items, building each row in code as a centered title inside a vertical
 * layout. The constructor gives the base adapter an empty list and fills it through setItems,
 * which replaces both that list and the public items copy. getView builds a row only when no
 * recycled view is passed, keeps its title in a holder stored on the tag, and sets the text from
 * the current item on every call.
 */
package com.dalrolia.sdk.utils;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrolia.sdk.object.TextItem;

import java.util.ArrayList;
import java.util.List;

public class TextListAdapter extends ArrayAdapter<TextItem> {
    private static class ViewHolder {
        TextView titleView;
    }

    /**
     * A separate copy of the list. setItems changes this copy and the list behind getItem.
     */
    public ArrayList<TextItem> items = null;
    public Context context;

    public TextListAdapter(Context context, List<TextItem> objects) {
        super(context, 0, new ArrayList<TextItem>());

        // Has to exist before setItems, which clears it first; left null, the constructor would
        // throw there.
        items = new ArrayList<>();
        setItems(objects);
        this.context = context;
    }

    /**
     * Replaces rather than appends, in both lists; the base clear and addAll notify observers by
     * default, so a list on screen redraws.
     */
    public void setItems(List<TextItem> objects) {
        items.clear();
        items.addAll(objects);
        clear();
        addAll(objects);
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public long getItemId(int position) {
        final TextItem item = getItem(position);
        // The row id comes from the item, and hasStableIds relies on it being unique and fixed for
        // that item.
        return item.id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final TextItem item = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            int margin10 = GosuSDKUtils.dpToPx(context, 10);
            LinearLayout subLayout = new LinearLayout(context);
            subLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            subLayout.setGravity(Gravity.CENTER);
            subLayout.setOrientation(LinearLayout.VERTICAL);

            // Set by default
            int anDefaultColor = android.graphics.Color.TRANSPARENT;
            subLayout.setBackgroundColor(anDefaultColor);

            holder = new ViewHolder();

            holder.titleView = new TextView(context);
            LinearLayout.LayoutParams titleViewParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            holder.titleView.setLayoutParams(titleViewParams);
            holder.titleView.setPadding(margin10, margin10, margin10, margin10);
            // The size is set in raw pixels equal to 10 dp, so it scales with screen density but
            // ignores the user's font-size setting; on a 2x screen that gives 20 px.
            holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, GosuSDKUtils.dpToPx(context, 10));
            holder.titleView.setTextColor(android.graphics.Color.BLACK);
            holder.titleView.setGravity(Gravity.CENTER);

            subLayout.addView(holder.titleView);

            subLayout.setTag(holder);
            convertView = subLayout;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // title
        holder.titleView.setText(item.text);

        // The text is set on new and recycled rows alike, so no title from an earlier item
        // remains.
        return convertView;
    }
}
