/*
 * Holds what the user centre was asked to open: an entry key, a tab, the loaded entries and the
 * tab items keyed by entry. Key and tab start as "home". Their setters keep the current value when
 * handed null or an empty string, so a caller naming nothing still lands on home.
 */
package com.netease.mpay.oversea.bind.account;

import com.netease.mpay.oversea.bind.info.UserCenterInfo;
import com.netease.mpay.oversea.ui.usercenter.TabItem;

import java.util.HashMap;

/** Which entry (key) and tab the user centre shows; home when the caller named none. */
public class NavigationParams {
    private String key = "home";
    private String tab = "home";
    private UserCenterInfo info;
    private HashMap<String, TabItem> items = new HashMap<>();

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        // Example: setKey("") after setKey("bind") leaves "bind".
        if (key != null && !key.isEmpty()) {
            this.key = key;
        }
    }

    public String getTab() {
        return tab;
    }

    public void setTab(String tab) {
        if (tab != null && !tab.isEmpty()) {
            this.tab = tab;
        }
    }

    public void setInfo(UserCenterInfo info) {
        this.info = info;
    }

    public UserCenterInfo getInfo() {
        return info;
    }

    public void setItems(HashMap<String, TabItem> items) {
        this.items = items;
    }

    public HashMap<String, TabItem> getItems() {
        return items;
    }

    /** The caller asked for the restore-account entry. */
    public boolean isRestoreRequested() {
        // Compared against the stored key, so this is false while the key is still the default
        // "home".
        return "restore_account".equals(key);
    }
}
