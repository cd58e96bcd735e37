package com.netease.environment.utils;

import java.text.Normalizer;

/**
 * Unicode helpers of the review SDK.
 */
public class UnicodeUtils {

    /** NFKC form: full-width and other compatibility characters become their plain forms. */
    public static String normalize(String text) {
        // For example, full-width "ＡＢＣ" becomes "ABC", so a rule written in plain letters still
        // hits.
        return Normalizer.normalize(text, Normalizer.Form.NFKC);
    }
}
