package com.netease.neox.ngpush;

public final class R {
    public static final class string {
        public static final int neox_root = 0x7f0b0032;
        public static final int nxngpush_oppo_channel_id = 0x7f0b0043;
        public static final int nxngpush_oppo_channel_name = 0x7f0b0044;
        public static final int nxngpush_oppo_group_id = 0x7f0b0045;
        public static final int nxngpush_oppo_group_name = 0x7f0b0046;
    }
    public static final class bool {
        public static final int nxngpush_report_notification = 0x7f030001;
    }
}
