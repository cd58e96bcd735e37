package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/** Opens a link in the app that handles it (a browser, a store...). */
public class ExternalLinkHandler {
    private final String url;

    public ExternalLinkHandler(String url) {
        this.url = url;
    }

    /** false when there is no link or no app takes it. */
    public boolean tryOpenInApp(Activity activity) {
        // A null or empty link gives false without touching the activity.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Checked first, so a link that no app takes returns false instead of throwing
        // ActivityNotFoundException.
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            return false;
        }
        activity.startActivity(intent);
        return true;
    }
}
