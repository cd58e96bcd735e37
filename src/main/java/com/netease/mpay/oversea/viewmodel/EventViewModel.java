/*
 * Holds the latest Event in one LiveData shared through a ViewModel store.
 */
package com.netease.mpay.oversea.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class EventViewModel extends ViewModel {
    public MutableLiveData<Event> event = new MutableLiveData<>();
}
