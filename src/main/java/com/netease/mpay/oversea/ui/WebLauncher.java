package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/** Opens a web page (a policy link) in the browser. */
public class WebLauncher {
    public static void open(Activity activity, TransmissionData.VerifyWebData data) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.url)));
        } catch (Exception ignored) {
            // no browser
        }
    }

    public static void launch(Activity activity, TransmissionData.VerifyWebData data) {
        open(activity, data);
    }
}
