// Stand-in for the game's server (the CDN's sdk/init.json and the SDK's API host, not reachable
// here): an in-memory server on 127.0.0.1 that answers each path the SDK calls with JSON computed
// from the request. A purchase counts as paid only when a test's own call marks its order.
package host;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Serves every path on one loopback port through a single handler. handle merges the query and the
 * form body into one parameter map, answer builds a reply for the path, and Gson writes it with
 * HTTP status 200 even for errors, which carry a nonzero code in the JSON body. Accounts,
 * sessions, orders and the paid set are static and last for the JVM. answer, markPaid and
 * nextCdnAnswer are synchronized on the class, so concurrent requests and test calls see that
 * state consistently. Replies embed base, which start sets.
 */
public class GameServer {

    private static class Account {
        String loginName, userId, md5Password, googleNo, roleName;
        boolean loggedIn;
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final Map<String, Account> accounts = new HashMap<>();   // by loginName
    private static final Map<String, String> sessions = new HashMap<>();    // token -> loginName
    private static final Map<String, Map<String, String>> orders = new HashMap<>(); // orderNo -> its request
    /**
     * Order numbers marked through markPaid; order/doGooglePay answers result 0 for any other
     * order.
     */
    private static final Set<String> paid = new HashSet<>();
    /**
     * A one-shot override: sdk/init.json clears it after using it once.
     */
    private static String cdnAnswer;
    private static HttpServer server;
    private static String base;
    /**
     * Shared by user ids and order numbers, so no two are alike; the first guest gets userId
     * 100001 and loginName guest100001.
     */
    private static int nextId = 100001;

    /** Starts the one server of this JVM (later calls return the same) and points the SDK at it. */
    public static synchronized String start() {
        // Only the first call builds the server; later calls just return base.
        if (server == null) {
            try {
                // Port 0 lets the system choose a free port, and a backlog of 0 takes the system
                // default.
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            server.createContext("/", GameServer::handle);
            server.start();
            // base ends with '/', so request paths and link suffixes join straight onto it.
            base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            System.setProperty("fenteria.host", base);
        }
        return base;
    }

    /** The store has been paid for this order: order/doGooglePay now answers result 1 for it. */
    public static synchronized void markPaid(String orderNo) {
        paid.add(orderNo);
    }

    /** The CDN's next init.json names this API base (a test's own call), then its own base again. */
    public static synchronized void nextCdnAnswer(String apiBase) {
        cdnAnswer = apiBase;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), p);
        // Parsed after the query, so a body parameter overwrites a query parameter of the same
        // name.
        parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
        // substring(1) drops the leading '/', so "/user/createUser" matches the case
        // "user/createUser".
        byte[] body = GSON.toJson(answer(exchange.getRequestURI().getPath().substring(1), p)).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        // Always 200; callers must read the JSON code field to tell success (0) from failure.
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static synchronized Map<String, Object> answer(String path, Map<String, String> p) {
        // Looked up for every path; null when loginName is missing or unknown, which the account
        // cases turn into errors.
        Account account = accounts.get(p.get("loginName"));
        switch (path) {
            case "sdk/init.json": {
                String api = cdnAnswer != null ? cdnAnswer : base;
                // Cleared, so only the next init.json reply names the test's base; later replies
                // give this server's base.
                cdnAnswer = null;
                return ok("data", api);
            }
            case "sys/init":
                return ok("protocolUrl", base + "protocol.html");
            case "sys/getVersion":
                return ok("data", obj("must", 1));
            case "user/createUser": {
                Account guest = newAccount("guest");
                String password = UUID.randomUUID().toString().substring(0, 8);
                // Only the MD5 is kept, so user/touristLogin must receive the 32-digit hex MD5 of
                // this password, not the password itself.
                guest.md5Password = md5(password);
                return ok("data", obj("loginName", guest.loginName, "password", password));
            }
            case "user/touristLogin":
                if (account == null || account.md5Password == null || !account.md5Password.equals(p.get("password"))) {
                    return error(100002, "wrong account or password");
                }
                return login(account);
            case "user/googleLogin": {
                String googleNo = p.get("googleNo");
                if (empty(googleNo)) {
                    return error(100001, "googleNo missing");
                }
                // A googleNo seen for the first time makes a new account, e.g. gp100002, and logs
                // straight into it.
                Account byGoogle = byGoogleNo(googleNo);
                if (byGoogle == null) {
                    byGoogle = newAccount("gp");
                    byGoogle.googleNo = googleNo;
                }
                return login(byGoogle);
            }
            case "user/loginInit":
                // lgFlag is true only when the token's session belongs to the same loginName; a
                // logged-out or foreign token gives false.
                return ok("data", obj("lgFlag", account != null && account.loginName.equals(sessions.get(p.get("token")))));
            case "user/loginOut":
                sessions.remove(p.get("token"));
                return ok();
            case "user/bindingCheck": // a guest (has a password) not yet bound to Google may bind
                return account == null ? error(100001, "unknown account")
                        : ok("data", obj("bgFlag", account.md5Password != null && account.googleNo == null));
            case "user/binding": {
                String googleNo = p.get("googleNo");
                if (account == null || empty(googleNo)) {
                    return error(100001, "unknown account or googleNo missing");
                }
                // Refuses both an account that is already bound and a googleNo that another
                // account holds.
                if (account.googleNo != null || byGoogleNo(googleNo) != null) {
                    return error(100003, "already bound");
                }
                account.googleNo = googleNo;
                return ok();
            }
            case "user/settingUserInfo":
            case "user/updateRoleName":
                // settingUserInfo accepts a missing roleName and an unknown account, answering ok
                // without changes; updateRoleName requires roleName.
                if (path.equals("user/updateRoleName") && empty(p.get("roleName"))) {
                    return error(100001, "roleName missing");
                }
                if (account != null && !empty(p.get("roleName"))) {
                    account.roleName = p.get("roleName");
                }
                return ok();
            case "user/getUserInfo":
                return account == null ? error(100001, "unknown account")
                        : ok("data", obj("loginName", account.loginName, "userId", account.userId, "roleName", account.roleName));
            case "user/getShare": {
                String who = empty(p.get("roleName")) ? "me" : p.get("roleName");
                // Without a shareCode the link ends in code=0.
                return ok("data", obj("content", "Join " + who + " in the game!", "linkUrl", base + "share?code=" + p.getOrDefault("shareCode", "0")));
            }
            case "user/doFbShare":
                return ok();
            case "activity/getAllActivitys":
                return ok("data", Arrays.asList(
                        obj("title", "Daily sign-in", "content", "Sign in every day for gifts", "linkUrl", base + "activity/1"),
                        obj("title", "Share and win", "content", "Share with friends on Facebook", "linkUrl", base + "activity/2")));
            case "order/getOrderNo": {
                if (empty(p.get("productId"))) {
                    return error(100001, "productId missing");
                }
                // "FT", then the current milliseconds, then the counter, e.g. FT<millis>100003;
                // the counter keeps two orders in the same millisecond apart.
                String orderNo = "FT" + System.currentTimeMillis() + (nextId++);
                // The whole request map is kept, so productId and productName can be read back
                // when the order is paid.
                orders.put(orderNo, p);
                return ok("orderNo", orderNo);
            }
            case "order/doGooglePay": {
                String orderNo = p.get("orderNo");
                if (empty(orderNo)) {
                    return error(100001, "orderNo missing");
                }
                if (!paid.contains(orderNo)) {
                    // An unpaid order is still a success (code 0); only result tells paid from
                    // unpaid.
                    return ok("result", 0);
                }
                // A paid order number that getOrderNo never issued falls back to an empty map,
                // giving amount "" and a null productId.
                Map<String, String> order = orders.getOrDefault(orderNo, new HashMap<>());
                // MainActivity names the product after its price, e.g. "60元寶".
                String amount = order.getOrDefault("productName", "").replaceAll("[^0-9.]", "");
                return ok("result", 1, "amount", amount, "currency", "TWD", "productId", order.get("productId"), "isMonthCard", 0);
            }
            default:
                return error(100404, "unknown path " + path);
        }
    }

