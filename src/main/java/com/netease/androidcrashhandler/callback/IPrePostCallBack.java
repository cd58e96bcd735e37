package com.netease.androidcrashhandler.callback;

/**
 * Called at start, before the reports left in the upload directory are posted.
 */
public interface IPrePostCallBack {
    void prePostHandle();
}
