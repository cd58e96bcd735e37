package stubs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * The email part of the account server stand-in (AccountServer): email accounts of the two email
 * services and the codes mailed to them. HYDRA_EMAIL (type 21) accounts sign in with email +
 * password or a mailed code and answer a token (/hydra/*); NT_EMAIL (type 22) accounts keep a
 * password and are made, reset and verified with mailed codes (/email/*). /account/email/login
 * signs the game in with an email account (its token or password); /hydra/password/change sets
 * the password of the account (code = its id) and moves it to the email given. /account/email/bind and
 * /account/bind add one to a signed-in game account. A mailed code is kept for mailbox(email).
 */
public final class EmailAccounts {
    public static final int WRONG_PASSWORD = 3;
    public static final int REPEAT_BINDING = 5;
    public static final int EMAIL_EXISTS = 6;
    public static final int WRONG_CODE = 8;
    public static final int NO_ACCOUNT = 9;
    private static final int HYDRA = 21;
    private static final int NT = 22;

    private final Map<String, JSONObject> accounts;
    private final Map<String, JSONObject> hydra = new HashMap<>();
    private final Map<String, JSONObject> nt = new HashMap<>();
    private final Map<String, String> mailbox = new HashMap<>();
    /** Reset or update tokens: what each lets be set (email, and the game account for an update). */
    private final Map<String, JSONObject> grants = new HashMap<>();
    /** A checked new password per email-service user, until the change that sets it. */
    private final Map<String, String> checked = new HashMap<>();
    private final Random random = new Random();

    EmailAccounts(Map<String, JSONObject> accounts) {
        this.accounts = accounts;
    }

    /** The last code mailed to email, or null. */
    public synchronized String mailbox(String email) {
        return mailbox.get(email);
    }

    public synchronized void addHydra(String email, String password) throws Exception {
        newHydra(email, password);
    }

    public synchronized void addNt(String email, String password) throws Exception {
        nt.put(email, new JSONObject().put("password", password).put("verified", false));
    }

    /** The NT_EMAIL account of email (password, verified, owner), or null. */
    public synchronized JSONObject nt(String email) {
        return nt.get(email);
    }

    /** The HYDRA_EMAIL account of email (password, verified...), or null. */
    public synchronized JSONObject hydra(String email) {
        return hydra.get(email);
    }

    /** Whether the email owner bound as type has been verified with a mailed code (other types: always). */
    synchronized boolean verified(JSONObject owner, int type) {
        JSONObject account = type == HYDRA ? hydra.get(owner.optString("email_" + HYDRA)) : type == NT ? nt.get(owner.optString("email_" + NT)) : null;
        return account == null ? type != HYDRA && type != NT : account.optBoolean("verified");
    }

    static boolean handles(String path) {
        return path.startsWith("/hydra/") || path.startsWith("/email/") || path.startsWith("/account/email/")
                || path.equals("/account/bind");
    }

    synchronized JSONObject answer(String path, Map<String, String> form) throws Exception {
        switch (path) {
            case "/hydra/auth":
                return hydraAuth(form);
            case "/hydra/profile": {
                JSONObject h = hydraByToken(form.get("token"));
                return h == null ? error(AccountServer.LOGIN_EXPIRED, "login expired") : ok().put("userId", h.getString("userId"));
            }
            case "/hydra/token/verify":
                return hydra.containsKey(form.get("token")) ? mail(form.get("token")) : error(NO_ACCOUNT, "no account with this email");
            case "/hydra/session/refresh":
                for (JSONObject h : hydra.values()) {
                    if (h.getString("accountId").equals(form.get("id"))) {
                        return mail(h.getString("email"));
                    }
                }
                return error(NO_ACCOUNT, "no such account");
            case "/hydra/email/bind": {
                if (hydra.containsKey(form.get("email"))) {
                    return error(EMAIL_EXISTS, "email exists");
                }
                JSONObject h = newHydra(form.get("email"), form.get("password"));
                mail(form.get("email"));
                return auth(h, "user");
            }
            case "/hydra/password/check":
                if (!validPassword(form.get("password"))) {
                    return error(WRONG_PASSWORD, "password not allowed");
                }
                checked.put(String.valueOf(form.get("userId")), form.get("password"));
                return ok();
            case "/hydra/password/change": {
                JSONObject h = hydraById(form.get("code"));
                String password = checked.remove(String.valueOf(form.get("userId")));
                if (h == null || password == null) {
                    return error(NO_ACCOUNT, "no such account");
                }
                JSONObject other = hydra.get(form.get("email"));
                if (other != null && other != h) {
                    return error(EMAIL_EXISTS, "email exists");
                }
                hydra.remove(h.getString("email"));
                hydra.put(form.get("email"), h.put("email", form.get("email")));
                h.put("password", password).put("token", UUID.randomUUID().toString());
                return ok().put("accountId", h.getString("accountId")).put("account", form.get("email"))
                        .put("displayName", form.get("email")).put("token", h.getString("token")).put("profile", new JSONObject());
            }
            case "/email/code/send":
                return codeSend(form);
            case "/email/code/verify":
                return codeVerify(form);
            case "/email/password/set": {
                JSONObject grant = grants.remove(String.valueOf(form.get("verify_token")));
                if (grant == null) {
                    return error(WRONG_CODE, "code expired");
                }
                if (!validPassword(form.get("password"))) {
                    return error(WRONG_PASSWORD, "password not allowed");
                }
                String email = grant.getString("email");
                JSONObject n = nt.get(email);
                if (n == null) {
                    n = new JSONObject().put("verified", true);
                    nt.put(email, n);
                }
                n.put("password", form.get("password"));
                JSONObject owner = accounts.get(grant.optString("user_id"));
                if (owner != null) {
                    bindTo(owner, NT, email);
                }
                return ok();
            }
            case "/email/update/code": {
                JSONObject owner = signedIn(form);
                if (owner == null) {
                    return error(AccountServer.LOGIN_EXPIRED, "login expired");
                }
                if (nt.containsKey(form.get("email"))) {
                    return error(EMAIL_EXISTS, "email exists");
                }
                mail(form.get("email"));
                return ok().put("token", grant(form.get("email"), owner.getString("user_id")));
            }
            case "/account/email/code/login": {
                String email = form.get("email");
                if (!useCode(email, form.get("code"))) {
                    return error(WRONG_CODE, "wrong code");
                }
                JSONObject h = hydra.get(email);
                if (h != null) {
                    h.put("verified", true);
                }
                return ok().put("token", h == null ? null : h.getString("token"));
            }
            case "/account/email/login": {
                String email = form.get("email");
                if (!secretMatches(form)) {
                    return error(WRONG_PASSWORD, "wrong email or password");
                }
                JSONObject owner = ownerOf(email, form.get("account_type"));
                if (owner == null) {
                    owner = new JSONObject().put("user_id", "u" + (10000 + accounts.size()))
                            .put("device_id", form.get("device_id")).put("game_id", form.get("game_id"))
                            .put("account_type", Integer.parseInt(form.get("account_type")))
                            .put("bound_types", new JSONArray());
                    accounts.put(owner.getString("user_id"), owner);
                    bindTo(owner, Integer.parseInt(form.get("account_type")), email);
                }
                owner.put("token", UUID.randomUUID().toString());
                return new JSONObject(owner.toString()).put("code", 0).put("success", true);
            }
            case "/account/email/bind":
            case "/account/bind": {
                JSONObject owner = signedIn(form);
                if (owner == null) {
                    return error(AccountServer.LOGIN_EXPIRED, "login expired");
                }
                if (form.get("secret") == null) {
                    form.put("secret", form.get("password"));
                }
                if (!secretMatches(form)) {
                    return error(WRONG_PASSWORD, "wrong email or password");
                }
                JSONObject other = ownerOf(form.get("email"), form.get("account_type"));
                if (other != null && other != owner) {
                    return error(REPEAT_BINDING, "email bound to another account");
                }
                bindTo(owner, Integer.parseInt(form.get("account_type")), form.get("email"));
                return new JSONObject(owner.toString()).put("code", 0).put("success", true);
            }
            default:
                return error(404, "no such call " + path);
        }
    }

    private JSONObject hydraAuth(Map<String, String> form) throws Exception {
        String email = form.get("id");
        JSONObject h = hydra.get(email);
        switch (String.valueOf(form.get("type"))) {
            case "user":
                if (h == null || !h.getString("password").equals(form.get("secret"))) {
                    return error(WRONG_PASSWORD, "wrong email or password");
                }
                return auth(h, "user");
            case "email":
                if (!useCode(email, form.get("secret"))) {
                    return error(WRONG_CODE, "wrong code");
                }
                if (h == null) {
                    h = newHydra(email, "");
                }
                return auth(h.put("verified", true), "email");
            default:
                return error(1, "unsupported type");
        }
    }

    private JSONObject codeSend(Map<String, String> form) throws Exception {
        String email = form.get("email");
        String mode = String.valueOf(form.get("mode"));
        if (mode.equals("register") && nt.containsKey(email)) {
            return error(EMAIL_EXISTS, "email exists");
        }
        if (mode.equals("reset") && !nt.containsKey(email) && !hydra.containsKey(email)) {
            return error(NO_ACCOUNT, "no account with this email");
        }
        return mail(email);
    }

    private JSONObject codeVerify(Map<String, String> form) throws Exception {
        String email = form.get("email");
        if (!useCode(email, form.get("code"))) {
            return error(WRONG_CODE, "wrong code");
        }
        if ("reset".equals(form.get("mode"))) {
            return ok().put("token", grant(email, null));
        }
        JSONObject n = nt.get(email);
        String password = form.get("password");
        if (n == null) {
            if (!validPassword(password)) {
                return error(WRONG_PASSWORD, "password not allowed");
            }
            n = new JSONObject().put("password", password);
            nt.put(email, n);
        } else if (password != null && !password.equals(n.getString("password"))) {
            return error(WRONG_PASSWORD, "wrong email or password");
        }
        n.put("verified", true);
        return ok();
    }

    private JSONObject newHydra(String email, String password) throws Exception {
        JSONObject h = new JSONObject().put("email", email).put("password", password)
                .put("accountId", "h" + (1000 + hydra.size())).put("authId", UUID.randomUUID().toString())
                .put("userId", "hu" + (1000 + hydra.size())).put("token", UUID.randomUUID().toString())
                .put("verified", false);
        hydra.put(email, h);
        return h;
    }

    private JSONObject hydraById(String accountId) throws Exception {
        for (JSONObject h : hydra.values()) {
            if (h.getString("accountId").equals(accountId)) {
                return h;
            }
        }
        return null;
    }

    private JSONObject hydraByToken(String token) throws Exception {
        for (JSONObject h : hydra.values()) {
            if (h.getString("token").equals(token)) {
                return h;
            }
        }
        return null;
    }

    private boolean secretMatches(Map<String, String> form) throws Exception {
        String email = form.get("email");
        if (String.valueOf(HYDRA).equals(form.get("account_type"))) {
            JSONObject h = hydra.get(email);
            return h != null && h.getString("token").equals(form.get("secret"));
        }
        JSONObject n = nt.get(email);
        return n != null && n.getString("password").equals(form.get("secret"));
    }

    /** The game account the email (of that type) is bound to, or null. */
    private JSONObject ownerOf(String email, String type) throws Exception {
        for (JSONObject account : accounts.values()) {
            if (email.equals(account.optString("email_" + type, null))) {
                return account;
            }
        }
        return null;
    }

    private void bindTo(JSONObject owner, int type, String email) throws Exception {
        JSONArray bound = owner.getJSONArray("bound_types");
        boolean has = false;
        for (int i = 0; i < bound.length(); i++) {
            has |= bound.getInt(i) == type;
        }
        if (!has) {
            bound.put(type);
        }
        owner.put("email_" + type, email).put("security_email", email);
    }

    private JSONObject signedIn(Map<String, String> form) throws Exception {
        JSONObject owner = accounts.get(form.get("user_id"));
        return owner != null && owner.getString("token").equals(form.get("token")) ? owner : null;
    }

    private JSONObject mail(String email) throws Exception {
        mailbox.put(email, String.format("%06d", random.nextInt(1000000)));
        return ok();
    }

    private boolean useCode(String email, String code) {
        if (code == null || !code.equals(mailbox.get(email))) {
            return false;
        }
        mailbox.remove(email);
        return true;
    }

    private String grant(String email, String userId) throws Exception {
        String token = UUID.randomUUID().toString();
        grants.put(token, new JSONObject().put("email", email).put("user_id", userId));
        return token;
    }

    private static boolean validPassword(String password) {
        return password != null && password.length() >= 6 && password.length() <= 16;
    }

    private static JSONObject auth(JSONObject h, String type) throws Exception {
        return ok().put("accountId", h.getString("accountId")).put("authId", h.getString("authId"))
                .put("token", h.getString("token")).put("type", type);
    }

    private static JSONObject ok() throws Exception {
        return new JSONObject().put("code", 0).put("success", true);
    }

    private static JSONObject error(int code, String message) throws Exception {
        return new JSONObject().put("code", code).put("success", false).put("message", message);
    }
}
