/*
 * Lists the account types the session offers, one button per enabled entry, in the session's
 * order. Each button is labelled with the lower-case enum name. A tap posts a code-28 switch
 * action for that type with no target, carrying a SWITCH_ACCOUNT LoginData that reuses this page's
 * game callback. When the started sign-in returns, the base page handling runs first and then the
 * whole activity finishes, whatever the result code was, so a cancelled switch also closes the
 * user centre.
 */
package com.netease.mpay.oversea.center.page;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.mpay.oversea.bind.account.AccountActionEvent;
import com.netease.mpay.oversea.config.server.model.AccountEntry;
import com.netease.mpay.oversea.core.AccountAction;
import com.netease.mpay.oversea.session.SdkContext;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.ui.usercenter.BasePage;
import com.netease.mpay.oversea.widget.SimpleClickListener;

import java.util.Locale;

/** Switch account: one button per account type the game offers; it signs in with that type (code 28). */
public class SwitchAccountFragment extends BasePage {
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.VERTICAL);
        for (final AccountEntry entry : SdkContext.getSession().getAccountEntries()) {
            // Entries the server marked disabled get no button.
            if (!entry.enabled) {
                continue;
            }
            TextView button = new TextView(activity);
            // Locale.US keeps the label stable on any device locale: GOOGLE always becomes
            // "google", also under a locale such as Turkish, where lower-casing "I" would
            // otherwise give a dotless i.
            button.setText(entry.type.name().toLowerCase(Locale.US));
            button.setOnClickListener(new SimpleClickListener() {
                @Override
                protected void onViewClick(View v) {
                    // The type is captured per entry through the final loop variable, so each
                    // button switches to its own type.
                    postEvent(new AccountActionEvent(28, entry.type, null,
                            new TransmissionData.LoginData(AccountAction.SWITCH_ACCOUNT, null, loginData.getCallback())));
                }
            });
            view.addView(button);
        }
        return view;
    }

    /** The sign-in this page started has ended and told the game itself: the switch is over. */
    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The base handling must run before finish, since finishing the activity ends the page.
        super.handleActivityResult(requestCode, resultCode, data);
        activity.finish();
    }

    @Override
    public String getPageName() {
        return "switch";
    }
}
