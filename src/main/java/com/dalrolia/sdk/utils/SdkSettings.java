/*
 * Holds the SDK's process-wide settings and state as public static fields that any class reads and
 * writes directly, without an instance. Fixed constants such as key names and default page
 * addresses sit beside mutable values that start as defaults and are overwritten during setup and
 * use. The last write wins, and values last only while the process lives.
 */
package com.dalrolia.sdk.utils;

import android.content.Context;

import java.util.List;

public class SdkSettings {
    // SDK Version
    public static String sdkVersion = "1.2.12";

    // Environment Settings
    public static boolean isSandbox = false;
    public static boolean initialized = false;

    public static String appVersionName = "";

    public static String deviceName = "";
    public static String clientId = "";
    public static String advertiserId = "";
    public static String advertiserName = "";
    public static String languageCode = "en";

    // Keys
    public static final String accessTokenKeyConst = "access_token";
    /**
     * This and the other final key strings are the names readers and writers share; renaming one
     * means values written under the old name are no longer found.
     */
    public static final String rememberEmailKey = "remember_email";
    public static final String roleIdKey = "role_id";
    public static final String gameInfoKey = "game_info";
    public static final String flagLogonKey = "flag_logon";
    public static final String flagGuestKey = "flag_guest";
    public static final String senderIdKey = "sender_id";
    public static final String regNotifKey = "reg_notif";
    public static final String reportInstallKey = "report_install";
    public static final String userNameKey = "user_name";
    public static final String oldUserNameKey = "old_user_name";
    public static final String deviceIdKey = "device_id";

    /**
     * Stays null until some code assigns it, so it must not be used before then.
     */
    public static Context appContext = null;
    public static String accessTokenKey = "";
    /**
     * loginStatus, retryCount and screenWidth have no initializer, so they start at 0 like any
     * static int.
     */
    public static int loginStatus;
    public static int retryCount;
    public static int screenWidth;
    public static String giftcodeUrl = "";
    public static String sessionId = "";
    public static String platformName = "android";
    public static String eventUrl = "";
    public static String appsFlyerDevKey = "";
    public static String userId = "";
    public static String fanpageUrl = "";
    public static String gameAppId = "1002";
    public static String userRegion = "";
    public static String userCountry = "";

    /**
     * The same warning in English and Vietnamese; this class does not choose between them.
     */
    public static String cloneWarningMessage = "You are using clone version, please install the game on Google Play Store.";
    public static String cloneWarningMessageVi = "Bạn đang sử dụng không đúng phiên bản của nhà phát hành, vui lòng tải game trên Google Play Store.";

    public static boolean soundEnabled = true;
    /**
     * Request codes 99 to 103 are distinct, which is what lets a result handler tell which screen
     * returned; a new code must not reuse one of them.
     */
    public static int requestCodeLogin = 99;
    public static int requestCodeRegister = 100;
    public static int requestCodeRecharge = 101;
    public static int requestCodeProfile = 102;
    public static int requestCodeLink = 103;

    public static String currentUrl = "";
    public static String lastUrl = "";
    public static String currentUserId = "";

    public static final String adsBaseUrl = "http://ads-gateway.example";
    public static String adsAppKey = "";
    public static String adsAppSignature = "";
    /**
     * Both lists start null, so calling add or size on them before they are assigned throws
     * NullPointerException.
     */
    public static List<String> pendingUrls;
    public static List<String> failedUrls;
    public static boolean debugEnabled = false;
    public static boolean loggingEnabled = true;
    public static boolean analyticsEnabled = true;
    public static int screenHeight = 0;
    public static int smsStatus = 0;

    public static String guestSuffix = "_guest";
    public static String playNowSuffix = "_chơi_ngay";
    /**
     * The final defaults keep the starting page addresses, while tempPageUrl and policyPageUrl
     * begin equal to them and may be reassigned.
     */
    public static final String defaultTempPageUrl = "http://203.0.113.10:8080/temp.html";
    public static final String defaultPolicyPageUrl = "http://203.0.113.10:8080/policy.html";
    public static String tempPageUrl = "http://203.0.113.10:8080/temp.html";
    public static String policyPageUrl = "http://203.0.113.10:8080/policy.html";

    //Ad Types
    public static String staticAdType = "static";
    public static String videoAdType = "video";
    public static String rewardVideoAdType = "reward_video";

    public static int videoRequestCount = 0;
    public static String nextAppId = "";

    //Screen names
    public static String homeScreenName = "home";
    public static String previousScreen = "";

    //Event types
    public static String levelUpEvent = "level_up";
    public static String gameOverEvent = "game_over";
    public static String viewEvent = "view";
    public static String clickEvent = "click";
    public static String finishEvent = "finish";

    //Event type codes
    public static int eventTypePrimary = 1;
    /**
     * The codes 1, 2 and 4 are separate bits, so 1 | 4 = 5 keeps both the primary and tertiary
     * bits, and 5 & 2 = 0 shows the secondary bit is absent.
     */
    public static int eventTypeSecondary = 2;
    public static int eventTypeTertiary = 4;

    public static String airbridgeAppName = "";
    public static String airbridgeAppToken = "";

    // FCM
    public static String fcmToken = "";

    //Transparent Colors
    public static String colorWhiteTransparent = "#DEFFFFFF";
    /**
     * Eight-digit colors put alpha first, so this one is dark gray at alpha 0x55, 85 of 255; the
     * six-digit colors below are opaque.
     */
    public static String colorDimOverlay = "#55222222";
    public static String colorLightGray = "#99DEDEDE";
    public static String colorBlackTransparent = "#99000000";

    //Static Colors
    public static String colorDarkText = "#222222";
    public static String colorAccentGold = "#d79015";
    public static String colorBlueDark = "#3a5b9b";
    public static String colorGray = "#686868";
    public static String colorGoogleBlue = "#4285f4";
    public static String colorCharcoal = "#323232";
    public static String colorWhite = "#FFFFFF";
    public static String colorGreen = "#69B324";
    public static String colorOrange = "#E49D2A";

    public static int loginStatusReal = 0;

    public static String sdkLocale = "";
    /**
     * These start as "N/A" rather than empty, so readers see that placeholder until a real value
     * is set.
     */
    public static String deviceModelLabel = "N/A";
    public static String carrierLabel = "N/A";

    public static String phoneNumber = "";
    public static String gameName = "";
    public static String serviceId = "6058";
}
