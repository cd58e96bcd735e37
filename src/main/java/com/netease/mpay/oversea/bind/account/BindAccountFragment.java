/*
 * Shows the account types the current user can link, split into a grid of bound types and a grid
 * of unbound ones, plus a separate section for a bound email login. createView hides the content,
 * loads the user (from the server for bind actions, otherwise from local storage) and calls
 * fetchBindStatus. Its success callback stores the status in the session keyed by account id, then
 * either jumps straight into an account action or calls refreshAccountLists, which reads that
 * cached status back. Item taps start a bind under request code 27 or confirm and send an unbind,
 * and results return through handleActivityResult, which reloads the user and fetches or refreshes
 * again.
 */
package com.netease.mpay.oversea.bind.account;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.netease.mpay.oversea.Launcher;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.data.AccountInfoLoader;
import com.netease.mpay.oversea.data.model.AccountInfo;
import com.netease.mpay.oversea.data.model.AccountType;
import com.netease.mpay.oversea.account.query.UserInfoQuery;
import com.netease.mpay.oversea.account.query.UserInfoQueryResult;
import com.netease.mpay.oversea.bind.model.UnbindResult;
import com.netease.mpay.oversea.bind.request.UnbindRequest;
import com.netease.mpay.oversea.login.account.VerifyResult;
import com.netease.mpay.oversea.network.ApiError;
import com.netease.mpay.oversea.common.util.EmailUtils;
import com.netease.mpay.oversea.config.server.model.AccountEntry;
import com.netease.mpay.oversea.config.server.model.AccountTips;
import com.netease.mpay.oversea.core.AccountAction;
import com.netease.mpay.oversea.core.AuthUtils;
import com.netease.mpay.oversea.core.info.bind.BindStatus;
import com.netease.mpay.oversea.login.api.response.UserInfo;
import com.netease.mpay.oversea.login.request.BindStatusRequest;
import com.netease.mpay.oversea.login.request.RequestCallback;
import com.netease.mpay.oversea.session.SdkContext;
import com.netease.mpay.oversea.trackers.TrackerHub;
import com.netease.mpay.oversea.ui.AccountItem;
import com.netease.mpay.oversea.ui.LoginLauncher;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.ui.event.ActionEvent;
import com.netease.mpay.oversea.ui.event.CancelEvent;
import com.netease.mpay.oversea.ui.event.ErrorEvent;
import com.netease.mpay.oversea.ui.event.EventType;
import com.netease.mpay.oversea.ui.event.LoginEvent;
import com.netease.mpay.oversea.ui.event.NeedLoginEvent;
import com.netease.mpay.oversea.ui.event.ProgressEvent;
import com.netease.mpay.oversea.ui.list.AccountAdapter;
import com.netease.mpay.oversea.ui.list.GridSpacingDecoration;
import com.netease.mpay.oversea.ui.usercenter.BasePage;
import com.netease.mpay.oversea.widget.DisplayUtil;
import com.netease.mpay.oversea.widget.HighlightTextUtil;
import com.netease.mpay.oversea.widget.LoadingDialog;
import com.netease.mpay.oversea.widget.SimpleClickListener;
import com.netease.mpay.oversea.widget.dialog.ConfirmDialog;
import com.netease.mpay.oversea.widget.dialog.ConfirmListener;

import java.util.ArrayList;

public class BindAccountFragment extends BasePage {

    /**
     * Action reported with every NeedLoginEvent and ErrorEvent this page dispatches, except the
     * logout case in handleActivityResult.
     */
    private static final AccountAction bindUserType = AccountAction.BIND_USER;

    /**
     * Stays null until the first complete build in refreshAccountLists, so a null value there
     * means the grids, decorations and adapters have not been set up yet.
     */
    private RecyclerView unbindList;
    private RecyclerView boundList;
    /**
     * These lists are handed to the adapters once; updateAccountLists clears and refills the same
     * instances so the existing adapters see the new contents.
     */
    private ArrayList<AccountItem<AccountItem.AccountItemView>> unboundItems;
    private ArrayList<AccountItem<AccountItem.AccountItemView>> boundItems;
    private AccountAdapter boundAdapter;
    private AccountAdapter unbindAdapter;
    private View rootView;
    /**
     * Replaced by loadUserInfo, setHidden and LOGIN_SUCCESS results; its accountId is the key for
     * the bind status cached in the session, and its uid feeds every UserInfoQuery here.
     */
    private AccountInfo userInfo;
    /**
     * The divider and margin are shown only when the bound side has something, either a bound grid
     * item or the email section.
     */
    private View bindLine;
    private View margin;

