package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;
import android.os.Bundle;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.data.model.AccountType;
import com.netease.mpay.oversea.ui.LoginLauncher;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.ui.usercenter.PageFragment;
import com.netease.mpay.oversea.ui.usercenter.PageManager;

/** The email pages of an account type (sign in, register, reset...) as their own screen. */
public class EmailLoginHandler extends AbstractHandler {
    private final AccountType type;
    private final int requestCode;
    private PageManager pageManager;

    public EmailLoginHandler(Activity activity, TransmissionData.LoginData loginData, AccountType type, int requestCode) {
        super(activity, loginData);
        this.type = type;
        this.requestCode = requestCode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The content view is set before the pages are made; requestCode and type reach
        // LoginLauncher unchanged.
        activity.setContentView(R.layout.netease_mpay_oversea__content);
        pageManager = new PageManager(activity);
        new LoginLauncher(activity, pageManager, requestCode, type, loginData).start();
    }

    /** The page shown takes back first (each email page goes back or ends its flow). */
    @Override
    public boolean onBackPressed() {
        // Back is left to the activity before onCreate (pageManager null), when the page is not a
        // PageFragment, and when the page declines it.
        return pageManager != null && pageManager.getCurrentFragment() instanceof PageFragment
                && ((PageFragment) pageManager.getCurrentFragment()).onBackPressed();
    }
}
