/*
 * Maps an entrance key to the class name that BasePage.create instantiates by reflection, and
 * falls back to FallbackFragment for any key not listed. Keys are compared exactly and
 * case-sensitively. Entrance.parse drops empty keys before this is reached, but a null key would
 * throw on key.equals.
 */
package com.netease.mpay.oversea.ui.usercenter;

import com.netease.mpay.oversea.age.region.AgeRegionPage;
import com.netease.mpay.oversea.bind.account.BindAccountFragment;
import com.netease.mpay.oversea.center.page.FallbackFragment;
import com.netease.mpay.oversea.center.page.HomeFragment;
import com.netease.mpay.oversea.center.page.LoadingFragment;
import com.netease.mpay.oversea.center.page.NavigationFragment;
import com.netease.mpay.oversea.center.page.NewGameFragment;
import com.netease.mpay.oversea.center.page.SwitchAccountFragment;
import com.netease.mpay.oversea.email.HydraEmailUpdateFragment;
import com.netease.mpay.oversea.security.ui.RestoreSetPwdFragment;
import com.netease.mpay.oversea.security.ui.SecurityEmailFragment;
import com.netease.mpay.oversea.security.ui.SecurityInputCodeFragment;
import com.netease.mpay.oversea.security.ui.SecurityInputMailFragment;
import com.netease.mpay.oversea.security.ui.SecurityResultFragment;

public class PageRouter {
    public static String getPageClass(String key) {
        if (key.equals("home")) {
            return HomeFragment.class.getName();
        } else if (key.equals("switch")) {
            return SwitchAccountFragment.class.getName();
        } else if (key.equals("new_game")) {
            return NewGameFragment.class.getName();
        } else if (key.equals("bind")) {
           return BindAccountFragment.class.getName();
        } else if (key.equals("navigation")) {
            return NavigationFragment.class.getName();
        } else if (key.equals("loading")) {
            return LoadingFragment.class.getName();
        } else if (key.equals("security_email")) {
            return SecurityEmailFragment.class.getName();
        } else if (key.equals("restore_account")
                || key.equals("setting")
                || key.equals("unbind")) {
            return SecurityInputMailFragment.class.getName();
        } else if (key.equals("security_input_mail") || key.equals("modify")) {
            return SecurityInputMailFragment.class.getName();
        } else if (key.equals("email_update")) {
            return HydraEmailUpdateFragment.class.getName();
        } else if (key.equals("security_input_code")) {
            return SecurityInputCodeFragment.class.getName();
        } else if (key.equals("security_result")) {
            return SecurityResultFragment.class.getName();
        } else if (key.equals("restore_set_pwd")) {
            return RestoreSetPwdFragment.class.getName();
        } else if (key.equals("lvu_person_info")) {
            return AgeRegionPage.class.getName();
        }
        // Any other key, such as "foo", gets the fallback page.
        return FallbackFragment.class.getName();
    }
}
