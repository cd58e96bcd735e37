package com.netease.mpay.oversea.config.remote.policy;

/** A policy the user agrees to: its name and the page that shows it. */
public class PolicyItem {
    /**
     * Empty strings, not null, when the config leaves them out.
     */
    public String text;
    public String url;
}
