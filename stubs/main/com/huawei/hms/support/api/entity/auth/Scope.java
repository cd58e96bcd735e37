package com.huawei.hms.support.api.entity.auth;

/** Stand-in for an HMS Core authorization scope (not served). */
public class Scope {
    private final String uri;

    public Scope(String uri) {
        this.uri = uri;
    }

    public String getScopeUri() {
        return uri;
    }
}
