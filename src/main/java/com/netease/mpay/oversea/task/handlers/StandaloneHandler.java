/*
 * Given no login data, it just finishes the activity on create.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;

public class StandaloneHandler extends ChannelUnavailableHandler {
    public StandaloneHandler(Activity activity) {
        super(activity);
    }
}
