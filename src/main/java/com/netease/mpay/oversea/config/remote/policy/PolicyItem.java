package com.netease.mpay.oversea.config.remote.policy;

/** One policy a form links to: its link text and page. */
public class PolicyItem {
    public String text;
    public String url;
}
