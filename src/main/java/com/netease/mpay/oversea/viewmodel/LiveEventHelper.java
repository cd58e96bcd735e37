/*
 * Wraps the shared EventViewModel so subclasses can send events and watch them. initViewModel must
 * run first, since the other methods read viewModel. postEvent may be called from any thread and
 * setEvent from the main thread. Each observe call adds one more observer that forwards every
 * change to the callback.
 */
package com.netease.mpay.oversea.viewmodel;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

/***
 * 数据传递中间介
 */
public abstract class LiveEventHelper implements ResultCallback2 {
    protected EventViewModel viewModel;

    public void initViewModel(ViewModelStoreOwner owner) {
        viewModel = new ViewModelProvider(owner).get(EventViewModel.class);
    }

    /***
     * 发送消息
     * @param event 发送的信息
     */
    public void postEvent(Event event) {
        viewModel.event.postValue(event);
    }

    /***
     * 发制消息
     * @param event 发送的信息
     */
    public void setEvent(Event event) {
        viewModel.event.setValue(event);
    }

    public void observe(LifecycleOwner owner, ResultCallback2 callback) {
        viewModel.event.observe(owner, new Observer<Event>() {
            @Override
            public void onChanged(Event event) {
                if (callback != null) {
                    callback.onResult(event);
                }
            }
        });
    }

}
