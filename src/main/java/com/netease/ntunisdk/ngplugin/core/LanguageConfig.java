/*
 * Holds the language, country and skin file name for a skin pack, and turns the first two into the
 * Locale applied when the pack's resources are built.
 */
package com.netease.ntunisdk.ngplugin.core;

import android.text.TextUtils;

import java.util.Locale;

/**
 * 多语言配置数据封装类
 */
public class LanguageConfig {

    private final String country;
    private final String language;
    private final String skinName;

    /**
     * @param language 语言
     * @param country 国别
     * @param skinName 皮肤文件名
     */
    public LanguageConfig(final String language,final String country,final String skinName) {
        this.country = country;
        this.language = language;
        this.skinName = skinName;
    }

    /**
     * 获取多语言包的文件名称
     * @return 完整文件名称
     */
    public String getSkinName() {
        return skinName;
    }

    /**
     * 获取{@link Locale}对象
     * 注意：优先处理特定语言和国别的资源，对不满足的，将使用（en,US）
     * @return 获取结果封装在{@link Locale}对象中
     */
    public Locale getLocale() {
        // Both parts must be non-empty. For example, ("zh", "CN") gives zh_CN, while ("zh", "") or
        // a null country falls back to en_US.
        if(language!=null && country!=null && !TextUtils.isEmpty(language) && !TextUtils.isEmpty(country)) {
            return new Locale(this.language,country);
        }
        return new Locale("en","US");
    }
}
