package com.netease.ntunisdk.ngplugin.common.dynamic;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Language of the dynamic texts; getTextValue is the key the text server files them under
 * (for example "en-us").
 */
public class DynamicTextLanguage {
    private final String language;
    private final String region;

    public DynamicTextLanguage(String language, String region) {
        this.language = language;
        this.region = region;
    }

    public String getLanguage() {
        return language;
    }

    public String getRegion() {
        return region;
    }

    public String getTextValue() {
        // Worked: "EN" with "US" gives "en-us"; with a null or empty region it gives just "en".
        String value = TextUtils.isEmpty(region) ? language : language + "-" + region;
        // Locale.ROOT keeps the lowercasing the same on every device, so "I" becomes "i" even
        // under a Turkish locale.
        return value.toLowerCase(Locale.ROOT);
    }
}