    /**
     * Does not read the event; it just rebuilds or updates the lists from the bind status already
     * cached in the session.
     */
    private void handleNtEmailResult(LoginEvent loginEvent) {
        refreshAccountLists();
    }

    /**
     * Bind actions load the account for loginData.userId from the server, so a null query result
     * leaves userInfo null. Other actions read the locally stored account. createView treats a
     * null result as needing login.
     */
    private void loadUserInfo() {
        if (AccountAction.isBindAction(loginData.action)) {
            UserInfoQueryResult result = new AccountInfoLoader(activity, SdkContext.getConfig().getGameId()).fromServer().load(loginData.userId);
            userInfo = result != null ? result.getAccount() : null;
        } else {
            userInfo = new AccountInfoLoader(activity, SdkContext.getConfig().getGameId()).fromLocal().load();
        }
    }

    /**
     * Always dismisses the loading dialog first. The first call builds both grids; later calls
     * only refill them, and only after the adapters exist.
     */
    private void refreshAccountLists() {
        showContent(rootView);
        if (unbindList == null) {
            // Reads the status that fetchBindStatus stored under this account id, so this must run
            // after that request succeeds.
            BindStatus bindStatus = SdkContext.getSession().getBindStatus(userInfo.accountId);

            unboundItems = new ArrayList<>();
            boundItems = new ArrayList<>();

            boolean hasBoundEmail = false;
            AccountType boundEmailType = null;
            for (AccountEntry accountEntry : SdkContext.getSession().getAccountEntries()) {
                AccountType accountType = accountEntry.type;
                // Disabled entries and the guest, inherit and unknown types never appear in either
                // grid.
                if (!accountEntry.enabled || AccountType.GUEST == accountType || AccountType.INHERIT == accountType || AccountType.UNKNOWN == accountType) {
                    continue;
                }
                // WeChat, TikTok and VK entries are listed only when AuthUtils reports them
                // available on this device.
                if (AccountType.WECHAT == accountType) {
                    if (!AuthUtils.isWechatAvailable(activity)) {
                        continue;
                    }
                }
                if (AccountType.TIKTOK == accountType) {
                    if (!AuthUtils.isTiktokAvailable(activity)) {
                        continue;
                    }
                }
                if (AccountType.VK == accountType) {
                    if (!AuthUtils.isVkAvailable(activity)) {
                        continue;
                    }
                }
                boolean isBound = bindStatus.isBound(accountType);
                // A bound email type goes to the email section instead of the bound grid. If
                // several email types are bound, the last one in entry order is the one shown.
                if (accountType.isEmail() && isBound) {
                    boundEmailType = accountType;
                    hasBoundEmail = true;
                    continue;
                }
                // The bind value is passed to both bound and unbound items; only the icon variant
                // differs between the two branches.
                String bindValue = bindStatus.getBindValue(accountType);
                if (isBound) {
                    AccountItem.AccountItemView itemView = new AccountItem.AccountItemView(AccountItem.getBoundIcon(activity, accountType, false), bindValue, isBound, SdkContext.getSession().canChangeEmail());
                    boundItems.add(new AccountItem<>(accountType, itemView));
                } else {
                    AccountItem.AccountItemView itemView = new AccountItem.AccountItemView(AccountItem.getUnboundIcon(activity, accountType, false), bindValue, isBound, SdkContext.getSession().canChangeEmail());
                    unboundItems.add(new AccountItem<>(accountType, itemView));
                }
            }

            // Looked up on the activity, not on rootView, so the page must already be attached for
            // these lookups to succeed.
            unbindList = activity.findViewById(R.id.netease_mpay_oversea__unbind_list);
            boundList = activity.findViewById(R.id.netease_mpay_oversea__bound_list);
            // If either grid is missing, the page asks for login and stops before any adapter is
            // made. unbindList may still be null then, so the next refresh repeats the full build.
            if (unbindList == null || boundList == null) {
                dialogHelper.dispatch(new NeedLoginEvent(bindUserType), loginData.toResultData());
                return;
            }

            // The email section is laid out before the divider check because that check also
            // depends on hasBoundEmail.
            updateHydraEmailSection(hasBoundEmail, boundEmailType, bindStatus);
            // Example: no bound email and an empty bound list hides both views; a bound email
            // alone keeps them visible.
            if (!hasBoundEmail && boundItems.isEmpty()) {
                bindLine.setVisibility(View.GONE);
                margin.setVisibility(View.GONE);
            } else {
                bindLine.setVisibility(View.VISIBLE);
                margin.setVisibility(View.VISIBLE);
            }

            // The span count comes from a boolean resource: 2 columns when it marks landscape,
            // otherwise 1.
            int spanCount = 1;
            if (activity.getResources().getBoolean(R.bool.netease_mpay_oversea__orientation_landscape)) {
                spanCount = 2;
            }
            // Layout managers and decorations are set only in this first-build branch; each
            // addItemDecoration call adds another decoration, so running this again would stack
            // the spacing.
            unbindList.setLayoutManager(new GridLayoutManager(activity, spanCount));
            boundList.setLayoutManager(new GridLayoutManager(activity, spanCount));

            // add item margin
            int itemMargin = activity.getResources().getDimensionPixelSize(R.dimen.netease_mpay_oversea__padding_4);
            unbindList.addItemDecoration(new GridSpacingDecoration(spanCount, itemMargin, itemMargin));
            boundList.addItemDecoration(new GridSpacingDecoration(spanCount, itemMargin, itemMargin));

            // Both adapters share the same callbacks; which one fires depends on the adapter and
            // item layout, and each also records a tracking event named after the type id.
            unbindAdapter = new AccountAdapter(activity, R.layout.netease_mpay_oversea__unbind_item, unboundItems, new AccountAdapter.AccountAdapterListener() {
                @Override
                public void onBind(AccountItem<AccountItem.AccountItemView> accountItem) {
                    startAccountAction(accountItem.accountType);
                    TrackerHub.getInstance().trackEvent(activity, "bind_" + accountItem.accountType.getId());
                }

                @Override
                public void onUnbind(AccountItem<AccountItem.AccountItemView> accountItem) {
                    confirmUnbind(accountItem.accountType);
                    TrackerHub.getInstance().trackEvent(activity, "unbind_" + accountItem.accountType.getId());
                }
            });

            boundAdapter = new AccountAdapter(activity, R.layout.netease_mpay_oversea__boud_item, boundItems, new AccountAdapter.AccountAdapterListener() {
                @Override
                public void onBind(AccountItem<AccountItem.AccountItemView> accountItem) {
                    startAccountAction(accountItem.accountType);
                    TrackerHub.getInstance().trackEvent(activity, "bind_" + accountItem.accountType.getId());
                }

                @Override
                public void onUnbind(AccountItem<AccountItem.AccountItemView> accountItem) {
                    confirmUnbind(accountItem.accountType);
                    TrackerHub.getInstance().trackEvent(activity, "unbind_" + accountItem.accountType.getId());
                }
            });

            // Adapters are attached last, after the item lists are filled.
            boundList.setAdapter(boundAdapter);
            unbindList.setAdapter(unbindAdapter);

        } else {
            // Guards the case where the first build returned early before creating the adapters.
            if (unbindAdapter != null) {
                updateAccountLists();
            }
        }
    }

