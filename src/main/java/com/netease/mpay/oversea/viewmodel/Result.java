/*
 * An event carrying no data, used as a plain signal.
 */
package com.netease.mpay.oversea.viewmodel;

public class Result extends Event {

    public Result() {
        super();
    }
}
