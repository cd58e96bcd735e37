package com.netease.g0.google;

public final class R {

	public static final class style {
        public static final int Theme_PlayCore_Transparent = 0x7f0c027e;
	}
	
}