    /**
     * Repeats the first build's filtering over the cached bind status and refills the shared lists
     * in place. It uses both adapters without a null check, so callers need a completed first
     * build: refreshAccountLists checks unbindAdapter, and the unbind success path calls it
     * directly.
     */
    private void updateAccountLists() {
        BindStatus bindStatus = SdkContext.getSession().getBindStatus(userInfo.accountId);
        unboundItems.clear();
        boundItems.clear();
        boolean hasBoundEmail = false;
        AccountType boundEmailType = null;
        for (AccountEntry accountEntry : SdkContext.getSession().getAccountEntries()) {
            AccountType accountType = accountEntry.type;
            if (!accountEntry.enabled || AccountType.GUEST == accountType || AccountType.INHERIT == accountType || AccountType.UNKNOWN == accountType) {
                continue;
            }
            if (AccountType.WECHAT == accountType) {
                if (!AuthUtils.isWechatAvailable(activity)) {
                    continue;
                }
            }
            if (AccountType.TIKTOK == accountType) {
                if (!AuthUtils.isTiktokAvailable(activity)) {
                    continue;
                }
            }
            if (AccountType.VK == accountType) {
                if (!AuthUtils.isVkAvailable(activity)) {
                    continue;
                }
            }
            boolean isBound = bindStatus.isBound(accountType);
            if (accountType.isEmail() && isBound) {
                hasBoundEmail = true;
                boundEmailType = accountType;
                continue;
            }
            String bindValue = bindStatus.getBindValue(accountType);
            if (isBound) {
                AccountItem.AccountItemView itemView = new AccountItem.AccountItemView(AccountItem.getBoundIcon(activity, accountType, false), bindValue, isBound, SdkContext.getSession().canChangeEmail());
                boundItems.add(new AccountItem<>(accountType, itemView));
            } else {
                AccountItem.AccountItemView itemView = new AccountItem.AccountItemView(AccountItem.getUnboundIcon(activity, accountType, false), bindValue, isBound, SdkContext.getSession().canChangeEmail());
                unboundItems.add(new AccountItem<>(accountType, itemView));
            }
        }
        updateHydraEmailSection(hasBoundEmail, boundEmailType, bindStatus);
        // boundEmailType is set only together with hasBoundEmail, so the second check cannot see a
        // null type here.
        if (!boundItems.isEmpty() || (hasBoundEmail && boundEmailType.isEmail())) {
            bindLine.setVisibility(View.VISIBLE);
            margin.setVisibility(View.VISIBLE);
        } else {
            bindLine.setVisibility(View.GONE);
            margin.setVisibility(View.GONE);
        }
        // Both adapters are told to redraw fully, since items can move between the two lists.
        boundAdapter.notifyDataSetChanged();
        unbindAdapter.notifyDataSetChanged();
    }

