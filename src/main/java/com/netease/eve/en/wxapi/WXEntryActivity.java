/*
 * Exposes the WeChat callback activity in this package, inheriting all behavior unchanged.
 */
package com.netease.eve.en.wxapi;

import com.netease.mpay.oversea.thirdapi.WeChatEntryActivity;

public class WXEntryActivity extends WeChatEntryActivity {

}
