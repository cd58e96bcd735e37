package com.netease.mpay.oversea.viewmodel;

/**
 * Receives whatever Event was posted; the receiver checks the concrete subclass itself.
 */
public interface ResultCallback2 {
    /**
     * 回掉接口
     * @param event 跳转带的数据
     */
    void onResult(Event event);
}
