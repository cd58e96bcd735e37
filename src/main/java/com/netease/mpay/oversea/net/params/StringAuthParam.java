/*
 * An AuthParam whose value is fixed at construction and returned unchanged by getValue.
 */
package com.netease.mpay.oversea.net.params;

public class StringAuthParam extends AuthParam {
    private final String value;

    public StringAuthParam(String key, String value) {
        super(key);
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
