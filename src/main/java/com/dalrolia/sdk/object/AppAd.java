/*
 * Ad record with a default constructor filled with sample values, a JSON decoder for the server's
 * ad object, and Parcelable support for passing ads between components. The JSON path fills only
 * id, type, screen and the two media links and resets the display fields. The parcel path restores
 * the ten strings, the rating and the priority in write order. The two Bitmaps are not written to
 * a parcel, so they are null after unparceling.
 */
package com.dalrolia.sdk.object;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class AppAd implements Parcelable {
    public String id;
    public String type;
    public String screen;
    public String videoUrl;
    public String imageUrl;
    public String title;
    public String subtitle;
    public String storeUrl;
    public String iconUrl;
    public String packageName;
    public Bitmap iconBitmap;
    public double rating;
    public int priority;
    public Bitmap videoThumbnail;

    /**
     * Demo data: every field gets a fixed sample value and both bitmaps are null.
     */
    public AppAd() {
        videoThumbnail = null;
        iconBitmap = null;

        id = "1";
        type = "static";
        screen = "home";
        videoUrl = "http://ads.example/m357_video.mp4";
        imageUrl = "http://media.example/xMedia/test/m357_a.png";

        title = "Mã Đạp Thiên Quân";
        subtitle = "4.9 ★  (10,999,990)  FREE   GGPLAY";
        storeUrl = "https://play.google.com/store/apps/details?id=com.example.game";
        iconUrl = "http://media.example/xMedia/test/m357_icon.jpg";
        packageName = "com.example.game";
        rating = 4.9;

        priority = 10;
    }

    /**
     * Returns only the id, for example "1" for a default instance.
     */
    public String toString() {
        return id;
    }

    /**
     * The write order must match AppAd(Parcel) exactly, so a new field has to be added at the same
     * position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.type);
        dest.writeString(this.screen);
        dest.writeString(this.videoUrl);
        dest.writeString(this.imageUrl);
        dest.writeString(this.title);
        dest.writeString(this.subtitle);
        dest.writeString(this.storeUrl);
        dest.writeString(this.iconUrl);
        dest.writeString(this.packageName);
        dest.writeDouble(this.rating);
        dest.writeInt(this.priority);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<AppAd> CREATOR = new Parcelable.Creator<AppAd>() {
        @Override
        public AppAd createFromParcel(Parcel source) {
            return new AppAd(source);
        }

        @Override
        public AppAd[] newArray(int size) {
            return new AppAd[size];
        }
    };

    // DECODE
    public AppAd(JSONObject jsonObject) {
        // Each of the five keys is copied only when it is present and not JSON null, otherwise
        // that field stays null; vid_link and img_link map to videoUrl and imageUrl.
        try {
            if (jsonObject.has("id") && !jsonObject.isNull("id")) {
                this.id = jsonObject.getString("id");
            }

            if (jsonObject.has("type") && !jsonObject.isNull("type")) {
                this.type = jsonObject.getString("type");
            }

            if (jsonObject.has("screen") && !jsonObject.isNull("screen")) {
                this.screen = jsonObject.getString("screen");
            }

            if (jsonObject.has("vid_link") && !jsonObject.isNull("vid_link")) {
                this.videoUrl = jsonObject.getString("vid_link");
            }

            if (jsonObject.has("img_link") && !jsonObject.isNull("img_link")) {
                this.imageUrl = jsonObject.getString("img_link");
            }

            // The remaining fields are reset whatever the JSON holds: empty strings, rating 5.0
            // and priority 0. If a read above throws, these lines are skipped, and every field
            // after the failing one stays null or zero.
            this.title = "";
            this.subtitle = "";
            this.storeUrl = "";
            this.iconUrl = "";
            this.packageName = "";
            this.rating = 5.0D;
            this.priority = 0;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the fields in the order writeToParcel wrote them; the bitmaps are not read and stay
     * null.
     */
    public AppAd(Parcel in) {
        this.id = in.readString();
        this.type = in.readString();
        this.screen = in.readString();
        this.videoUrl = in.readString();
        this.imageUrl = in.readString();
        this.title = in.readString();
        this.subtitle = in.readString();
        this.storeUrl = in.readString();
        this.iconUrl = in.readString();
        this.packageName = in.readString();
        this.rating = in.readDouble();
        this.priority = in.readInt();
    }
}
