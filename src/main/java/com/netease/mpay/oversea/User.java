package com.netease.mpay.oversea;

import java.util.Arrays;

/** The signed-in account as the game sees it. Types are account-type ids (guest 1, google 3...). */
public class User {
    public String uid;
    public String token;
    public String deviceId;
    public String securityEmail;
    /**
     * Starts empty rather than null, so a new User lists no bound types.
     */
    public int[] boundTypes = new int[0];
    public int loginType;
    public int minorStatus;

    @Override
    public String toString() {
        return "User{uid=" + uid + ", loginType=" + loginType + ", boundTypes=" + Arrays.toString(boundTypes) + "}";
    }
}
