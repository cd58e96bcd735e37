/*
 * Implemented by whatever should be told its window's current focus state.
 */
package com.netease.mpay.oversea.task.handlers;

public interface WindowFocusAware {
    void setWindowFocus(boolean hasFocus);
}
