package com.netease.g85_en;

import android.app.Application;

import com.vk.sdk.VKSdk;

/**
 * The app's start: the VK SDK must be initialised here (it checks that it is called from
 * Application.onCreate and reads the app id from the integer resource com_vk_sdk_AppId).
 */
public class ClientApplication extends Application
{
    @Override
    public void onCreate()
    {
        // VKSdk.initialize has to stay in this method, after super.onCreate.
        super.onCreate();
        VKSdk.initialize(this);
    }
}
