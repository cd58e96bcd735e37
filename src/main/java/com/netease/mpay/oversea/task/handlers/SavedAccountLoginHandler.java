/*
 * Has no screen of its own: onCreate sets no layout and at once calls the inherited login with two
 * nulls, and results go through a new ActionDispatcher.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;
import android.os.Bundle;

import com.netease.mpay.oversea.ui.ActionDispatcher;
import com.netease.mpay.oversea.ui.TokenLoginHandler;
import com.netease.mpay.oversea.ui.TransmissionData;

/** The stored account logs in again by its token (launch type 24). */
public class SavedAccountLoginHandler extends TokenLoginHandler {
    public SavedAccountLoginHandler(Activity activity, TransmissionData.LoginData data) {
        super(activity, data, new ActionDispatcher(activity));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        login(null, null);
    }
}
