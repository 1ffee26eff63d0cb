/*
 * Forwards app events, purchases, sign-ins and push tokens to the Airbridge SDK through one shared
 * instance. init must run first: it stores the activity that trackEvent checks and initialises
 * Airbridge with the given app name and token. Each tracking method builds Airbridge custom
 * attributes (a string map) and semantic attributes (products, totals) from its arguments, then
 * calls Airbridge.trackEvent. Every method catches its own exceptions, so a failing call leaves
 * the event unsent instead of reaching the caller.
 */
package com.dalrolia.gstracking;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.util.Log;

import co.ab180.airbridge.Airbridge;
import co.ab180.airbridge.AirbridgeConfig;
import co.ab180.airbridge.event.StandardEventCategory;
import co.ab180.airbridge.event.model.Product;
import co.ab180.airbridge.event.model.SemanticAttributes;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

class AirbridgeTracker {

    /**
     * Set only by init; trackEvent refuses to send while it is null, but the other tracking
     * methods never look at it.
     */
    Activity activity;
    @SuppressLint("StaticFieldLeak")
    private static volatile AirbridgeTracker instance;
    /**
     * Double-checked locking on the class; the volatile field means a thread that sees a non-null
     * instance sees it fully built, so concurrent first calls share one object.
     */
    public static AirbridgeTracker getInstance() {
        if (instance == null) {
            synchronized (AirbridgeTracker.class) {
                if (instance == null) {
                    instance = new AirbridgeTracker();
                }
            }
        }
        return instance;
    }
    /**
     * The activity is stored before the try, so trackEvent's null check passes even if building
     * the config or Airbridge.init throws, and that failure is dropped without a log. Sessions end
     * after 300 seconds of inactivity, and the SDK logs at debug level.
     */
    public void init(Activity activity,String airAppName,String airAppToken) {

        this.activity = activity;
        try {
            AirbridgeConfig config = new AirbridgeConfig.Builder(airAppName,airAppToken)
                    .setSessionTimeoutSeconds(300)
                    .setLogLevel(Log.DEBUG).build();
            Airbridge.init(activity.getApplication(), config);
        } catch (Exception err)
        {
        }

    }
    /**
     * Sends eventName with attributes parsed from a JSON object string, and the event value is
     * always 0. For example "{\"lv\":3}" yields the attribute lv = "3", because getString turns
     * numbers into text.
     */
    public void trackEvent(String eventName, String eventValues) {
        try {
            if (activity == null) throw new Exception("Vui lòng khởi tạo Firebase Activity");
            Integer value = 0;
            Map<String, String> customAttributes = new HashMap<>();
            SemanticAttributes semanticAttributes = new SemanticAttributes();


            // The inner catch keeps the event going when parsing fails: malformed JSON or "{}"
            // sends the event with no attributes, and keys copied before a failure stay in the
            // map.
            try {
                JSONObject jsonObj = new JSONObject(eventValues);
                Iterator<String> keys = jsonObj.keys();
                if(jsonObj.length() < 1) throw  new Exception("Empty");
                while (keys.hasNext()) {
                    String key = keys.next();
                    customAttributes.put(key,jsonObj.getString(key));
                }
            } catch (Exception err)
            {
            }
            Airbridge.trackEvent(eventName, null, null, value, customAttributes, semanticAttributes);
        } catch (Exception err){
            // getMessage can be null, so an empty string is logged in its place.
            Log.d("Air-errorEvent",err.getMessage() != null ? err.getMessage() : "");
        }
    }

