/*
 * Stand-in for the SDK gateway's login and account endpoints (sdk-gateway.example): register, ID
 * login, guest play, Facebook and Google check-login, refresh token, profile, game status, OTP by
 * e-mail and password recovery, bind (link) account, phone number and OTP activation, SMS status,
 * wallet, the web login and logout pages, token exchange and account deletion; on localhost, the
 * terms and privacy pages that a test points the login screen at. Each answer is
 * computed from what the request carries and what GatewayRoutes.store keeps (accounts, passwords,
 * tokens, phones and the OTPs and codes it issued). Part of StubServer.
 */
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;

import stubserver.GatewayRoutes.Account;

public final class LoginRoutes {
    private static final GatewayRoutes.Store store = GatewayRoutes.store;
    private static final SecureRandom random = new SecureRandom();
    private static final String USER_NAME = "[a-zA-Z0-9]{6,}";
    private static final String EMAIL = "[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+";
    /** Where the logout page sends the WebView when it is done (LogoutDialog waits for it). */
    static final String LOGOUT_RETURN = "http://sdk.vendor.example/";

    private LoginRoutes() {
    }

    static void register() {
        route("/API_GOSU_REGISTRY_MOBILE", LoginRoutes::registerAccount);
        route("/API_GOSU_CHECK_LOGIN", LoginRoutes::checkLogin);
        route("/API_PLAYNOW", LoginRoutes::playNow);
        route("/API_CHECK_FBLOGIN", LoginRoutes::facebookLogin);
        route("/API_CHECK_GGLOGIN", LoginRoutes::googleLogin);
        route("/API_REFRESH_TOKEN", LoginRoutes::refreshToken);
        route("/API_GETPROFILE", LoginRoutes::profile);
        route("/API_CHECK_GAME_STATUS", LoginRoutes::gameStatus);
        route("/API_GOSU_SEND_OTP", LoginRoutes::sendOtp);
        route("/API_GOSU_RECOVERY_PASS", LoginRoutes::recoverPassword);
        route("/API_GOSU_LINK_ACCOUNT", LoginRoutes::linkAccount);
        route("/API_GOSU_SEND_PHONENUMBER", LoginRoutes::sendPhone);
        route("/API_GOSU_VERIFY_OTP", LoginRoutes::verifyOtp);
        route("/API_GOSU_CHECK_SMS_STATUS", LoginRoutes::smsStatus);
        route("/API_GOSU_WALLET_INFOR", LoginRoutes::wallet);
        route("/WEBVIEW_LOGIN_MODEL", LoginRoutes::webLogin);
        route("/WEBVIEW_LOGOUT", LoginRoutes::webLogout);
        route("/API_REQUEST_TOKEN", LoginRoutes::requestToken);
        route("/API_DELETE_ACCOUNT", LoginRoutes::deleteAccount);
        route("/API_DELETE_ACCOUNT_SANDBOX", LoginRoutes::deleteAccount);
        StubServer.route("localhost", "/terms.html", request -> StubServer.Response.text(200, "text/html; charset=utf-8", "<html><body>Terms of service</body></html>"));
        StubServer.route("localhost", "/policy.html", request -> StubServer.Response.text(200, "text/html; charset=utf-8", "<html><body>Privacy Policy</body></html>"));
    }

    private static void route(String path, StubServer.Handler handler) {
        StubServer.route(GatewayRoutes.HOST, path, handler);
    }

    /** The answer of the endpoints that the client reads "msg" from. */
    static StubServer.Response msg(Object code, String text) throws JSONException {
        return StubServer.Response.json(new JSONObject().put("code", code).put("msg", text));
    }

    static StubServer.Response token(Account account) throws JSONException {
        return StubServer.Response.json(new JSONObject().put("access_token", store.issueToken(account)));
    }

    static StubServer.Response invalidToken() throws JSONException {
        return StubServer.Response.json(new JSONObject().put("error", "invalid_token"));
    }

    static String newOtp(Account account) {
        String otp = String.format("%06d", random.nextInt(1000000));
        store.otps.put(account.userName, otp);
        return otp;
    }

