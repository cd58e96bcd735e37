package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Opens a web page: a policy link in the browser, a web verification in the app. */
public class WebLauncher {
    /** Where a verification page goes when it is passed, its code in the query ("code"). */
    public static final String VERIFIED = "mpay-verify://done";

    /**
     * With no verify callback, the url goes to an outside app. If no app can open it, nothing
     * happens.
     */
    public static void open(Activity activity, TransmissionData.VerifyWebData data) {
        if (data.verifyCallback != null) {
            showVerifyPage(activity, data);
            return;
        }
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.url)));
        } catch (Exception ignored) {
            // no browser
        }
    }

    public static void launch(Activity activity, TransmissionData.VerifyWebData data) {
        open(activity, data);
    }

    /** The page over activity: passing it is onVerified(code), closing it (back) onDismiss. */
    private static void showVerifyPage(Activity activity, final TransmissionData.VerifyWebData data) {
        final Dialog dialog = new Dialog(activity);
        WebView page = new WebView(activity);
        page.getSettings().setJavaScriptEnabled(true);
        page.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Other urls load in the page as usual.
                if (!url.startsWith(VERIFIED)) {
                    return false;
                }
                // dismiss() does not fire the cancel listener, so a passed page never also calls
                // onDismiss.
                dialog.dismiss();
                // If the url has no "code" parameter, the callback gets null.
                data.verifyCallback.onVerified(Uri.parse(url).getQueryParameter("code"));
                return true;
            }
        });
        // Fires on back or a touch outside the page, not on dismiss().
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                data.verifyCallback.onDismiss();
            }
        });
        // The client is set before loadUrl, so the first redirect to VERIFIED is also caught.
        dialog.setContentView(page);
        page.loadUrl(data.url);
        dialog.show();
    }
}
