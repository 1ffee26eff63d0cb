/*
 * Category record built from explicit values, from a server JSON object, or from a Parcel. It is
 * written back to a Parcel in the fixed order id, name, key, description, status, and toString
 * yields the name.
 */
package com.dalrolia.sdk.object;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class Category implements Parcelable {
    public int id;
    public String name;
    public String key;
    public String description;
    public int status;

    public Category(final int id, final String name, final String key,
                    final String description, final int status) {
        this.id = id;
        this.name = name;
        this.key = key;
        this.description = description;
        this.status = status;
    }

    public String toString() {
        return name;
    }

    /**
     * The order must mirror Category(Parcel); a mismatch shifts every later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeString(this.name);
        dest.writeString(this.key);
        dest.writeString(this.description);
        dest.writeInt(this.status);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<Category> CREATOR = new Parcelable.Creator<Category>() {
        @Override
        public Category createFromParcel(Parcel source) {
            return new Category(source);
        }

        @Override
        public Category[] newArray(int size) {
            return new Category[size];
        }
    };

    // DECODE
    public Category(JSONObject jsonObject) {
        // Keys that are absent or null leave id and status at 0 and the strings at null. getInt
        // accepts a number or a numeric string; a value such as "x" throws, the empty catch
        // swallows it, and every field after it stays unset.
        try {
            if (jsonObject.has("id") && !jsonObject.isNull("id")) {
                this.id = jsonObject.getInt("id");
            }

            if (jsonObject.has("name") && !jsonObject.isNull("name")) {
                this.name = jsonObject.getString("name");
            }

            if (jsonObject.has("key") && !jsonObject.isNull("key")) {
                this.key = jsonObject.getString("key");
            }

            if (jsonObject.has("description") && !jsonObject.isNull("description")) {
                this.description = jsonObject.getString("description");
            }

            if (jsonObject.has("status") && !jsonObject.isNull("status")) {
                this.status = jsonObject.getInt("status");
            }
        } catch (JSONException e) {}
    }

    /**
     * Reads back in the order written: an int, three strings, then an int.
     */
    public Category(Parcel in) {
        this.id = in.readInt();
        this.name = in.readString();
        this.key = in.readString();
        this.description = in.readString();
        this.status = in.readInt();
    }
}
