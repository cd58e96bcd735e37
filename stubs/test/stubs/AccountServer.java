package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the account server of the account SDK (com.netease.mpay.oversea): a small HTTP
 * server on 127.0.0.1 that keeps accounts and their tokens in memory. Form POSTs, JSON answers
 * with "code" 0 on success. /account/auth (type=uuid) makes a new guest account;
 * /account/login takes user_id + token and answers the account, or code 21 when the token is
 * not (or no longer) the account's; /account/bind_status (user_id + token) lists the account's
 * bound types ("bound": [{"type", "value"}]).
 */
public final class AccountServer {
    public static final int LOGIN_EXPIRED = 21;

    private final HttpServer server;
    private final Map<String, JSONObject> accounts = new HashMap<>();
    /** The email accounts and the codes mailed to them. */
    public final EmailAccounts email = new EmailAccounts(accounts);

    public AccountServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base URL to give the SDK as its host. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized JSONObject account(String userId) {
        return accounts.get(userId);
    }

    /** The account's token stops being accepted, as when it expires on the server. */
    public synchronized void expireToken(String userId) throws Exception {
        accounts.get(userId).put("token", UUID.randomUUID().toString());
    }

    private synchronized JSONObject answer(String path, Map<String, String> form) throws Exception {
        switch (path) {
            case "/account/auth":
                if (!"uuid".equals(form.get("type"))) {
                    return error(1, "unsupported type");
                }
                JSONObject account = new JSONObject();
                account.put("user_id", "u" + (10000 + accounts.size()));
                account.put("token", UUID.randomUUID().toString());
                account.put("device_id", form.get("device_id"));
                account.put("game_id", form.get("game_id"));
                account.put("account_type", 1);
                account.put("bound_types", new JSONArray().put(1));
                account.put("security_email", "");
                accounts.put(account.getString("user_id"), account);
                return ok(account);
            case "/account/login":
                JSONObject known = accounts.get(form.get("user_id"));
                if (known == null || !known.getString("token").equals(form.get("token"))) {
                    return error(LOGIN_EXPIRED, "login expired");
                }
                return ok(known);
            case "/account/bind_status":
                JSONObject owner = accounts.get(form.get("user_id"));
                if (owner == null || !owner.getString("token").equals(form.get("token"))) {
                    return error(LOGIN_EXPIRED, "login expired");
                }
                JSONArray bound = new JSONArray();
                JSONArray types = owner.getJSONArray("bound_types");
                for (int i = 0; i < types.length(); i++) {
                    bound.put(new JSONObject().put("type", types.getInt(i)).put("value", owner.optString("security_email")));
                }
                return new JSONObject().put("code", 0).put("success", true).put("bound", bound);
            default:
                if (EmailAccounts.handles(path)) {
                    return email.answer(path, form);
                }
                return error(404, "no such call " + path);
        }
    }

    private static JSONObject ok(JSONObject account) throws Exception {
        return new JSONObject(account.toString()).put("code", 0).put("success", true);
    }

    private static JSONObject error(int code, String message) throws Exception {
        return new JSONObject().put("code", code).put("success", false).put("message", message);
    }

    private void handle(HttpExchange ex) {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) > 0; ) {
                buf.write(chunk, 0, n);
            }
            Map<String, String> form = new HashMap<>();
            for (String pair : buf.toString("UTF-8").split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            byte[] body = answer(ex.getRequestURI().getPath(), form).toString().getBytes("UTF-8");
            ex.getResponseHeaders().set("Content-Type", "application/json");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            ex.close();
        }
    }
}
