/*
 * LINE Games sign-in screen that only reports ERR_NOT_AVAILABLE through the inherited onCreate and
 * then finishes.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;

import com.netease.mpay.oversea.ui.TransmissionData;

public class LineGameLoginHandler extends ChannelUnavailableHandler {
    public LineGameLoginHandler(Activity activity, TransmissionData.LoginData data) {
        super(activity, data);
    }
}
