package com.netease.mpay.oversea.ui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.netease.mpay.oversea.data.model.AccountType;

/** One account type of the bind centre's lists, with what its row shows (V). */
public class AccountItem<V> {
    public final AccountType accountType;
    public final V view;

    public AccountItem(AccountType accountType, V view) {
        this.accountType = accountType;
        this.view = view;
    }

    /** The type's icon: its own colour when bound, grey while not. */
    public static Drawable getBoundIcon(Activity activity, AccountType type, boolean pressed) {
        // A colour from the type id, forced opaque: id 1 gives 0xFF3A6EA5, id 2 0xFF74DD4A; id 5
        // goes past 24 bits and keeps the low ones, 0xFF242939.
        return new ColorDrawable(0xFF000000 | (type.getId() * 0x3A6EA5 & 0xFFFFFF));
    }

    public static Drawable getUnboundIcon(Activity activity, AccountType type, boolean pressed) {
        // Every unbound type is the same grey, pressed or not.
        return new ColorDrawable(0xFFB0B0B0);
    }

    /** A row: icon, the bound value (an email, a name), bound or not, email changeable. */
    public static class AccountItemView {
        public final Drawable icon;
        public final String bindValue;
        public final boolean isBound;
        public final boolean canChangeEmail;

        public AccountItemView(Drawable icon, String bindValue, boolean isBound, boolean canChangeEmail) {
            this.icon = icon;
            this.bindValue = bindValue;
            this.isBound = isBound;
            this.canChangeEmail = canChangeEmail;
        }
    }
}
