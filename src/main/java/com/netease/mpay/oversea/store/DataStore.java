package com.netease.mpay.oversea.store;

/** The data one page keeps while it is open, named by its entry and its parent's. */
public class DataStore<T> {
    public final String name;
    public final String parentKey;
    private final T data;

    /**
     * Holds data as given, without copying it.
     */
    public DataStore(String name, String parentKey, T data) {
        this.name = name;
        this.parentKey = parentKey;
        this.data = data;
    }

    public T data() {
        return data;
    }
}
