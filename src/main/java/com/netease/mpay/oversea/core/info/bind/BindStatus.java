package com.netease.mpay.oversea.core.info.bind;

import com.netease.mpay.oversea.data.model.AccountType;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** Which account types an account is bound to, with the value shown for each (an email...). */
public class BindStatus {
    /**
     * LinkedHashMap keeps insertion order, and that order is the line order of getDisplayText.
     */
    public final Map<AccountType, String> bound = new LinkedHashMap<>();

    /** Types the account may still bind, and the verified bound types. */
    public final Map<AccountType, String> unbound = new LinkedHashMap<>();
    public final Set<AccountType> verified = new HashSet<>();

    public boolean isBoundTo(AccountType type) {
        return bound.containsKey(type);
    }

    /**
     * The same test as isBoundTo.
     */
    public boolean isBound(AccountType type) {
        return isBoundTo(type);
    }

    public String getBindValue(AccountType type) {
        // A bound value wins over an unbound one. The result is null when the type is in neither
        // map.
        return bound.containsKey(type) ? bound.get(type) : unbound.get(type);
    }

    public boolean isVerified(AccountType type) {
        return verified.contains(type);
    }

    /** The account name followed by one line per bound type. */
    public String getDisplayText(String accountName) {
        // A null account name starts the text empty, so the text then begins with a newline.
        StringBuilder text = new StringBuilder(accountName == null ? "" : accountName);
        for (Map.Entry<AccountType, String> e : bound.entrySet()) {
            text.append('\n').append(e.getKey().name().toLowerCase()).append(": ").append(e.getValue());
        }
        return text.toString();
    }
}
