/*
 * Entry point that opens a new input dialog on the activity and forwards its events to the
 * callback.
 */
package com.netease.nginput;

import android.app.Activity;

import com.netease.nginput.core.EditTextDialog;

public class NgInput {
    public static void start(Activity activity, InputCallback callback) {
        EditTextDialog dlg = new EditTextDialog();
        dlg.show(activity, callback);
    }
}
