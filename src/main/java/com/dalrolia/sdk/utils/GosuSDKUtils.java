/*
 * Static helpers whose only state is the current activity: the language check reads
 * SdkSettings.languageCode, and session values live in one private preferences file reached
 * through prefs. The request builders join form-encoded "key=value" pairs with "&", passing each
 * value through encode so that null becomes an empty value. The SOAP builder escapes its values
 * for XML instead. Many methods are aliases that only call another one, so two names can send the
 * same body.
 */
package com.dalrolia.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static helpers of the SDK: language, sizes, the session kept in SharedPreferences under the key
 * names of SdkSettings, device facts and the request bodies and query strings sent to the servers.
 */
public class GosuSDKUtils {
    /**
     * Every session value below goes to this one preferences file; renaming it would leave stored
     * tokens and device ids unread.
     */
    private static final String PREFS_NAME = "gosu_sdk";

    /**
     * Set by setCurrentActivity and read only by init; it is held statically, so it stays until
     * replaced.
     */
    private static Activity currentActivity;

    public static boolean isEnglishLanguage() {
        // Only "vi", in any letter case, counts as not English; every other code gives true, and
        // so does null, because "vi".equalsIgnoreCase(null) is false.
        return !"vi".equalsIgnoreCase(SdkSettings.languageCode);
    }

    public static boolean isEnglish() {
        return isEnglishLanguage();
    }

    public static boolean isTablet(Context context) {
        // Keeps only the size bits; LARGE and XLARGE both pass, since XLARGE is the larger
        // constant.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int dpToPx(Context context, float dp) {
        // The cast truncates, so 10.7 px becomes 10.
        return (int) UiUtils.dpToPx(dp, context);
    }

    public static Drawable bitmapToDrawable(Context context, Bitmap bitmap) {
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    public static Drawable toDrawable(Context context, Bitmap bitmap) {
        return bitmapToDrawable(context, bitmap);
    }

    /** Decodes an icon from the stream and closes it; null when there is no stream or no image. */
    public static Bitmap decodeAndClose(InputStream in) {
        if (in == null) return null;
        try {
            // decodeStream answers null when the bytes are not an image.
            return BitmapFactory.decodeStream(in);
        } finally {
            // The finally block closes the stream whether or not decoding throws; a failure to
            // close is ignored.
            try { in.close(); } catch (IOException ignored) { }
        }
    }

    /** Decodes an app asset, or gives null when the app has no such asset, so the drawable fallback runs. */
    public static Bitmap decodeAsset(Context context, String name) {
        try {
            // open throws IOException for a missing asset, which becomes null here.
            return decodeAndClose(context.getAssets().open(name));
        } catch (IOException e) {
            return null;
        }
    }

    public static Drawable getAppIcon(Context context) {
        // The package manager answers the system's default icon when the app declares none.
        return context.getPackageManager().getApplicationIcon(context.getApplicationInfo());
    }

    // Session
    private static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE keeps the file to this app; the Context caches the instance, so repeated
        // calls share it.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void saveAccessToken(Context context, String token) {
        // apply updates the in-memory value at once and writes the file later, so a following
        // getAccessToken already sees the new token.
        prefs(context).edit().putString(SdkSettings.accessTokenKeyConst, token).apply();
    }

    public static String getAccessToken(Context context) {
        // "" when nothing is saved, which getUserId reads as logged out.
        return prefs(context).getString(SdkSettings.accessTokenKeyConst, "");
    }

    public static void setToken(Context context, String token) {
        saveAccessToken(context, token);
    }

    public static String getToken(Context context) {
        return getAccessToken(context);
    }

    public static void saveGuestFlag(Context context, boolean guest) {
        prefs(context).edit().putBoolean(SdkSettings.flagGuestKey, guest).apply();
    }

    public static boolean getGuestFlag(Context context) {
        return prefs(context).getBoolean(SdkSettings.flagGuestKey, false);
    }

    public static void saveLogonFlag(Context context, boolean logon) {
        prefs(context).edit().putBoolean(SdkSettings.flagLogonKey, logon).apply();
    }

    public static void saveRegNotifFlag(Context context, boolean registered) {
        prefs(context).edit().putBoolean(SdkSettings.regNotifKey, registered).apply();
    }

    public static boolean isRegNotifSet(Context context) {
        return prefs(context).getBoolean(SdkSettings.regNotifKey, false);
    }

    public static void saveReportInstallFlag(Context context, boolean reported) {
        prefs(context).edit().putBoolean(SdkSettings.reportInstallKey, reported).apply();
    }

