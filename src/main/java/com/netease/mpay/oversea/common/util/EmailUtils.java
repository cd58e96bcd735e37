package com.netease.mpay.oversea.common.util;

import android.app.Activity;
import android.view.WindowManager;

/** Email input on the account pages. */
public class EmailUtils {
    /** Lets the window shrink for the keyboard, so the email fields stay in sight. */
    public static void prepare(Activity activity) {
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }
}
