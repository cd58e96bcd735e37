package com.netease.mpay.oversea.store;

import java.util.ArrayList;
import java.util.HashMap;

/** The data stores of the open pages, in the order they were opened. */
public class PageDataCache {
    private final ArrayList<DataStore<HashMap<String, Object>>> stores = new ArrayList<>();

    /**
     * Always appends. A page opened twice has two stores, and the last one wins.
     */
    public void put(String name, DataStore<HashMap<String, Object>> store) {
        stores.add(store);
    }

    /**
     * Does nothing when no page is open.
     */
    public void removeLast() {
        if (!stores.isEmpty()) {
            stores.remove(stores.size() - 1);
        }
    }

    /** null when no page is open. */
    public DataStore<HashMap<String, Object>> getLast() {
        return stores.isEmpty() ? null : stores.get(stores.size() - 1);
    }

    public void clear() {
        stores.clear();
    }
}
