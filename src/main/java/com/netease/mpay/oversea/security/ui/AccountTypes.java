package com.netease.mpay.oversea.security.ui;

import com.netease.mpay.oversea.data.model.AccountType;

import java.util.Locale;

/** Account-type codes of user-centre entries. */
public class AccountTypes {
    /** The account-type id an entry key names ("google" gives 3), 0 for other keys. */
    public static int toCode(String key) {
        // Locale.US keeps the upper-casing the same under every device language, so "google"
        // always maps to GOOGLE.
        try {
            return AccountType.valueOf(key.toUpperCase(Locale.US)).getId();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * Both email account types count. Any other id, including 0, is false.
     */
    public static boolean isEmailType(int type) {
        return type == AccountType.NT_EMAIL.getId() || type == AccountType.HYDRA_EMAIL.getId();
    }
}
