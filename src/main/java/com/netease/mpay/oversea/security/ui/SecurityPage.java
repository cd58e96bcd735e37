package com.netease.mpay.oversea.security.ui;

import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.data.AccountInfoLoader;
import com.netease.mpay.oversea.data.model.AccountInfo;
import com.netease.mpay.oversea.session.SdkContext;
import com.netease.mpay.oversea.ui.usercenter.BasePage;
import com.netease.mpay.oversea.ui.usercenter.TabItem;
import com.netease.mpay.oversea.widget.SimpleClickListener;

import java.util.HashMap;
import java.util.Map;

/**
 * A page of the security-email flow: an entry (setting, modify, unbind, restore_account) starts
 * it, and each page hands the email and code on to the next in a SecurityParams.
 */
public abstract class SecurityPage extends BasePage {
    /** The entry key the flow was started from. */
    protected String mode() {
        // The first page's entrance is the entry itself, whose key is the mode. Later pages get a
        // SecurityParams that carries the mode on.
        return entrance instanceof SecurityParams ? ((SecurityParams) entrance).mode : entrance.key;
    }

    protected String email() {
        // "" on the first page, before any email was typed.
        return entrance instanceof SecurityParams ? ((SecurityParams) entrance).email : "";
    }

    protected String code() {
        return entrance instanceof SecurityParams ? ((SecurityParams) entrance).code : "";
    }

    /**
     * A new loader on every call, so load always reads what is stored now.
     */
    protected AccountInfoLoader.AccountStore store() {
        return new AccountInfoLoader(activity, SdkContext.getInstance().getGameId()).accountInfo();
    }

    /** The signed-in account's credentials with the flow's mode and email. */
    protected Map<String, String> params(String email) {
        // Without a signed-in account, user_id and token are null, and the request then leaves
        // them out.
        AccountInfo account = store().load();
        // A new mutable map on every call, so callers may add code, password and so on.
        Map<String, String> params = new HashMap<>();
        params.put("user_id", account == null ? null : account.userId);
        params.put("token", account == null ? null : account.token);
        params.put("mode", mode());
        params.put("email", email);
        return params;
    }

    /** Shows the flow's page key next. */
    protected void show(String key, String email, String code) {
        // key chooses the next page. The parent stays this tab's name and the mode is carried on,
        // so each page knows its flow.
        pageManager.showItem(new TabItem(0, new SecurityParams(key, tabItem.name, mode(), email, code), loginData));
    }

    /** A text, an input (when hint is not 0) and a button that runs onConfirm. */
    protected LinearLayout form(CharSequence text, int hint, int inputType, int button) {
        LinearLayout view = new LinearLayout(activity);
        view.setOrientation(LinearLayout.VERTICAL);
        TextView label = new TextView(activity);
        label.setId(R.id.netease_mpay_oversea__security_text);
        label.setText(text);
        view.addView(label);
        // hint 0 means no input field, and then inputType is ignored.
        if (hint != 0) {
            EditText input = new EditText(activity);
            input.setId(R.id.netease_mpay_oversea__security_input);
            input.setHint(hint);
            input.setInputType(inputType);
            editTexts.add(input);
            view.addView(input);
        }
        TextView confirm = new TextView(activity);
        confirm.setId(R.id.netease_mpay_oversea__security_confirm);
        confirm.setText(button);
        confirm.setOnClickListener(new SimpleClickListener() {
            @Override
            protected void onViewClick(View v) {
                // Only the first input is read. It is trimmed, and is "" when there is none.
                onConfirm(editTexts.isEmpty() ? "" : editTexts.get(0).getText().toString().trim());
            }
        });
        view.addView(confirm);
        return view;
    }

    protected abstract void onConfirm(String input);

    /**
     * Input type for the email field.
     */
    protected static final int EMAIL = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
}
