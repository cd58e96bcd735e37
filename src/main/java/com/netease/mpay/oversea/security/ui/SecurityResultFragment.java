/*
 * Last page of the security-email flow: a success text and one confirm button that returns the
 * user centre to its "home" page.
 */
package com.netease.mpay.oversea.security.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.netease.mpay.oversea.R;

/** The security email is set, changed or removed: back to the centre's home. */
public class SecurityResultFragment extends SecurityPage {
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A hint of 0 makes form leave out the input, so onConfirm always receives "" and ignores
        // it.
        return form(activity.getString(R.string.netease_mpay_oversea__security_email_upgrade_success), 0, 0,
                R.string.netease_mpay_oversea__confirm_sure);
    }

    @Override
    protected void onConfirm(String input) {
        pageManager.showItemByKey("home");
    }

    @Override
    public String getPageName() {
        return "security_result";
    }
}
