/*
 * Defines the page keys of the email sign-in, register, password and verify flow by mapping each
 * key to the page class that shows it, and otherwise behaves as LoginParams. Both constructors
 * pass their arguments to LoginParams unchanged. The longer one also carries a VerifyResult, and
 * the shorter one is for flows that have none yet to pass in.
 */
package com.netease.mpay.oversea.email;

import com.netease.mpay.oversea.login.LoginParams;
import com.netease.mpay.oversea.login.account.VerifyResult;
import com.netease.mpay.oversea.login.email.EmailRegisterPage;
import com.netease.mpay.oversea.login.email.SetPasswordPage;
import com.netease.mpay.oversea.thirdapi.ThirdApiConfig;

public class HydraEmailSessionFlow extends LoginParams {

    public HydraEmailSessionFlow(String target, String parentKey, String returnKey, int tag, String title, VerifyResult result, ThirdApiConfig config) {
        super(target, parentKey, returnKey, tag, title, result, config);
    }

    public HydraEmailSessionFlow(String target, String parentKey, String returnKey, int tag, String title, ThirdApiConfig config) {
        super(target, parentKey, returnKey, tag, title, config);
    }

    // Maps the page key to the class of the page that shows it.
    @Override
    protected String resolvePageClass() {

        // Keys are compared exactly. Unknown keys go to the parent.
        return key.equals("hydra_email_login") ? HydraEmailLoginFragment.class.getName()
                : key.equals("hydra_email_register") ? EmailRegisterPage.class.getName()
                : key.equals("hydra_email_password_reset") ? EmailPasswordFragment.class.getName()
                : key.equals("hydra_email_password_new") ? SetPasswordPage.class.getName()
                : key.equals("hydra_email_verify") ? EmailVerifyFragment.class.getName()
                : key.equals("hydra_email_result") ? HydraEmailLoginResultFragment.class.getName()
                : super.resolvePageClass();
    }

}
