package com.netease.mpay.oversea.age;

/** A region of the age and region form: its shown name and the code sent to the server. */
public class RegionInfo {
    public final String name;
    public final String code;

    /**
     * Either may be empty: the list request reads missing keys as "".
     */
    public RegionInfo(String name, String code) {
        this.name = name;
        this.code = code;
    }
}