    /**
     * The loading dialog is dismissed even when rootView is null.
     */
    private void showContent(View rootView) {
        LoadingDialog.getInstance().dismiss();
        if (rootView == null) {
            return;
        }
        View contentView = rootView.findViewById(R.id.netease_mpay_oversea__content);
        contentView.setVisibility(View.VISIBLE);
    }

    /**
     * createView calls this so the lists stay hidden until the bind status arrives and
     * refreshAccountLists shows them.
     */
    protected void hideContent(View rootView) {
        if (rootView == null) {
            return;
        }
        View contentView = rootView.findViewById(R.id.netease_mpay_oversea__content);
        contentView.setVisibility(View.GONE);
    }

    /**
     * Sends an asynchronous bind-status request with the account id, key and the current userInfo
     * token. Every callback first checks that the activity still exists and is not finishing, so
     * late replies are dropped.
     */
    protected void fetchBindStatus(final String accountId, String accountKey) {
        new BindStatusRequest(activity, SdkContext.getConfig().getGameId(), loginData.action, accountId, accountKey, userInfo.token, false,
                new RequestCallback<BindStatus>(activity, SdkContext.getConfig().getGameId(), loginData.action) {
                    @Override
                    public void onSuccess(BindStatus bindStatus) {
                        if (activity != null && !activity.isFinishing()) {
                            // The status must be cached before refreshing, because the list
                            // builders read it only from the session.
                            SdkContext.getSession().putBindStatus(accountId, bindStatus);
                            // For a direct-launch account type, the current page is removed from
                            // the page manager and the bind action starts at once, without showing
                            // the lists.
                            if (loginData.getAccountType() != null && loginData.getAccountType().isDirectLaunch()) {
                                pageManager.remove(pageManager.current());
                                startAccountAction(loginData.getAccountType());
                            } else {
                                refreshAccountLists();
                            }
                        }
                    }

                    @Override
                    public void onError(int errorCode, ApiError error) {
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        // This error shows a confirm dialog; confirming dispatches a progress
                        // event with the session's progress data.
                        ConfirmDialog.create(activity, error, new ConfirmListener() {
                            @Override
                            public void onConfirm() {
                                dialogHelper.dispatch(new ProgressEvent(SdkContext.getSession().getProgressData()), loginData.toResultData());
                            }
                        }).show();
                    }

                    @Override
                    public void onSwitchAccount(String message, UserInfo userInfo) {
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        // The parameter shadows the field: the incoming server user is marked as
                        // guest before the switch-account event is dispatched.
                        userInfo.accountType = AccountType.GUEST;
                        dialogHelper.dispatch(new LoginEvent(AccountAction.SWITCH_ACCOUNT, message, userInfo), loginData.toResultData());
                    }

                    @Override
                    public void onFailure(ApiError error) {
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        // Both failure callbacks report the error as a BIND_USER error event.
                        dialogHelper.dispatch(new ErrorEvent(bindUserType, error), loginData.toResultData());
                    }

                    @Override
                    public void onError(ApiError error) {
                        if (activity == null || activity.isFinishing()) {
                            return;
                        }
                        dialogHelper.dispatch(new ErrorEvent(bindUserType, error), loginData.toResultData());
                    }
                }
        ).execute();
    }


