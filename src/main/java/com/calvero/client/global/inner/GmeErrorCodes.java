/*
 * Names SDK result codes. GmeChatService compares Init's result with errorAlreadyInit (1003) to
 * log a warning instead of an error.
 */
package com.calvero.client.global.inner;

public class GmeErrorCodes {

    public static int errorOk = 0;
    public static int errorUnknown = -2;

    public static int errorRoomNotFound = 7006;
    public static int errorRoomFull = 7007;

    public static int errorInvalidParam = 1001;
    public static int errorAlreadyInit = 1003;

    public static int errorNotSupported = 0x8007;

    public static int errorPermissionDenied = 0x8009;

    public static int errorTimeout = 0x8012;

}
