/*
 * Runs the user center screen. onCreate reads LoginData and navigation keys from the launching
 * intent and loads the account, from the server for bind actions and locally otherwise. It stops
 * early when a restore is asked for without a session or the account is blocked, and for a guest
 * restore it first restores the account. showContent then sets the layout and shows a navigation
 * tab and a loading item. fetchUserInfo fills the PageManager with items and selectTab picks the
 * one to show. Back presses, focus, keys, touches and activity results go to the current fragment;
 * page events become item switches, account verification or launches, and outcomes leave through
 * the dispatcher with loginData's callback.
 */
package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.netease.mpay.oversea.ErrorCode;
import com.netease.mpay.oversea.task.handlers.AbstractHandler;
import com.netease.mpay.oversea.Launcher;
import com.netease.mpay.oversea.task.handlers.MpayActivity;
import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.bind.account.AccountActionEvent;
import com.netease.mpay.oversea.bind.account.NavigationParams;
import com.netease.mpay.oversea.bind.account.ShowItemEvent;
import com.netease.mpay.oversea.network.ApiError;
import com.netease.mpay.oversea.core.AccountAction;
import com.netease.mpay.oversea.core.info.bind.BindStatus;
import com.netease.mpay.oversea.login.api.response.UserInfo;
import com.netease.mpay.oversea.login.request.BindStatusRequest;
import com.netease.mpay.oversea.login.request.RequestCallback;
import com.netease.mpay.oversea.page.tab.RestoreTabFactory;
import com.netease.mpay.oversea.data.AccountInfoLoader;
import com.netease.mpay.oversea.data.model.AccountInfo;
import com.netease.mpay.oversea.data.model.AccountType;
import com.netease.mpay.oversea.account.query.UserInfoQueryResult;
import com.netease.mpay.oversea.bind.info.UserCenterInfo;
import com.netease.mpay.oversea.bind.loader.UserCenterLoader;
import com.netease.mpay.oversea.session.SdkContext;
import com.netease.mpay.oversea.ui.usercenter.PageFragment;
import com.netease.mpay.oversea.ui.usercenter.PageManager;
import com.netease.mpay.oversea.ui.usercenter.TabItem;
import com.netease.mpay.oversea.viewmodel.Event;
import com.netease.mpay.oversea.viewmodel.Result;
import com.netease.mpay.oversea.widget.LoadingDialog;
import com.netease.mpay.oversea.widget.dialog.ConfirmDialog;
import com.netease.mpay.oversea.widget.dialog.ConfirmListener;
import com.netease.mpay.oversea.widget.log.DebugLog;

public class UserCenterHandler extends AbstractHandler {

    /**
     * Tab and key asked for by the intent (NAV_TAB and NAV_CONTENT); selectTab rewrites them when
     * the requested item can't be shown.
     */
    private NavigationParams navigation;
    private PageManager pageManager;
    private String userId;
    private String token;
    private AccountInfo account;
    /**
     * True only when onCreate loaded an account with both a user id and a token; selectTab's
     * fallback and TabItem.canShow depend on it.
     */
    private boolean accountValid = false;

    protected TransmissionData.LoginData loginData;

    public UserCenterHandler(Activity activity) {
        super(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pageManager != null) {
            pageManager.clear();
        }
    }

    /**
     * Requests user center info for the loaded account. Each callback first returns when the
     * activity is null or finishing, so a late response touches no views.
     */
    private void fetchUserInfo() {
        String gameId = SdkContext.getInstance().getGameId();
        UserCenterLoader loader = new UserCenterLoader(activity, gameId, account, new RequestCallback<UserCenterInfo>(activity, gameId, loginData.action) {
            @Override
            public void onSuccess(UserCenterInfo data) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // initItems must run first, because the restore_account check, navigation.setItems
                // and selectTab all read the item map it fills.
                pageManager.initItems(data, loginData);

                // A security email entry also offers the restore account page
                if (pageManager.getItems().containsKey("security_email") &&
                        !pageManager.getItems().containsKey("restore_account")) {
                    pageManager.getItems().put("restore_account", RestoreTabFactory.create(activity, loginData, null));
                }

                // bindNavigation walks navigation's items, so it must follow setItems. selectTab
                // comes last because it reads both navigation's key and the item map.
                navigation.setInfo(data);
                navigation.setItems(pageManager.getItems());
                bindNavigation(navigation);
                selectTab();
            }

            @Override
            public void onError(int reason, ApiError e) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // A network-level error ends the screen with a plain ProgressEvent rather than a
                // failure event.
                dispatcher.dispatch(new ActionDispatcher.ProgressEvent(), loginData.getCallback());
            }

            @Override
            public void onFailure(ApiError e) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                dispatcher.dispatch(new ActionDispatcher.LoginFailEvent(AccountAction.SWITCH_ACCOUNT, e), loginData.getCallback());
            }

