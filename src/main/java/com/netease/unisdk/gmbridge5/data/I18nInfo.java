package com.netease.unisdk.gmbridge5.data;

/**
 * The page's dialog texts in the language the game set.
 */
public class I18nInfo {
    public String mASButtonTitleLibrary;
    public String mASButtonTitleCamera;
    public String mNeedCameraPermission;
    public String mFloatAlertOk;
    public String mFloatAlertCancel;
    public String mPermissionNotAvailable;
}
