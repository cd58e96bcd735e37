package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.netease.mpay.oversea.widget.log.DebugLog;

/** Opens a web page of the account screens (a policy...) in the device's browser. */
public class WebLauncher {
    public static void launch(Activity activity, TransmissionData.VerifyWebData data) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.url)));
        } catch (Exception e) {
            DebugLog.logStackTrace(e);
        }
    }

    public static void open(Activity activity, TransmissionData.VerifyWebData data) {
        launch(activity, data);
    }
}
