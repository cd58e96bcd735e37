/*
 * Logs in with a migrate code and password typed on its own layout. onCreate only shows the form,
 * and the base ThirdLoginHandler sign-in starts only when confirm is tapped. signInPath and
 * signInParams are overridden so that the request goes to /account/inherit with the typed code and
 * password instead of a third-party id and token.
 */
package com.netease.mpay.oversea.task.handlers;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.netease.mpay.oversea.R;
import com.netease.mpay.oversea.thirdapi.InheritLogin;
import com.netease.mpay.oversea.ui.TransmissionData;

import java.util.HashMap;
import java.util.Map;

/** Logs in to the account a migrate code and its password were made for. */
public class InheritLoginHandler extends ThirdLoginHandler {
    private EditText code;
    private EditText password;

    public InheritLoginHandler(Activity activity, TransmissionData.LoginData data) {
        super(activity, data, new InheritLogin());
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        activity.setContentView(R.layout.netease_mpay_oversea__inherit_login);
        code = activity.findViewById(R.id.netease_mpay_oversea__inherit_code);
        password = activity.findViewById(R.id.netease_mpay_oversea__inherit_password);
        activity.findViewById(R.id.netease_mpay_oversea__inherit_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Running the base onCreate here rather than at creation means nothing is sent
                // until the user confirms; the original saved state is passed on.
                InheritLoginHandler.super.onCreate(savedInstanceState);
            }
        });
    }

    @Override
    protected String signInPath() {
        return "/account/inherit";
    }

    @Override
    protected Map<String, String> signInParams(String uniqueId, String token) {
        Map<String, String> params = new HashMap<>();
        // The code is trimmed, but the password is sent exactly as typed, so leading or trailing
        // spaces in it count.
        params.put("code", code.getText().toString().trim());
        params.put("password", password.getText().toString());
        return params;
    }
}
