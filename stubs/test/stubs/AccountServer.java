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
import java.util.Random;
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
 * id_token); /account/bind with a channel's account_type (not an email) binds that channel's player
 * to the signed-in account (user_id + token), which its sign-in then reaches; /account/migrate_code makes a one-time code and password for an account,
 * /account/inherit (code, password) logs in to it; the user centre's calls are listed at centre().
 */
public final class AccountServer {
    public static final int LOGIN_EXPIRED = 21;
    public static final int WRONG_CREDENTIAL = 22;
    public static final int WRONG_MIGRATE_CODE = 23;
    public static final int VERIFY_REQUIRED = 24;

    private final HttpServer server;
    private final Map<String, JSONObject> accounts = new HashMap<>();
    /** The email accounts and the codes mailed to them. */
    public final EmailAccounts email = new EmailAccounts(accounts);
    /** Migrate code -> {user id, password}; a code serves one login. */
    private final Map<String, String[]> migrateCodes = new HashMap<>();
    /** Channel players (type:id) bound to an account made another way -> its user id. */
    private final Map<String, String> boundPlayers = new HashMap<>();
    /** Security email -> the code last mailed to it. */
    private final Map<String, String> securityCodes = new HashMap<>();

    public AccountServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.createContext("/verify", this::verifyPage);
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
                if (known.has("verify_code") && !known.getString("verify_code").equals(form.get("verify_code"))) {
                    return error(VERIFY_REQUIRED, "verification required").put("verify_url", url() + "/verify?user_id=" + known.getString("user_id"));
                }
                known.remove("verify_code");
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
            case "/account/bind":
                if (!"21".equals(form.get("account_type")) && !"22".equals(form.get("account_type"))) {
                    return bindChannel(form);
                }
                return email.answer(path, form);
            default:
                if (EmailAccounts.handles(path)) {
                    return email.answer(path, form);
                }
                return centre(path, form);
        }
    }

    /**
     * The account's next login must pass the web verification first: /account/login answers
     * VERIFY_REQUIRED with the page (verify_url) until it carries the code the passed page hands back.
     */
    public synchronized void requireVerification(String userId) throws Exception {
        accounts.get(userId).put("verify_code", UUID.randomUUID().toString().substring(0, 6));
    }

    /** GET /verify?user_id=: the verification page; its link (passing it) goes to the app's VERIFIED url with the code. */
    private void verifyPage(HttpExchange ex) {
        try {
            String code;
            synchronized (this) {
                code = accounts.get(ex.getRequestURI().getQuery().substring("user_id=".length())).getString("verify_code");
            }
            byte[] body = ("<html><body><a href=\"mpay-verify://done?code=" + code + "\">I am not a robot</a></body></html>").getBytes("UTF-8");
            ex.getResponseHeaders().set("Content-Type", "text/html");
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            ex.close();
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
     * /region/list, /region/submit (region, date), /account/role (role fields), /feedback/email,
     * /security_email/code (email, mode: mails a code), /security_email/set (code: sets or, mode unbind,
     * removes the security email), /security_email/restore (code, password: answers the email's account).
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
                JSONArray security = new JSONArray();
                for (String[] key : new String[][]{{"setting", "Set email"}, {"modify", "Change email"}, {"unbind", "Remove email"}}) {
                    security.put(new JSONObject().put("key", key[0]).put("text", key[1]));
                }
                entries.put(new JSONObject().put("key", "security_email").put("text", "Security email").put("entrance", security));
                JSONArray offered = new JSONArray();
                for (int type : this.offered) {
                    offered.put(new JSONObject().put("type", type).put("enabled", true));
                }
                return new JSONObject().put("code", 0)
                        .put("entrance", new JSONArray().put(new JSONObject().put("key", "home").put("text", "Account").put("entrance", entries)))
                        .put("groups", new JSONArray()).put("age_region", true).put("can_change_email", true).put("account_entries", offered)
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
            case "/security_email/code":
                String mail = form.get("email");
                if ("restore_account".equals(form.get("mode")) ? securityOwner(mail) == null
                        : "unbind".equals(form.get("mode")) && !mail.equals(owner.optString("security_email"))) {
                    return error(EmailAccounts.NO_ACCOUNT, "no account with this email");
                }
                securityCodes.put(mail, String.format("%06d", new Random().nextInt(1000000)));
                return new JSONObject().put("code", 0);
            case "/security_email/set":
            case "/security_email/restore":
                if (!String.valueOf(form.get("code")).equals(securityCodes.get(form.get("email")))) {
                    return error(EmailAccounts.WRONG_CODE, "wrong code");
                }
                securityCodes.remove(form.get("email"));
                if ("/security_email/restore".equals(path)) {
                    JSONObject restored = securityOwner(form.get("email"));
                    restored.put("password", form.get("password")).put("device_id", form.get("device_id"))
                            .put("token", UUID.randomUUID().toString());
                    return ok(restored);
                }
                owner.put("security_email", "unbind".equals(form.get("mode")) ? "" : form.get("email"));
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
        String player = player(form);
        if (player == null) {
            return null;
        }
        if (boundPlayers.containsKey(player)) {
            return accounts.get(boundPlayers.get(player));
        }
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

    /** The account whose security email is email, or null. */
    private JSONObject securityOwner(String email) {
        for (JSONObject known : accounts.values()) {
            if (known.optString("security_email").equals(email) && !email.isEmpty()) {
                return known;
            }
        }
        return null;
    }

    /** The last code mailed to a security email, or null. */
    public synchronized String securityCode(String email) {
        return securityCodes.get(email);
    }

    /** The channel player of a sign-in's form (type:unique id, or type:token without one), null without a token. */
    private static String player(Map<String, String> form) {
        String token = form.containsKey("auth_code") ? form.get("auth_code") : form.get("id_token");
        if (token == null || token.isEmpty()) {
            return null;
        }
        return form.get("account_type") + ":" + (form.get("unique_id") == null || form.get("unique_id").isEmpty() ? token : form.get("unique_id"));
    }

    /** Binds the channel player of the form to the signed-in account; refused when the player or type is taken. */
    private JSONObject bindChannel(Map<String, String> form) throws Exception {
        JSONObject owner = accounts.get(form.get("user_id"));
        if (owner == null || !owner.getString("token").equals(form.get("token"))) {
            return error(LOGIN_EXPIRED, "login expired");
        }
        String player = player(form);
        if (player == null) {
            return error(WRONG_CREDENTIAL, "no credential");
        }
        int type = Integer.parseInt(form.get("account_type"));
        boolean taken = boundPlayers.containsKey(player) || contains(owner.getJSONArray("bound_types"), type);
        for (JSONObject known : accounts.values()) {
            taken |= player.equals(known.optString("player"));
        }
        if (taken) {
            return error(EmailAccounts.REPEAT_BINDING, "already linked");
        }
        boundPlayers.put(player, owner.getString("user_id"));
        if (!owner.has("bound_values")) {
            owner.put("bound_values", new JSONObject());
        }
        bind(owner.getString("user_id"), type, player.substring(player.indexOf(':') + 1));
        return ok(owner);
    }

    private static JSONObject ok(JSONObject account) throws Exception {
        return new JSONObject(account.toString()).put("code", 0).put("success", true);
    }

    private static JSONObject error(int code, String message) throws Exception {
        return new JSONObject().put("code", code).put("success", false).put("message", message);
    }

    private void handle(HttpExchange ex) {
        try {
            sendJson(ex, answer(ex.getRequestURI().getPath(), readForm(ex)));
        } catch (Exception e) {
            ex.close();
        }
    }

    /** The url-encoded form a request posted (the order server reads its requests the same way). */
    static Map<String, String> readForm(HttpExchange ex) throws Exception {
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
        return form;
    }

    static void sendJson(HttpExchange ex, JSONObject answer) throws Exception {
        byte[] body = answer.toString().getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
