/*
 * Holds skin check data set once in the constructor: a minimum version number, a supported-version
 * string and a signature array. The constructor takes the version string second, before the
 * signatures.
 */
package com.netease.ntunisdk.ngplugin.common.skin;

/**
 * 皮肤校验信息
 */
public class SkinCheckInfo {
    private final long minVersion;
    private final String[] signatures;
    private final String skinSupportVersion;

    public SkinCheckInfo(long minVersion, String skinSupportVersion, String[] signatures) {
        this.signatures = signatures;
        this.minVersion = minVersion;
        this.skinSupportVersion = skinSupportVersion;
    }

    public long getMinVersion() {
        return minVersion;
    }

    public String[] getSignatures() {
        return signatures;
    }

    public String getSkinSupportVersion() {
        return skinSupportVersion;
    }
}
