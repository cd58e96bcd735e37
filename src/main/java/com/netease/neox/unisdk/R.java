package com.netease.neox.unisdk;

public final class R {
    public static final class string {
        public static final int cancel = 0x7f0b0001;
        public static final int confirm = 0x7f0b0002;
        public static final int neox_root = 0x7f0b0032;
        public static final int nxunisdk_engine = 0x7f0b0047;
        public static final int nxunisdk_jf_gameid = 0x7f0b0048;
        public static final int nxunisdk_jf_log_key = 0x7f0b0049;
        public static final int nxunisdk_message_exit_game = 0x7f0b004a;
        public static final int nxunisdk_title_exit_game = 0x7f0b004b;
    }
    public static final class drawable {
        public static final int ic_launcher = 0x7f060007;
    }
}
