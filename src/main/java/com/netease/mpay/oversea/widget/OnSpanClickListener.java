package com.netease.mpay.oversea.widget;

/** Taps on the links inside a notice text. */
public interface OnSpanClickListener {
    boolean onOutLinkClicked(String url, String title, String tag);

    void onFFRulesClicked(String rule);

    void onRealnameClicked();

    void onUrsRealnameClicked(String url);
}
