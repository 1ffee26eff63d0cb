/*
 * Plain mutable holder for an item's id, name, icon and thumbnail bitmaps and link; the
 * constructor stores the given references unchanged.
 */
package com.dalrolia.sdk.object;

import android.graphics.Bitmap;

public class ItemImage {
    public int id;
    public String name;
    public Bitmap icon;
    public Bitmap thumbnail;
    public String link;

    public ItemImage(int id, String name, Bitmap icon, Bitmap thumbnail, String link) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.thumbnail = thumbnail;
        this.link = link;
    }
}
