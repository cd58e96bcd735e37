package com.netease.pushclient;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.netease.push.utils.NotifyMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the push client SDK's manager (the SDK and its push server are not served
 * anywhere). It does the device's part for real: a device id kept in the app's preferences,
 * announced once to the app's receiver; subscriptions kept locally and answered through the
 * listener; notifications posted with the sound/vibrate settings (none while the app is in front;
 * repeats of a message dropped within the protect interval when repeat protect is on); channels;
 * the notification permission. Settings need init (or a broadcast received) first. Opened reports are queued in the preferences (no server to send to).
 */
public class PushManager {
    public interface PushManagerCallback {
        void onInitSuccess();

        void onInitFailed(String reason);
    }

    static final String PREFS = "ngpush";
    static final int REQUEST_NOTIFY = 0x4e47;
    private static final String SDK_VERSION = "standin-1.0";

    private static Context sContext;
    private static boolean sOnFront;
    private static boolean sSound;
    private static boolean sVibrate;
    private static boolean sRepeatProtect;
    private static int sRepeatInterval;
    private static OnSubscriberListener sListener;
    private static final Map<String, Long> sShown = new HashMap<String, Long>();

    static Context context() {
        return sContext;
    }

    static SharedPreferences prefs() {
        return sContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Takes the application context and the settings saved by an earlier run. */
    static void attach(Context context) {
        if (sContext != context.getApplicationContext()) {
            sContext = context.getApplicationContext();
            sShown.clear();
            SharedPreferences p = prefs();
            sSound = p.getBoolean("sound", true);
            sVibrate = p.getBoolean("vibrate", false);
            sRepeatProtect = p.getBoolean("repeat_protect", false);
            sRepeatInterval = p.getInt("repeat_interval", 60);
        }
    }

    private static void save(String key, Object value) {
        if (sContext == null) {
            return;
        }
        SharedPreferences.Editor e = prefs().edit();
        if (value instanceof Boolean) {
            e.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer) {
            e.putInt(key, (Integer) value);
        } else {
            e.putString(key, (String) value);
        }
        e.apply();
    }

    public static void init(Context context, PushManagerCallback callback) {
        if (context == null) {
            callback.onInitFailed("context is null");
            return;
        }
        attach(context);
        Intent probe = new Intent(PushClientReceiver.ACTION_MESSAGE).setPackage(context.getPackageName());
        if (context.getPackageManager().queryBroadcastReceivers(probe, 0).isEmpty()) {
            callback.onInitFailed("no PushClientReceiver declared in the manifest");
            return;
        }
        if (!prefs().contains("dev_id")) {
            save("dev_id", UUID.randomUUID().toString());
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && context instanceof Activity && !prefs().getBoolean("notify_denied", false)
                && context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            ((Activity) context).requestPermissions(new String[]{Manifest.permission.POST_NOTIFICATIONS}, REQUEST_NOTIFY);
        }
        callback.onInitSuccess();
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_NOTIFY && grantResults.length > 0) {
            save("notify_denied", grantResults[0] != PackageManager.PERMISSION_GRANTED);
        }
    }

    public static void setOnFront(boolean onFront) {
        sOnFront = onFront;
    }

    public static void setNiepushMode(int mode) {
        save("niepush_mode", mode);
    }

    /** Starts the push service: a device id not yet announced goes to the app's receiver. */
    public static void startService() {
        if (sContext == null || prefs().getBoolean("dev_id_sent", false)) {
            return;
        }
        Intent intent = new Intent(PushClientReceiver.ACTION_NEW_DEVID).setPackage(sContext.getPackageName())
                .putExtra(PushClientReceiver.EXTRA_DEVID, getDevId());
        sContext.sendBroadcast(intent, sContext.getPackageName() + ".permission.ngpush");
        save("dev_id_sent", true);
    }

    public static void enableSound(boolean enable) {
        sSound = enable;
        save("sound", enable);
    }

