/*
 * Base for user-centre pages, created by class name through create and then tied to a TabItem by
 * bind. create wires in the activity, the shared DataStore map, view-model observation, an action
 * dispatcher, the PageManager and the game id. bind then copies the item's login data and
 * entrance, so create must run before bind. PageFragment forwards lifecycle, touch, key, back and
 * activity-result events to the hook methods, which do nothing here. Page state is read and
 * written through the DataStore map. handleError routes one error code to an account switch and
 * shows every other error in a dialog.
 */
package com.netease.mpay.oversea.ui.usercenter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.common.util.EmailUtils;
import com.netease.mpay.oversea.data.model.AccountInfo;
import com.netease.mpay.oversea.network.ApiError;
import com.netease.mpay.oversea.core.AccountAction;
import com.netease.mpay.oversea.core.info.bind.BindStatus;
import com.netease.mpay.oversea.session.SdkContext;
import com.netease.mpay.oversea.store.DataStore;
import com.netease.mpay.oversea.ui.ActionDispatcher;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.viewmodel.Event;
import com.netease.mpay.oversea.viewmodel.LiveEventHelper;
import com.netease.mpay.oversea.widget.DisplayUtil;
import com.netease.mpay.oversea.widget.MessageDialog;
import com.netease.mpay.oversea.widget.dialog.ConfirmDialog;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class BasePage extends LiveEventHelper {
    protected Activity activity;
    protected PageManager pageManager;
    protected TabItem tabItem;
    protected ActionDispatcher dialogHelper;
    protected TransmissionData.LoginData loginData;
    protected String gameId;
    protected DataStore<HashMap<String, Object>> dataStore;
    /**
     * Inputs that keep the soft keyboard open when touched; subclasses add their own fields here.
     */
    protected ArrayList<EditText> editTexts = new ArrayList<>();
    protected Entrance entrance;

    public abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public void onShow() {

    }

    /**
     * Returns "" when the value is missing, empty or not a String, since a failed cast is caught
     * along with any other error.
     */
    protected String getString(String key) {
        try {
            String value = (String)getValue(key);
            if (TextUtils.isEmpty(value)) {
                return "";
            }
            return value;
        } catch (Throwable t) {

        }
        return "";
    }

    /**
     * Returns this so it can be chained straight after create.
     */
    public BasePage bind(TabItem tabItem) {
        this.loginData = tabItem.getLoginData();
        this.entrance = tabItem.getEntrance();
        this.tabItem = tabItem;
        return this;
    }

    public abstract String getPageName();

    public void onResume() {

    }

    /**
     * Shows the message in a ConfirmDialog rather than a platform toast.
     */
    public void toast(String message) {
        ConfirmDialog.make(activity, message).show();
    }

    public void handleTouchDown(MotionEvent event) {
        // Only the initial press is checked, so moves and releases never hide the keyboard.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            hideKeyboard(event);
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public boolean onBackPressed() {
        return false;
    }

    public void handleKey(KeyEvent event) {

    }

    public void release() {

    }

    // Hides the soft keyboard unless the touch lands on one of the tracked inputs.
    private void hideKeyboard(MotionEvent event) {
        try {
            for (EditText editText : editTexts) {
                if (editText == null) {
                    // A null entry ends the scan, so inputs after it are not checked and the
                    // keyboard is hidden.
                    break;
                }
                if (DisplayUtil.isTouchInside(editText, event)) {
                    return;
                }
            }
            DisplayUtil.hideSoftKeyboard(activity);
        } catch (Throwable e) {

        }
    }

    /**
     * dataStore is set only by create, so this works only on pages built through it.
     */
    protected Object getValue(String key) {
        return dataStore.data().get(key);
    }

    protected void putValue(String key, String value) {
        dataStore.data().put(key, value);
    }

    public void setVisible(boolean visible) {

    }

    public void setHidden(boolean hidden) {

    }

    /**
     * pageClass must name a BasePage subclass with a public no-argument constructor. Any failure
     * prints the stack trace and returns null.
     */
    public static BasePage create(FragmentActivity activity, PageManager pageManager, String pageClass, DataStore<HashMap<String, Object>> dataStore) {
        try {
            BasePage page = (BasePage)Class.forName(pageClass).newInstance();
            page.editTexts.clear();
            page.activity = activity;
            page.dataStore = dataStore;
            // The view model is set up before the page registers itself as an observer on the
            // activity.
            page.initViewModel(activity);
            page.observe(activity, page);
            page.dialogHelper = new ActionDispatcher(activity);
            page.pageManager = pageManager;
            page.gameId = SdkContext.getInstance().getGameId();
            EmailUtils.prepare(activity);
            return page;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onResult(Event event) {

    }

    /**
     * Shows the account name, plus the session's bind text for that account type when a bind
     * status exists. runnable runs only if the user confirms, and cancelling does nothing.
     */
    public final void confirmThen(final Runnable runnable, AccountInfo accountInfo) {
        BindStatus bindStatus = SdkContext.getSession().getBindStatus(accountInfo.accountType);
        String bindText = null;
        if (bindStatus != null) {
            bindText = bindStatus.getDisplayText(accountInfo.accountName);
        }
        new MessageDialog(activity, accountInfo.accountName, bindText).show(activity.getString(R.string.netease_mpay_oversea__confirm_sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                runnable.run();
            }
        }, activity.getString(R.string.netease_mpay_oversea__confirm_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }, null, true);
    }

    /**
     * Runs the runnable at once on the calling thread; secAction plays no part in this.
     */
    public final void runAction(final Runnable runnable, final AccountAction secAction) {
        runnable.run();
    }

    public final void handleError(ApiError error) {
        if (error == null) {
            return;
        }
        // Error code 10005 is sent to switchAccount instead of being shown as a message.
        if (10005 == error.code) {
            switchAccount(error);
        } else {
            toast(error.message);
        }
    }

    public final void switchAccount(ApiError error) {
        // Skipped while the activity is missing or finishing. loginData comes from bind, so bind
        // must have run first.
        if (activity != null && !activity.isFinishing()) {
            dialogHelper.dispatch(new ActionDispatcher.Request(AccountAction.SWITCH_ACCOUNT, error), loginData.getLoginInfo());
        }
    }

}
