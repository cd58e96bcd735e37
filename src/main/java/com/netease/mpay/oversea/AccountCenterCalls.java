/*
 * Runs account-centre operations for the signed-in account. Each method loads the stored
 * AccountInfo through store(), checks it, and then opens the user centre, shows a dialog or sends
 * a request carrying the account's user_id and token. Results go back through the caller's
 * callback, except in uploadEmail, which blocks and returns its result. Only unBind writes to the
 * store, and it saves the account the server sends back. The one activity serves every call for
 * strings, dialogs, intents and request contexts.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.netease.mpay.oversea.core.AccountAction;
import com.netease.mpay.oversea.data.AccountInfoLoader;
import com.netease.mpay.oversea.data.model.AccountInfo;
import com.netease.mpay.oversea.data.model.AccountType;
import com.netease.mpay.oversea.network.AccountLoginRequest;
import com.netease.mpay.oversea.network.ApiError;
import com.netease.mpay.oversea.network.ApiException;
import com.netease.mpay.oversea.network.NetRequest;
import com.netease.mpay.oversea.network.RequestCallback;
import com.netease.mpay.oversea.session.SdkContext;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.widget.LinkSpan;
import com.netease.mpay.oversea.widget.OnSpanClickListener;
import com.netease.mpay.oversea.widget.dialog.ConfirmDialogBuilder;
import com.netease.mpay.oversea.widget.log.DebugLog;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/** MpayOverseaApi's calls about the signed-in account: bind, unbind, role sync, feedback, notices. */
class AccountCenterCalls {
    private final Activity activity;

    AccountCenterCalls(Activity activity) {
        this.activity = activity;
    }

    /**
     * Builds a new loader on each call, keyed by the game id SdkContext holds at that moment, so
     * every call reads the current game's stored account.
     */
    private AccountInfoLoader.AccountStore store() {
        return new AccountInfoLoader(activity, SdkContext.getInstance().getGameId()).accountInfo();
    }

    /**
     * Returns a new mutable map on each call, so each caller can add its own keys (account_type,
     * email, role fields) without touching the others.
     */
    private Map<String, String> credentials(AccountInfo account) {
        Map<String, String> params = new HashMap<>();
        params.put("user_id", account.userId);
        params.put("token", account.token);
        return params;
    }

    /** The user centre checks the bind status of channel and opens its sign-in to bind it to the account. */
    void bind(int channel, final MpayBindCallback callback) {
        // No stored account does not stop the bind: the user id passed on is then null.
        AccountInfo account = store().load();
        TransmissionData.LoginData data = new TransmissionData.LoginData(AccountAction.API_BIND,
                account == null ? null : account.userId, new MpayLoginCallback() {
            @Override
            public void onLoginSuccess(User user) {
                callback.onBindSuccess(user);
            }

            @Override
            public void onDialogFinish(User user) {
                // If the dialog ends with no user, the bind was closed without a result, and the
                // caller hears ERR_CLOSED (10003).
                if (user != null) {
                    callback.onBindSuccess(user);
                } else {
                    callback.onFailure(ErrorCode.ERR_CLOSED, "");
                }
            }

            @Override
            public void onFailure(int code, String msg, int minorStatus) {
                callback.onFailure(code, msg);
            }

            @Override
            public void onUserLogout() {
                callback.onUserLogout();
            }
        });
        data.accountType = AccountType.fromId(channel);
        // Launcher puts the key "bind" into both NAV_CONTENT and NAV_TAB, so the user centre opens
        // on its bind entry.
        Launcher.launchUserCenter(activity, data, "bind");
    }

