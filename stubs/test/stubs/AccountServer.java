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
 * with "code" 0 on success. /account/auth (type=uuid) makes a new guest account, or answers the
 * device's guest named by user_id;
 * /account/login takes user_id + token and answers the account, or code 21 when the token is
 * not (or no longer) the account's; /account/bind_status (user_id + token) lists the account's
 * bound types ("bound": [{"type", "value", "verified"}]) and the offered ones it is not ("unbound");
 * /account/auth type=channel signs a channel's player in (account_type, unique_id, auth_code or
 * id_token); /account/migrate_code makes a one-time code and password for an account,
 * /account/inherit (code, password) logs in to it; the user centre's calls are listed at centre().
 */
public final class AccountServer {
    public static final int LOGIN_EXPIRED = 21;
    public static final int WRONG_CREDENTIAL = 22;
    public static final int WRONG_MIGRATE_CODE = 23;

    private final HttpServer server;
    private final Map<String, JSONObject> accounts = new HashMap<>();
    /** The email accounts and the codes mailed to them. */
    public final EmailAccounts email = new EmailAccounts(accounts);
    /** Migrate code -> {user id, password}; a code serves one login. */
    private final Map<String, String[]> migrateCodes = new HashMap<>();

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
                if ("channel".equals(form.get("type"))) {
                    JSONObject player = channelAccount(form);
                    return player == null ? error(WRONG_CREDENTIAL, "no credential") : ok(player);
                }
                if (!"uuid".equals(form.get("type"))) {
                    return error(1, "unsupported type");
                }
                JSONObject guest = accounts.get(form.get("user_id"));
                if (guest != null && guest.getInt("account_type") == 1 && guest.optString("device_id").equals(form.get("device_id"))) {
                    return ok(guest);
                }
                JSONObject account = new JSONObject();
                account.put("user_id", "u" + (10000 + accounts.size()));
                account.put("token", UUID.randomUUID().toString());
                account.put("device_id", form.get("device_id"));
                account.put("game_id", form.get("game_id"));
                account.put("account_type", 1);
                account.put("bound_types", new JSONArray().put(1));
                account.put("security_email", "");
                account.put("bound_values", new JSONObject());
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
                    bound.put(new JSONObject().put("type", types.getInt(i)).put("value", (owner.has("bound_values") ? owner.getJSONObject("bound_values") : new JSONObject()).optString("" + types.getInt(i), owner.optString("security_email"))));
                    bound.getJSONObject(i).put("verified", email.verified(owner, types.getInt(i)));
                }
                JSONArray unbound = new JSONArray();
                for (int type : offered) {
                    if (!contains(types, type)) {
                        unbound.put(type);
                    }
                }
                return new JSONObject().put("code", 0).put("success", true).put("bound", bound).put("unbound", unbound);
            case "/account/migrate_code":
                JSONObject migrating = accounts.get(form.get("user_id"));
                if (migrating == null || !migrating.getString("token").equals(form.get("token"))) {
                    return error(LOGIN_EXPIRED, "login expired");
                }
                String code = UUID.randomUUID().toString().substring(0, 8).toUpperCase();
                String password = UUID.randomUUID().toString().substring(0, 6);
                migrateCodes.put(code, new String[]{migrating.getString("user_id"), password});
                return new JSONObject().put("code", 0).put("success", true)
                        .put("migrate_code", code).put("password", password);
            case "/account/inherit":
                String[] target = migrateCodes.get(form.get("code"));
                if (target == null || !target[1].equals(form.get("password"))) {
                    return error(WRONG_MIGRATE_CODE, "wrong migrate code or password");
                }
                migrateCodes.remove(form.get("code"));
                return ok(accounts.get(target[0]));
            default:
                if (EmailAccounts.handles(path)) {
                    return email.answer(path, form);
                }
                return centre(path, form);
        }
    }

    /** The account types the game offers (guest, google, facebook, twitter), in the bind centre's order; a test may offer more. */
    public int[] offered = {1, 3, 4, 5};

    /** The account is bound to type as value (a sign-in of that type was linked to it). */
    public synchronized void bind(String userId, int type, String value) throws Exception {
        JSONObject account = accounts.get(userId);
        account.getJSONArray("bound_types").put(type);
        account.getJSONObject("bound_values").put("" + type, value);
    }

    private static boolean contains(JSONArray types, int type) {
        for (int i = 0; i < types.length(); i++) {
            if (types.optInt(i) == type) {
                return true;
            }
        }
        return false;
    }

    /**
     * The user centre's calls: /user_center (entries and config), /account/unbind (account_type),
     * /region/list, /region/submit (region, date), /account/role (role fields), /feedback/email.
     * Each but /region/list and a signed-out /user_center takes user_id + token.
     */
    private JSONObject centre(String path, Map<String, String> form) throws Exception {
        if ("/region/list".equals(path)) {
            JSONArray regions = new JSONArray();
            String[][] known = {{"Japan", "JP"}, {"Korea", "KR"}, {"United States", "US"}, {"France", "FR"}};
            for (String[] region : known) {
                regions.put(new JSONObject().put("name", region[0]).put("code", region[1]));
            }
            return new JSONObject().put("code", 0).put("regions", regions);
        }
        JSONObject owner = accounts.get(form.get("user_id"));
        boolean signedIn = owner != null && owner.getString("token").equals(form.get("token"));
        if (!signedIn && !("/user_center".equals(path) && form.get("user_id") == null)) {
            return error(LOGIN_EXPIRED, "login expired");
        }
        switch (path) {
            case "/user_center":
                JSONArray entries = new JSONArray();
                String[][] keys = {{"bind", "Linked accounts"}, {"switch", "Switch account"}, {"new_game", "New game"},
                        {"lvu_person_info", "Age and region"}};
                for (String[] key : keys) {
                    entries.put(new JSONObject().put("key", key[0]).put("text", key[1]));
                }
                JSONArray offered = new JSONArray();
                for (int type : this.offered) {
                    offered.put(new JSONObject().put("type", type).put("enabled", true));
                }
                return new JSONObject().put("code", 0)
                        .put("entrance", new JSONArray().put(new JSONObject().put("key", "home").put("text", "Account").put("entrance", entries)))
                        .put("groups", new JSONArray()).put("age_region", true).put("account_entries", offered)
                        .put("bind_tips", new JSONObject().put("text", "Link an account to keep your progress."))
                        .put("policy", new JSONObject().put("email", new JSONObject().put("text", "Terms").put("url", url() + "/terms"))
                                .put("privacy", new JSONObject().put("text", "Privacy Policy").put("url", url() + "/privacy")));
            case "/account/unbind":
                JSONArray types = owner.getJSONArray("bound_types");
                int type = Integer.parseInt(form.get("account_type"));
                if (!contains(types, type)) {
                    return error(2, "not linked");
                }
                if (types.length() == 1) {
                    return error(3, "the last sign-in of the account");
                }
                JSONArray left = new JSONArray();
                for (int i = 0; i < types.length(); i++) {
                    if (types.getInt(i) != type) {
                        left.put(types.getInt(i));
                    }
                }
                owner.put("bound_types", left);
                return ok(owner);
            case "/region/submit":
                owner.put("region", form.get("region")).put("birth", form.get("date"));
                return ok(owner);
            case "/account/role":
                JSONObject role = new JSONObject(form);
                role.remove("token");
                owner.put("role", role);
                return ok(owner);
            case "/feedback/email":
                owner.put("feedback_email", form.get("email"));
                return new JSONObject().put("code", 0).put("message", "received");
            default:
                return error(404, "no such call " + path);
        }
    }

    /**
     * The account of a sign-in channel's player, made on first sign-in. The stand-in cannot ask
     * the channel who the token belongs to: the player is the unique id, or the token without one.
     * null without a token.
     */
    private JSONObject channelAccount(Map<String, String> form) throws Exception {
        String type = form.get("account_type");
        String token = form.containsKey("auth_code") ? form.get("auth_code") : form.get("id_token");
        if (token == null || token.isEmpty()) {
            return null;
        }
        String player = type + ":" + (form.get("unique_id") == null || form.get("unique_id").isEmpty() ? token : form.get("unique_id"));
        for (JSONObject known : accounts.values()) {
            if (player.equals(known.optString("player"))) {
                return known;
            }
        }
        JSONObject account = new JSONObject();
        account.put("user_id", "u" + (10000 + accounts.size()));
        account.put("token", UUID.randomUUID().toString());
        account.put("device_id", form.get("device_id"));
        account.put("game_id", form.get("game_id"));
        account.put("account_type", Integer.parseInt(type));
        account.put("bound_types", new JSONArray().put(Integer.parseInt(type)));
        account.put("security_email", "");
        account.put("player", player);
        accounts.put(account.getString("user_id"), account);
        return account;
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
