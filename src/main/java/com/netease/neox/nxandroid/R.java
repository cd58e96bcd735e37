package com.netease.neox.nxandroid;

public final class R {
    public static final class string {
        public static final int neox_root = 0x7f0b0032;
    }
}
