/*
 * Twitter login handler that only forwards activity and login data to ChannelUnavailableHandler,
 * adding no behaviour of its own.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;

import com.netease.mpay.oversea.ui.TransmissionData;

public class TwitterLoginHandler extends ChannelUnavailableHandler {
    public TwitterLoginHandler(Activity activity, TransmissionData.LoginData data) {
        super(activity, data);
    }
}
