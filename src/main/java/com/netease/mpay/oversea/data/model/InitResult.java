package com.netease.mpay.oversea.data.model;

/** What the local store remembers across starts. */
public class InitResult {
    /**
     * These defaults match what AccountInfoLoader reads when nothing is stored.
     */
    public boolean isFirstLogin = true;
    public boolean hasRequestPermission;
    /**
     * 0 is UNKNOWN's id: no login recorded yet.
     */
    public int lastLoginType;
    /** The user id of the last signed-in account, kept after logout. */
    public String lastUid;
}