            @Override
            public void onAccountSwitch(String userId, UserInfo user) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // An account switch reported by the request is passed on as a GUEST login under
                // SWITCH_ACCOUNT.
                user.accountType = AccountType.GUEST;
                dispatcher.dispatch(new ActionDispatcher.LoginSuccessEvent(AccountAction.SWITCH_ACCOUNT, userId, user), loginData.getCallback());
            }

            @Override
            public void onError(ApiError e) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                dispatcher.dispatch(new ActionDispatcher.LoginFailEvent(AccountAction.SWITCH_ACCOUNT, e), loginData.getCallback());
            }
        });
        loader.execute();
    }

    /**
     * If loginData's account type needs verification and returnToCenter is false, verifyAndSwitch
     * replaces tab selection entirely. Otherwise the requested key is kept only if its item
     * exists, canShow accepts accountValid, and it is neither home nor a logout entrance. Example:
     * no valid account with an action that is neither bind nor guest falls back to switch, and a
     * valid account falls back to home.
     */
    protected void selectTab() {
        if (loginData.getAccountType().requiresVerify() && !loginData.returnToCenter) {
            verifyAndSwitch(loginData.getAccountType());
            return;
        }

        TabItem nav = pageManager.getItems().get(navigation.getKey());
        if (nav != null && nav.canShow(accountValid) && !nav.isHome() && !nav.isLogoutEntrance()) {
            navigation.setTab(nav.getTab());
        } else {
            // Without a usable account fall back to the switch page, otherwise to home
            if (!accountValid && !AccountAction.isBindAction(loginData.action) && !AccountAction.isGuestAction(loginData.action)) {
                navigation.setKey("switch");
                navigation.setTab("switch");
            } else {
                navigation.setKey("home");
                navigation.setTab("home");
            }

            nav = pageManager.getItems().get(navigation.getKey());
        }

        // After a full-screen item is shown, home is shown too, and navigation's key and tab are
        // reset to home.
        pageManager.showItem(nav);
        if (nav != null && nav.isFullScreen()) {
            navigation.setKey("home");
            navigation.setTab("home");

            nav = pageManager.getItems().get(navigation.getKey());
            pageManager.showItem(nav);
        }

    }

    /**
     * Builds a new PageManager each time it runs, then shows the navigation tab and a loading item
     * before fetchUserInfo starts; loginData must already be set.
     */
    protected void showContent() {
        activity.setContentView(R.layout.netease_mpay_oversea__content);
        pageManager = new PageManager(activity);

        TabItem nav = TabItem.createNavigation(loginData);

        pageManager.tryShowTab(nav);
        pageManager.showItem(TabItem.createLoading(loginData));

        fetchUserInfo();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Any loading dialog still on screen is dismissed before the user center builds its own
        // content.
        LoadingDialog.getInstance().dismiss();
        navigation = new NavigationParams();

        Intent intent = activity.getIntent();
        // A missing bundle or a bad parcel is only logged. loginData then stays null, and the
        // check below closes the screen with a ProgressEvent and no callback.
        try {
            Bundle bundle = intent.getBundleExtra("data");
            loginData = bundle.getParcelable("data");
            navigation.setTab(intent.getStringExtra("NAV_TAB"));
            navigation.setKey(intent.getStringExtra("NAV_CONTENT"));
        } catch (Exception e) {
            DebugLog.log(e);
        }
        if (loginData == null) {
            dispatcher.dispatch(new ActionDispatcher.ProgressEvent(), null);
            return;
        }

        // A restore needs a logged-in session; without one the caller gets ERR_REQUIRE_LOGIN and
        // no content is built.
        if (navigation.isRestoreRequested() && !SdkContext.getSession().isLoggedIn()) {
            dispatcher.dispatch(new ActionDispatcher.ApiErrorEvent(loginData.action,
                    new ApiError(ErrorCode.ERR_REQUIRE_LOGIN, "")), loginData.getCallback());
            return;
        }


        if (AccountAction.isBindAction(loginData.action)) {
            UserInfoQueryResult data = new AccountInfoLoader(activity, SdkContext.getInstance().getGameId()).fromServer().load(loginData.accountId);
            account = data != null ? data.getAccount() : null;
        } else {
            account = new AccountInfoLoader(activity, SdkContext.getInstance().getGameId()).fromLocal().load();
        }
        // A blocked account stops here with ApiError code 1008 before any content is shown.
        if (account != null && account.isBlocked()) {
            dispatcher.dispatch(new ActionDispatcher.ApiErrorEvent(loginData.action,
                    new ApiError(1008, "")), loginData.getCallback());
            return;
        }
        userId = account != null ? account.userId : null;
        token = account != null ? account.token : null;
        accountValid = account != null && token != null && userId != null;

        // A restore runs first only for the restore_account key and a guest account, matched
        // either by enum identity or by type value, and showContent follows only from onRestored.
        // onError keeps the screen open with a dialog whose confirm does nothing; onCancel ends it
        // with code 1004.
        boolean isRestoreAccount = navigation.getKey().equals("restore_account");
        if (isRestoreAccount && account != null
                && (AccountType.GUEST == account.accountType || AccountType.GUEST.getValue() == account.accountType.getValue())) {
            AccountRestorer accountRestorer = new AccountRestorer();
            accountRestorer.restore(activity, SdkContext.getInstance().getGameId(), loginData.action, account, new AccountRestorer.RestoreCallback() {
                @Override
                public void onError(ApiError error) {
                    LoadingDialog.getInstance().dismiss();
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    ConfirmDialog.create(activity, error, new ConfirmListener() {
                        @Override
                        public void onConfirm() {
                        }
                    }).show();
                }

                @Override
                public void onCancel() {
                    LoadingDialog.getInstance().dismiss();
                    dispatcher.dispatch(new ActionDispatcher.ApiErrorEvent(loginData.action,
                            new ApiError(1004, "")), loginData.getCallback());
                }

                @Override
                public void onRestored() {
                    LoadingDialog.getInstance().dismiss();
                    showContent();
                }
            });
        } else
            showContent();
    }

    @Override
    public boolean onBackPressed() {
        // The current PageFragment gets the back press first; if it declines, the screen closes
        // with a ProgressEvent carrying the session's isCloseable flag. The method returns true in
        // every case.
        if (pageManager != null && pageManager.getCurrentFragment() != null) {
            if (pageManager.getCurrentFragment() instanceof PageFragment) {
                if (((PageFragment) pageManager.getCurrentFragment()).onBackPressed()) {
                    return true;
                }
            }
        }

        dispatcher.dispatch(new ActionDispatcher.ProgressEvent(SdkContext.getSession().isCloseable()), loginData.getCallback());
        return true;
    }

    @Override
    public void onEvent(Event event) {
        super.onEvent(event);

        DebugLog.log("UserCenterHandler#onEvent");
        // A Result event closes the screen the same way as an unhandled back press.
        if (event instanceof Result) {
            dispatcher.dispatch(new ActionDispatcher.ProgressEvent(SdkContext.getSession().isCloseable()), loginData.getCallback());
        } else if (event instanceof ShowItemEvent) {
            pageManager.showItem(((ShowItemEvent) event).getItem());
        } else if (event instanceof AccountActionEvent) {
            handleAccountEvent((AccountActionEvent) event);
        }
    }

    /**
     * For codes 27 and 28, the account type is verified in place when the activity is an
     * MpayActivity and the type is verifiable; otherwise Launcher is called with the type's value.
     * Code 30 does the same for the event's target type, without the MpayActivity check, or
     * reopens the user center when there is no target. Other codes are ignored.
     */
    private void handleAccountEvent(AccountActionEvent e) {
        AccountType accountType = e.getAccountType();
        TransmissionData.LoginData data  = e.getLoginData();
        int code = e.getCode();

        switch (code) {
            case 27:
            case 28:
                if (activity instanceof MpayActivity && accountType.isVerifiable()) {
                    new AccountVerifier(activity, pageManager, code, accountType, data).verify();
                } else {
                    Launcher.launch(activity, accountType.getValue(), data);
                }
                break;
            case 30:
                if (e.hasTarget()) {
                    AccountType targetType = e.getTargetType();
                    if (targetType.isVerifiable()) {
                        new AccountVerifier(activity, pageManager, code, targetType, data).verify();
                    } else {
                        Launcher.launch(activity, targetType.getValue(), data);
                    }
                } else {
                    Launcher.launchUserCenter(activity, data);
                }
                break;
        }
    }

    /**
     * Verification data keeps the action and accountId for bind actions; any other action becomes
     * BIND_USER with no accountId, and the original callback is kept either way. A missing or
     * unbindable account just closes the screen with a ProgressEvent.
     */
    private void verifyAndSwitch(final AccountType type) {
        final boolean isBind = AccountAction.isBindAction(loginData.action);
        final TransmissionData.LoginData data = new TransmissionData.LoginData(
                isBind ? loginData.action : AccountAction.BIND_USER,
                isBind ? loginData.accountId : null,
                loginData.getCallback()
        );

        if (account == null || !account.isBindable()) {
            if (activity != null && !activity.isFinishing()) {
                dispatcher.dispatch(new ActionDispatcher.ProgressEvent(), loginData.getCallback());
            }
            return;
        }

        BindStatusRequest request = new BindStatusRequest(activity, SdkContext.getInstance().getGameId(), loginData.action,
                account.userId, account.token, account.accountType, false, new RequestCallback<BindStatus>(activity, SdkContext.getInstance().getGameId(), loginData.action) {
            @Override
            public void onSuccess(BindStatus status) {
                // Already bound to the requested type closes the screen with ProgressEvent(true).
                // A null status or another binding starts verification with code 27, or launches
                // the type's page when it is not verifiable.
                if (status != null && status.isBoundTo(type)) {
                    if (activity == null || activity.isFinishing()) {
                        return;
                    }
                    dispatcher.dispatch(new ActionDispatcher.ProgressEvent(true), loginData.getCallback());
                } else {
                    if (type.isVerifiable()) {
                        new AccountVerifier(activity, pageManager, 27, type, data).verify();
                    } else {
                        Launcher.launch(activity, type.getValue(), data);
                    }
                }
            }

            @Override
            public void onError(int reason, ApiError e) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                dispatcher.dispatch(new ActionDispatcher.ProgressEvent(), loginData.getCallback());
            }

            @Override
            public void onFailure(ApiError e) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                dispatcher.dispatch(new ActionDispatcher.LoginFailEvent(loginData.action, e), loginData.getCallback());
            }

            @Override
            public void onAccountSwitch(String userId, UserInfo user) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                user.accountType = AccountType.GUEST;
                dispatcher.dispatch(new ActionDispatcher.LoginSuccessEvent(AccountAction.SWITCH_ACCOUNT, userId, user), loginData.getCallback());
            }

            @Override
            public void onError(ApiError e) {
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                dispatcher.dispatch(new ActionDispatcher.LoginFailEvent(loginData.action, e), loginData.getCallback());
            }
        });
        request.execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The current fragment receives the result after the base class has handled it.
        if (pageManager != null && pageManager.getCurrentFragment() != null) {
            pageManager.getCurrentFragment().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onFocusChanged(boolean hasFocus) {
        super.onFocusChanged(hasFocus);
        // The current PageFragment's visibility follows the window's focus.
        if (null != pageManager && null != pageManager.getCurrentFragment()
                && pageManager.getCurrentFragment() instanceof PageFragment) {
            ((PageFragment) pageManager.getCurrentFragment()).setVisible(hasFocus);
        }
    }

    /**
     * Key events are forwarded to the current fragment.
     */
    @Override
    public void dispatchKey(KeyEvent ev) {
        if (null != pageManager && pageManager.getCurrentFragment() instanceof PageFragment) {
            ((PageFragment) pageManager.getCurrentFragment()).handleKey(ev);
        }
    }

    /**
     * A tap on an entry (a tab, or a button of the home page) shows that entry.
     */
    private void bindNavigation(NavigationParams navigation) {
        // Each item's listener is replaced. The listener shows the tapped item through the
        // pageManager field, so that field must be set before any tap.
        for (TabItem item : navigation.getItems().values()) {
            item.switchListener = new TabItem.SwitchListener() {
                @Override
                public void onSwitch(TabItem tabItem) {
                    pageManager.showItem(tabItem);
                }
            };
        }
    }

    @Override
    public void dispatchTouch(MotionEvent ev) {
        if (null != pageManager && null != pageManager.getCurrentFragment()) {
            ((PageFragment) pageManager.getCurrentFragment()).handleTouch(ev);
        }
    }
}
