/*
 * Web page handler that only forwards activity and web data to ChannelUnavailableHandler, adding
 * no behaviour of its own.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;

import com.netease.mpay.oversea.ui.TransmissionData;

public class WebPageHandler extends ChannelUnavailableHandler {
    public WebPageHandler(Activity activity, TransmissionData.WebData data) {
        super(activity, data);
    }
}
