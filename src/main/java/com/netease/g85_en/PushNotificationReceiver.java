/*
 * Receives callbacks from the push client library. When a new device ID containing "oppo" is
 * reported, it creates a notification channel with fixed group and channel names. Incoming
 * notification messages are logged and then passed to the parent receiver, which handles them as
 * usual.
 */
package com.netease.g85_en;

import android.content.Context;
import android.util.Log;

import com.netease.push.utils.NotifyMessage;
import com.netease.pushclient.PushClientReceiver;
import com.netease.pushclient.PushManager;

/**
 * PushClientReceiver定义推送接收器，允许开发者继承并实现回调函数，从而达到处理推送消息的功能。
 */
public class PushNotificationReceiver extends PushClientReceiver {

    public static final String TAG = "NGPush_" + PushNotificationReceiver.class.getSimpleName();

    /**
     *
     *   onGetNewDevId（）方法参数说明：
     *   Context context:上下文
     *   String regid：获得设备ID
     */
    @Override
    public void onGetNewDevId(Context context, String regid) {
        Log.d(TAG,"onGetNewDevId");
        Log.d(TAG,"regid:"+ regid);
        // This is a substring test, so an ID containing "oppo" anywhere in it triggers channel
        // creation.
        if(regid.contains("oppo")){
            PushManager.createPushChannel("oppo_group_id",
                    "oppo_group_name",
                    "oppo_channel_id",
                    "oppo_channel_name",
                    true,
                    true,
                    true,
                    null);
        }
    }

    @Override
    public void onReceiveNotifyMessage(Context context, NotifyMessage notifyMessage) {

        Log.i(TAG, "onReceiveNotifyMessage");
        Log.d(TAG, "notifyMessage=" + notifyMessage);

        // The message is only logged here. All processing is left to the parent receiver.
        super.onReceiveNotifyMessage(context, notifyMessage);

    }


}
