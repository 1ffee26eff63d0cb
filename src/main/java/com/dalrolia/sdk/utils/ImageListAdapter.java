/*
 * Shows a list of image items, building each row in code as a vertical stack holding an icon, a
 * thin divider image and a title. The constructor gives the base adapter an empty list and fills
 * it through setItems, which refills both that list and the public items copy. getView builds a
 * row only when no recycled view is passed, keeps its three child views in a holder stored on the
 * tag, and rebinds them from the item at that position on every call.
 */
package com.dalrolia.sdk.utils;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrolia.sdk.object.ItemImage;

import java.util.ArrayList;
import java.util.List;

public class ImageListAdapter extends ArrayAdapter<ItemImage> {

    /**
     * Caches a row's child views so a recycled row needs no lookups; it is stored as that row's
     * tag.
     */
    private static class ViewHolder {
        ImageView iconView;
        ImageView dividerView;
        TextView titleView;
    }

    /**
     * This is a separate copy of the list. setItems updates this copy and the adapter's own list,
     * which getItem reads, so the rows show the new items.
     */
    public ArrayList<ItemImage> items = null;
    public Context context;

    public ImageListAdapter(Context context, List<ItemImage> objects) {
        // Resource id 0 is passed because rows are built in getView rather than inflated; the new
        // empty list belongs to the base adapter.
        super(context, 0, new ArrayList<ItemImage>());

        // Has to exist before setItems runs, because setItems clears it first and would throw
        // NullPointerException on null.
        items = new ArrayList<>();
        setItems(objects);
        this.context = context;
    }

    /**
     * Replaces the contents rather than appending: with [a, b] loaded, setItems([c]) leaves both
     * lists as [c]. The base clear and addAll notify observers by default, so a list on screen
     * refreshes; a null argument throws at addAll.
     */
    public void setItems(List<ItemImage> objects) {
        items.clear();
        items.addAll(objects);
        clear();
        addAll(objects);
    }

    @Override
    public boolean hasStableIds() {
        // Stable ids hold only while each item's id is unique and stays with that item across
        // setItems calls.
        return true;
    }

    @Override
    public long getItemId(int position) {
        final ItemImage item = getItem(position);
        return item.id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ItemImage item = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            // 10 dp converted to pixels for this screen; this one value sets the icon margins, the
            // row padding, the divider insets and the title padding.
            int margin10 = GosuSDKUtils.dpToPx(context, 10);
            LinearLayout subLayout = new LinearLayout(context);
            subLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            subLayout.setGravity(android.view.Gravity.CENTER);
            subLayout.setOrientation(LinearLayout.VERTICAL);

            // Set by default
            int anDefaultColor = android.graphics.Color.TRANSPARENT;
            subLayout.setBackgroundColor(anDefaultColor);

            holder = new ViewHolder();

            holder.iconView = new ImageView(context);
            LinearLayout.LayoutParams iconViewParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            iconViewParams.setMargins(margin10, margin10, margin10, margin10);
            holder.iconView.setLayoutParams(iconViewParams);
            holder.iconView.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.iconView.setAdjustViewBounds(true);
            subLayout.setPadding(0, margin10, 0, margin10);
            subLayout.addView(holder.iconView);

            holder.dividerView = new ImageView(context);
            LinearLayout.LayoutParams dividerViewParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    GosuSDKUtils.dpToPx(context, 1));
            // If margin10 is 30 px, the divider is inset 60 px at each side and 15 px above and
            // below; integer division rounds an odd margin down.
            dividerViewParams.setMargins(margin10 * 2, margin10 / 2, margin10 * 2, margin10 / 2);
            holder.dividerView.setLayoutParams(dividerViewParams);
            holder.dividerView.setScaleType(ImageView.ScaleType.FIT_XY);
            subLayout.addView(holder.dividerView);

            holder.titleView = new TextView(context);
            LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            holder.titleView.setLayoutParams(titleParams);
            holder.titleView.setPadding(0, margin10, 0, margin10);
            holder.titleView.setTextSize(17);
            holder.titleView.setTextColor(android.graphics.Color.BLACK);

            subLayout.addView(holder.titleView);

            subLayout.setTag(holder);
            convertView = subLayout;
        } else {
            // A recycled view comes from this adapter, so its tag is the holder set in the branch
            // above.
            holder = (ViewHolder) convertView.getTag();
        }

        // icon
        holder.iconView.setImageBitmap(item.icon);

        // divider
        holder.dividerView.setImageBitmap(item.thumbnail);

        // title
        holder.titleView.setText(item.name);

        // The three bindings above run for new and recycled rows alike, so nothing from an earlier
        // item remains; a null bitmap clears the image.
        return convertView;
    }
}