    /** The account of that name, made on its first sign-in (Facebook, Google, guest). */
    static Account signIn(String userName, String email, boolean guest) {
        synchronized (store) {
            Account account = store.accounts.get(userName);
            if (account == null) {
                account = store.register(userName, "", email);
                account.guest = guest;
            }
            return account;
        }
    }

    /** Register: username, password, email. A token, or code -2 (ID bad or taken), -4, -3. */
    static StubServer.Response registerAccount(StubServer.Request request) throws JSONException {
        String userName = request.param("username");
        String password = request.param("password");
        String email = request.param("email");
        synchronized (store) {
            StubServer.Response refused = refusal(userName, password, email);
            return refused != null ? refused : token(store.register(userName, password, email));
        }
    }

    /** The new ID, password and e-mail checks of register and bind: code -2, -4 or -3, or null when all pass. */
    private static StubServer.Response refusal(String userName, String password, String email) throws JSONException {
        if (!userName.matches(USER_NAME) || store.accounts.containsKey(userName)) {
            return StubServer.reply(-2, "Invalid UserName (incorrect format or used)");
        }
        if (password.length() < 8) {
            return StubServer.reply(-4, "Password should be consist of 8-30 characters");
        }
        if (!email.matches(EMAIL)) {
            return StubServer.reply(-3, "Email incorrect");
        }
        return null;
    }

    /** ID login: username, password. A token, or code -2 (no such ID) or -1 (wrong password). */
    static StubServer.Response checkLogin(StubServer.Request request) throws JSONException {
        Account account = store.accounts.get(request.param("username"));
        if (account == null) {
            return StubServer.reply(-2, "ID does not exist");
        }
        if (account.password.isEmpty() || !account.password.equals(request.param("password"))) {
            return StubServer.reply(-1, "Password incorrect");
        }
        return token(account);
    }

    /** Guest play: device_id. A token for that device's guest account. */
    static StubServer.Response playNow(StubServer.Request request) throws JSONException {
        String deviceId = request.param("device_id").replace("-", "");
        if (deviceId.isEmpty()) {
            return StubServer.reply(-1, "device_id is missing");
        }
        return token(signIn("guest" + deviceId, "", true));
    }

    /**
     * Facebook check-login: data, the Graph profile as Base64 of its URL-encoded JSON. A token for
     * the account "<facebook id>@facebook.com", or -1 when the profile cannot be read.
     */
    static StubServer.Response facebookLogin(StubServer.Request request) throws JSONException {
        String id;
        String email;
        try {
            byte[] data = Base64.getMimeDecoder().decode(request.param("data"));
            JSONObject profile = new JSONObject(URLDecoder.decode(new String(data, StandardCharsets.UTF_8), "UTF-8"));
            id = profile.getString("id");
            email = profile.optString("email");
        } catch (Exception e) {
            return StubServer.Response.text(200, "text/plain", "-1");
        }
        return token(signIn(id + "@facebook.com", email, false));
    }

    /** Google check-login: username (the e-mail) and sign, its MD5. code 1 with data.access_token. */
    static StubServer.Response googleLogin(StubServer.Request request) throws Exception {
        String email = request.param("username");
        if (!email.matches(EMAIL)) {
            return StubServer.reply(-2, "Email incorrect");
        }
        if (!StubServer.md5(email).equals(request.param("sign"))) {
            return StubServer.reply(-1, "Invalid sign");
        }
        JSONObject data = new JSONObject().put("access_token", store.issueToken(signIn(email, email, false)));
        return StubServer.Response.json(StubServer.answer(1, "Success").put("data", data));
    }

    /** Refresh: access_token. A new token in place of the old one, or invalid_token. */
    static StubServer.Response refreshToken(StubServer.Request request) throws JSONException {
        Account account = store.tokens.remove(request.param("access_token"));
        return account == null ? invalidToken() : token(account);
    }

