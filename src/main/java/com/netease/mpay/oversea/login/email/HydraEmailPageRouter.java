/*
 * Extends LoginParams with routing for the email flow: resolvePageClass maps each of six email
 * page keys to the class name of its page. Any other key falls back to the superclass. The two
 * constructors only forward to the superclass and differ in whether a VerifyResult is supplied.
 */
package com.netease.mpay.oversea.login.email;

import com.netease.mpay.oversea.login.LoginParams;
import com.netease.mpay.oversea.login.account.VerifyResult;
import com.netease.mpay.oversea.thirdapi.ThirdApiConfig;

public class HydraEmailPageRouter extends LoginParams {

    /**
     * This variant hands an existing verify result to the superclass together with the routing
     * fields.
     */
    public HydraEmailPageRouter(String target, String parentKey, String returnKey, int tag, String title,
            VerifyResult result, ThirdApiConfig config) {
        super(target, parentKey, returnKey, tag, title, result, config);
    }

    public HydraEmailPageRouter(String target, String parentKey, String returnKey, int tag, String title,
            ThirdApiConfig config) {
        // This variant supplies no verify result, so none is set by this constructor.
        super(target, parentKey, returnKey, tag, title, config);
    }

    @Override
    protected String resolvePageClass() {
        // The key must match exactly. A null key throws a NullPointerException here before any
        // lookup happens.
        if (key.equals("hydra_email_login")) {
            // Example: key "hydra_email_result" falls through four checks and resolves to
            // EmailLoginResultFragment, while "hydra_email_login" resolves here on the first
            // check.
            return EmailLoginFragment.class.getName();
        } else if (key.equals("hydra_email_register")) {
            return EmailRegisterPage.class.getName();
        } else if (key.equals("hydra_email_password_reset")) {
            return EmailPasswordPage.class.getName();
        } else if (key.equals("hydra_email_password_new")) {
            return SetPasswordPage.class.getName();
        } else if (key.equals("hydra_email_verify")) {
            return EmailVerifyPage.class.getName();
        } else if (key.equals("hydra_email_result")) {
            return EmailLoginResultFragment.class.getName();
        } else {
            // Keys outside this set, such as "email_login", are resolved by the superclass
            // instead.
            return super.resolvePageClass();
        }
    }
}
