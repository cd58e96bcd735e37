package com.netease.nginput.sdklib;

public final class R {
    public static final class style {
        public static final int ng_mini_dialog = 0x7f0c0195;
    }

    public static final class string {
        public static final int app_name = 0x7f0b0000;
    }

    public static final class layout {
        public static final int edit_text_layout = 0x7f090085;
    }

    public static final class id {
        public static final int myet = 0x7f0701ab;
    }
}