    /**
     * Same as trackEvent but takes an already parsed JSONObject and skips the activity check, so
     * it sends even before init. A null eventValues throws inside the inner catch, and the event
     * goes out with no attributes.
     */
    public void logEvent(String eventName, JSONObject eventValues) {
        try {
            Integer value = 0;
            Map<String, String> customAttributes = new HashMap<>();
            SemanticAttributes semanticAttributes = new SemanticAttributes();
            try {
                Iterator<String> keys = eventValues.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    customAttributes.put(key,eventValues.getString(key));
                }
            } catch (Exception err)
            {
            }
            Airbridge.trackEvent(eventName, null, null, value, customAttributes, semanticAttributes);
        } catch (Exception err){
            Log.d("Air-logEvent-error",err.getMessage() != null ? err.getMessage() : "");
        }
    }

    /**
     * Receives FCM tokens from AnalyticsManager.registerFcmToken and from the messaging service on
     * refresh. The debug line is written only when registration did not throw.
     */
    public void registerPushToken(String token)
    {
        try {
            Airbridge.registerPushToken(token);
            Log.d("AB FCM","Airbridge register FCM uninstall");
        } catch (Exception err)
        {
        }
    }

    /**
     * Sends a "checkout" event holding one product with quantity 1 and position 0, the customer id
     * as a custom attribute, and no event value. A price Float.parseFloat cannot read, such as ""
     * or null, becomes 0; "9.99" becomes 9.99f.
     */
    public void trackCheckout(String itemId, String itemName,String price,String currency,String customerId) {

        try{
            Product product = new Product();
            product.setId(itemId);
            product.setName(itemName);
            product.setQuantity(1);
            product.setCurrency(currency);
            product.setPosition(0);
            try {
                product.setPrice(Float.parseFloat(price));
            } catch (Exception err){
                product.setPrice(0);
            }
            Map<String, String> customAttributes = new HashMap<>();
            SemanticAttributes semanticAttributes = new SemanticAttributes();

            // The item name also serves as the product list id.
            semanticAttributes.setProductListId(itemName);
            semanticAttributes.setProducts(Arrays.asList(product));
            customAttributes.put("customerId",customerId);

            Airbridge.trackEvent("checkout", null,null, null,customAttributes,semanticAttributes);

        } catch (Exception err){
        }
    }
    /**
     * expireUser runs first so the previous user's identifiers are cleared before the new id,
     * email and username alias are set; the SIGN_IN event is then tied to the new user.
     */
    public void trackSignIn(String customerId,String username,String email) {
        try{
            Airbridge.expireUser();
            Airbridge.getCurrentUser().setId(customerId);
            Airbridge.getCurrentUser().setEmail(email);
            Airbridge.getCurrentUser().setAlias("username",username);

            Airbridge.trackEvent(StandardEventCategory.SIGN_IN);
        }
        catch (Exception err) {
        }
    }
    /**
     * Like trackCheckout, but also sets total value, currency and total quantity 1, and passes the
     * price as the event value. The price is parsed twice with the same outcome: "4.99" gives 4.99
     * for product and total, "abc" gives 0 for both.
     */
    public void trackCharged(String itemId, String itemName,String price,String currency,String customerId) {
        try{

            Product product = new Product();
            product.setId(itemId);
            product.setName(itemName);
            product.setQuantity(1);
            product.setCurrency(currency);
            product.setPosition(0);
            try {
                product.setPrice(Float.parseFloat(price));
            } catch (Exception err){
                product.setPrice(0);
            }
            Map<String, String> customAttributes = new HashMap<>();
            SemanticAttributes semanticAttributes = new SemanticAttributes();

            semanticAttributes.setProductListId(itemName);
            semanticAttributes.setProducts(Arrays.asList(product));
            customAttributes.put("customerId",customerId);
            Float totalPrice = 0F;
            try {
                totalPrice = Float.parseFloat(price);
            } catch (Exception err)
            {
            }
            semanticAttributes.setTotalValue(totalPrice);
            semanticAttributes.setCurrency(currency);
            semanticAttributes.setTotalQuantity(1);
            Airbridge.trackEvent("charged", null, null, totalPrice, customAttributes, semanticAttributes);

        } catch (Exception err){
        }
    }

}
