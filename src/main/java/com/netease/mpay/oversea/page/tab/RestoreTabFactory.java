/*
 * Builds the user-centre tab for restoring an account, keyed "restore_account" under "home" and
 * carrying loginData.
 */
package com.netease.mpay.oversea.page.tab;

import android.app.Activity;

import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.ui.usercenter.Entrance;
import com.netease.mpay.oversea.ui.usercenter.TabItem;

/** The restore-account entry the user centre adds beside a security-email entry. */
public class RestoreTabFactory {
    public static TabItem create(Activity activity, TransmissionData.LoginData loginData, String title) {
        // A null title is replaced by an empty string before it reaches Entrance.
        return new TabItem(0, new Entrance("restore_account", "home", 0, title == null ? "" : title, 0x1, 0x2,
                "", "", "", "", "", true), loginData);
    }
}