    public static void saveUserName(Context context, String userName) {
        prefs(context).edit().putString(SdkSettings.userNameKey, userName).apply();
    }

    public static String getUserName(Context context) {
        return prefs(context).getString(SdkSettings.userNameKey, "");
    }

    // The profile leaves the logged-in user's id in SdkSettings.currentUserId; it counts while a
    // token is stored.
    public static String getUserId(Context context) {
        // With token "abc" stored this answers SdkSettings.currentUserId; with no token it answers
        // "" whatever currentUserId holds.
        return getAccessToken(context).length() > 0 ? SdkSettings.currentUserId : "";
    }

    public static String getOrCreateDeviceId(Context context) {
        // A random UUID is made on first use and then reused; clearing the app's data makes a new
        // one.
        String deviceId = prefs(context).getString(SdkSettings.deviceIdKey, "");
        if (deviceId.length() == 0) {
            deviceId = UUID.randomUUID().toString();
            prefs(context).edit().putString(SdkSettings.deviceIdKey, deviceId).apply();
        }
        return deviceId;
    }

    // The "AndroidVersion" object of check-init; its "versionCode" is the latest release.
    public static void saveVersionConfig(Context context, JSONObject config) {
        // The whole object is stored as text under gameInfoKey, replacing any earlier one.
        prefs(context).edit().putString(SdkSettings.gameInfoKey, config.toString()).apply();
    }

    public static boolean isLatestVersion(Context context) {
        try {
            // With nothing saved, "{}" gives a required versionCode of 0, so any install counts as
            // the latest.
            JSONObject config = new JSONObject(prefs(context).getString(SdkSettings.gameInfoKey, "{}"));
            long installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            // An install at 41 against a required 42 gives false; equal or higher gives true.
            return installed >= config.optLong("versionCode", 0);
        } catch (JSONException | PackageManager.NameNotFoundException e) {
            // Unreadable saved text, or an unknown package, also counts as the latest, so no
            // update is asked for.
            return true;
        }
    }

    // Context and device
    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    public static void init() {
        // Fills appContext only when it is empty, so setCurrentActivity has to come first, and a
        // context already set is kept.
        if (SdkSettings.appContext == null) {
            SdkSettings.appContext = currentActivity;
        }
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 ask only whether the package exists; NameNotFoundException means it is not
            // installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // A SKU maps only when it is one of the SDK's products (SdkSettings.pendingUrls).
    public static String mapSku(String sku) {
        // Answers the sku itself when it is listed, and "" otherwise, including when the list is
        // null.
        return SdkSettings.pendingUrls != null && SdkSettings.pendingUrls.contains(sku) ? sku : "";
    }

    // MD5 of the UTF-8 bytes, as 32 lower-case hex digits.
    public static String createSignature(String data) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        byte[] digest = MessageDigest.getInstance("MD5").digest(data.getBytes("UTF-8"));
        // Signum 1 makes BigInteger read the 16 bytes as positive, and %032x pads to 32 digits, so
        // a digest whose first byte is 0x0a gives "0a..." rather than "a...".
        return String.format("%032x", new BigInteger(1, digest));
    }

