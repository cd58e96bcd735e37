/*
 * Takes HomeFragment's view as a LinearLayout and puts a text holding the stored account's
 * security email above its entries.
 */
package com.netease.mpay.oversea.security.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.center.page.HomeFragment;
import com.netease.mpay.oversea.common.util.EmailUtils;
import com.netease.mpay.oversea.data.AccountInfoLoader;
import com.netease.mpay.oversea.data.model.AccountInfo;
import com.netease.mpay.oversea.session.SdkContext;

/** The security email of the signed-in account (masked), above its entries (set, change, remove). */
public class SecurityEmailFragment extends HomeFragment {
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast needs HomeFragment to build a LinearLayout; any other root view fails here.
        LinearLayout view = (LinearLayout) super.createView(inflater, container, savedInstanceState);
        // The account is read from storage each time the view is built, so a change saved by the
        // security pages shows the next time this page is made.
        AccountInfo account = new AccountInfoLoader(activity, SdkContext.getInstance().getGameId()).accountInfo().load();
        TextView email = new TextView(activity);
        email.setId(R.id.netease_mpay_oversea__security_text);
        // With no stored account or no security email the text is left empty; otherwise the
        // address is shown through EmailUtils.mask.
        email.setText(account == null || TextUtils.isEmpty(account.securityEmail) ? "" : EmailUtils.mask(account.securityEmail));
        // Index 0 places the text before HomeFragment's own entries.
        view.addView(email, 0);
        return view;
    }

    @Override
    public String getPageName() {
        return "security_email";
    }
}
