/*
 * Stand-in for id.vendor.example (the app-open, push-notification and install reports) and for the
 * gateway endpoints of the GosuApiClient calls that no screen makes: the gift code (SOAP) and the
 * user info update. Part of StubServer. What each device reported is kept in reports(kind).
 */
package stubserver;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class VendorRoutes {
    static final String HOST = "id.vendor.example";
    static final String GET_CODE_ACTION = "https://" + GatewayRoutes.HOST + "/WS_GETCODE_SOAP_ACTION?";

    /** The package that a client id is published under; a report from another package is a clone. */
    public static final Map<String, String> publishedPackages = new ConcurrentHashMap<>();
    /** The gift code issued to each user name of each client id ("clientId/userName"). */
    public static final Map<String, String> giftCodes = new ConcurrentHashMap<>();
    /** The wallet PIN that each user name set. */
    public static final Map<String, String> pins = new ConcurrentHashMap<>();

    /** Kind ("appopen", "notification", "install") → the forms received, oldest first. */
    private static final Map<String, List<Map<String, String>>> reports = new ConcurrentHashMap<>();

    private VendorRoutes() {
    }

    static void register() {
        StubServer.route(HOST, "/api/appopeninforeport", request -> appOpen(record("appopen", request)));
        StubServer.route(HOST, "/api/gamerallownotification", request -> notification(record("notification", request)));
        StubServer.route(HOST, "/api/installationuser", request -> install(record("install", request)));
        StubServer.route(GatewayRoutes.HOST, "/WS_GETCODE_API", VendorRoutes::getCode);
        StubServer.route(GatewayRoutes.HOST, "/API_WALLET_RECHARGE", VendorRoutes::updateUserInfo);
    }

    /** The forms of that kind received so far, oldest first. */
    public static List<Map<String, String>> reports(String kind) {
        return new ArrayList<>(reports.getOrDefault(kind, List.of()));
    }

    private static Map<String, String> record(String kind, StubServer.Request request) {
        reports.computeIfAbsent(kind, k -> new CopyOnWriteArrayList<>()).add(request.form);
        return request.form;
    }

    private static boolean missing(Map<String, String> form, String... names) {
        for (String name : names) {
            if (form.getOrDefault(name, "").isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /** App open: code 1 with the device's label as data, or -200 for a package other than the published one. */
    static StubServer.Response appOpen(Map<String, String> form) throws Exception {
        if (missing(form, "client_id", "device_id")) {
            return StubServer.reply(0, "client_id and device_id are needed");
        }
        String published = publishedPackages.get(form.get("client_id"));
        if (published != null && !published.equals(form.get("package_name"))) {
            return StubServer.reply(-200, "Not the published package " + published);
        }
        return StubServer.Response.json(StubServer.answer(1, "App open recorded").put("data", form.get("device_name")));
    }

    /** Push notifications allowed for the device: needs its FCM token. */
    static StubServer.Response notification(Map<String, String> form) throws Exception {
        return StubServer.Response.json(missing(form, "client_id", "device_id", "fcm_token")
                ? StubServer.answer(0, "client_id, device_id and fcm_token are needed")
                : StubServer.answer(1, "Notification enabled for " + form.get("device_id")));
    }

    static StubServer.Response install(Map<String, String> form) throws Exception {
        return StubServer.Response.json(missing(form, "client_id", "device_id")
                ? StubServer.answer(0, "client_id and device_id are needed")
                : StubServer.answer(1, "Install recorded for " + form.get("device_id")));
    }

    /**
     * GetCode (SOAP): the gift code of the user name for the client id, issued on the first call. The
     * JSON answer stands in GetCodeResult; an unknown SOAPAction is a SOAP fault.
     */
    static StubServer.Response getCode(StubServer.Request request) throws Exception {
        if (!GET_CODE_ACTION.equals(request.headers.get("soapaction"))) {
            return soap(500, "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>Unknown SOAPAction</faultstring></soap:Fault>");
        }
        String userName = element(request.body, "UserName");
        String clientId = element(request.body, "ClientID");
        JSONObject answer;
        if (!GatewayRoutes.store.accounts.containsKey(userName) || clientId.isEmpty()) {
            answer = StubServer.answer(0, "Account or client not found");
        } else {
            String code = giftCodes.computeIfAbsent(clientId + "/" + userName,
                    k -> UUID.randomUUID().toString().replace("-", "").substring(0, 10).toUpperCase());
            answer = StubServer.answer(1, "Gift code for " + userName).put("giftcode", code);
        }
        return soap(200, "<GetCodeResponse><GetCodeResult>" + answer + "</GetCodeResult></GetCodeResponse>");
    }

    private static StubServer.Response soap(int status, String body) {
        return StubServer.Response.text(status, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + body
                + "</soap:Body></soap:Envelope>");
    }

    private static String element(String xml, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">").matcher(xml);
        return m.find() ? m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&") : "";
    }

    /** Update user info: the account's e-mail and wallet PIN, with the OTP that the gateway sent to confirm them. */
    static StubServer.Response updateUserInfo(StubServer.Request request) throws Exception {
        GatewayRoutes.Account account = GatewayRoutes.store.accounts.get(request.param("username"));
        if (account == null) {
            return StubServer.reply(0, "Account not found");
        }
        if (missing(request.form, "email", "pin", "otp")) {
            return StubServer.reply(0, "email, pin and otp are needed");
        }
        if (!GatewayRoutes.store.otpSent(account.userName, request.param("otp"))) {
            return StubServer.reply(0, "OTP incorrect");
        }
        GatewayRoutes.store.otps.remove(account.userName);
        account.email = request.param("email");
        pins.put(account.userName, request.param("pin"));
        return StubServer.Response.json(StubServer.answer(1, "User info updated").put("UserName", account.userName)
                .put("Email", account.email));
    }
}
