package com.netease.unisdk.gmbridge5.activity;

/**
 * The help-desk page that leaves the screen orientation to the game (no orientation handling).
 */
public class GMWebviewActivityEx extends GMWebviewActivity {
}
