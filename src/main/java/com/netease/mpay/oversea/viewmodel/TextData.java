/*
 * An event carrying one key and value string pair.
 */
package com.netease.mpay.oversea.viewmodel;

public class TextData extends Event {
    public String key;
    public String value;
}
