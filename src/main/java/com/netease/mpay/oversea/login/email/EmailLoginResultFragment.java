/*
 * Shows the final page of the email flow. The tip text depends on whether the page was reached
 * from the new-password step. The confirm button and the back key both finish the login
 * successfully. The close button is visible only for NT_EMAIL and reports failure 10006 instead.
 * Finishing branches on account type: NT_EMAIL returns the account and password stored on the
 * params, and any other type returns the account and token of the verify result saved by the
 * earlier login.
 */
package com.netease.mpay.oversea.login.email;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.login.LoginParams;
import com.netease.mpay.oversea.login.account.VerifyResult;
import com.netease.mpay.oversea.data.model.AccountType;
import com.netease.mpay.oversea.ui.usercenter.BasePage;
import com.netease.mpay.oversea.ui.usercenter.TabItem;
import com.netease.mpay.oversea.widget.SimpleClickListener;

public class EmailLoginResultFragment extends BasePage {

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.netease_mpay_oversea__hydra_email_login_result, container, false);

        final TextView closeView = view.findViewById(R.id.netease_mpay_oversea__close);
        closeView.setOnClickListener(new SimpleClickListener() {
            @Override
            public void onViewClick(View view) {
                reportLoginError();
            }
        });
        // Any other type makes the close view INVISIBLE, not GONE, so it keeps its layout space.
        // Those flows can then only leave through the button or the back key.
        if (AccountType.NT_EMAIL == ((LoginParams)entrance).getAccountType()) {
            closeView.setVisibility(View.VISIBLE);
        } else {
            closeView.setVisibility(View.INVISIBLE);
        }

        final TextView tips = view.findViewById(R.id.netease_mpay_oversea__tips);

        // Example: parent "hydra_email_password_new" (the key the router maps to SetPasswordPage)
        // shows the reset-success text, and any other parent shows the plain success text. A null
        // parent throws here.
        if (entrance.parent.equals("hydra_email_password_new")) {
            tips.setText(activity.getString(R.string.netease_mpay_oversea__hydra_email_reset_success));
        } else {
            tips.setText(activity.getString(R.string.netease_mpay_oversea__hydra_email_success));
        }

        final Button button = view.findViewById(R.id.netease_mpay_oversea__positive_button);
        button.setOnClickListener(new SimpleClickListener() {
            @Override
            public void onViewClick(View view) {
                finishLogin();
            }
        });
        return view;
    }

    @Override
    public boolean onBackPressed() {
        // Unlike the login page, the back key here reports success rather than failure.
        finishLogin();
        return true;
    }

    private void finishLogin() {
        if (AccountType.NT_EMAIL == ((LoginParams)entrance).getAccountType()) {
            finishNtEmailLogin();
        } else {
            finishHydraLogin();
        }
    }

    /**
     * Relies on getVerifyResult having been set by an earlier successful hydra login. A null result
     * throws before the page switch.
     */
    private void finishHydraLogin() {
        final VerifyResult result = ((LoginParams)entrance).getVerifyResult();

        // The page switches first, and only then does the caller get the account and token.
        pageManager.showItemByKey(((LoginParams)entrance).getReturnKey());
        ((LoginParams)entrance).getThirdParty()
                .onSuccess(result.account, result.token, null);
    }

    private void finishNtEmailLogin() {
        // The credentials come from the params, not from any field on this page, so they are
        // whatever setCredentials last stored there.
        pageManager.showItemByKey(((LoginParams)entrance).getReturnKey());
        ((LoginParams)entrance).getThirdParty()
                .onSuccess(((LoginParams)entrance).getAccount(), ((LoginParams)entrance).getPassword(), null);
    }

    /**
     * Same behaviour as on the login page: it returns to the page of the return key, or a loading item
     * if there is none, and reports failure 10006.
     */
    private void reportLoginError() {
        final String returnKey = ((LoginParams)entrance).getReturnKey();
        if (TextUtils.isEmpty(returnKey)) {
            pageManager.showItem(TabItem.createLoading(loginData));
        } else {
            pageManager.showItemByKey(returnKey);
        }

        final String errorMessage = activity
                .getString(R.string.netease_mpay_oversea__login_connect_err,
                        activity.getString(R.string.netease_mpay_oversea__hydra_email_account));
        ((LoginParams)entrance).getThirdParty().onFailed(10006,
                errorMessage);
    }

}
