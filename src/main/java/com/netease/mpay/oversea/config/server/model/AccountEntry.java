/*
 * Reads the "account_entries" array into AccountEntry objects, keeping their order. Each entry
 * maps its numeric "type" through AccountType.fromId. Its "enabled" flag defaults to true when it
 * is absent.
 */
package com.netease.mpay.oversea.config.server.model;

import com.netease.mpay.oversea.data.model.AccountType;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/** An account type the game offers ("account_entries": [{"type", "enabled"}]). */
public class AccountEntry {
    public AccountType type;
    public boolean enabled;

    public static ArrayList<AccountEntry> parse(JSONArray json) {
        ArrayList<AccountEntry> entries = new ArrayList<>();
        // A null array gives an empty list.
        for (int i = 0; json != null && i < json.length(); i++) {
            JSONObject item = json.optJSONObject(i);
            AccountEntry entry = new AccountEntry();
            entry.type = AccountType.fromId(item.optInt("type"));
            // An entry without "enabled" counts as offered.
            entry.enabled = item.optBoolean("enabled", true);
            entries.add(entry);
        }
        return entries;
    }
}