    // Request bodies and query strings
    private static String encode(String value) {
        try {
            // The same form encoding as UrlUtils.encode: null becomes "" and a space becomes "+".
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    private static String sign(String value) {
        try {
            // The MD5 of the raw value, or "" when hashing fails; null is hashed as "".
            return createSignature(value == null ? "" : value);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getInitParams(Context context, String clientId) {
        // A client id of "my app" gives "client_id=my+app".
        return "client_id=" + encode(clientId);
    }

    public static String getLogoutParams(Context context) {
        return buildAccessTokenParams(context);
    }

    public static String getDeleteAccountParams(Context context) {
        return buildAccessTokenParams(context);
    }

    public static String buildAccessTokenParams(Context context) {
        // Without a stored token this still sends "access_token=" with an empty value.
        return "access_token=" + encode(getAccessToken(context));
    }

    public static String getProfileRequestData(Context context) {
        // Appends the SDK version; buildVersionParams sends this same body.
        return buildAccessTokenParams(context) + "&sdk_version=" + encode(SdkSettings.sdkVersion);
    }

    public static String buildVersionParams(Context context) {
        return getProfileRequestData(context);
    }

    public static String buildGameParams(Context context) {
        return "client_id=" + encode(SdkSettings.gameName);
    }

    public static String buildGuestLoginParams(Context context) {
        // The device id is created on first use, so this call may write to preferences.
        return "device_id=" + encode(getOrCreateDeviceId(context));
    }

    public static String buildLoginParams(String userName, String password, Context context) {
        // Both values are only form-encoded; the order is username, then password.
        return "username=" + encode(userName) + "&password=" + encode(password);
    }

    public static String buildRegisterParams(Context context, String userName, String password, String email) {
        // The login pair followed by the email.
        return buildLoginParams(userName, password, context) + "&email=" + encode(email);
    }

    public static String buildAccountChangeParams(String userName, String newUserName, String password, String email) {
        return "username=" + encode(userName) + "&new_username=" + encode(newUserName)
                + "&password=" + encode(password) + "&email=" + encode(email);
    }

    // The Facebook profile, already encoded by the caller, as the body of the Facebook check.
    public static String buildFacebookCheckParams(String userData, Context context) {
        return "data=" + encode(userData);
    }

    public static String buildUserSignedParams(String userName) {
        // sign hashes the raw user name, not its encoded form: "a b" gives "username=a+b" and the
        // MD5 of "a b".
        return buildUsernameParams(userName) + "&sign=" + sign(userName);
    }

    public static String buildUsernameSignedParams(String userName, Context context) {
        return buildUserSignedParams(userName);
    }

    public static String buildUsernameParams(String userName) {
        return "username=" + encode(userName);
    }

    public static String buildEmailParams(String userName) {
        // Sends only the user name, the same body as buildUsernameParams.
        return buildUsernameParams(userName);
    }

    public static String buildTokenExchangeParams(Context context, String code) {
        return "code=" + encode(code);
    }

    // The game and this device, which the reports to id.vendor.example start with.
    private static String buildClientDeviceParams(Context context) {
        // Every device report starts with these two pairs; the id comes from getOrCreateDeviceId
        // and may be created here.
        return "client_id=" + encode(SdkSettings.gameName) + "&device_id=" + encode(getOrCreateDeviceId(context));
    }

    public static String buildSdkInfoParams(Context context) {
        // A null fcmToken is sent as an empty value.
        return buildClientDeviceParams(context) + "&sdk_version=" + encode(SdkSettings.sdkVersion)
                + "&fcm_token=" + encode(SdkSettings.fcmToken);
    }

    public static String buildLogParams(Context context, String type, String key, String link) {
        // Type "open", key "k" and link null give "...&type=open&key=k&link=".
        return buildDeviceParams(context) + "&type=" + encode(type) + "&key=" + encode(key) + "&link=" + encode(link);
    }

    public static String buildDeviceParams(Context context) {
        // Adds "manufacturer model" from getDeviceName and this app's package name after the
        // client and device pairs.
        return buildClientDeviceParams(context) + "&device_name=" + encode(getDeviceName())
                + "&package_name=" + encode(context.getPackageName());
    }

    public static String buildCardRequestString(String userName, String email, String productId) {
        // Pairs in order: username, email, product_id.
        return buildUsernameParams(userName) + "&email=" + encode(email) + "&product_id=" + encode(productId);
    }

    public static String buildGameIdParams(String gameId) {
        return "game_id=" + encode(gameId);
    }

    // GosuApiClient.recoverPassword hands the account, the new password and the OTP.
    public static String buildOtpParams(String userName, String password, String otp) {
        // Pairs in order: username, password, otp.
        return buildUsernameParams(userName) + "&password=" + encode(password) + "&otp=" + encode(otp);
    }

    public static String buildOtpPhoneParams(String userName, String otp, String phone) {
        // Pairs in order: username, phone, then otp.
        return buildPhoneParams(userName, phone) + "&otp=" + encode(otp);
    }

    public static String buildPhoneParams(String userName, String phone) {
        return buildUsernameParams(userName) + "&phone=" + encode(phone);
    }

    public static String buildPinParams(String userName, String email, String pin, String otp) {
        // Pairs in order: username, email, pin, otp.
        return buildUsernameParams(userName) + "&email=" + encode(email) + "&pin=" + encode(pin) + "&otp=" + encode(otp);
    }

    public static String buildGetCodeSoapEnvelope(Context context) {
        // Values are XML-escaped, not URL-encoded, because they sit inside elements of a SOAP
        // body.
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><GetCode>"
                + "<UserName>" + xml(SdkSettings.lastUrl) + "</UserName>"
                + "<ClientID>" + xml(SdkSettings.gameName) + "</ClientID>"
                + "</GetCode></soap:Body></soap:Envelope>";
    }

    private static String xml(String value) {
        // "&" is replaced first, so the "&" that "&lt;" and "&gt;" bring in is not escaped again;
        // quotes are left as they are, which element text allows.
        return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