    /** Profile: access_token (posted as text/plain). UserID, UserName, SmsStatus, or invalid_token. */
    static StubServer.Response profile(StubServer.Request request) throws JSONException {
        Account account = store.byToken(request.param("access_token"));
        if (account == null) {
            return invalidToken();
        }
        return StubServer.Response.json(new JSONObject().put("UserID", account.userId)
                .put("UserName", account.userName).put("SmsStatus", account.phoneActive ? 1 : 0));
    }

    /** Game status: client_id. code 1 (open) with msg, or -2 for a game that the store marks closed. */
    static StubServer.Response gameStatus(StubServer.Request request) throws JSONException {
        String clientId = request.param("client_id");
        if (clientId.isEmpty()) {
            return msg(-1, "client_id is missing");
        }
        if (store.closedGames.contains(clientId)) {
            return msg(-2, "Game " + clientId + " is closed for maintenance");
        }
        return msg(1, "Game " + clientId + " is open");
    }

    /** OTP by e-mail: username. "1" with the e-mail in msg, "-2" (no such ID), "-3" (no e-mail). */
    static StubServer.Response sendOtp(StubServer.Request request) throws JSONException {
        Account account = store.accounts.get(request.param("username"));
        if (account == null) {
            return msg("-2", "ID does not exist");
        }
        if (account.email == null || account.email.isEmpty()) {
            return msg("-3", "No e-mail registered");
        }
        newOtp(account);
        return msg("1", account.email);
    }

    /** Recover password: username, password (the new one), otp. "1", or "-2", "-1" (wrong OTP), "-4". */
    static StubServer.Response recoverPassword(StubServer.Request request) throws JSONException {
        Account account = store.accounts.get(request.param("username"));
        if (account == null) {
            return msg("-2", "ID does not exist");
        }
        String otp = request.param("otp");
        if (!store.otpSent(account.userName, otp)) {
            return msg("-1", "OTP incorrect");
        }
        if (request.param("password").length() < 8) {
            return msg("-4", "Password should be consist of 8-30 characters");
        }
        store.otps.remove(account.userName);
        account.password = request.param("password");
        return msg("1", "Password changed");
    }

    /**
     * Bind a guest account to an ID: username (the guest's), new_username, password, email. 1, or
     * -5 (not a guest account), -2 (ID bad or taken), -4 (password), -3 (e-mail).
     */
    static StubServer.Response linkAccount(StubServer.Request request) throws JSONException {
        String newName = request.param("new_username");
        String password = request.param("password");
        String email = request.param("email");
        synchronized (store) {
            Account account = store.accounts.get(request.param("username"));
            if (account == null || !account.guest) {
                return StubServer.reply(-5, "ID does not exist or has bound");
            }
            StubServer.Response refused = refusal(newName, password, email);
            if (refused != null) {
                return refused;
            }
            store.accounts.remove(account.userName);
            account.userName = newName;
            account.password = password;
            account.email = email;
            account.guest = false;
            store.accounts.put(newName, account);
            return StubServer.reply(1, "Bound to " + newName);
        }
    }

    /** Phone activation, step 1: username, phone. An OTP by SMS: "1", or "-2", "-3" (phone), "-333" (sent 3 times). */
    static StubServer.Response sendPhone(StubServer.Request request) throws JSONException {
        Account account = store.accounts.get(request.param("username"));
        String phone = request.param("phone");
        if (account == null) {
            return msg("-2", "ID does not exist");
        }
        if (!phone.matches("\\+?[0-9]{8,15}")) {
            return msg("-3", "Phone number incorrect");
        }
        if (account.smsSent >= 3) {
            return msg("-333", "Too many OTP requests");
        }
        account.smsSent++;
        account.phone = phone;
        newOtp(account);
        return msg("1", "OTP sent to " + phone);
    }

    /** Phone activation, step 2: username, phone, otp. "1" (active), "-2", "-1" (wrong OTP or phone). */
    static StubServer.Response verifyOtp(StubServer.Request request) throws JSONException {
        Account account = store.accounts.get(request.param("username"));
        if (account == null) {
            return msg("-2", "ID does not exist");
        }
        String otp = request.param("otp");
        if (!store.otpSent(account.userName, otp) || !account.phone.equals(request.param("phone"))) {
            return msg("-1", "OTP incorrect");
        }
        store.otps.remove(account.userName);
        account.phoneActive = true;
        return msg("1", "Phone activated");
    }