    public static void enableVibrate(boolean enable) {
        sVibrate = enable;
        save("vibrate", enable);
    }

    public static void enableRepeatProtect(boolean enable) {
        sRepeatProtect = enable;
        save("repeat_protect", enable);
    }

    /** The interval, in seconds, within which a repeat of a message is dropped. */
    public static void setRepeatProtectInterval(int interval) {
        sRepeatInterval = interval;
        save("repeat_interval", interval);
    }

    public static String getDevId() {
        return sContext == null ? null : prefs().getString("dev_id", null);
    }

    public static void setSubscriberListener(OnSubscriberListener listener) {
        sListener = listener;
    }

    /** Keeps the tags of the role in the service; the listener gets 0 and a request id, or -1. */
    public static void subscribe(String serviceid, String appversion, String appkey, String roleid, String tags) {
        String reqId = UUID.randomUUID().toString();
        int type = -1;
        if (getDevId() != null && appkey != null && !appkey.isEmpty() && serviceid != null && !serviceid.isEmpty()) {
            save("tags:" + serviceid + ":" + roleid, tags);
            save("app:" + serviceid, appkey + " " + appversion);
            type = 0;
        }
        if (sListener != null) {
            sListener.SubscriberDone(type, reqId, getDevId());
        }
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    public static boolean checkNotifySetting() {
        return sContext != null && sContext.getSystemService(NotificationManager.class).areNotificationsEnabled();
    }

    public static void goToNotificationSetting() {
        if (sContext != null) {
            sContext.startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, sContext.getPackageName())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public static void createPushChannel(String groupId, String groupName, String channelId, String channelName,
                                         boolean vibrate, boolean flash, boolean sound, String soundName) {
        if (sContext == null) {
            return;
        }
        NotificationManager nm = sContext.getSystemService(NotificationManager.class);
        nm.createNotificationChannelGroup(new NotificationChannelGroup(groupId, groupName));
        NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
        channel.setGroup(groupId);
        channel.enableVibration(vibrate);
        channel.enableLights(flash);
        if (!sound) {
            channel.setSound(null, null);
        } else if (soundName != null) {
            channel.setSound(Uri.parse("android.resource://" + sContext.getPackageName() + "/raw/" + soundName),
                    new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
        }
        nm.createNotificationChannel(channel);
    }

    public static void reportNotificationOpened(Context context, String reqid, String json) {
        attach(context);
        save("opened:" + reqid, json);
    }

    public static void reportNotificationOpened(Context context, String reqid) {
        reportNotificationOpened(context, reqid, "");
    }

    /** Posts the message; a tap launches the app with the message in its intent. */
    static void show(Context context, NotifyMessage msg) {
        attach(context);
        String key = msg.getReqid() != null ? msg.getReqid() : msg.getTitle() + "\n" + msg.getMsg();
        long now = System.currentTimeMillis();
        Long last = sShown.get(key);
        if (sOnFront || (sRepeatProtect && last != null && now - last < sRepeatInterval * 1000L)) {
            return;
        }
        sShown.put(key, now);
        NotificationManager nm = context.getSystemService(NotificationManager.class);
        String channelId = "ngpush" + (sSound ? "_sound" : "") + (sVibrate ? "_vibrate" : "");
        if (nm.getNotificationChannel(channelId) == null) {
            NotificationChannel channel = new NotificationChannel(channelId, "Notifications", NotificationManager.IMPORTANCE_DEFAULT);
            channel.enableVibration(sVibrate);
            if (!sSound) {
                channel.setSound(null, null);
            }
            nm.createNotificationChannel(channel);
        }
        int id = key.hashCode();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent tap = PendingIntent.getActivity(context, id, msg.putTo(launch),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification n = new Notification.Builder(context, channelId)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(msg.getTitle())
                .setContentText(msg.getMsg())
                .setContentIntent(tap)
                .setAutoCancel(true)
                .build();
        nm.notify(id, n);
    }
}
