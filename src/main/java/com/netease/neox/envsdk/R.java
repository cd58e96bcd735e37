package com.netease.neox.envsdk;

public final class R {
    public static final class string {
        public static final int app_name = 0x7f0b0000;
        public static final int neox_root = 0x7f0b0032;
    }
}
