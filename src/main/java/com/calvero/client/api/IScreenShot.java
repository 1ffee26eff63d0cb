/*
 * Provides a default screenshot detector. It registers a media store observer that runs on the
 * main looper. For each changed image it looks up the display name and calls back when that name
 * contains "screenshot" in any letter case.
 */
package com.calvero.client.api;

import android.app.Activity;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.calvero.client.api.callback.IScreenShotCallback;

public interface IScreenShot {

    /**
     * Watches the media store and reports each new image whose name says it is a screenshot.
     */
    default void startScreenShotListener(Activity activity, IScreenShotCallback screenShotCallback) {
        // Passing true also reports changes to items below the images uri, which is how individual
        // image uris reach onChange.
        activity.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true,
                new ContentObserver(new Handler(Looper.getMainLooper())) {
                    @Override
                    public void onChange(boolean selfChange, Uri uri) {
                        // A change without a uri cannot be looked up, and without a callback there
                        // is no one to tell.
                        if (uri == null || screenShotCallback == null) return;
                        try (Cursor c = activity.getContentResolver().query(uri,
                                new String[]{MediaStore.Images.Media.DISPLAY_NAME}, null, null, null)) {
                            // String.valueOf turns a null name into "null", which never matches,
                            // so an image with no name is simply not reported.
                            if (c != null && c.moveToFirst() && String.valueOf(c.getString(0)).toLowerCase().contains("screenshot")) {
                                screenShotCallback.onScreenShot(uri.toString());
                            }
                        }
                    }
                });
    }
}
