/*
 * Connects a push library and a local-alarm scheduler to native code. onCreate and onNewIntent
 * read a notification from the launching intent. They optionally report it as opened and pass its
 * title and message to NativeOnNotification. onStart and onStop tell the library whether the app
 * is in front. startNGPush initialises the library asynchronously. Only its success callback
 * applies the stored mode, starts the service and marks the plugin ready, which getPushToken
 * depends on. The other methods forward settings, or create, time and start local notifications
 * identified by a string id.
 */
package com.netease.neox;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.netease.neox.ngpush.R;
import com.netease.push.utils.NotifyMessage;
import com.netease.push.utils.PushConstants;
import com.netease.pushclient.NativePushManager;
import com.netease.pushclient.OnSubscriberListener;
import com.netease.pushclient.PushManager;

import org.json.JSONObject;

public class PluginNGPush extends PluginBase {
    private Activity m_context = null;
    /**
     * Set only in the init success callback, so it stays false if init fails or has not finished
     * yet.
     */
    private boolean m_is_pushmanager_init = false;
    /**
     * Read only when init succeeds, so setNiepushMode must be called before that point to take
     * effect; defaults to 1.
     */
    private int niepush_mode = 1;
 
    private void onPushNotification(NotifyMessage nmsg) {
        NXLog.i(0, "new intent title:" + nmsg.getTitle()
                + " msg:" + nmsg.getMsg()
                + " ext:" + nmsg.getExt());
        // 上报通知打开
        if (m_context.getResources().getBoolean(R.bool.nxngpush_report_notification)) {
            try {
                // When ngpush data is present, it is wrapped as {"ngpush": data} and sent as a
                // string; otherwise only the request id is reported.
                if (null != nmsg.getNgpushJson()) {
                    JSONObject ngpush_object = new JSONObject();
                    ngpush_object.put("ngpush", nmsg.getNgpushJson());
                    PushManager.reportNotificationOpened(m_context, nmsg.getReqid(), ngpush_object.toString());
                } else {
                    PushManager.reportNotificationOpened(m_context, nmsg.getReqid());
                }
            } catch (Exception e) {
                NXLog.logException(e);
            }
 
        }
 
        // Native code receives only the title and the message; ext is written to the log and goes
        // no further.
        NativeOnNotification(nmsg.getTitle(), nmsg.getMsg());
    }
 
    // methods override for PluginBase
    @Override
    public String getName() {
        return "ngpush";
    }
 
