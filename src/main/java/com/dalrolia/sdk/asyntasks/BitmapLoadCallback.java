/*
 * Receives start, loaded and error notices for one bitmap request, keyed by its id and type.
 */
package com.dalrolia.sdk.asyntasks;

import android.graphics.Bitmap;

public interface BitmapLoadCallback {
    void onBitmapLoaded(int requestId, int requestType, Bitmap bitmap, String tag);
    void onBitmapError(int requestId, int requestType,String error);
    void onBitmapStart(int requestId, int requestType);
}
