/*
 * Built without login data, so onCreate finishes the activity and reports nothing.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;

public class ChannelLoginHandler extends ChannelUnavailableHandler {
    public ChannelLoginHandler(Activity activity) {
        super(activity);
    }
}
