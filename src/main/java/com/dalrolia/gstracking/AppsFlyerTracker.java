/*
 * Mirrors the singleton and method set of the other trackers so AnalyticsManager can call it
 * beside them. Every method body is empty, so calls through it record and send nothing.
 */
package com.dalrolia.gstracking;

import android.annotation.SuppressLint;
import android.app.Activity;

import org.json.JSONObject;

public class AppsFlyerTracker {
    Activity activity;
    @SuppressLint("StaticFieldLeak")
    private static volatile AppsFlyerTracker instance;
    /**
     * Double-checked locking with a volatile field, as in the other trackers.
     */
    public static AppsFlyerTracker getInstance() {
        if (instance == null) {
            synchronized (AppsFlyerTracker.class) {
                if (instance == null) {
                    instance = new AppsFlyerTracker();
                }
            }
        }
        return instance;
    }
    public void init(Activity activity,String cacheKey) {
    }
    public void trackEvent(String eventName, String eventValues) {
    }
    public void logEvent(String eventName,JSONObject eventValues) {
    }
    public void trackCheckout(String itemId, String itemName, String price, String currency, String customerId)
    {
    }
    public void trackLogin(String customerId,String username,String email)
    {
    }
    public void trackCharged(String itemId, String itemName, String price, String currency, String customerId)
    {
    }
}