    /** Asks the user, then unbinds channel from the signed-in account; the account's new state is stored. */
    void unBind(final int channel, final UnBindCallback callback) {
        final AccountInfo account = store().load();
        // Needs both a stored account and a logged-in session; otherwise the caller hears
        // ERR_REQUIRE_LOGIN (1007) and no dialog appears.
        if (account == null || !SdkContext.getSession().isLoggedIn()) {
            callback.onFailure(ErrorCode.ERR_REQUIRE_LOGIN, "");
            return;
        }
        ConfirmDialogBuilder.create(activity, activity.getString(R.string.netease_mpay_oversea__unbind_warning),
                activity.getString(R.string.netease_mpay_oversea__confirm_sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The request is built only after the user confirms. Its parameters are
                        // user_id, token and the channel as a decimal string, for example channel
                        // 3 gives "3".
                        Map<String, String> params = credentials(account);
                        params.put("account_type", String.valueOf(channel));
                        new AccountLoginRequest(activity, SdkContext.getInstance().getGameId(), "/account/unbind", params,
                                new RequestCallback<AccountInfo>() {
                                    @Override
                                    public void onSuccess(AccountInfo result) {
                                        // The store is written before the callback runs, so a
                                        // callback that reads the store sees the account after the
                                        // unbind.
                                        store().save(result);
                                        callback.onSuccess(MpayOverseaApi.toUser(result));
                                    }

                                    @Override
                                    public void onFailed(int reason, ApiError error) {
                                        // An expired login clears the session, marks it logged out
                                        // and reports onLogout instead of onFailure; any other
                                        // reason passes the server's message on.
                                        if (reason == MpayOverseaApi.ERR_LOGIN_EXPIRED) {
                                            SdkContext.getInstance().clearSession(activity);
                                            SdkContext.getSession().setLoggedIn(false);
                                            callback.onLogout();
                                        } else {
                                            callback.onFailure(reason, error.message);
                                        }
                                    }
                                }).execute();
                    }
                }, activity.getString(R.string.netease_mpay_oversea__confirm_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onFailure(ErrorCode.ERR_CLOSED, "");
                    }
                }).show();
    }

    /** Sends the game role of the signed-in account uid to the server (nothing when uid is not signed in). */
    void syncRoleInfo(String uid, Map<String, String> roleInfo) {
        AccountInfo account = store().load();
        // The uid must match the stored account; a mismatch or no account is only logged, and no
        // request is sent.
        if (account == null || !account.userId.equals(uid)) {
            DebugLog.log("syncRoleInfo: " + uid + " is not signed in");
            return;
        }
        final Map<String, String> params = credentials(account);
        // Role fields are added after the credentials, so a roleInfo key named "user_id" or
        // "token" replaces the credential of that name.
        params.putAll(roleInfo);
        new NetRequest<JSONObject>(activity, SdkContext.getInstance().getGameId(), "/account/role", new RequestCallback<JSONObject>() {
            // The request is fire-and-forget: success is ignored and failure only goes to the
            // debug log.
            @Override
            public void onSuccess(JSONObject result) {
            }

            @Override
            public void onFailed(int reason, ApiError error) {
                DebugLog.log("syncRoleInfo failed: " + error);
            }
        }) {
            @Override
            protected JSONObject doInBackground(RequestInfo info) throws ApiException {
                return info.post("/account/role", params);
            }
        }.execute();
    }

    /** The feedback page of the signed-in account, in the browser. */
    void openFeedback(FeedbackCallback callback) {
        AccountInfo account = store().load();
        // Uses the same checks as unBind, a stored account and a logged-in session, and reports
        // only onFailure with no code.
        if (account == null || !SdkContext.getSession().isLoggedIn()) {
            callback.onFailure();
            return;
        }
        Uri page = Uri.parse(SdkContext.getSettings().host + "/feedback").buildUpon()
                .appendQueryParameter("game_id", SdkContext.getInstance().getGameId())
                .appendQueryParameter("user_id", account.userId).build();
        try {
            // If no app takes the view intent, startActivity throws ActivityNotFoundException, a
            // RuntimeException, and the caller hears onFailure. onSuccess means the page was
            // opened, not that feedback was sent.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, page));
            callback.onSuccess();
        } catch (RuntimeException e) {
            callback.onFailure();
        }
    }

    /** Gives the server the email the signed-in account uid is answered at; blocks (not on the main thread). */
    MpayFeedbackResult uploadEmail(String uid, String email) {
        AccountInfo account = store().load();
        // Checks only that uid matches the stored account; unlike unBind and openFeedback, it does
        // not look at the session's logged-in flag.
        if (account == null || !account.userId.equals(uid)) {
            return new MpayFeedbackResult(ErrorCode.ERR_REQUIRE_LOGIN, "");
        }
        Map<String, String> params = credentials(account);
        params.put("email", email);
        try {
            // Posts synchronously on the calling thread. On success the code is 0, so isOK holds,
            // and the message is the answer's "message" field, or "" when that field is absent.
            JSONObject answer = new NetRequest.RequestInfo(SdkContext.getSettings().host, SdkContext.getInstance().getGameId())
                    .post("/feedback/email", params);
            return new MpayFeedbackResult(0, answer.optString("message"));
        } catch (ApiException e) {
            // A failed request returns the server's error code and message, so isOK is false.
            return new MpayFeedbackResult(e.getError().code, e.getError().message);
        }
    }

    /**
     * A notice (message in HTML): a link to "ffrules:" goes to onFFRulesClicked with its text, other
     * links to onOutLinkClicked (not handled there: the browser). No button texts: OK only.
     */
    boolean showAASDialog(String title, String message, final OnSpanClickListener spanListener, String positive,
                          DialogInterface.OnClickListener onPositive, String negative, DialogInterface.OnClickListener onNegative) {
        // Returns false and shows nothing when there is no live activity or no message; true means
        // the dialog was shown.
        if (activity == null || activity.isFinishing() || message == null) {
            return false;
        }
        SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
        // getSpans returns a fixed array, so removing spans inside the loop is fine. Each URLSpan
        // is replaced by a LinkSpan over the same range that keeps the link and its visible text.
        for (final URLSpan link : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(link);
            int end = text.getSpanEnd(link);
            final String linkText = text.subSequence(start, end).toString();
            text.removeSpan(link);
            text.setSpan(new LinkSpan() {
                @Override
                public void onLinkClick(View widget) {
                    // With no listener, taps on links do nothing, and not even the browser opens.
                    if (spanListener == null) {
                        return;
                    }
                    if (link.getURL().startsWith("ffrules:")) {
                        spanListener.onFFRulesClicked(linkText);
                    } else if (!spanListener.onOutLinkClicked(link.getURL(), linkText, null)) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link.getURL())));
                    }
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        TextView body = new TextView(activity);
        body.setText(text);
        // Without this movement method, the TextView would not pass taps on to the link spans.
        body.setMovementMethod(LinkMovementMethod.getInstance());
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity).setTitle(title).setView(body)
                .setPositiveButton(positive == null ? activity.getString(R.string.netease_mpay_oversea__confirm_sure) : positive, onPositive);
        if (negative != null) {
            dialog.setNegativeButton(negative, onNegative);
        }
        dialog.show();
        return true;
    }
}