    /** SMS status: username. SmsStatus "1" with PhoneNumber when the phone is active, else "0". */
    static StubServer.Response smsStatus(StubServer.Request request) throws JSONException {
        Account account = store.accounts.get(request.param("username"));
        if (account == null) {
            return StubServer.reply(-2, "ID does not exist");
        }
        return StubServer.Response.json(new JSONObject().put("SmsStatus", account.phoneActive ? "1" : "0")
                .put("PhoneNumber", account.phoneActive ? account.phone : ""));
    }

    /** Wallet: username and sign, its MD5. Balance (the account's gold), or code -1 / -2. */
    static StubServer.Response wallet(StubServer.Request request) throws Exception {
        String userName = request.param("username");
        if (!StubServer.md5(userName).equals(request.param("sign"))) {
            return StubServer.reply(-1, "Invalid sign");
        }
        Account account = store.accounts.get(userName);
        if (account == null) {
            return StubServer.reply(-2, "ID does not exist");
        }
        return StubServer.Response.json(new JSONObject().put("Balance", String.valueOf(account.gold)));
    }

    /**
     * The web login page (partner, client_id, returnurl, state, oldaccount): without "email" a
     * form asking for the Google account; with it (the form sent), a code for that account and a
     * page that goes on to returnurl?code=..&state=...
     */
    static StubServer.Response webLogin(StubServer.Request request) {
        String returnUrl = request.param("returnurl");
        String email = request.param("email");
        if (returnUrl.isEmpty()) {
            return StubServer.Response.text(400, "text/plain", "returnurl is missing");
        }
        if (!email.matches(EMAIL)) {
            StringBuilder form = new StringBuilder("<html><body><form method=\"get\">");
            for (Map.Entry<String, String> entry : request.query.entrySet()) {
                form.append("<input type=\"hidden\" name=\"").append(entry.getKey()).append("\" value=\"")
                        .append(entry.getValue()).append("\">");
            }
            form.append(request.param("partner")).append(" e-mail: <input name=\"email\"><input type=\"submit\"></form></body></html>");
            return StubServer.Response.text(200, "text/html; charset=utf-8", form.toString());
        }
        String code = UUID.randomUUID().toString().replace("-", "");
        store.codes.put(code, signIn(email, email, false));
        return page(returnUrl + (returnUrl.contains("?") ? "&" : "?") + "code=" + code + "&state=" + request.param("state"));
    }

    /** The web logout page: access_token, or the token alone as the query. Revokes it, goes on to LOGOUT_RETURN. */
    static StubServer.Response webLogout(StubServer.Request request) {
        String token = request.param("access_token");
        if (token.isEmpty() && request.query.size() == 1) {
            token = request.query.keySet().iterator().next();
        }
        store.tokens.remove(token);
        return page(LOGOUT_RETURN);
    }

    /** A page that sends the browser on to the address. */
    static StubServer.Response page(String next) {
        return StubServer.Response.text(200, "text/html; charset=utf-8",
                "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + next + "\"></head><body></body></html>");
    }

    /** Token exchange: code (from the web login page). A token, or error invalid_code. */
    static StubServer.Response requestToken(StubServer.Request request) throws JSONException {
        Account account = store.codes.remove(request.param("code"));
        if (account == null) {
            return StubServer.Response.json(new JSONObject().put("error", "invalid_code"));
        }
        return token(account);
    }

    /** Delete account (and its sandbox form): access_token. code 1, or -1 for a token not issued. */
    static StubServer.Response deleteAccount(StubServer.Request request) throws JSONException {
        Account account = store.byToken(request.param("access_token"));
        if (account == null) {
            return StubServer.reply(-1, "invalid_token");
        }
        store.accounts.remove(account.userName);
        store.tokens.values().removeIf(owner -> owner == account);
        store.refreshTokens.values().removeIf(owner -> owner == account);
        return StubServer.reply(1, "Account " + account.userName + " deleted");
    }
}
