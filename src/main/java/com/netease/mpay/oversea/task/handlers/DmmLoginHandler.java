/*
 * Used as a handler, it only reports ERR_NOT_AVAILABLE and finishes; the static launch hands the
 * sign-in to another activity instead.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.netease.mpay.oversea.ui.TransmissionData;

public class DmmLoginHandler extends ChannelUnavailableHandler {
    public DmmLoginHandler(Activity activity, TransmissionData.LoginData data) {
        super(activity, data);
    }

    /** DMM login runs in MpayInterimActivity (launch type 14). */
    public static void launch(Activity activity, TransmissionData.LoginData data) {
        // The LoginData sits in a Bundle under "data", and that Bundle sits in the Intent under
        // "data" as well, so two levels must be unwrapped.
        Bundle bundle = new Bundle();
        bundle.putParcelable("data", data);
        MpayInterimActivity.launchLogin(activity, 14, new Intent().putExtra("data", bundle));
    }
}