    @Override
    public void onCreate(Activity activity, Bundle bundle) {
        m_context = activity;
 
        // 获取推送信息
        try {
            // Handles a launch from a tapped notification; notifications that arrive while the
            // activity is alive come through onNewIntent instead.
            NotifyMessage nmsg = NotifyMessage.getFrom(activity);
            if (null != nmsg) {
                onPushNotification(nmsg);
            }
 
        } catch (Exception e) {
            NXLog.logException(e);
        }
    }
 
    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        // 获取推送信息
        try {
            NotifyMessage nmsg = NotifyMessage.getFrom(intent);
            if (null != nmsg) {
                onPushNotification(nmsg);
            }
        } catch (Exception e) {
            NXLog.logException(e);
        }
    }
 
    @Override
    public void onStart(Activity context) {
        // onStart and onStop together keep the library's foreground flag in step with the
        // activity's visibility.
        PushManager.setOnFront(true);
    }
 
    @Override
    public void onStop(Activity context) {
        PushManager.setOnFront(false);
    }
 
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PushManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
 
 
    public void startNGPush() {
        // 初始化推送
        PushManager.init(m_context, new PushManager.PushManagerCallback() {
            @Override
            public void onInitSuccess() {
                // Runs later, once init completes, so any setNiepushMode call made before this
                // point is applied here.
                NXLog.i(0, "onInitSuccess niepush_mode " + niepush_mode);
                PushManager.setNiepushMode(niepush_mode);
                // 启动推送服务
                PushManager.startService();
                // These are defaults applied at each successful init; later enableSound or
                // enableVibrate calls override them.
                PushManager.enableSound(true);
                PushManager.enableVibrate(false);
                 
                String devId = PushManager.getDevId();
                // The plugin is marked ready only here, after the device id has been read; until
                // then getPushToken returns null.
                m_is_pushmanager_init = true;
                 
                NXLog.i(0, "devId=" + devId);
 
                // 接口回调方法
                PushManager.setSubscriberListener(new OnSubscriberListener() {
                    @Override
                    public void SubscriberDone(int type, String reqId, String identifier) {
                        NXLog.i(0, "SubscriberDone");
                    }
                });
            }
 
            @Override
            public void onInitFailed(String reason) {
                NXLog.e("onInitFailed:" + reason);
            }
        });
    }
 
    /**
     * 订阅标签的功能
     */
    public void subscribe(String appkey, String appversion, String roleid, String serviceid, String tags) {
        NXLog.i(10, "subscribe: " + roleid + "," + serviceid);
        // The library takes the arguments in a different order from this method: service id first,
        // then version, app key, role id and tags.
        PushManager.subscribe(serviceid, appversion, appkey, roleid, tags); // 订阅标签
    }
 
    /**
     * 返回推送token，未初始化时返回null
     */
    public String getPushToken() {
        if (m_is_pushmanager_init) {
            return PushManager.getDevId();
        } else {
            return null;
        }
    }
 
    /**
    *获取sdk的版本号
    */
    public String getSDKVersion(){
        return PushManager.getSdkVersion();
    }
 
    /**
     * 检查通知栏权限
     * @return 返回结果
     */
    public boolean checkNotificationPermit() {
        return PushManager.checkNotifySetting();
    }
 
    public void openNotificationSetting() {
        PushManager.goToNotificationSetting();
    }
    /**
     * 设置手机震动
     * @param enable 是否开启
     */
    public void enableVibrate(boolean enable) {
        PushManager.enableVibrate(enable);
    }
 
    /**
     * 设置手机消息提示声音
     * @param enable 默认开启
     */
    public void enableSound(boolean enable) {
        PushManager.enableSound(enable);
    }
 
 
    /**
     * 设置重复消息保护
     * @param enable 是否开启
     */
    public void enableRepeatProtect(boolean enable) {
        PushManager.enableRepeatProtect(enable);
    }
 
    /**
     * 配合enableRepeatProtect 方法使用，指定重复消息判断的间隔时间
     */
    public void setRepeatProtectInterval(int interval) {
        PushManager.setRepeatProtectInterval(interval);
    }
    public void setNiepushMode(int mode) {
        niepush_mode = mode;
    }
 
    public void removePendingNotification(String notification_id) {
        NativePushManager.removeAlarm(notification_id);
    }
 
    public void removeAllPendingNotifications() {
        NativePushManager.removeAllAlarms();
    }
 
    public void newNotification(String notification_id, String title, String message, String userInfo) {
        NativePushManager.newAlarm(notification_id, title, message, userInfo);
    }
 
    public void startNotification(String notification_id) {
        // A false result from startAlarm is only logged; the caller gets no status back.
        if (true != NativePushManager.startAlarm(notification_id)) {
            NXLog.e("NativePushManager startAlarm err");
        }
    }
 
    public void setTime(String notification_id, int hour, int minute, int second, String timezone) {
        NativePushManager.setAlarmTime(notification_id, hour, minute, second, timezone);
    }
 
    public void setOnceLater(String notification_id, int second) {
        NativePushManager.setOnceLater(notification_id, second);
    }
 
    public void setOnceInYear(String notification_id, int year, int month, int day) {
        // The month given here is reduced by one before it is passed on, so March given as 3
        // arrives as 2.
        NativePushManager.setOnce(notification_id, year, month - 1, day);
    }
 
    public void setDayRepeat(String notification_id) {
        // 127 is 1+2+4+8+16+32+64, all seven day bits that setWeekRepeat uses, so the notification
        // repeats every day.
        NativePushManager.setWeekRepeat(notification_id, 127);
    }
 
    public void setWeekRepeat(String notification_id, int week_day) {
        // 星期 1..7 转换为位掩码
        int week_day_mask = 0;
        switch (week_day) {
            case 1:
                week_day_mask = 1;
                break;
            case 2:
                week_day_mask = 2;
                break;
            case 3:
                week_day_mask = 4;
                break;
            case 4:
                week_day_mask = 8;
                break;
            case 5:
                week_day_mask = 16;
                break;
            case 6:
                week_day_mask = 32;
                break;
            case 7:
                week_day_mask = 64;
                break;
 
            default:
                break;
        }
 
        NativePushManager.setWeekRepeat(notification_id, week_day_mask);
    }
 
    public void setMonthRepeat(String notification_id, int month_day) {
        // The day of the month is converted with PushConstants.MONTH_DAY before it reaches the
        // scheduler.
        NativePushManager.setMonthRepeat(notification_id, PushConstants.MONTH_DAY(month_day));
    }
 
    /**
     * @brief 创建通知渠道
     * @param groupid 渠道组id
     * @param groupname 渠道组名
     * @param channelid 渠道id
     * @param channelname 渠道名
     * @param bVibrate 是否震动
     * @param bFlash 是否闪光
     * @param bSound 是否播放声音
     * @param sound 设置音效，为空时传入null
     */
    public void createPushChannel(String groupid, String groupname, String channelid, String channelname, boolean bVibrate, boolean bFlash, boolean bSound, String sound) {
        String realSound = null;
        // Both null and an empty string end up as null, so the library only receives a non-empty
        // sound name or null.
        if (false == TextUtils.isEmpty(sound)) {
            realSound = sound;
        }
        PushManager.createPushChannel(groupid, groupname, channelid, channelname, bVibrate, bFlash, bSound, realSound);
    }
 
    /**
     * Static native callback whose body comes from a loaded native library; it receives only the
     * notification's title and message.
     */
    public static native void NativeOnNotification(String title, String message);
}
