/*
 * Stand-in for the SDK gateway (sdk-gateway.example): the endpoints that the SDK calls through
 * APIGateway, whose addresses are the gateway base + the getter's name. Part of StubServer.
 */
package stubserver;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class GatewayRoutes {
    static final String HOST = "sdk-gateway.example";

    /** What the gateway keeps between requests; each gateway endpoint keeps its part here. */
    public static final class Store {
        /** The latest version code published for a client id; with none, 0, so every build is the latest. */
        public final Map<String, Integer> latestVersionCodes = new ConcurrentHashMap<>();
        /** Accounts by user name, and by the access and refresh tokens issued to them. */
        public final Map<String, Account> accounts = new ConcurrentHashMap<>();
        public final Map<String, Account> tokens = new ConcurrentHashMap<>();
        public final Map<String, Account> refreshTokens = new ConcurrentHashMap<>();
        /** The last OTP sent to each user name (by e-mail or by SMS), until it is used. */
        public final Map<String, String> otps = new ConcurrentHashMap<>();

        /** Whether otp is the one last sent to the user name (an empty one never is). */
        public boolean otpSent(String userName, String otp) {
            return !otp.isEmpty() && otp.equals(otps.get(userName));
        }
        /** The codes that the web login page handed to the game's return address, until exchanged. */
        public final Map<String, Account> codes = new ConcurrentHashMap<>();
        /** The client ids whose game is closed: the game-status check answers closed for them. */
        public final Set<String> closedGames = ConcurrentHashMap.newKeySet();

        public synchronized Account register(String userName, String password, String email) {
            Account account = new Account(String.valueOf(100000 + accounts.size()), userName, password, email);
            accounts.put(userName, account);
            return account;
        }

        /** A new access token (and refresh token) for the account. */
        public synchronized String issueToken(Account account) {
            String token = UUID.randomUUID().toString().replace("-", "");
            account.refreshToken = UUID.randomUUID().toString().replace("-", "");
            tokens.put(token, account);
            refreshTokens.put(account.refreshToken, account);
            return token;
        }

        /** The account that the token was issued to, or null. */
        public Account byToken(String token) {
            return token == null ? null : tokens.get(token);
        }
    }

    public static final class Account {
        public final String userId;
        public String userName;
        public String password;
        public String email;
        public String phone = "";
        public boolean phoneActive;
        public boolean guest;
        public long gold;
        public String refreshToken = "";
        public int smsSent;

        Account(String userId, String userName, String password, String email) {
            this.userId = userId;
            this.userName = userName;
            this.password = password;
            this.email = email;
        }
    }

    public static final Store store = new Store();

    private GatewayRoutes() {
    }

    static void register() {
        StubServer.route(HOST, "/API_CHECK_INIT", GatewayRoutes::checkInit);
    }

    /**
     * Check-init: lets the game named by client_id start, and hands it its version config as a
     * JSON string in AndroidVersion.
     */
    static StubServer.Response checkInit(StubServer.Request request) throws JSONException {
        String clientId = request.param("client_id");
        if (clientId.isEmpty()) {
            return StubServer.reply(0, "client_id is missing");
        }
        Integer published = store.latestVersionCodes.get(clientId);
        JSONObject version = new JSONObject();
        version.put("client_id", clientId);
        version.put("versionCode", published != null ? published : 0);
        return StubServer.Response.json(StubServer.answer(1, "Init success for " + clientId)
                .put("AndroidVersion", version.toString()));
    }
}