    private static Account byGoogleNo(String googleNo) {
        // A linear scan that returns the first match; accounts with no googleNo never match
        // because equals is called on the argument.
        return accounts.values().stream().filter(a -> googleNo.equals(a.googleNo)).findFirst().orElse(null);
    }

    private static Account newAccount(String prefix) {
        Account account = new Account();
        account.userId = String.valueOf(nextId++);
        account.loginName = prefix + account.userId;
        accounts.put(account.loginName, account);
        return account;
    }

    /** A new session; firstFlag 1 on the account's first login. */
    private static Map<String, Object> login(Account account) {
        // A random UUID without dashes, giving a 32-character hex token.
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, account.loginName);
        // Only the first login of an account gets 1; every later login, through any path, gets 0.
        int firstFlag = account.loggedIn ? 0 : 1;
        account.loggedIn = true;
        return ok("token", token, "userId", account.userId, "loginName", account.loginName, "firstFlag", firstFlag);
    }

    private static Map<String, Object> ok(Object... keysAndValues) {
        // code and msg come first in the LinkedHashMap; extra pairs follow and could overwrite
        // them.
        Map<String, Object> map = obj("code", 0, "msg", "ok");
        map.putAll(obj(keysAndValues));
        return map;
    }

    private static Map<String, Object> error(int code, String msg) {
        return obj("code", code, "msg", msg);
    }

    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        // Arguments alternate key and value; an odd count throws ArrayIndexOutOfBoundsException,
        // and a key that is not a String throws ClassCastException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static void parse(String text, Map<String, String> p) {
        // A null or empty query or body adds nothing.
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            // A pair without '=' maps to "", and URLDecoder turns '+' into a space; a key repeated
            // later in the text overwrites the earlier one.
            p.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
                    i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String md5(String text) {
        try {
            // %032x restores the leading zeros that BigInteger drops, so every digest is 32 hex
            // digits.
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
