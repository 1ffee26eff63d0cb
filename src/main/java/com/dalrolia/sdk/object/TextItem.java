/*
 * A public, mutable pair of a numeric id and its display text.
 */
package com.dalrolia.sdk.object;

/**
 * One row of TextListAdapter.
 */
public class TextItem {
    public int id;
    public String text;

    public TextItem(int id, String text) {
        this.id = id;
        this.text = text;
    }
}
