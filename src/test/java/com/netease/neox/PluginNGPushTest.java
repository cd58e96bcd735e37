/*
 * Robolectric tests that drive the push plugin through the game activity and check what it leaves
 * on the Android side: the "ngpush" shared preferences, broadcasts, notification channels, posted
 * notifications, alarms for local notifications, and the calls recorded by the engine stub. Each
 * test starts from a freshly built, resumed activity and a cleared engine record, and most call
 * startNGPush before anything else. A remote message is simulated as a permission-guarded
 * broadcast followed by idling the main looper. A notification is only expected after the activity
 * has been paused and stopped, because a message that arrives while the game is in the foreground
 * posts nothing.
 */
package com.netease.neox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.netease.g85_en.Client;
import com.netease.g85_en.PushNotificationReceiver;
import com.netease.push.utils.NotifyMessage;
import com.netease.pushclient.PushClientReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import stubs.Engine;
import stubs.ShadowPluginNGPush;

/**
 * ShadowPluginNGPush is installed in place of the matching plugin code for every test in this
 * class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPluginNGPush.class)
public class PluginNGPushTest
{
    /**
     * Every simulated push broadcast is sent with this permission, so only receivers that hold it
     * get the message.
     */
    private static final String PERMISSION = "com.netease.eve.en.permission.ngpush";

    /**
     * Kept so tests can drive the activity lifecycle themselves (pause, stop, newIntent) after
     * setup.
     */
    private ActivityController<Client> controller;
    private Client client;
    private PluginNGPush push;
    private Application app;
    private NotificationManager nm;
    /**
     * The same "ngpush" preferences the plugin writes, read back to check settings that have no
     * other visible effect.
     */
    private SharedPreferences prefs;

    @Before
    public void start()
    {
        // The engine stub keeps its record of native calls between tests, so it is cleared before
        // the activity starts.
        Engine.clear();
        app = RuntimeEnvironment.getApplication();
        nm = app.getSystemService(NotificationManager.class);
        prefs = app.getSharedPreferences("ngpush", 0);
        // setup() runs create, start and resume, so the game is in the foreground until a test
        // pauses and stops it.
        controller = Robolectric.buildActivity(Client.class).setup();
        client = controller.get();
        push = (PluginNGPush) client.getPlugin("ngpush");
    }

    /** The push service delivers a message to the app's receiver; the game is in the background. */
    private void receive(String title, String msg, String reqid)
    {
        Intent intent = new Intent(PushClientReceiver.ACTION_MESSAGE).setPackage(app.getPackageName());
        // Arguments are title, text, an extra string, the request id and a JSON extras string; the
        // {"k":1} extras reappear in the tap test, wrapped under the "ngpush" key.
        app.sendBroadcast(new NotifyMessage(title, msg, "ext", reqid, "{\"k\":1}").putTo(intent), PERMISSION);
        // Broadcasts are delivered on the main looper, so idling it makes the receiver run before
        // this method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private NotificationChannel postedChannel()
    {
        // Sends the game to the background so the receiver posts, then reads the channel of the
        // first posted notification; the plugin setting under test must therefore be applied
        // before this call.
        controller.pause().stop();
        receive("t", "m", "r1");
        return nm.getNotificationChannel(shadowOf(nm).getAllNotifications().get(0).getChannelId());
    }

    private ShadowAlarmManager alarms()
    {
        // The shadow exposes scheduled alarms and can fire them on demand.
        return shadowOf(app.getSystemService(AlarmManager.class));
    }

    @Test
    public void startNGPushInitsWithTheModeSetBeforeAndGivesTheDeviceId()
    {
        // No token exists before start.
        assertNull(push.getPushToken());
        // The mode is set before start and must be saved by it under "niepush_mode".
        push.setNiepushMode(3);
        push.startNGPush();
        // After start the token is checked only by its length, 36 characters.
        assertEquals(36, push.getPushToken().length());
        assertEquals(3, prefs.getInt("niepush_mode", 0));
        // Each getBoolean default is the opposite of the expected value, so a missing key fails:
        // after start sound is on and vibrate is off.
        assertTrue(prefs.getBoolean("sound", false));
        assertFalse(prefs.getBoolean("vibrate", true));
        // The first broadcast after start announces the new device id.
        assertEquals(PushClientReceiver.ACTION_NEW_DEVID, shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void startNGPushWithoutTheReceiverFailsAndGivesNoToken()
    {
        // Without the push notification receiver in the manifest, start fails and no token is
        // handed out.
        shadowOf(app.getPackageManager()).removeReceiver(new ComponentName(app, PushNotificationReceiver.class));
        push.startNGPush();
        assertNull(push.getPushToken());
    }

    @Test
    public void subscribeKeepsTheTagsOfTheRoleInTheServiceAndAnswersTheListener()
    {
        push.startNGPush();
        push.subscribe("appkey", "1.0", "role", "service", "a,b");
        // Tags are stored under "tags:" + service + ":" + role, so service "service" and role
        // "role" give "tags:service:role".
        assertEquals("a,b", prefs.getString("tags:service:role", null));
        // The listener's answer is observed as a "SubscriberDone" message logged under the "NeoX"
        // tag.
        assertTrue(ShadowLog.getLogsForTag("NeoX").stream().anyMatch(l -> l.msg.equals("SubscriberDone")));
    }

    @Test
    public void getSDKVersion()
    {
        assertEquals("standin-1.0", push.getSDKVersion());
    }

    @Test
    public void checkNotificationPermitFollowsTheSystemSetting()
    {
        push.startNGPush();
        // Toggled both ways, so a method that ignored the system setting and always returned one
        // constant would fail one of the two checks.
        shadowOf(nm).setNotificationsEnabled(false);
        assertFalse(push.checkNotificationPermit());
        shadowOf(nm).setNotificationsEnabled(true);
        assertTrue(push.checkNotificationPermit());
    }

    @Test
    public void openNotificationSettingOpensTheAppsSettings()
    {
        push.startNGPush();
        push.openNotificationSetting();
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The settings screen is opened with the app-notification-settings action and this app's
        // package in the extra.
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, intent.getAction());
        assertEquals(app.getPackageName(), intent.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void enableVibrateMakesNotificationsVibrate()
    {
        push.startNGPush();
        push.enableVibrate(true);
        // The vibrate setting shows on the channel of the next posted notification.
        assertTrue(postedChannel().shouldVibrate());
    }

    @Test
    public void enableSoundOffMakesNotificationsSilent()
    {
        push.startNGPush();
        push.enableSound(false);
        // With sound off, the channel the message is posted on has no sound.
        assertNull(postedChannel().getSound());
    }

    @Test
    public void enableRepeatProtectDropsARepeatedMessage()
    {
        push.startNGPush();
        push.enableRepeatProtect(true);
        // The first copy of message r1 is posted; it is then cleared so that the count below sees
        // only the repeat.
        postedChannel();
        nm.cancelAll();
        receive("t", "m", "r1");
        // The same title, text and request id arriving again posts nothing while protection is on.
        assertEquals(0, shadowOf(nm).size());
    }

    @Test
    public void setRepeatProtectIntervalBoundsTheProtection()
    {
        push.startNGPush();
        push.enableRepeatProtect(true);
        // An interval of 0 leaves no protection window, so the same repeat of r1 is posted this
        // time.
        push.setRepeatProtectInterval(0);
        postedChannel();
        nm.cancelAll();
        receive("t", "m", "r1");
        assertEquals(1, shadowOf(nm).size());
    }

    @Test
    public void createPushChannelTakesAnEmptySoundAsNone()
    {
        push.startNGPush();
        // Arguments are group id, group name, channel id, channel name, three flags and a sound
        // name; here the first flag turns vibration on, the second leaves lights off, and the
        // empty sound name gives the default notification sound.
        push.createPushChannel("g", "Group", "c", "Channel", true, false, true, "");
        NotificationChannel channel = nm.getNotificationChannel("c");
        assertEquals("g", channel.getGroup());
        assertTrue(channel.shouldVibrate());
        assertFalse(channel.shouldShowLights());
        assertEquals(Settings.System.DEFAULT_NOTIFICATION_URI, channel.getSound());
        push.createPushChannel("g", "Group", "c2", "Channel", false, false, true, "ding");
        assertEquals("android.resource://com.netease.eve.en/raw/ding", nm.getNotificationChannel("c2").getSound().toString());
    }

    @Test
    public void aLocalNotificationIsPostedAtItsTimeAndRepeats()
    {
        push.startNGPush();
        // Arguments are id, title, text and a JSON extras string.
        push.newNotification("daily", "Energy", "Full again", "{}");
        // Hour 8, minute 30, second 0, read in the UTC time zone.
        push.setTime("daily", 8, 30, 0, "UTC");
        push.setDayRepeat("daily");
        push.startNotification("daily");
        // Taken after scheduling, so a trigger time greater than it is strictly in the future.
        long before = System.currentTimeMillis();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        at.setTimeInMillis(alarm.getTriggerAtMs());
        // 86400000 ms is one day, so the first run falls within the next 24 hours.
        assertTrue(alarm.getTriggerAtMs() > before && alarm.getTriggerAtMs() <= before + 86400000L);
        // Compares seconds of the day: 8*3600 + 30*60 = 30600, so the trigger is exactly 08:30:00
        // UTC.
        assertEquals(8 * 3600 + 30 * 60, at.get(Calendar.HOUR_OF_DAY) * 3600 + at.get(Calendar.MINUTE) * 60 + at.get(Calendar.SECOND));

        // Backgrounded so that firing the alarm posts a notification instead of handing it to the
        // foreground game.
        controller.pause().stop();
        alarms().fireAlarm(alarm);
        // The fired alarm's broadcast is delivered only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Energy", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Full again", n.extras.getString(Notification.EXTRA_TEXT));
        // Day repeat reschedules the same alarm exactly one day after the time that fired.
        assertEquals(alarm.getTriggerAtMs() + 86400000L, alarms().peekNextScheduledAlarm().getTriggerAtMs());
    }

    @Test
    public void localNotificationsFitTheirDateOrRepeatDays()
    {
        push.startNGPush();
        // All four fire at 12:00 in GMT+8 and differ only in their date or repeat rule.
        String[] ids = {"once", "wed", "15th", "later"};
        for (String id : ids)
        {
            push.newNotification(id, id, "m", "");
            push.setTime(id, 12, 0, 0, "GMT+8");
        }
        // The month is given one-based: 3 is March, which Calendar reports as MONTH 2, hence the
        // expected "2099-2-1 12".
        push.setOnceInYear("once", 2099, 3, 1);
        // Weekday 3 must land on Calendar.WEDNESDAY, whose own value is 4, so the plugin numbers
        // weekdays differently from Calendar.
        push.setWeekRepeat("wed", 3);
        push.setMonthRepeat("15th", 15);
        // One-shot, 90 seconds after scheduling.
        push.setOnceLater("later", 90);
        // Taken before scheduling, so the measured delay for "later" can only come out at or above
        // 90 s.
        long before = System.currentTimeMillis();
        for (String id : ids)
            push.startNotification(id);
        Map<String, Calendar> at = new HashMap<String, Calendar>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms())
        {
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+8"));
            c.setTimeInMillis(alarm.getTriggerAtMs());
            // Alarms are matched back to their notification by the "alarm_id" extra of the saved
            // intent, so the test does not rely on scheduling order.
            at.put(shadowOf(alarm.operation).getSavedIntent().getStringExtra("alarm_id"), c);
        }
        Calendar once = at.get("once");
        assertEquals("2099-2-1 12", once.get(Calendar.YEAR) + "-" + once.get(Calendar.MONTH) + "-" + once.get(Calendar.DAY_OF_MONTH) + " " + once.get(Calendar.HOUR_OF_DAY));
        assertEquals(Calendar.WEDNESDAY, at.get("wed").get(Calendar.DAY_OF_WEEK));
        assertEquals(15, at.get("15th").get(Calendar.DAY_OF_MONTH));
        long later = at.get("later").getTimeInMillis() - before;
        // A 10 s margin: the delay must lie between 90000 and 99999 ms.
        assertTrue(later >= 90000 && later < 100000);
    }

    @Test
    public void removedLocalNotificationsAreCancelled()
    {
        push.startNGPush();
        for (String id : new String[]{"a", "b", "c"})
        {
            push.newNotification(id, id, "m", "");
            // Each is a one-shot alarm 60 seconds later, giving three scheduled alarms.
            push.setOnceLater(id, 60);
            push.startNotification(id);
        }
        push.removePendingNotification("a");
        // Removing "a" cancels only its alarm, leaving b and c.
        assertEquals(2, alarms().getScheduledAlarms().size());
        push.removeAllPendingNotifications();
        assertEquals(0, alarms().getScheduledAlarms().size());
    }

    @Test
    public void aTappedNotificationReachesTheEngineAndIsReportedOpened()
    {
        push.startNGPush();
        controller.pause().stop();
        receive("Title", "Text", "req-1");
        // The intent saved in the notification's content PendingIntent is what a tap would
        // deliver.
        Intent tap = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        // Delivered to the running activity as a new intent: the engine gets title and text, and
        // the extras are stored under "opened:" + request id, wrapped as {"ngpush":{...}}.
        controller.newIntent(tap);
        assertTrue(Engine.calls().contains("NativeOnNotification[Title, Text]"));
        assertEquals("{\"ngpush\":{\"k\":1}}", prefs.getString("opened:req-1", null));

        Engine.clear();
        // A cold start with the tap as launch intent must reach the engine in the same way.
        Robolectric.buildActivity(Client.class, tap).setup();
        assertTrue(Engine.calls().contains("NativeOnNotification[Title, Text]"));
    }

    @Test
    public void theForegroundStateAndPermissionResultsArePassedOn()
    {
        push.startNGPush();
        receive("t", "m", "r1");
        // In the foreground the message posts nothing.
        assertEquals(0, shadowOf(nm).size());
        controller.pause().stop();
        receive("t", "m", "r1");
        assertEquals(1, shadowOf(nm).size());

        // Start asked for the notification permission.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(client).getLastRequestedPermission().requestedPermissions[0]);
        int code = shadowOf(client).getLastRequestedPermission().requestCode;
        // Answers the request with a denial, using the same request code the activity asked with.
        client.onRequestPermissionsResult(code, new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{PackageManager.PERMISSION_DENIED});
        Client again = Robolectric.buildActivity(Client.class).setup().get();
        ((PluginNGPush) again.getPlugin("ngpush")).startNGPush();
        // Start in a new activity does not ask again after the denial.
        assertNull(shadowOf(again).getLastRequestedPermission());
    }

    @Test
    public void theReceiverMakesTheOppoChannelAndPostsMessages()
    {
        push.startNGPush();
        // Announcing this device id makes the receiver create an extra channel in its own group,
        // checked below by their ids.
        Intent devId = new Intent(PushClientReceiver.ACTION_NEW_DEVID).setPackage(app.getPackageName())
                .putExtra(PushClientReceiver.EXTRA_DEVID, "oppo_123");
        app.sendBroadcast(devId, PERMISSION);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("oppo_group_id", nm.getNotificationChannel("oppo_channel_id").getGroup());
        // Messages posted afterwards still go to the "ngpush_sound" channel.
        assertEquals("ngpush_sound", postedChannel().getId());
    }
}
