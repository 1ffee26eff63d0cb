/*
 * Stand-in for every server that the project talks to (the SDK gateway, the ad servers,
 * id.vendor.example, the platform server, the attribution server), which cannot be had here.
 * One in-process JDK server, HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443 (certificate made by
 * the build in target/stub-server.jks), routing on host and path to the handlers that the *Routes
 * classes beside it register. stubs/hosts maps the hosts to this machine.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    public static final class Request {
        public final String method;
        public final String host;
        public final String path;
        public final String body;
        public final Map<String, String> headers = new LinkedHashMap<>();
        public final Map<String, String> query;
        public final Map<String, String> form;

        Request(HttpExchange exchange) throws Exception {
            method = exchange.getRequestMethod();
            String hostHeader = exchange.getRequestHeaders().getFirst("Host");
            host = hostHeader == null ? "localhost" : hostHeader.replaceFirst(":\\d+$", "");
            path = exchange.getRequestURI().getRawPath();
            query = parse(exchange.getRequestURI().getRawQuery());
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                in.transferTo(out);
                body = out.toString(StandardCharsets.UTF_8);
            }
            exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
            String type = headers.getOrDefault("content-type", "");
            // Some SDK calls post their form body as text/plain (the profile and wallet calls).
            form = type.startsWith("application/x-www-form-urlencoded") || type.startsWith("text/plain")
                    ? parse(body) : new LinkedHashMap<>();
        }

        /** A value from the query, else from the form body, else "". */
        public String param(String name) {
            String value = query.containsKey(name) ? query.get(name) : form.get(name);
            return value == null ? "" : value;
        }
    }

    public static final class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(Object json) {
            return new Response(200, "application/json; charset=utf-8", String.valueOf(json).getBytes(StandardCharsets.UTF_8));
        }

        public static Response text(int status, String contentType, String text) {
            return new Response(status, contentType, text.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static final Map<String, Handler> routes = new ConcurrentHashMap<>();
    private static boolean started;

    private StubServer() {
    }

    /**
     * Registers a handler for a host and a path; a path ending in "*" matches every path that
     * starts with what stands before it.
     */
    public static void route(String host, String path, Handler handler) {
        routes.put(host + path, handler);
    }

    /** Starts the server once per JVM, with every route registered. */
    public static synchronized void start() {
        if (started) {
            return;
        }
        try {
            registerRoutes();
            InetAddress loopback = InetAddress.getByName("127.0.0.1");
            HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
            HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            for (HttpServer server : new HttpServer[]{http, https}) {
                server.createContext("/", StubServer::dispatch);
                server.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread thread = new Thread(r, "stub-server");
                    thread.setDaemon(true);
                    return thread;
                }));
                server.start();
            }
            started = true;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    private static void registerRoutes() {
        GatewayRoutes.register();
        LoginRoutes.register();
        MediaRoutes.register();
        AttributionRoutes.register();
        PlatformRoutes.register();
        PaymentRoutes.register();
        VendorRoutes.register();
        AdRoutes.register();
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-server.jks"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    private static Handler find(String host, String path) {
        Handler handler = routes.get(host + path);
        if (handler != null) {
            return handler;
        }
        String best = null;
        for (String key : routes.keySet()) {
            if (key.endsWith("*") && (host + path).startsWith(key.substring(0, key.length() - 1))
                    && (best == null || key.length() > best.length())) {
                best = key;
            }
        }
        return best == null ? null : routes.get(best);
    }

    private static void dispatch(HttpExchange exchange) {
        Response response;
        try {
            Request request = new Request(exchange);
            Handler handler = find(request.host, request.path);
            response = handler == null
                    ? Response.text(404, "text/plain", "no route for " + request.host + request.path)
                    : handler.handle(request);
        } catch (Exception e) {
            response = Response.text(500, "text/plain", String.valueOf(e));
        }
        try (OutputStream out = exchange.getResponseBody()) {
            exchange.getResponseHeaders().set("Content-Type", response.contentType);
            exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
            out.write(response.body);
        } catch (Exception ignored) {
            // The client went away.
        } finally {
            exchange.close();
        }
    }

    /** The servers' answer {"code": .., "message": ..}, to which an endpoint may add its own fields. */
    static JSONObject answer(Object code, String message) throws JSONException {
        return new JSONObject().put("code", code).put("message", message);
    }

    /** That answer alone, as the response. */
    static Response reply(Object code, String message) throws JSONException {
        return Response.json(answer(code, message));
    }

    /** MD5 of the UTF-8 bytes, as 32 lower-case hex digits, the signature form of the SDK and the platform. */
    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    static Map<String, String> parse(String encoded) {
        Map<String, String> values = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return values;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }
}
