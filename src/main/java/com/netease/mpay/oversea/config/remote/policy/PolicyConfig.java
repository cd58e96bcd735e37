package com.netease.mpay.oversea.config.remote.policy;

/** The two policies an email account is made under. */
public class PolicyConfig {
    public PolicyItem first;
    public PolicyItem second;
}
