package com.netease.ntunisdk.base;

/**
 * What the main channel answers when reached through {@link SdkMgr#getInst()} without a cast.
 */
public interface GamerInterface {
    String getPropStr(String name);

    String getPropStr(String name, String def);

    void setPropStr(String name, String value);

    int getPropInt(String name, int def);

    void setPropInt(String name, int value);

    String getChannel();

    String getUdid();
}
