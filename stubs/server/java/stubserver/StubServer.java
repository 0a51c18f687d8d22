// Backend stand-in: a small HTTP server that answers the app's endpoints from its own State.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import stubserver.routes.AccountRoutes;
import stubserver.routes.EkoClareRoutes;
import stubserver.routes.IpayRoutes;
import stubserver.routes.PaymentRoutes;
import stubserver.routes.RechargeRoutes;
import stubserver.routes.Routes;
import stubserver.routes.StartRoutes;
import stubserver.routes.WalletReportRoutes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Routes are registered by path with {@link #on}; each gets the request's parameters (query
 * string, form body, multipart fields or a JSON body's top-level fields, merged in one map) and
 * returns a Gson JsonElement, a String, a byte[] (sent as a PNG image) or a {@link Reply}. Every
 * request is logged on stdout.
 */
public class StubServer {

    /** One endpoint. p holds every parameter of the request; return JSON, a String or a Reply. */
    public interface Route {
        Object answer(Map<String, String> p) throws Exception;
    }

    /** An answer with its own HTTP status. Return it, or throw it to end a route early. */
    public static class Reply extends RuntimeException {
        private static final long serialVersionUID = 1L;
        public final int code;
        public final Object body;

        public Reply(int code, Object body) {
            super(null, null, false, false);
            this.code = code;
            this.body = body;
        }
    }

    /** Every part's routes; each registers its own paths. */
    public static final List<Routes> ROUTES = Arrays.asList(
            new StartRoutes(), new AccountRoutes(), new RechargeRoutes(), new WalletReportRoutes(),
            new IpayRoutes(), new EkoClareRoutes(), new PaymentRoutes());

    private final State state;
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private HttpServer http;
    private ExecutorService pool;

    public StubServer(State state) {
        this.state = state;
        for (Routes r : ROUTES) {
            r.register(this);
        }
    }

    /** Starts a server on 127.0.0.1 (port 0: a free port) with the seed from State.defaultSeedPath(). */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(new State(State.defaultSeedPath()));
        s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        s.pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        s.http.setExecutor(s.pool);
        s.http.createContext("/", s::handle);
        s.http.start();
        return s;
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("stubserver.port", "8080"));
        StubServer s = start(port);
        System.out.println("[stub] server at " + s.baseUrl() + " (seed " + State.defaultSeedPath() + ")");
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** A seed path (e.g. an image's "/images/...") as a full address on this server; a full one stays. */
    public String url(String path) {
        return path.startsWith("http") ? path : baseUrl() + path;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Reloads the seed: every user, balance, token, OTP, transaction and part table starts over. */
    public void reset() {
        state.reset();
    }

    public State state() {
        return state;
    }

    /** Registers a route for one path, e.g. "/ws/mobile/v5/getbalance". */
    public void on(String path, Route route) {
        routes.put(path, route);
    }

    // ---- helpers for routes ------------------------------------------------------------------

    /** {"statuscode": code, "status": status}: the two fields every parser of the app reads. */
    public static JsonObject answer(String statuscode, String status) {
        JsonObject o = new JsonObject();
        o.addProperty("statuscode", statuscode);
        o.addProperty("status", status);
        return o;
    }

    public static JsonObject success(String status) {
        return answer("SUCCESS", status);
    }

    public static JsonObject failed(String status) {
        return answer("FAILED", status);
    }

    /** Throw this to refuse: the app gets {"statuscode":"FAILED","status":message}. */
    public static Reply refuse(String message) {
        return new Reply(200, failed(message));
    }

    /** The user of the request's apiToken; an unknown token ends the route with {@link #loginFailed}. */
    public State.User user(Map<String, String> p) {
        State.User u = state.userByToken(p.get("apiToken"));
        if (u == null) {
            throw new Reply(200, loginFailed());
        }
        return u;
    }

    /** The answer to an unknown or dropped token: the app ends the session on FAILED "LOGIN FAILED". */
    public static JsonObject loginFailed() {
        return failed("LOGIN FAILED");
    }

    /** A parameter, or "" when absent. */
    public static String param(Map<String, String> p, String name) {
        String v = p.get(name);
        return v == null ? "" : v.trim();
    }

    /** A parameter as an amount; a missing or malformed one is refused with a message. */
    public static double amount(Map<String, String> p, String name) {
        try {
            return Double.parseDouble(param(p, name));
        } catch (NumberFormatException e) {
            throw refuse("Invalid amount.");
        }
    }

    /** Whether the request carries a pin that is not the user's MPIN (no pin: not checked). */
    public static boolean wrongPin(State.User u, Map<String, String> p) {
        return p.containsKey("pin") && !param(p, "pin").equals(u.mpin);
    }

    /** A mobile number with all but its last four digits hidden. */
    public static String masked(String mobile) {
        return mobile.length() > 4 ? "XXXXXX" + mobile.substring(mobile.length() - 4) : mobile;
    }

    /** Copies every field of from into into (a field already there is replaced). */
    public static void merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            into.add(e.getKey(), e.getValue());
        }
    }

    /** Whether the user's profile keeps a separate DMR wallet (transfers are paid from it). */
    public static boolean dmrWallet(State st, State.User u) {
        JsonObject profile = StartRoutes.profile(st, u, "", "", null);
        return profile.has("separatedmrbalance") && profile.get("separatedmrbalance").getAsBoolean();
    }

    /** The seed bank whose IFSC prefix starts the given IFSC (which must look like one), or null. */
    public static JsonObject bankByIfsc(State st, String ifsc) {
        if (!ifsc.matches("[A-Z]{4}0[A-Z0-9]{6}")) {
            return null;
        }
        for (JsonElement e : st.seedList("banks")) {
            if (ifsc.startsWith(e.getAsJsonObject().get("ifscprefix").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The name of the bank of an IFSC, or null. */
    public static String bankOf(State st, String ifsc) {
        JsonObject b = bankByIfsc(st, ifsc);
        return b == null ? null : b.get("bankname").getAsString();
    }

    // ---- HTTP --------------------------------------------------------------------------------

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        Map<String, String> p = new LinkedHashMap<>();
        int code;
        Object body;
        try {
            parseForm(ex.getRequestURI().getRawQuery(), p);
            readBody(ex, p);
            Route route = routes.get(path);
            if (route == null) {
                for (Map.Entry<String, Route> e : routes.entrySet()) {
                    if (e.getKey().equalsIgnoreCase(path)) {
                        route = e.getValue();
                    }
                }
            }
            if (route == null) {
                code = 404;
                body = answer("ERR", "No such endpoint: " + path);
            } else {
                synchronized (state) {
                    body = route.answer(p);
                }
                code = 200;
                if (body instanceof Reply) {
                    code = ((Reply) body).code;
                    body = ((Reply) body).body;
                }
            }
        } catch (Reply r) {
            code = r.code;
            body = r.body;
        } catch (Exception e) {
            StringWriter trace = new StringWriter();
            e.printStackTrace(new PrintWriter(trace));
            System.out.println("[stub] error in " + path + ": " + trace);
            code = 500;
            body = answer("ERR", e.toString());
        }
        String text = body == null ? "" : body instanceof byte[] ? "<" + ((byte[]) body).length + " bytes>" : body.toString();
        System.out.println("[stub] " + ex.getRequestMethod() + " " + path + " " + p + " -> " + code
                + (code == 200 ? "" : " " + text));
        byte[] bytes = body instanceof byte[] ? (byte[]) body : text.getBytes(StandardCharsets.UTF_8);
        boolean json = body instanceof JsonElement || text.startsWith("{") || text.startsWith("[");
        ex.getResponseHeaders().set("Content-Type", body instanceof byte[] ? "image/png"
                : (json ? "application/json" : "text/plain") + "; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        }
        ex.close();
    }

    private static void readBody(HttpExchange ex, Map<String, String> p) throws IOException {
        byte[] raw = readAll(ex.getRequestBody());
        if (raw.length == 0) {
            return;
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type.toLowerCase();
        String text = new String(raw, StandardCharsets.UTF_8);
        if (type.startsWith("multipart/form-data")) {
            parseMultipart(raw, ex.getRequestHeaders().getFirst("Content-Type"), p);
        } else if (type.contains("json") || text.trim().startsWith("{")) {
            JsonElement e = JsonParser.parseString(text);
            if (e.isJsonObject()) {
                for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) {
                    JsonElement v = f.getValue();
                    p.put(f.getKey(), v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            }
        } else {
            parseForm(text, p);
        }
    }

    private static void parseForm(String text, Map<String, String> p) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    /** Fields become parameters; a file part becomes its file name. */
    private static void parseMultipart(byte[] raw, String contentType, Map<String, String> p) {
        int b = contentType.indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = "--" + contentType.substring(b + 9).replace("\"", "").split(";")[0].trim();
        // ISO-8859-1 keeps one char per byte, so file bytes don't disturb the split.
        String all = new String(raw, StandardCharsets.ISO_8859_1);
        for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
            int sep = part.indexOf("\r\n\r\n");
            if (sep < 0) {
                continue;
            }
            String head = part.substring(0, sep);
            String value = part.substring(sep + 4);
            if (value.endsWith("\r\n")) {
                value = value.substring(0, value.length() - 2);
            }
            String name = headerParam(head, "name");
            String file = headerParam(head, "filename");
            if (name != null) {
                p.put(name, file != null ? file
                        : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private static String headerParam(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
