package com.netease.mpay.oversea.common.util;

import android.app.Activity;
import android.view.WindowManager;

import com.netease.mpay.oversea.tools.Utils;

/** Email input on the account pages. */
public class EmailUtils {
    /** Lets the window shrink for the keyboard, so the email fields stay in sight. */
    public static void prepare(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    public static boolean isValidEmail(String email) {
        return Utils.checkEmail(email);
    }

    /** The address with all but the first letter of its name hidden: a***@example.com. */
    public static String mask(String email) {
        int at = email == null ? -1 : email.indexOf('@');
        return at <= 1 ? email : email.charAt(0) + "***" + email.substring(at);
    }
}
