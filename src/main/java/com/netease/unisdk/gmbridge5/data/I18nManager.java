package com.netease.unisdk.gmbridge5.data;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.netease.unisdk.gmbridgelib.R;

import java.util.Locale;

/**
 * Holds the dialog texts of the language the game set (null until a language is set: then the
 * device language applies).
 */
public class I18nManager {
    private static I18nInfo sI18nInfo;

    public static I18nInfo getI18nInfo() {
        return sI18nInfo;
    }

    // language as a tag such as "en", "ru" or "zh-TW"
    public static void setLanguage(Context ctx, String language) {
        Configuration conf = new Configuration(ctx.getResources().getConfiguration());
        conf.setLocale(Locale.forLanguageTag(language.replace('_', '-')));
        Resources res = ctx.createConfigurationContext(conf).getResources();
        I18nInfo info = new I18nInfo();
        String[] items = res.getStringArray(R.array.uni_gm_img_pick_dlg_items);
        info.mASButtonTitleLibrary = items[0];
        info.mASButtonTitleCamera = items[1];
        info.mNeedCameraPermission = res.getString(R.string.need_camera_permission);
        info.mFloatAlertOk = res.getString(R.string.camera_permission_sure);
        info.mFloatAlertCancel = res.getString(R.string.camera_permission_cancel);
        info.mPermissionNotAvailable = res.getString(R.string.permission_tip);
        sI18nInfo = info;
    }
}
