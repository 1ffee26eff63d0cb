/*
 * Holds the endpoint strings the SDK uses; apart from two literal base addresses and one empty
 * string, every value comes from a native library when the class is first initialized. The static
 * block loads that library, then each field initializer calls its private native getter in source
 * order. The final fields are fixed from then on, while the non-final ones can be reassigned by
 * any code in the program.
 */
package com.dalrolia.sdk.utils;

public class APIGateway {
    static {
        // Static initializers run top to bottom, so this load happens before any native getter is
        // called; moving the block below the fields would make the first call fail with
        // UnsatisfiedLinkError. If loading fails, the class cannot initialize and none of its
        // fields can be read.
        System.loadLibrary("gsnative-lib");
    }

    // BASE URL GATEWAY
    public static final String baseUrl = "http://sdk-gateway.example/";
    /**
     * This and the line above are plain literals, unlike the natively supplied values that follow.
     */
    public static final String secureBaseUrl = "https://sdk-gateway.example/";

    //LOGIN
    public static final String verifyToken = API_VERIFY_TOKEN();
    public static final String requestToken = API_REQUEST_TOKEN();
    public static final String refreshToken = API_REFRESH_TOKEN();

    public static final String playNowUrl = API_PLAYNOW();

    public static final String wsGetCodeApi = WS_GETCODE_API();
    public static final String wsGetCodeSoapAction = WS_GETCODE_SOAP_ACTION();

    /**
     * From here to checkSmsStatusUrl the fields are not final, so any code may overwrite them
     * after load, and later readers then see the new value.
     */
    public static String checkLoginUrl = API_GOSU_CHECK_LOGIN();
    public static String registryMobileUrl = API_GOSU_REGISTRY_MOBILE();
    public static String walletInfoUrl = API_GOSU_WALLET_INFOR();
    public static String sendPhoneNumberUrl = API_GOSU_SEND_PHONENUMBER();
    public static String verifyOtpUrl = API_GOSU_VERIFY_OTP();
    public static String linkAccountUrl = API_GOSU_LINK_ACCOUNT();
    public static String sendOtpUrl = API_GOSU_SEND_OTP();
    public static String recoveryPassUrl = API_GOSU_RECOVERY_PASS();
    public static String checkSmsStatusUrl = API_GOSU_CHECK_SMS_STATUS();

    public static String blankValue = "";

    public static final String webviewLoginModel = WEBVIEW_LOGIN_MODEL();
    public static final String webviewLogoutUrl = WEBVIEW_LOGOUT();

    public static final String checkFbLoginUrl = API_CHECK_FBLOGIN();
    public static final String checkGgLoginUrl = API_CHECK_GGLOGIN();

    public static final String walletRechargeUrl = API_WALLET_RECHARGE();
    public static final String cashRechargeUrl = API_CASH_RECHARGE();

    public static final String profileUrl = API_GETPROFILE();

    public static final String checkGameStatusUrl = API_CHECK_GAME_STATUS();
    public static final String checkInitUrl = API_CHECK_INIT();
    public static final String inapInitUrl = API_INAP_INIT();
    public static final String verifyGappUrl = API_VERIFY_GAPP();
    public static final String deleteAccountUrl = API_DELETE_ACCOUNT();
    /**
     * Sandbox and live variants are both fetched at load, so both sets exist together; nothing in
     * this class chooses between them.
     */
    public static final String deleteAccountSandboxUrl = API_DELETE_ACCOUNT_SANDBOX();
    public static final String inapInitSandboxUrl = API_INAP_INIT_SANDBOX();
    public static final String verifyGappSandboxUrl = API_VERIFY_GAPP_SANBOX();

    /**
     * Each getter takes no arguments and returns one string from the loaded library; being
     * private, they reach callers only through the fields above.
     */
    private static native String API_VERIFY_TOKEN();
    private static native String API_REQUEST_TOKEN();
    private static native String API_REFRESH_TOKEN();
    private static native String API_GOSU_CHECK_LOGIN();
    private static native String API_GOSU_REGISTRY_MOBILE();
    private static native String API_GOSU_WALLET_INFOR();
    private static native String API_GOSU_SEND_PHONENUMBER();
    private static native String API_GOSU_VERIFY_OTP();
    private static native String API_GOSU_LINK_ACCOUNT();
    private static native String API_GOSU_SEND_OTP();
    private static native String API_GOSU_RECOVERY_PASS();
    private static native String API_GOSU_CHECK_SMS_STATUS();
    private static native String API_PLAYNOW();
    private static native String WS_GETCODE_API();
    private static native String WS_GETCODE_SOAP_ACTION();
    private static native String WEBVIEW_LOGIN_MODEL();
    private static native String WEBVIEW_LOGOUT();
    private static native String API_CHECK_FBLOGIN();
    private static native String API_CHECK_GGLOGIN();
    private static native String API_WALLET_RECHARGE();
    private static native String API_CASH_RECHARGE();
    private static native String API_GETPROFILE();
    private static native String API_CHECK_GAME_STATUS();
    private static native String API_CHECK_INIT();
    private static native String API_INAP_INIT();
    private static native String API_VERIFY_GAPP();
    private static native String API_DELETE_ACCOUNT();
    private static native String API_DELETE_ACCOUNT_SANDBOX();
    private static native String API_INAP_INIT_SANDBOX();
    private static native String API_VERIFY_GAPP_SANBOX();
    private static native String af_dev_key();

    /**
     * Although declared last, this still runs after the library load, because all static
     * initializers run in order; being non-final, it can be replaced at run time.
     */
    public static String afDevKey = af_dev_key();

}
