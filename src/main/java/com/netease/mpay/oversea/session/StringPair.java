/*
 * Mutable holder for two strings; clear() sets both back to null.
 */
package com.netease.mpay.oversea.session;

public class StringPair {
    public String first;
    public String second;

    public void clear() {
        first = null;
        second = null;
    }
}
