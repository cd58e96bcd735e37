package com.netease.pushclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.netease.push.utils.NotifyMessage;

/**
 * Stand-in for the push client SDK's receiver (the SDK is not served anywhere). The app declares a
 * subclass in its manifest; the push service's broadcasts (a new device id, a message) and the
 * local notification alarms arrive here. A message is posted as a notification unless a subclass
 * takes it without calling super.
 */
public class PushClientReceiver extends BroadcastReceiver {
    public static final String ACTION_NEW_DEVID = "com.netease.pushclient.NEW_DEVID";
    public static final String ACTION_MESSAGE = "com.netease.pushclient.MESSAGE";
    public static final String EXTRA_DEVID = "devid";

    @Override
    public void onReceive(Context context, Intent intent) {
        PushManager.attach(context);
        String action = intent.getAction();
        NotifyMessage msg = null;
        if (ACTION_NEW_DEVID.equals(action)) {
            onGetNewDevId(context, intent.getStringExtra(EXTRA_DEVID));
        } else if (ACTION_MESSAGE.equals(action)) {
            msg = NotifyMessage.getFrom(intent);
        } else if (NativePushManager.ACTION_ALARM.equals(action)) {
            msg = NativePushManager.onAlarm(context, intent.getStringExtra(NativePushManager.EXTRA_ID));
        }
        if (msg != null) {
            onReceiveNotifyMessage(context, msg);
        }
    }

    public void onGetNewDevId(Context context, String regid) {
    }

    public void onReceiveNotifyMessage(Context context, NotifyMessage notifyMessage) {
        PushManager.show(context, notifyMessage);
    }
}
