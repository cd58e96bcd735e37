/*
 * Asks for a new email address for the signed-in account, requests an email code for it, and on
 * success moves to the new-password page. The button click trims and checks the address, stores it
 * on the LoginParams entrance with a null password, then calls sendEmailCode. sendEmailCode loads
 * the locally saved account and sends its user id, token and the new address. The token from the
 * reply is saved on the entrance before the new-password page opens. Back, from the key or from
 * the title bar, calls pageManager.restoreCurrent and makes no callback call.
 */
package com.netease.mpay.oversea.email;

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
import com.netease.mpay.oversea.api.email.EmailCodeRequest;
import com.netease.mpay.oversea.data.AccountInfoLoader;
import com.netease.mpay.oversea.data.model.AccountInfo;
import com.netease.mpay.oversea.login.LoginDialogFactory;
import com.netease.mpay.oversea.login.LoginParams;
import com.netease.mpay.oversea.network.ApiError;
import com.netease.mpay.oversea.network.ResultCallback2;
import com.netease.mpay.oversea.network.result.LoginResult;
import com.netease.mpay.oversea.common.util.EmailUtils;
import com.netease.mpay.oversea.session.SdkContext;
import com.netease.mpay.oversea.ui.usercenter.BasePage;
import com.netease.mpay.oversea.widget.LoadingDialog;
import com.netease.mpay.oversea.widget.SimpleClickListener;

public class HydraEmailUpdateFragment extends BasePage {


    @Override
    public boolean onBackPressed() {
        // Consumes the key and restores the current page, without reporting anything to the
        // third-party callback.
        pageManager.restoreCurrent();
        return true;
    }

    private void sendEmailCode(final String email) {
        // Account data comes from local storage for the SDK's game id; no network lookup happens
        // here.
        AccountInfo info = new AccountInfoLoader(activity, SdkContext.getInstance().getGameId()).fromLocal().load();
        // Without a saved account the click ends silently, with no dialog, toast or request.
        if (info == null) {
            return;
        }
        // Shown only after the account check, so the early return never leaves it open; both
        // callbacks dismiss it.
        LoadingDialog.getInstance().show(activity);
        // The constructor takes the gameId field and the user id; the same user id, its token and
        // the email are set again through setParams before execute.
        EmailCodeRequest request = new EmailCodeRequest(activity, gameId, info.userId, new ResultCallback2<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                // The token is saved on the entrance before navigating, and the new-password page
                // is built from this tab's name, the entrance's return key, loginData and the
                // entrance itself.
                LoadingDialog.getInstance().dismiss();
                ((LoginParams) entrance).setToken(loginResult.token);
                pageManager.showItem(LoginDialogFactory.createNewPasswordParams(activity, tabItem.name, ((LoginParams) entrance).getReturnKey(), loginData, (LoginParams) entrance));
            }

            @Override
            public void onFailure(int reason, ApiError apiError) {
                LoadingDialog.getInstance().dismiss();
                // Errors go to handleError from BasePage, and the page stays open for another try.
                handleError(apiError);
            }

        });
        request.setParams(info.userId, info.token, email).execute();
    }

    @Override
    public View createView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View contentView = layoutInflater.inflate(R.layout.netease_mpay_oversea__uc_email_update, viewGroup, false);

        ImageView tabBackBtn = contentView.findViewById(R.id.netease_mpay_oversea__title_bar_back);
        tabBackBtn.setOnClickListener(new SimpleClickListener() {
            @Override
            public void handleClick(View v) {
                pageManager.restoreCurrent();
            }
        });

        tabBackBtn.setVisibility(tabItem.isLoading() ? View.GONE : View.VISIBLE);

        TextView title = contentView.findViewById(R.id.netease_mpay_oversea__title_bar_title);
        title.setText(tabItem.title);
        TextView message = contentView.findViewById(R.id.netease_mpay_oversea__message);
        TextView subMessage = contentView.findViewById(R.id.netease_mpay_oversea__sub_message);
        // Only the main message is used, and it joins the upgrade text and the check text with no
        // separator.
        subMessage.setVisibility(View.GONE);
        message.setText(activity.getString(R.string.netease_mpay_oversea__security_email_upgrade) + activity.getString(R.string.netease_mpay_oversea__security_email_upgrade_check));
        final EditText emailText = contentView.findViewById(R.id.netease_mpay_oversea__email_text);
        editTexts.add(emailText);
        emailText.setHint(activity.getString(R.string.netease_mpay_oversea__safe_mail_retrieving_hint));

        final ImageView emailDelete = contentView.findViewById(R.id.netease_mpay_oversea__email_delete);
        emailDelete.setOnClickListener(new SimpleClickListener() {
            @Override
            public void handleClick(View v) {
                emailText.setText("");
            }
        });
        // Hidden until the watcher below sees text in the field.
        emailDelete.setVisibility(View.GONE);

        emailText.addTextChangedListener(new TextWatcher() {

                                             @Override
                                             public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                                             }

                                             @Override
                                             public void onTextChanged(CharSequence s, int start, int before, int count) {
                                             }

                                             @Override
                                             public void afterTextChanged(Editable s) {
                                                 // Runs after every change, including the clear done
                                                 // by the delete icon.
                                                 if (s.length() > 0) {
                                                     emailDelete.setVisibility(View.VISIBLE);
                                                 } else {
                                                     emailDelete.setVisibility(View.GONE);
                                                 }
                                             }
                                         }
        );

        Button emailBtn = contentView.findViewById(R.id.netease_mpay_oversea__positive_button);
        emailBtn.setOnClickListener(new SimpleClickListener() {
            @Override
            public void handleClick(View v) {
                // Leading and trailing spaces are dropped before the checks and before sending.
                String email = emailText.getText().toString().trim();

                // Checks stop at the first failure, empty first and then format, each with its own
                // toast.
                if (TextUtils.isEmpty(email)) {
                    toast(activity.getString(R.string.netease_mpay_oversea__login_email_inputbox_text_tips));
                    return;
                }

                if (!EmailUtils.isValidEmail(email)) {
                    toast(activity.getString(R.string.netease_mpay_oversea__safe_mail_format_error));
                    return;
                }
                ((LoginParams) entrance).setCredentials(email, null);
                // The email was stored on the entrance just above with a null password, since none
                // has been chosen yet.
                sendEmailCode(email);
            }
        });

        return contentView;
    }

    @Override
    public String getPageName() {
        return null;
    }
}
