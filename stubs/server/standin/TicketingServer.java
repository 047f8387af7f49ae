/*
 * Stand-in for the ticketing backend (the real one can't be had): a small HTTP server on the host and
 * port of the mobileticket.baseUrl setting that answers every call the app's data operations make
 * (users, cards, products, lines, fees, tickets) and also serves the timetable XML and the
 * vehicle positions XML. Users, cards, products, stops, fees and tickets are loaded from the plain
 * JSON/XML files in stubs/server/standin/data/ at start; after that the state lives in memory.
 * This file holds the start, the request plumbing (paths, params, credentials, version, errors), the
 * user and card calls and the read methods for tests.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class TicketingServer {

    /** Client versions (the v/{n} path segment) this backend still serves; others get 301. */
    private static final String SUPPORTED_VERSION = "1";
    private static String supportedVersion = SUPPORTED_VERSION;

    private static final String JSON = "application/json; charset=utf-8";

    static final SecureRandom RANDOM = new SecureRandom();

    private static HttpServer server;
    static String basePath = "/";
    private static final Map<String, HttpHandler> hooks = new HashMap<String, HttpHandler>();

    static Path dataDir;
    static JSONArray users;
    static JSONArray products;
    static JSONObject network;
    static JSONArray fees;
    static JSONArray tickets;
    static JSONArray colors;
    static JSONObject vehicles;
    /** Devices known from ticket-list calls: SHA-1 hex of the public key -> {key, device_hash}. */
    static final Map<String, String[]> devices = new HashMap<String, String[]>();
    private static final Set<String> paidCards = new HashSet<String>();
    private static final Map<String, String> mails = new HashMap<String, String>();

    private TicketingServer() {
    }

    /** Starts the server once; later calls leave it and its state as they are. */
    public static synchronized void start() {
        if (server != null) {
            return;
        }
        URI base = URI.create(System.getProperty("mobileticket.baseUrl", "http://127.0.0.1:18080/"));
        basePath = base.getPath() == null || base.getPath().isEmpty() ? "/" : base.getPath();
        try {
            load();
            HttpServer s = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort() < 0 ? 80 : base.getPort()), 0);
            s.createContext("/", new Dispatcher());
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "ticketing-standin");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            server = s;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("ticketing stand-in could not start", e);
        }
    }

    /** Reloads the data files and forgets devices, paid cards and mails. */
    public static synchronized void reset() {
        try {
            load();
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Serves requests under the given path (relative to the root, e.g. "/payex/") that the stand-in's
     * own API does not answer. The request's query and form params are already read: the exchange
     * attribute "params" holds them (a Map of String to String).
     */
    public static synchronized void handle(String path, HttpHandler handler) {
        hooks.put(path, handler);
    }

    /** From now on serves only this client version, as after a server update (until reset). */
    public static synchronized void serveVersion(String version) {
        supportedVersion = version;
    }

    /** Billing stand-in: marks the user's card as paid (giving the user a card if it had none). */
    public static synchronized void markCardPaid(String email) {
        JSONObject user = findUser(email);
        if (user == null) {
            throw new IllegalArgumentException("no user " + email);
        }
        try {
            if (user.optString("card_number").isEmpty()) {
                user.put("card_number", "************4242").put("can_card", 1).put("payment", "px_card").put("card_status", "registered");
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        paidCards.add(user.optString("email"));
    }

    /** The stored user (its fields as answered, plus "pwd", the SHA-1 hex of its password), or null. */
    public static synchronized JSONObject user(String email) {
        JSONObject user = findUser(email);
        return user == null ? null : copy(user);
    }

    /** The tickets stored for the user, as the server keeps them (times in ms). */
    public static synchronized JSONArray tickets(String email) {
        JSONObject user = findUser(email);
        JSONArray result = new JSONArray();
        for (int i = 0; user != null && i < tickets.length(); i++) {
            if (tickets.optJSONObject(i).optInt("user_id") == user.optInt("id")) {
                result.put(copy(tickets.optJSONObject(i)));
            }
        }
        return result;
    }

    /** The password last mailed to the address by a register or password reset call, or null. */
    public static synchronized String mailedPassword(String email) {
        return mails.get(email.toLowerCase());
    }

    private static void load() throws IOException, JSONException {
        dataDir = Paths.get(System.getProperty("user.dir"), "stubs", "server", "standin", "data");
        users = new JSONArray(read("users.json"));
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            user.put("pwd", sha1(user.getString("password")));
            user.remove("password");
        }
        products = new JSONArray(read("products.json"));
        network = new JSONObject(read("network.json"));
        fees = new JSONArray(read("fees.json"));
        JSONObject ticketData = new JSONObject(read("tickets.json"));
        tickets = ticketData.getJSONArray("tickets");
        colors = ticketData.getJSONArray("colors");
        vehicles = new JSONObject(read("vehicles.json"));
        devices.clear();
        paidCards.clear();
        mails.clear();
        supportedVersion = SUPPORTED_VERSION;
    }

    private static String read(String file) throws IOException {
        return new String(Files.readAllBytes(dataDir.resolve(file)), StandardCharsets.UTF_8);
    }

    /** An error answer: the status and the text the app looks for, sent as a JSON string. */
    static final class Failure extends Exception {
        final int status;

        Failure(int status, String text) {
            super(text);
            this.status = status;
        }
    }

    /** One request: method, path segments after api/ (resource, then key/value pairs) and params. */
    static final class Call {
        final HttpExchange exchange;
        final String method;
        final String resource;
        final Map<String, String> segments = new HashMap<String, String>();
        final Map<String, String> params;

        Call(HttpExchange exchange, String resource, List<String> rawSegments, Map<String, String> params) {
            this.exchange = exchange;
            this.method = exchange.getRequestMethod();
            this.resource = resource;
            this.params = params;
            for (int i = 0; i < rawSegments.size(); i += 2) {
                segments.put(rawSegments.get(i), i + 1 < rawSegments.size() ? rawSegments.get(i + 1) : "");
            }
        }

        String segment(String key) {
            return percentDecode(segments.get(key));
        }

        int intSegment(String key) throws Failure {
            try {
                return Integer.parseInt(segment(key));
            } catch (NumberFormatException e) {
                throw new Failure(400, "invalid " + key);
            }
        }

        String param(String key) {
            String value = params.get(key);
            return value == null ? "" : value;
        }
    }

    private static final class Dispatcher implements HttpHandler {
        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                String path = exchange.getRequestURI().getRawPath();
                Map<String, String> params = params(exchange);
                exchange.setAttribute("params", params);
                boolean served;
                synchronized (TicketingServer.class) {
                    served = route(exchange, path, params);
                }
                if (!served) {
                    HttpHandler hook = hookFor(path);
                    if (hook != null) {
                        hook.handle(exchange);
                    } else {
                        send(exchange, 404, JSON, JSONObject.quote("Not found"));
                    }
                }
            } catch (Failure f) {
                send(exchange, f.status, JSON, JSONObject.quote(f.getMessage()));
            } catch (Exception e) {
                send(exchange, 500, JSON, JSONObject.quote(String.valueOf(e)));
            } finally {
                exchange.close();
            }
        }
    }

    private static synchronized HttpHandler hookFor(String path) {
        String best = null;
        for (String prefix : hooks.keySet()) {
            if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                best = prefix;
            }
        }
        return best == null ? null : hooks.get(best);
    }

    private static boolean route(HttpExchange exchange, String path, Map<String, String> params) throws Exception {
        if (path.equals("/timetable.xml")) {
            TicketingFeeds.timetable(exchange);
            return true;
        }
        if (path.equals("/route.aspx")) {
            send(exchange, 200, "text/html; charset=utf-8", read("route.html"));
            return true;
        }
        if (path.equals("/get/positions.asmx/GetVehiclePositions")) {
            TicketingFeeds.vehiclePositions(exchange, params);
            return true;
        }
        if (!path.startsWith(basePath)) {
            return false;
        }
        String rest = path.substring(basePath.length());
        if (rest.startsWith("images/")) {
            return TicketingCatalogue.image(exchange, rest.substring("images/".length()));
        }
        if (!rest.startsWith("api/")) {
            return false;
        }
        List<String> segments = new ArrayList<String>();
        for (String s : rest.substring("api/".length()).split("/")) {
            if (!s.isEmpty()) {
                segments.add(s);
            }
        }
        if (segments.isEmpty()) {
            return false;
        }
        Call call = new Call(exchange, segments.get(0), segments.subList(1, segments.size()), params);
        if (call.segments.containsKey("v") && !supportedVersion.equals(call.segment("v"))) {
            throw new Failure(301, "update needed");
        }
        switch (call.resource) {
            case "user":
                userCall(call);
                return true;
            case "card":
                return cardCall(call);
            case "product":
                TicketingCatalogue.products(call);
                return true;
            case "line":
                TicketingCatalogue.lines(call);
                return true;
            case "fee":
                TicketingCatalogue.fees(call);
                return true;
            case "ticket":
                TicketingTickets.ticketCall(call);
                return true;
            default:
                return false;
        }
    }

    /** GET with usr/pwd: user info (login); with usr/pwd otherwise: update; email only: register or reset. */
    private static void userCall(Call call) throws Failure, JSONException, IOException {
        if (call.method.equals("GET")) {
            sendJson(call.exchange, answer(authenticate(call)).toString());
        } else if (!call.param("usr").isEmpty()) {
            sendJson(call.exchange, answer(update(call, authenticate(call))).toString());
        } else if (call.params.containsKey("email_receipts")) {
            sendJson(call.exchange, answer(register(call.param("email"), call.param("email_receipts"))).toString());
        } else {
            JSONObject user = findUser(call.param("email"));
            if (user == null) {
                throw new Failure(404, "No user found");
            }
            user.put("pwd", sha1(mailNewPassword(user.getString("email"))));
            sendJson(call.exchange, JSONObject.quote("OK"));
        }
    }

    private static JSONObject register(String email, String receipts) throws Failure, JSONException {
        email = email.trim().toLowerCase();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Failure(400, "invalid email");
        }
        if (findUser(email) != null) {
            throw new Failure(409, "Existing user");
        }
        int id = 0;
        for (int i = 0; i < users.length(); i++) {
            id = Math.max(id, users.getJSONObject(i).getInt("id"));
        }
        JSONObject user = new JSONObject().put("id", id + 1).put("email", email).put("phone", "").put("payment", "")
                .put("card_status", "").put("sms_status", "").put("can_card", 0).put("can_sms", 0).put("card_number", "")
                .put("receipt_email", "1".equals(receipts) ? email : "").put("special_fee_code", "").put("sas_card", "")
                .put("sas_bonus_sum", "").put("pwd", sha1(mailNewPassword(email)));
        users.put(user);
        return user;
    }

    private static JSONObject update(Call call, JSONObject user) throws Failure, JSONException {
        // the app sends "<NULL>" to delete a code
        if (call.params.containsKey("special_fee_code") && !call.param("special_fee_code").equals("<NULL>")
                && TicketingCatalogue.special(call.param("special_fee_code")) == null) {
            throw new Failure(404, "no valid special fee found");
        }
        if (call.params.containsKey("password") && !call.param("password").matches("[0-9a-f]{40}")) {
            throw new Failure(400, "unable to update user");
        }
        for (String key : new String[] {"receipt_email", "special_fee_code", "sas_card"}) {
            if (call.params.containsKey(key)) {
                user.put(key, call.param(key).equals("<NULL>") ? "" : call.param(key));
            }
        }
        if (call.params.containsKey("password")) {
            user.put("pwd", call.param("password"));
        }
        return user;
    }

    /** DELETE with usr/pwd removes the user's card; other methods are left to hooks. */
    private static boolean cardCall(Call call) throws Failure, JSONException, IOException {
        if (!call.method.equals("DELETE")) {
            return false;
        }
        JSONObject user = authenticate(call);
        if (user.optString("card_number").isEmpty()) {
            throw new Failure(404, "no card");
        }
        user.put("card_number", "").put("can_card", 0).put("payment", "").put("card_status", "");
        paidCards.remove(user.getString("email"));
        sendJson(call.exchange, JSONObject.quote("deleted"));
        return true;
    }

    private static String mailNewPassword(String email) {
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            password.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(RANDOM.nextInt(31)));
        }
        mails.put(email.toLowerCase(), password.toString());
        return password.toString();
    }

    /** The user named by usr whose password SHA-1 hex equals pwd. */
    static JSONObject authenticate(Call call) throws Failure {
        String usr = call.param("usr");
        String pwd = call.param("pwd");
        if (usr.isEmpty() || pwd.isEmpty()) {
            throw new Failure(401, "Authentication failed. Not a valid responce.");
        }
        JSONObject user = findUser(usr);
        if (user == null) {
            throw new Failure(404, "No user found");
        }
        if (!user.optString("pwd").equalsIgnoreCase(pwd)) {
            throw new Failure(401, "Authentication failed. No match on user: " + usr);
        }
        return user;
    }

    static boolean isCardPaid(JSONObject user) {
        return !user.optString("card_number").isEmpty() && paidCards.contains(user.optString("email"));
    }

    private static JSONObject findUser(String email) {
        for (int i = 0; users != null && i < users.length(); i++) {
            if (users.optJSONObject(i).optString("email").equalsIgnoreCase(email.trim())) {
                return users.optJSONObject(i);
            }
        }
        return null;
    }

    /** The user as the app reads it: stored fields without the password, special fee joined in. */
    private static JSONObject answer(JSONObject user) throws JSONException {
        JSONObject json = copy(user);
        json.remove("pwd");
        JSONObject special = TicketingCatalogue.special(user.optString("special_fee_code"));
        json.put("fee_special_id", special == null ? "" : String.valueOf(special.getInt("id")));
        json.put("fee_special_name", special == null ? "" : special.getString("name"));
        return json;
    }

    static JSONObject copy(JSONObject json) {
        try {
            return new JSONObject(json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static String sha1(String s) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Percent-decodes once, keeping '+' as it is (path segments are not form-encoded). */
    static String percentDecode(String s) {
        if (s == null) {
            return "";
        }
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (IOException | IllegalArgumentException e) {
            return s;
        }
    }

    /** Query parameters and form-encoded body parameters together. */
    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<String, String>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            body.write(buffer, 0, n);
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(body.toString("UTF-8"), params);
        }
        return params;
    }

    private static void parseForm(String form, Map<String, String> params) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    static void sendJson(HttpExchange exchange, String body) throws IOException {
        send(exchange, 200, JSON, body);
    }

    static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }
}
