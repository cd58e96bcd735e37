/*
 * Collects an email address, checks it, and asks for a verification code before moving to the
 * code-entry page. On submit, the trimmed address is saved under the "account" key and as the
 * LoginParams account with a null password. dispatchAccountAction then picks the sender:
 * EmailSendRequest in password-reset mode for NT_EMAIL accounts, or LoginTask.sendCodeTo for any
 * other type. Both senders follow one shape: show the shared LoadingDialog, dismiss it in either
 * callback, then open the page from LoginDialogFactory.createVerifyParams on success or report the
 * failure. entrance is cast to LoginParams throughout, so the page needs to be opened with
 * LoginParams.
 */
package com.netease.mpay.oversea.login.email;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.network.ApiError;
import com.netease.mpay.oversea.network.ResultCallback2;
import com.netease.mpay.oversea.network.result.LoginResult;
import com.netease.mpay.oversea.common.util.EmailUtils;
import com.netease.mpay.oversea.data.model.AccountType;
import com.netease.mpay.oversea.login.LoginDialogFactory;
import com.netease.mpay.oversea.login.LoginParams;
import com.netease.mpay.oversea.login.account.LoginCallback;
import com.netease.mpay.oversea.login.account.LoginTask;
import com.netease.mpay.oversea.login.account.VerifyResult;
import com.netease.mpay.oversea.login.email.EmailSendRequest;
import com.netease.mpay.oversea.ui.usercenter.BasePage;
import com.netease.mpay.oversea.widget.HighlightTextUtil;
import com.netease.mpay.oversea.widget.LoadingDialog;
import com.netease.mpay.oversea.widget.SimpleClickListener;

public class EmailPasswordPage extends BasePage {

    /**
     * Path for accounts that are not NT_EMAIL. LoginTask reports a failure as a retCode plus a
     * text reason, and only the reason is toasted.
     */
    private void requestAccountCodeByTask(final String account) {
        LoadingDialog.getInstance().show(activity);
        new LoginTask(activity, new LoginCallback() {
            @Override
            public void onSuccess(VerifyResult result) {
                LoadingDialog.getInstance().dismiss();
                // On success, the verify page is built from this tab's name, the return key and
                // the shared loginData and LoginParams. The VerifyResult passed in is not read.
                pageManager.showItem(LoginDialogFactory.createVerifyParams(activity, tabItem.name,
                        ((LoginParams)entrance).getReturnKey(), loginData, (LoginParams)entrance));
            }

            @Override
            public void onFailed(int retCode, String reason) {
                LoadingDialog.getInstance().dismiss();
                toast(reason);
            }
        }).sendCodeTo(account);
    }

    /**
     * NT_EMAIL path: the request is put into password-reset mode before execute. ApiError failures
     * go through the base page's handleError instead of a toast.
     */
    private void requestAccountCode(String account) {
        LoadingDialog.getInstance().show(activity);
        new EmailSendRequest(activity, account, loginData.action, true, new ResultCallback2<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                LoadingDialog.getInstance().dismiss();
                pageManager.showItem(LoginDialogFactory.createVerifyParams(activity, tabItem.name,
                        ((LoginParams)entrance).getReturnKey(), loginData, (LoginParams)entrance));
            }

            @Override
            public void onError(int code, ApiError error) {
                LoadingDialog.getInstance().dismiss();
                handleError(error);
            }
        }).asPasswordReset().execute();
    }

    private void dispatchAccountAction(String account) {
        // The account type comes from LoginParams, not from the typed address, so the same email
        // text can take either path.
        if (AccountType.NT_EMAIL == ((LoginParams) entrance).getAccountType()) {
            requestAccountCode(account);
        } else {
            requestAccountCodeByTask(account);
        }
    }

    @Override
    public String getPageName() {
        return null;
    }

    @Override
    public boolean onBackPressed() {
        // Back steps to the previous page through pageManager and returns true, so the press is
        // consumed here.
        pageManager.restoreCurrent();
        return true;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup parent, Bundle savedState) {
        View contentView = inflater.inflate(R.layout.netease_mpay_oversea__hydra_email_password, parent,
                false);

        TextView backView = contentView.findViewById(R.id.netease_mpay_oversea__back);
        backView.setOnClickListener(new SimpleClickListener() {
            @Override
            public void onClicked(View v) {
                pageManager.restoreCurrent();
            }
        });

        TextView closeView = contentView.findViewById(R.id.netease_mpay_oversea__close);
        closeView.setOnClickListener(new SimpleClickListener() {
            @Override
            public void onClicked(View v) {
                // Close jumps straight to the page stored as the return key, then tells the
                // third-party callback that the flow was cancelled.
                pageManager.showItemByKey(((LoginParams)entrance).getReturnKey());
                ((LoginParams)entrance).getThirdParty().onCancel();
            }
        });

        TextView titleView = contentView.findViewById(R.id.netease_mpay_oversea__title);
        titleView.setText(tabItem.title);

        ViewGroup flexRegionView = contentView
                .findViewById(R.id.netease_mpay_oversea__flex_region);
        // When HighlightTextUtil asks for it, the flexible region shrinks to its content instead
        // of keeping the height from the layout.
        if (HighlightTextUtil.shouldWrapContent()) {
            ViewGroup.LayoutParams layoutParams = flexRegionView
                    .getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        final EditText emailView = contentView.findViewById(R.id.netease_mpay_oversea__hydra_email_text);
        // Prefills the field with the address saved under "account", so coming back to this page
        // shows the last submitted email.
        emailView.setText(getString("account"));
        editTexts.add(emailView);

        final ImageView emailCleanView = contentView.findViewById(R.id.netease_mpay_oversea__email_delete);
        emailCleanView.setOnClickListener(new SimpleClickListener() {
            @Override
            public void onClicked(View v) {
                emailView.setText("");
            }
        });
        // The clear icon starts hidden. The watcher is added after the prefill, so the icon
        // appears only after the first edit and then follows whether the field is empty.
        emailCleanView.setVisibility(View.GONE);
        emailView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    emailCleanView.setVisibility(View.VISIBLE);
                } else {
                    emailCleanView.setVisibility(View.GONE);
                }
            }
        });

        Button positiveButton = contentView.findViewById(R.id.netease_mpay_oversea__positive_button);
        positiveButton.setOnClickListener(new SimpleClickListener() {

            @Override
            public void onClicked(View v) {
                String email = emailView.getText().toString().trim();
                // Empty input and badly formed input get different toasts, and both stop before
                // any request is made.
                if (TextUtils.isEmpty(email)) {
                    toast(activity.getString(R.string.netease_mpay_oversea__login_email_inputbox_text_tips));
                    return;
                }
                if (!EmailUtils.isValidEmail(email)) {
                    toast(activity.getString(R.string.netease_mpay_oversea__safe_mail_format_error));
                    return;
                }

                // Saved before the request, so a failed send still keeps the address for the
                // prefill.
                putValue("account", email);

                ((LoginParams)entrance).setCredentials(email, null);
                dispatchAccountAction(email);
            }
        });
        return contentView;
    }
}
