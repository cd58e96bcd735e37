/*
 * Given no login data, it just finishes the activity on create.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;

public class PermissionHandler extends ChannelUnavailableHandler {
    public PermissionHandler(Activity activity) {
        super(activity);
    }
}
