package com.netease.mpay.oversea.bind.account;

import com.netease.mpay.oversea.ui.usercenter.TabItem;
import com.netease.mpay.oversea.viewmodel.Event;

/** A page asks the user centre to show another entry. */
public class ShowItemEvent extends Event {
    private final TabItem item;

    /**
     * The item is held as passed; nothing here checks it for null.
     */
    public ShowItemEvent(TabItem item) {
        this.item = item;
    }

    public TabItem getItem() {
        return item;
    }
}
