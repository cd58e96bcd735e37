/*
 * Shows the closing message of an email flow and, on the confirm click, hands the result to the
 * third-party callback stored on the LoginParams entrance. createView picks the message from
 * loginData.action and may set loginData.verified. continueLogin then branches on account type:
 * NT_EMAIL goes through handleEmailLogin with the stored account and password, and any other type
 * goes through completeLogin with the stored VerifyResult. The page depends on earlier pages
 * having filled in those entrance values.
 */
package com.netease.mpay.oversea.email;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.core.AccountAction;
import com.netease.mpay.oversea.data.model.AccountType;
import com.netease.mpay.oversea.login.LoginParams;
import com.netease.mpay.oversea.login.account.VerifyResult;
import com.netease.mpay.oversea.ui.event.ProgressEvent;
import com.netease.mpay.oversea.ui.usercenter.BasePage;
import com.netease.mpay.oversea.widget.SimpleClickListener;

public class HydraEmailLoginResultFragment extends BasePage {

    private void continueLogin() {
        if (AccountType.NT_EMAIL == ((LoginParams) entrance).getAccountType()) {
            handleEmailLogin();
        } else {
            completeLogin();
        }
    }

    /**
     * Relies on the VerifyResult set on the entrance after a successful login; the account and token
     * come from it.
     */
    private void completeLogin() {
        // Precondition: a login must have stored a result, because a null result would throw on
        // the field reads below.
        VerifyResult result = ((LoginParams) entrance).getVerifyResult();

        pageManager.showItemByKey(((LoginParams) entrance).getReturnKey());
        ((LoginParams) entrance).getThirdParty().onSuccess(result.account, result.token, null);

    }

    private void handleEmailLogin() {
        String returnKey = ((LoginParams) entrance).getReturnKey();
        // An empty return key or the value "loading" means there is no page to go back to, so a
        // progress event is posted.
        if (TextUtils.isEmpty(returnKey) || returnKey.equals("loading")) {
            // The progress event goes to loginData's callback through dialogHelper instead of
            // opening a page.
            dialogHelper.dispatch(new ProgressEvent(true), loginData.getCallback());
        } else {
            pageManager.showItemByKey(returnKey);
        }

        // When the action needs confirmation, navigation still happens, but the callback is not
        // told of success here.
        if (!AccountAction.needsConfirm(loginData.action)) {
            ((LoginParams) entrance).getThirdParty().onSuccess(((LoginParams) entrance).getAccount(), ((LoginParams) entrance).getPassword(), null);
        }
    }

    @Override
    public View createView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {

        View contentView = layoutInflater.inflate(R.layout.netease_mpay_oversea__uc_hydra_email_login_result, viewGroup, false);

        TextView title = contentView.findViewById(R.id.netease_mpay_oversea__title_bar_title);
        title.setText(tabItem.title);

        TextView tips = contentView.findViewById(R.id.netease_mpay_oversea__tips);

        // Trace: BIND_USER with verified false shows the upgrade text, while BIND_USER with
        // verified true is not in the list below, so it falls to the last branch and gets the
        // generic success text.
        if (AccountAction.BIND_USER == loginData.action && !loginData.verified) {
            tips.setText(activity.getString(R.string.netease_mpay_oversea__security_email_upgrade_success));
        } else if (AccountAction.BIND_RESET_PWD == loginData.action
                || AccountAction.SWITCH_ACCOUNT == loginData.action
                || AccountAction.LOGIN_BIND == loginData.action
                || AccountAction.LOGIN == loginData.action) {

            tips.setText(activity.getString(R.string.netease_mpay_oversea__hydra_email_reset_success));
        }else{
            // Any action not listed above marks this flow verified when this page is built.
            loginData.verified = true;
            tips.setText(activity.getString(R.string.netease_mpay_oversea__hydra_email_success));
        }

        Button sureBtn = contentView.findViewById(R.id.netease_mpay_oversea__positive_button);
        // Only actions that need confirmation relabel the button; all others keep the text from
        // the layout.
        if(AccountAction.needsConfirm(loginData.action)){
            sureBtn.setText(activity.getString(R.string.netease_mpay_oversea__confirm_sure));
        }
        sureBtn.setOnClickListener(new SimpleClickListener() {
            @Override
            public void handleClick(View v) {
                continueLogin();
            }
        });
        return contentView;
    }

    @Override
    public String getPageName() {
        return null;
    }
}
