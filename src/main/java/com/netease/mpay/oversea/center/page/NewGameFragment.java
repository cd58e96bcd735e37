/*
 * The new-game page shows one button. A tap posts a code-30 account action that signs in as a new
 * guest, with the guest as its target. The action carries a LoginData for the USER_CENTER flow
 * that reuses this page's game callback, so the sign-in reports to the game directly. When that
 * sign-in returns to this page, the user centre closes, but only if it succeeded.
 */
package com.netease.mpay.oversea.center.page;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.bind.account.AccountActionEvent;
import com.netease.mpay.oversea.core.AccountAction;
import com.netease.mpay.oversea.data.model.AccountType;
import com.netease.mpay.oversea.ui.TransmissionData;
import com.netease.mpay.oversea.ui.usercenter.BasePage;
import com.netease.mpay.oversea.widget.SimpleClickListener;

/** New game: starts over as a new guest (code 30), then closes the user centre. */
public class NewGameFragment extends BasePage {
    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView button = new TextView(activity);
        button.setText(R.string.netease_mpay_oversea__new_game);
        button.setOnClickListener(new SimpleClickListener() {
            @Override
            protected void onViewClick(View v) {
                // Account type and target are both GUEST. The callback is taken from this page's
                // loginData, so the game hears of the new guest through the same callback it gave
                // the user centre.
                postEvent(new AccountActionEvent(30, AccountType.GUEST, AccountType.GUEST,
                        new TransmissionData.LoginData(AccountAction.USER_CENTER, null, loginData.getCallback())));
            }
        });
        return button;
    }

    /** The new guest is signed in (the game has heard it from its screen): the user centre closes. */
    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // On any other result code, such as a cancelled sign-in, the user centre stays open on
        // this page.
        if (resultCode == Activity.RESULT_OK) {
            dialogHelper.finish();
        }
    }

    @Override
    public String getPageName() {
        return "new_game";
    }
}
