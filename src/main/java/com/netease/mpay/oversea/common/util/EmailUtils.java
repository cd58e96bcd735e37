package com.netease.mpay.oversea.common.util;

import android.app.Activity;
import android.view.WindowManager;

/** Email input on the account pages. */
public class EmailUtils {
    /** Lets the window shrink for the keyboard, so the email fields stay in sight. */
    public static void prepare(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /** The address with its name part hidden but the first two letters ("ab***@mail.com"). */
    public static String mask(String email) {
        int at = email == null ? -1 : email.indexOf('@');
        if (at < 0) {
            return email;
        }
        return email.substring(0, Math.min(2, at)) + "***" + email.substring(at);
    }
}
