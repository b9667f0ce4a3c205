/*
 * Stand-in for the app's game server, not the real one. It answers the app's /api/*.php calls
 * on 127.0.0.1 port 80 (http) and 443 (https) from state kept in
 * memory, loaded from seed.json at start and again on reset().
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {

    static final String[] PROFILE = {"id", "fullname", "uidai", "username", "mobile", "email", "cref_code"};
    static final String[] DETAILS = {"id", "fullname", "uidai", "username", "mobile", "email", "cref_code",
            "photo", "dob", "facebook", "address", "trash", "suspend"};
    static final String[] TRANSACTION = {"id", "trans_id", "type", "title", "subject", "description", "t_type",
            "amount", "date", "status"};
    static final String[] BID = {"id", "from_time", "to_time", "game_name", "sub_game", "session", "digits",
            "digits2", "points", "point_per_price", "total_amt"};
    static final int PAGE_SIZE = 25;

    private static HttpServer http;
    private static JSONObject organisation, version;
    private static JSONArray games, users, transactions, bids;
    private static final Map<String, Object[]> forced = new HashMap<>();
    private static final Map<String, Boolean> secure = new HashMap<>();

    /** Loads the seed and serves http on 127.0.0.1:80 and, when the keystore exists, https on :443. */
    public static synchronized void start() {
        if (http != null) return;
        try {
            reset();
            ExecutorService pool = Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "backend");
                t.setDaemon(true);
                return t;
            });
            HttpServer plain = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            serve(plain, pool);
            File ks = new File(System.getProperty("backend.keystore", "target/test-tls/server.p12"));
            if (ks.exists()) {
                char[] pw = "changeit".toCharArray();
                KeyStore store = KeyStore.getInstance("PKCS12");
                try (InputStream in = new FileInputStream(ks)) {
                    store.load(in, pw);
                }
                KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                kmf.init(store, pw);
                SSLContext ssl = SSLContext.getInstance("TLS");
                ssl.init(kmf.getKeyManagers(), null, null);
                HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(ssl));
                serve(https, pool);
            } else {
                System.err.println("backend: no keystore at " + ks + ", https skipped");
            }
            http = plain;
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in did not start", e);
        }
    }

    /** Replaces the whole state with the seed file's (system property backend.seed). */
    public static synchronized void reset() {
        try {
            String path = System.getProperty("backend.seed", "stubs/backend/seed.json");
            JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
            organisation = seed.getJSONObject("organisation");
            version = seed.getJSONObject("version");
            games = seed.getJSONArray("games");
            users = seed.getJSONArray("users");
            transactions = seed.getJSONArray("transactions");
            bids = seed.getJSONArray("bids");
            forced.clear();
            secure.clear();
        } catch (Exception e) {
            throw new IllegalStateException("backend seed not readable", e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("backend stand-in serving on 127.0.0.1:80 (and :443 when a keystore exists)");
        Thread.currentThread().join();
    }

    // The stored records; tests change them in place to arrange data.
    public static synchronized JSONArray games() { return games; }
    public static synchronized JSONObject version() { return version; }
    public static synchronized JSONObject organisation() { return organisation; }
    public static synchronized JSONArray transactions() { return transactions; }
    public static synchronized JSONArray bids() { return bids; }
    /** Makes the path (such as "customer.php") answer with this status and body until reset(). */
    public static synchronized void answer(String name, int code, String body) {
        forced.put(name, new Object[]{code, body});
    }

    /** Whether the latest request to the path came over https (null: none came since reset()). */
    public static synchronized Boolean secure(String name) {
        return secure.get(name);
    }

    /** The stored user (with its password and balance fields), or null. */
    public static synchronized JSONObject user(String id) { return find(users, "id", id); }

    private static void serve(HttpServer server, ExecutorService pool) {
        server.createContext("/api/", BackendServer::handle);
        server.setExecutor(pool);
        server.start();
    }

    private static void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String reply;
        try {
            Map<String, String> p = new HashMap<>();
            parse(ex.getRequestURI().getRawQuery(), p);
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            String name = ex.getRequestURI().getPath().substring("/api/".length());
            Object[] f = noteRequest(name, ex instanceof HttpsExchange);
            Object answer = f != null ? f[1] : answer(name, p);
            if (f != null) {
                code = (Integer) f[0];
            } else if (answer == null) {
                code = 404;
                answer = err("Not found");
            }
            reply = answer.toString();
        } catch (Exception e) {
            code = 500;
            reply = "{\"error\":\"true\",\"msg\":" + JSONObject.quote(e.toString()) + "}";
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Notes whether the path's request came over https and gives its forced reply, or null. */
    private static synchronized Object[] noteRequest(String name, boolean https) {
        secure.put(name, https);
        return forced.get(name);
    }

    /** Adds the pairs of a query string or form body; later values win. */
    private static void parse(String form, Map<String, String> p) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static synchronized Object answer(String name, Map<String, String> p) throws JSONException {
        switch (name) {
            case "version.php":
                // No version record: the body is the literal "null".
                return version.length() == 0 ? JSONObject.NULL : version;
            case "organisation.php":
                return new JSONArray().put(organisation);
            case "game_name.php":
                return games;
            case "customer.php":
                return customer(p);
            case "check_avail_amount.php": {
                JSONObject u = find(users, "id", p.get("user_id"));
                return u == null ? err("User not found") : obj("avail_amount", u.optString("balance"));
            }
            case "update_profile.php": {
                JSONObject u = find(users, "id", p.get("id"));
                if (u != null) {
                    for (String k : new String[]{"app_id", "mac_id", "version_no"}) u.put(k, get(p, k));
                }
                return obj("error", "false");
            }
            case "add_wallet.php":
                return addWallet(p);
            case "wallet_status.php": {
                JSONObject t = find(transactions, "trans_id", p.get("trans_id"));
                if (t == null) return err("Transaction not found");
                t.put("status", get(p, "status"));
                return obj("error", "false", "msg", "Status updated");
            }
            case "manage_wallet.php":
                return manageWallet(p);
            case "game.php":
                if ("add".equals(p.get("type"))) return addBid(p);
                if ("view".equals(p.get("type"))) return viewBids(p);
                return err("Unknown type");
            default:
                return null;
        }
    }

    private static Object customer(Map<String, String> p) throws JSONException {
        JSONObject u = find(users, "id", p.get("id"));
        switch (get(p, "type")) {
            case "login": {
                JSONObject l = byLogin(p.get("username"));
                if (l != null && l.optString("password").equals(p.get("password"))) {
                    return pick(l, PROFILE).put("error", "false");
                }
                return obj("error", "true", "error_msg", "Invalid username or password");
            }
            case "registration": {
                if (find(users, "mobile", p.get("mobile")) != null) return err("Mobile number already registered");
                if (find(users, "username", p.get("username")) != null) return err("Username already taken");
                int id = users.length() + 1;
                JSONObject n = obj("id", String.valueOf(id), "cref_code", String.format("REF%04d", id),
                        "photo", "", "dob", "", "facebook", "", "address", "", "trash", "null", "suspend", "0",
                        "balance", "0");
                for (String k : new String[]{"fullname", "username", "uidai", "mobile", "email", "password", "referral"}) {
                    n.put(k, get(p, k));
                }
                users.put(n);
                return pick(n, PROFILE).put("error", "false").put("msg", "Registration successful");
            }
            case "forgotpass":
                if (byLogin(p.get("username")) == null) return obj("error", "true", "error_msg", "No account found");
                return obj("error", "false", "msg", "Your password has been sent to your registered mobile number");
            case "user_details": {
                if (u == null) return err("User not found");
                JSONObject d = pick(u, DETAILS);
                if (u.has("betting")) d.put("betting", u.optString("betting"));
                return new JSONArray().put(d);
            }
            case "change_pass":
                if (u == null) return err("User not found");
                if (get(p, "password").isEmpty()) return err("Password is blank");
                u.put("password", get(p, "password"));
                return obj("error", "false", "msg", "Password changed successfully");
            default:
                return err("Unknown type");
        }
    }

    /** A "dr" is kept pending and held from the balance at once; a "cr" counts once its status is "success". */
    private static Object addWallet(Map<String, String> p) throws JSONException {
        JSONObject u = find(users, "id", p.get("f_uid"));
        if (u == null) return err("User not found");
        double amount = num(p.get("amount"));
        if (!(amount > 0)) return err("Invalid amount");
        boolean dr = "dr".equals(p.get("t_type"));
        String status = dr ? "pending" : get(p, "status");
        double balance = num(u.optString("balance"));
        if (dr && amount > balance) return err("Low balance in wallet!");
        if (dr) balance -= amount;
        else if (status.equals("success")) balance += amount;
        u.put("balance", fmt(balance));
        int id = transactions.length() + 1;
        JSONObject t = obj("id", String.valueOf(id), "trans_id", String.format("TXN%06d", id),
                "user_id", u.optString("id"), "amount", fmt(amount), "date", now("yyyy-MM-dd HH:mm:ss"), "status", status);
        for (String k : new String[]{"type", "title", "subject", "description", "t_type", "tax"}) t.put(k, get(p, k));
        transactions.put(t);
        return obj("error", "false", "msg", dr ? "Withdrawal request submitted" : "Transaction saved");
    }

    /** Page 1 is the first; the user's transactions newest first (by date, then later stored first). */
    private static Object manageWallet(Map<String, String> p) throws JSONException {
        int page = p.containsKey("page") ? Integer.parseInt(p.get("page")) : 1;
        List<JSONObject> mine = new ArrayList<>();
        for (int i = transactions.length() - 1; i >= 0; i--) {
            JSONObject t = transactions.getJSONObject(i);
            if (t.optString("user_id").equals(p.get("user_id"))) mine.add(t);
        }
        mine.sort((a, b) -> b.optString("date").compareTo(a.optString("date")));
        int from = (page - 1) * PAGE_SIZE;
        if (page < 1 || (page > 1 && from >= mine.size())) return err("No more transactions");
        JSONArray out = new JSONArray();
        for (int i = from; i < Math.min(from + PAGE_SIZE, mine.size()); i++) out.put(pick(mine.get(i), TRANSACTION));
        return out;
    }

    /** Stores a bid for today; total_amt = points x point_per_price is taken from the balance. */
    private static Object addBid(Map<String, String> p) throws JSONException {
        JSONObject u = find(users, "id", p.get("u_id"));
        if (u == null) return err("User not found");
        double points = num(p.get("points"));
        String price = get(p, "point_per_price").isEmpty() ? organisation.optString("point_per_price") : get(p, "point_per_price");
        double total = points * num(price);
        if (!(points > 0) || !(total > 0)) return err("Invalid points");
        double balance = num(u.optString("balance"));
        if (total > balance) return err("Insufficient balance in wallet");
        u.put("balance", fmt(balance - total));
        JSONObject g = find(games, "id", p.get("game_id"));
        JSONObject b = obj("id", String.valueOf(bids.length() + 1), "date", now("yyyy-MM-dd"),
                "from_time", g == null ? "" : g.optString("from_time"), "to_time", g == null ? "" : g.optString("to_time"),
                "points", fmt(points), "point_per_price", fmt(num(price)), "total_amt", fmt(total));
        for (String k : new String[]{"u_id", "game_id", "game_name", "sub_game", "session", "digits", "digits2"}) {
            b.put(k, get(p, k));
        }
        bids.put(b);
        return obj("error", "false", "msg", "Bid placed successfully");
    }

    /** The user's bids of the given date ("yyyy-MM-dd"), in the order stored. */
    private static Object viewBids(Map<String, String> p) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < bids.length(); i++) {
            JSONObject b = bids.getJSONObject(i);
            if (b.optString("u_id").equals(p.get("u_id")) && b.optString("date").equals(p.get("date"))) {
                out.put(pick(b, BID));
            }
        }
        return out;
    }

    private static JSONObject byLogin(String name) {
        JSONObject u = find(users, "username", name);
        return u != null ? u : find(users, "mobile", name);
    }

    private static JSONObject find(JSONArray a, String key, String value) {
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o != null && o.optString(key).equals(value)) return o;
        }
        return null;
    }

    private static JSONObject pick(JSONObject o, String[] keys) throws JSONException {
        JSONObject r = new JSONObject();
        for (String k : keys) r.put(k, o.optString(k));
        return r;
    }

    private static JSONObject obj(String... pairs) throws JSONException {
        JSONObject o = new JSONObject();
        for (int i = 0; i < pairs.length; i += 2) o.put(pairs[i], pairs[i + 1]);
        return o;
    }

    private static JSONObject err(String msg) throws JSONException {
        return obj("error", "true", "msg", msg);
    }

    private static String get(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v;
    }

    private static double num(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    private static String fmt(double d) {
        return d == Math.rint(d) ? String.valueOf((long) d) : String.valueOf(d);
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }
}
