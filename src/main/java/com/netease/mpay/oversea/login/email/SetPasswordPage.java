/*
 * Collects a new password, typed twice, and saves it for the account already held in the shared
 * LoginParams, then opens the result page. The button handler checks both fields and calls
 * submitPassword. That method sends an NT_EMAIL account through a password request authorized by
 * the stored token. Any other type goes through LoginTask, using the stored account and the id of
 * the earlier verify result. So an earlier step must have filled the entrance with the account
 * and, depending on the type, a token or a verify result.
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
import com.netease.mpay.oversea.login.LoginDialogFactory;
import com.netease.mpay.oversea.login.LoginParams;
import com.netease.mpay.oversea.login.account.LoginCallback;
import com.netease.mpay.oversea.login.account.LoginTask;
import com.netease.mpay.oversea.login.account.VerifyResult;
import com.netease.mpay.oversea.login.request.PasswordRequest;
import com.netease.mpay.oversea.network.ApiError;
import com.netease.mpay.oversea.network.ResultCallback2;
import com.netease.mpay.oversea.network.result.LoginResult;
import com.netease.mpay.oversea.data.model.AccountType;
import com.netease.mpay.oversea.ui.usercenter.BasePage;
import com.netease.mpay.oversea.widget.HighlightTextUtil;
import com.netease.mpay.oversea.widget.LoadingDialog;
import com.netease.mpay.oversea.widget.SimpleClickListener;

public class SetPasswordPage extends BasePage {

    /**
     * Dispatches on the same NT_EMAIL type check as the registration page, so each flow ends in
     * the matching password call.
     */
    private void submitPassword(final String password) {
        if (AccountType.NT_EMAIL== ((LoginParams)entrance).getAccountType()) {
            submitEmailPassword(password);
        } else {
            submitAccountPassword(password);
        }
    }

    /**
     * Reads getVerifyResult().id, which expects an earlier step, such as registration, to have
     * stored a verify result on the entrance. On success the new result replaces it before the
     * result page opens.
     */
    private void submitAccountPassword(String password) {
        LoadingDialog.getInstance().show(activity);

        new LoginTask(activity, new LoginCallback() {
            @Override
            public void onSuccess(VerifyResult verifyResult) {
                LoadingDialog.getInstance().dismiss();

                ((LoginParams) entrance).setVerifyResult(verifyResult);
                // The result page gets this tab's name as its back key, plus the unchanged login
                // data and entrance.
                pageManager.showItem(LoginDialogFactory.createResultParams(activity, tabItem.name, ((LoginParams) entrance).getReturnKey(), loginData, (LoginParams) entrance));
            }

            @Override
            public void onFailed(int code, String message) {
                LoadingDialog.getInstance().dismiss();
                toast(message);
            }
        }).startWithNewPassword(((LoginParams) entrance).getAccount(), password, ((LoginParams) entrance).getVerifyResult().id);
    }

    /**
     * Authorizes the change with the token held on the entrance and the current action. Nothing is
     * stored locally until the server accepts it.
     */
    private void submitEmailPassword(final String password) {
        LoadingDialog.getInstance().show(activity);
        new PasswordRequest(activity, password, ((LoginParams) entrance).getToken(), loginData.action, new ResultCallback2<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                LoadingDialog.getInstance().dismiss();

                // The new password is stored together with the email already on the entrance, so
                // the result page sees the updated credentials.
                String email = ((LoginParams) entrance).getAccount();
                ((LoginParams) entrance).setCredentials(email, password);
                pageManager.showItem(LoginDialogFactory.createResultParams(activity, tabItem.name, ((LoginParams) entrance).getReturnKey(), loginData, (LoginParams) entrance));
            }

            @Override
            public void onFailed(int code, ApiError error) {
                LoadingDialog.getInstance().dismiss();
                // Server failures go through the shared error handler rather than a plain toast.
                handleError(error);
            }
        }).asSetPassword().execute();
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds two password fields with clear icons and the back, close and submit controls.
        View rootView = inflater.inflate(R.layout.netease_mpay_oversea__hydra_email_password_new, container, false);
        
        TextView backTextView = rootView.findViewById(R.id.netease_mpay_oversea__back);
        backTextView.setOnClickListener(new SimpleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Back restores the previous page only; it neither clears input nor notifies the
                // caller.
                pageManager.restoreCurrent();
            }
        });

        TextView closeTextView = rootView.findViewById(R.id.netease_mpay_oversea__close);
        closeTextView.setOnClickListener(new SimpleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Close returns to the dialog's return key and reports a cancel to the third-party
                // callback.
                pageManager.showItemByKey(((LoginParams) entrance).getReturnKey());
                ((LoginParams) entrance).getThirdParty().onCancel();
            }
        });

        TextView titleTextView = rootView.findViewById(R.id.netease_mpay_oversea__title);
        titleTextView.setText(tabItem.title);


        // 密码输入框：第一个
        final EditText firstPasswordEditText = rootView.findViewById(R.id.netease_mpay_oversea__hydra_email_password_first);
        editTexts.add(firstPasswordEditText);
        //定义密码输入框内容删除按钮
        final ImageView firstPasswordDeleteImageView = rootView.findViewById(R.id.netease_mpay_oversea__password_delete);
        //删除按钮监听
        firstPasswordDeleteImageView.setOnClickListener(new SimpleClickListener() {
            @Override
            public void onSingleClick(View v) {
                firstPasswordEditText.setText("");
            }
        });
        //密码输入框添加TextWatcher
        firstPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    //如果输入框不为空，那么就让我们的deleteButton显示出来，这样我们就可以点击执行删除内容了
                    firstPasswordDeleteImageView.setVisibility(View.VISIBLE);
                } else {
                    //否则如果输入框为空，就隐藏我们的删除按钮
                    firstPasswordDeleteImageView.setVisibility(View.GONE);
                }
            }
        });
        //该按钮默认隐藏
        firstPasswordDeleteImageView.setVisibility(View.GONE);



        // 密码输入框：第二个
        final EditText secondPasswordEditText = rootView.findViewById(R.id.netease_mpay_oversea__hydra_email_password_second);
        editTexts.add(secondPasswordEditText);
        //定义密码输入框内容删除按钮
        final ImageView secondPasswordDeleteImageView = rootView.findViewById(R.id.netease_mpay_oversea__password_second_delete);
        //删除按钮监听
        secondPasswordDeleteImageView.setOnClickListener(new SimpleClickListener() {
            @Override
            public void onSingleClick(View v) {
                secondPasswordEditText.setText("");
            }
        });
        //该按钮默认隐藏
        secondPasswordDeleteImageView.setVisibility(View.GONE);
        //密码输入框添加TextWatcher
        secondPasswordEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    secondPasswordDeleteImageView.setVisibility(View.VISIBLE);
                } else {
                    secondPasswordDeleteImageView.setVisibility(View.GONE);
                }
            }
        });
        // 设置按钮
        Button positiveButton = rootView.findViewById(R.id.netease_mpay_oversea__positive_button);
        // Checks stop at the first failure: either field empty, either field with invalid
        // characters, the first field's length, then a mismatch. Only the first password is sent.
        positiveButton.setOnClickListener(new SimpleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Both fields are trimmed first, so "abc123 " and "abc123" count as the same
                // password.
                final String firstPassword = firstPasswordEditText.getText().toString().trim();
                final String secondPassword = secondPasswordEditText.getText().toString().trim();

                if (TextUtils.isEmpty(firstPassword) || TextUtils.isEmpty(secondPassword)) {
                    toast(activity.getString(R.string.netease_mpay_oversea__set_password));
                    return;
                }

                if (!HighlightTextUtil.isValidPassword(firstPassword)
                        || !HighlightTextUtil.isValidPassword(secondPassword)) {
                    toast(activity.getString(R.string.netease_mpay_oversea__hydra_email_format_error));
                    return;
                }

                // The length is checked on the first field only. The second cannot differ from it
                // and still pass, because the equality check follows.
                if (firstPassword.length() < 6 || firstPassword.length() > 16) {
                    toast(activity.getString(R.string.netease_mpay_oversea__login_guest_inherit_pwd_error));
                    return;
                } else if (!firstPassword.equals(secondPassword)) {
                    toast(activity.getString(R.string.netease_mpay_oversea__hydra_email_password_error));
                    return;
                }

                submitPassword(firstPassword);
            }
        });
        
        return rootView;
    }

    /**
     * This page reports no page name.
     */
    @Override
    public String getPageName() {
        return null;
    }
}
