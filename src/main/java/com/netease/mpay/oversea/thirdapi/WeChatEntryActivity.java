package com.netease.mpay.oversea.thirdapi;

import android.app.Activity;
import android.os.Bundle;

/**
 * Where the WeChat app returns after a sign-in or share. This build carries no WeChat SDK to hand
 * the answer to (WeChat login fails as not available), so the entry just closes.
 */
public class WeChatEntryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Closes at once; the intent WeChat sent is not read.
        finish();
    }
}