    /**
     * Shows the email section only when an email type is bound. The title is a masked email from
     * the user info query, falling back to the account's default title, and the link opens either
     * password reset or email verification.
     */
    private void updateHydraEmailSection(final boolean hasBoundEmail, final AccountType accountType, BindStatus bindStatus) {
        final View contentView = activity.findViewById(R.id.netease_mpay_oversea__hydra_email);
        contentView.setVisibility(hasBoundEmail ? View.VISIBLE : View.GONE);
        if (hasBoundEmail) {
            TextView titleView = contentView.findViewById(R.id.netease_mpay_oversea__bind_title);
            VerifyResult verifyResult = null;
            // Only the HYDRA_EMAIL type queries stored user info; other email types always use the
            // default title.
            if (AccountType.HYDRA_EMAIL == accountType) {
                verifyResult = UserInfoQuery.create(activity, SdkContext.getConfig().getGameId()).query(userInfo.uid);
            }
            if (verifyResult != null && !TextUtils.isEmpty(verifyResult.email)) {
                titleView.setText(EmailUtils.mask(verifyResult.email));
            } else {
                titleView.setText(userInfo.defaultTitle);
            }

            TextView goVerifyView = contentView.findViewById(R.id.netease_mpay_oversea__email_verify);
            // Any non-HYDRA email type counts as verified. HYDRA_EMAIL counts as verified only
            // with a non-null status that reports it verified; for example, a null status gives
            // false, so the link reads "go verify" and opens the verify flow.
            boolean isEmailVerified = !(AccountType.HYDRA_EMAIL == accountType && (bindStatus == null || !bindStatus.isVerified(AccountType.HYDRA_EMAIL)));
            String verifyText = "";
            if (isEmailVerified) {
                verifyText = activity.getString(R.string.netease_mpay_oversea__reset_password);
            } else {
                verifyText = activity.getString(R.string.netease_mpay_oversea__go_verify_email);
            }
            int textColor = activity.getResources().getColor(R.color.netease_mpay_oversea__usercenter_email_privacy_highlight);

            // Width limit uses the current configuration's orientation, not the landscape resource
            // flag used for the span count.
            int maxWidth = 0;
            if (isLandscape(activity)) {
                maxWidth = activity.getResources().getDimensionPixelOffset(R.dimen.netease_mpay_oversea__text_view_width_120);
            } else {
                maxWidth = activity.getResources().getDimensionPixelOffset(R.dimen.netease_mpay_oversea__text_view_width_95);
            }
            HighlightTextUtil.applyToView(verifyText, goVerifyView, maxWidth, 18, 1.5f);
            // If highlighting throws any exception, the link falls back to the plain text.
            try {
                goVerifyView.setText(HighlightTextUtil.highlight(verifyText, new int[]{textColor}, new String[]{verifyText}, null));
            } catch (Exception e) {
                goVerifyView.setText(verifyText);
            }
            // The click handler uses the isEmailVerified value captured when the section was
            // built; it changes only when this section is rebuilt.
            goVerifyView.setOnClickListener(new SimpleClickListener() {
                @Override
                public void onViewClick(View v) {
                    if (isEmailVerified) {
                        launchLoginFlow(AccountAction.BIND_RESET_PWD, accountType);
                    } else {
                        launchBindFlow(AccountAction.BIND_VERIFY_EMAIL, accountType);
                    }
                }
            });

            TextView changeEmailView = contentView.findViewById(R.id.netease_mpay_oversea__bind_status);
            // The change button exists only for HYDRA_EMAIL; other email types hide it. When
            // changing is not allowed, it reads as bound and is made unclickable.
            if (accountType == AccountType.HYDRA_EMAIL) {
                boolean buttonVisible = SdkContext.getSession().canChangeEmail();
                changeEmailView.setText(buttonVisible ? activity.getString(R.string.netease_mpay_oversea__change_email)
                        : activity.getString(R.string.netease_mpay_oversea__bound));
                changeEmailView.setClickable(buttonVisible);
                if (buttonVisible) {
                    DisplayUtil.tintBackground(accountType, changeEmailView.getBackground(), changeEmailView);
                    changeEmailView.setOnClickListener(new SimpleClickListener() {
                        @Override
                        public void onViewClick(View v) {
                            // Changing the email reuses the normal bind path under request code
                            // 27.
                            startAccountAction(accountType);
                        }
                    });
                }
            } else {
                changeEmailView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Mails the code to the stored verify result's email, or to the page's account email when none
     * is stored for the user; the flow uses request code 34.
     */
    private void launchBindFlow(AccountAction accountAction, AccountType accountType) {
        // The query runs on every call, so the email passed to the launcher reflects whatever is
        // stored at click time.
        VerifyResult verifyResult = UserInfoQuery.create(activity, SdkContext.getConfig().getGameId()).query(userInfo.uid);
        LoginLauncher launcher = new LoginLauncher(activity, pageManager, 34,
                accountType, new TransmissionData.LoginData(accountAction, null));
        launcher.launch(tabItem.tabId, verifyResult, verifyResult != null ? verifyResult.email : userInfo.securityEmail);
    }

    /**
     * Asks for confirmation before sending an unbind request with the current account id and key;
     * the cancel button's handler does nothing.
     */
    private void confirmUnbind(final AccountType accountType) {
        ConfirmDialog.create(activity,
                activity.getString(R.string.netease_mpay_oversea__unbind_warning),
                activity.getString(R.string.netease_mpay_oversea__confirm_sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 解绑
                        new UnbindRequest(activity, SdkContext.getConfig().getGameId(), userInfo.accountId, userInfo.accountKey, accountType,
                                new RequestCallback<UnbindResult>(activity, SdkContext.getConfig().getGameId(), loginData.action) {
                                    @Override
                                    public void onError(int errorCode, ApiError error) {
                                        // After the error dialog is confirmed, the page goes back
                                        // only when a stored user info result exists and its
                                        // verify token is empty.
                                        ConfirmDialog.create(activity, error,
                                                new ConfirmListener() {
                                                    @Override
                                                    public void onConfirm() {
                                                        if (userInfo != null) {
                                                            VerifyResult verifyResult = UserInfoQuery.create(context, SdkContext.getConfig().getGameId()).query(userInfo.uid);
                                                            if (verifyResult != null && TextUtils.isEmpty(verifyResult.verifyToken)) {
                                                                pageManager.back();
                                                            }
                                                        }
                                                    }
                                                }).show();
                                    }

                                    @Override
                                    public void onSuccess(UnbindResult unbindResult) {
                                        // On success the session is marked changed, the new token
                                        // is kept on userInfo, and the type is removed from both
                                        // sets of the cached status, which is written back before
                                        // the grids are refilled in place.
                                        ConfirmDialog.create(activity, activity.getString(R.string.netease_mpay_oversea__unbind_success)).show();
                                        SdkContext.getSession().setChanged(true);
                                        userInfo.newToken = unbindResult.getToken();
                                        BindStatus bindStatus = SdkContext.getSession().getBindStatus(userInfo.accountId);
                                        bindStatus.bound.remove(accountType);
                                        bindStatus.unbound.remove(accountType);
                                        SdkContext.getSession().putBindStatus(userInfo.accountId, bindStatus);

                                        updateAccountLists();
                                    }

                                    @Override
                                    public void onError(ApiError error) {
                                        dialogHelper.dispatch(new ErrorEvent(bindUserType, error), loginData.toResultData());
                                    }

                                    @Override
                                    public void onSwitchAccount(String message, UserInfo userInfo) {
                                        // Same switch-account handling as in fetchBindStatus: the
                                        // incoming user is marked as guest first.
                                        userInfo.accountType = AccountType.GUEST;
                                        dialogHelper.dispatch(new LoginEvent(AccountAction.SWITCH_ACCOUNT, message, userInfo), loginData.toResultData());
                                    }

                                    @Override
                                    public void onFailure(ApiError error) {
                                        dialogHelper.dispatch(new ErrorEvent(bindUserType, error), loginData.toResultData());
                                    }
                                }).execute();
                    }
                }, activity.getString(R.string.netease_mpay_oversea__confirm_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
    }

    /**
     * Runs under request code 34, so its result leads to refreshAccountLists in
     * handleActivityResult. Only HYDRA_EMAIL passes the stored verify result; other types launch
     * with null.
     */
    private void launchLoginFlow(AccountAction accountAction, AccountType accountType) {
        VerifyResult verifyResult = null;
        if (AccountType.HYDRA_EMAIL == accountType) {
            verifyResult = UserInfoQuery.create(activity, SdkContext.getConfig().getGameId()).query(userInfo.uid);
            new LoginLauncher(activity, pageManager, 34, accountType,
                    new TransmissionData.LoginData(accountAction, null)).launch(tabItem.tabId, verifyResult);
        } else {
            new LoginLauncher(activity, pageManager, 34, accountType,
                    new TransmissionData.LoginData(accountAction, null)).launch(tabItem.tabId, null);
        }
    }

    /**
     * Keeps the page's own action and user id when it is already a bind action; otherwise binds as
     * BIND_USER with no user id.
     */
    private void startAccountAction(AccountType accountType) {
        boolean isBindAction = AccountAction.isBindAction(loginData.action);
        TransmissionData.LoginData data = new TransmissionData.LoginData(
                isBindAction ? loginData.action : AccountAction.BIND_USER,
                isBindAction ? loginData.userId : null,
                null);

        // Email types open within the SDK under request code 27, whose result is handled in
        // handleActivityResult; other types open their own screen under the same code.
        if (accountType.isEmail()) {
            new LoginLauncher(activity, pageManager, 27, accountType,
                    data).start();
        } else {
            Launcher.launchForResult(activity, accountType, data, 27);
        }
    }

    @Override
    public String getPageName() {
        return "bind_account";
    }

    /**
     * Builds the title bar and tips, hides the content, then loads the user and either asks for
     * login or starts the bind-status request. The view returns before that request completes.
     */
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.netease_mpay_oversea__bind, container, false);
        TextView title = rootView.findViewById(R.id.netease_mpay_oversea__title_bar_title);
        ImageView back = rootView.findViewById(R.id.netease_mpay_oversea__title_bar_back);
        back.setOnClickListener(new SimpleClickListener() {
            @Override
            protected void onViewClick(View v) {
                pageManager.back();
            }
        }.build());
        bindLine = rootView.findViewById(R.id.netease_mpay_oversea__bind_line);
        margin = rootView.findViewById(R.id.netease_mpay_oversea__margin);

        // The back button is hidden when the current page has an empty name or loginData disallows
        // it.
        back.setVisibility(TextUtils.isEmpty(pageManager.current().pageName) || !loginData.showBack ? View.GONE
                : View.VISIBLE);
        title.setText(activity.getString(R.string.netease_mpay_oversea__bind_account));
        hideContent(rootView);

        TextView bindTipsView = rootView.findViewById(R.id.netease_mpay_oversea__bind_tips);
        AccountTips bindTips = SdkContext.getSession().getBindTips();
        // Tips show only when the session has a tips object with non-empty text.
        if (bindTips != null && !TextUtils.isEmpty(bindTips.text)) {
            bindTipsView.setText(bindTips.text);
            bindTipsView.setVisibility(View.VISIBLE);
        } else {
            bindTipsView.setVisibility(View.GONE);
        }

        loadUserInfo();
        if (userInfo == null) {
            dialogHelper.dispatch(new NeedLoginEvent(bindUserType), loginData.toResultData());
        } else {
            fetchBindStatus(userInfo.accountId, userInfo.accountKey);
        }


        return rootView;
    }

    /**
     * Each time the page is shown again outside a bind action, the local account is reloaded and
     * its status fetched again; bind actions keep the existing user. A null local account does
     * nothing here.
     */
    @Override
    public void setHidden(boolean hidden) {
        super.setHidden(hidden);
        if (!hidden && !AccountAction.isBindAction(loginData.action)) {
            userInfo = new AccountInfoLoader(activity, SdkContext.getConfig().getGameId()).fromLocal().load();
            if (userInfo != null) {
                fetchBindStatus(userInfo.accountId, userInfo.accountKey);
            }
        }
    }

    /**
     * Request code 27 comes from startAccountAction, and 34 comes from launchLoginFlow and
     * launchBindFlow.
     */
    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        super.handleActivityResult(requestCode, resultCode, data);
        if (27 == requestCode) {
            // A result the dialog helper cannot parse is ignored.
            ActionEvent event = dialogHelper.parseResult(data);
            if (event == null) {
                return;
            }

            if (EventType.LOGOUT == event.type) {
                dialogHelper.dispatch(new ErrorEvent(AccountAction.BIND_USER, ((CancelEvent) event).message), loginData.toResultData());
            } else if (EventType.CANCEL == event.type) {
                if (event instanceof CancelEvent) {
                    // A cancel result shows its message only when the event is a CancelEvent.
                    ConfirmDialog.create(activity, ((CancelEvent) event).message, null).show();
                }
            } else if (EventType.LOGIN_SUCCESS == event.type) {
                // After a login the local user info is reloaded; email logins go through
                // onLoginResult, others fetch the bind status again (which refreshes), both only when user info exists.
                SdkContext.getSession().setChanged(true);
                userInfo = new AccountInfoLoader(activity, SdkContext.getConfig().getGameId()).fromLocal().load();
                LoginEvent loginEvent = (LoginEvent) event;
                if (userInfo != null && loginEvent.accountType.isEmail()) {
                    onLoginResult(loginEvent);
                } else if (userInfo != null) {
                    fetchBindStatus(userInfo.accountId, userInfo.accountKey);
                }
            }
        } else if (34 == requestCode) {
            // This refresh reuses the cached status without a new request, and it runs only when a
            // user is loaded.
            if (userInfo != null) {
                refreshAccountLists();
            }
        }
    }

    /**
     * An NT_EMAIL target only refreshes the lists; every other target goes through
     * handleLoginSuccess.
     */
    private void onLoginResult(LoginEvent loginEvent) {
        if (AccountType.NT_EMAIL == loginEvent.targetType) {
            handleNtEmailResult(loginEvent);
            return;
        }
        handleLoginSuccess(loginEvent);
    }

    /**
     * Reads the current configuration each call, so it follows rotation.
     */
    public boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Back always goes to the previous page and reports the press as handled.
     */
    @Override
    public boolean onBackPressed() {
        pageManager.back();
        return true;
    }

    private void handleLoginSuccess(LoginEvent loginEvent) {
        // Refreshes when the user info query finds none or marks it closable; otherwise continues
        // into the bind flow for the logged-in type.
        VerifyResult verifyResult = UserInfoQuery.create(activity, SdkContext.getConfig().getGameId()).query(userInfo.uid);
        if (verifyResult == null || verifyResult.closable) {
            refreshAccountLists();
        } else {
            launchBindFlow(AccountAction.BIND_USER, loginEvent.accountType);
        }
    }
}
