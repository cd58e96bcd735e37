package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;

import com.netease.mpay.oversea.ui.TransmissionData;

public class GuestLoginHandler extends ChannelUnavailableHandler {
    public GuestLoginHandler(Activity activity, TransmissionData.LoginData data) {
        super(activity, data);
    }
}
