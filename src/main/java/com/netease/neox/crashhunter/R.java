package com.netease.neox.crashhunter;

public final class R {
    public static final class string {
        public static final int neox_root = 0x7f0b0032;
        public static final int nxcrashhunter_appkey = 0x7f0b003e;
        public static final int nxcrashhunter_engine_version = 0x7f0b003f;
        public static final int nxcrashhunter_project = 0x7f0b0040;
        public static final int nxcrashhunter_so = 0x7f0b0041;
        public static final int nxcrashhunter_upload_url = 0x7f0b0042;
    }
    public static final class bool {
        public static final int nxcrashhunter_delay_start = 0x7f030000;
    }
}
