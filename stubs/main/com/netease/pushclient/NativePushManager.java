package com.netease.pushclient;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.netease.push.utils.NotifyMessage;

import org.json.JSONObject;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stand-in for the push client SDK's local notifications (the SDK is not served anywhere): an
 * alarm is defined (newAlarm and the set* calls), then started: AlarmManager wakes the app's
 * receiver at its time, which posts it as a notification and schedules the next time of a
 * repeating one. Started alarms are kept in the app's preferences. Needs PushManager.init first.
 * Week days are 1 (Monday) .. 7 (Sunday) as bits 1 << (day-1); month days likewise.
 */
public class NativePushManager {
    static final String ACTION_ALARM = "com.netease.pushclient.ALARM";
    static final String EXTRA_ID = "alarm_id";
    private static final String PREFS = "ngpush_alarms";

    /** Alarms being defined or changed, by id. */
    private static final Map<String, JSONObject> sAlarms = new HashMap<String, JSONObject>();

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static JSONObject get(String id) {
        JSONObject a = sAlarms.get(id);
        Context context = PushManager.context();
        if (a == null && context != null) {
            try {
                a = new JSONObject(prefs(context).getString(id, null));
                sAlarms.put(id, a);
            } catch (Exception e) {
                return null;
            }
        }
        return a;
    }

    private static void set(String id, Object... keyValues) {
        JSONObject a = get(id);
        try {
            for (int i = 0; a != null && i < keyValues.length; i += 2) {
                a.put((String) keyValues[i], keyValues[i + 1]);
            }
        } catch (Exception ignored) {
        }
    }

    public static void newAlarm(String id, String title, String msg, String userInfo) {
        JSONObject a = new JSONObject();
        try {
            a.put("title", title).put("msg", msg).put("ext", userInfo);
        } catch (Exception ignored) {
        }
        sAlarms.put(id, a);
    }

    public static void setAlarmTime(String id, int hour, int minute, int second, String timezone) {
        set(id, "h", hour, "m", minute, "s", second, "tz", timezone);
    }

    public static void setOnceLater(String id, int second) {
        set(id, "later", second);
    }

    public static void setOnce(String id, int year, int month, int day) {
        set(id, "year", year, "month", month, "day", day);
    }

    public static void setWeekRepeat(String id, int mask) {
        set(id, "week", mask);
    }

    public static void setMonthRepeat(String id, int mask) {
        set(id, "mday", mask);
    }

    public static boolean startAlarm(String id) {
        Context context = PushManager.context();
        JSONObject a = get(id);
        if (context == null || a == null) {
            return false;
        }
        long now = System.currentTimeMillis();
        try {
            a.put("at", a.optInt("later") > 0 ? now + a.optInt("later") * 1000L : next(a, now));
        } catch (Exception e) {
            return false;
        }
        if (a.optLong("at") < 0) {
            return false;
        }
        prefs(context).edit().putString(id, a.toString()).apply();
        sAlarms.remove(id);
        schedule(context, id, a.optLong("at"));
        return true;
    }

    public static void removeAlarm(String id) {
        sAlarms.remove(id);
        Context context = PushManager.context();
        if (context == null) {
            return;
        }
        prefs(context).edit().remove(id).apply();
        PendingIntent pi = PendingIntent.getBroadcast(context, id.hashCode(), alarmIntent(context, id),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pi != null) {
            context.getSystemService(AlarmManager.class).cancel(pi);
            pi.cancel();
        }
    }

    public static void removeAllAlarms() {
        Context context = PushManager.context();
        sAlarms.clear();
        if (context != null) {
            for (String id : prefs(context).getAll().keySet()) {
                removeAlarm(id);
            }
        }
    }

    /** The alarm's time came: its message, after its next time is scheduled (or it is dropped). */
    static NotifyMessage onAlarm(Context context, String id) {
        String json = prefs(context).getString(id, null);
        if (json == null) {
            return null;
        }
        try {
            JSONObject a = new JSONObject(json);
            long at = a.optInt("later") > 0 || a.has("year") ? -1 : next(a, Math.max(System.currentTimeMillis(), a.optLong("at")));
            if (at < 0 || (a.optInt("week") == 0 && a.optInt("mday") == 0)) {
                prefs(context).edit().remove(id).apply();
            } else {
                prefs(context).edit().putString(id, a.put("at", at).toString()).apply();
                schedule(context, id, at);
            }
            return new NotifyMessage(a.optString("title"), a.optString("msg"), a.optString("ext"), id, null);
        } catch (Exception e) {
            return null;
        }
    }

    /** The first time after now at the alarm's time of day that fits its date or repeat days; -1 if none. */
    private static long next(JSONObject a, long now) {
        String tz = a.optString("tz");
        Calendar c = Calendar.getInstance(tz.isEmpty() ? TimeZone.getDefault() : TimeZone.getTimeZone(tz));
        c.setTimeInMillis(now);
        c.set(Calendar.HOUR_OF_DAY, a.optInt("h"));
        c.set(Calendar.MINUTE, a.optInt("m"));
        c.set(Calendar.SECOND, a.optInt("s"));
        c.set(Calendar.MILLISECOND, 0);
        if (a.has("year")) {
            c.set(a.optInt("year"), a.optInt("month"), a.optInt("day"));
            return c.getTimeInMillis() > now ? c.getTimeInMillis() : -1;
        }
        int week = a.optInt("week");
        int mday = a.optInt("mday");
        for (int i = 0; i < 400; i++, c.add(Calendar.DAY_OF_MONTH, 1)) {
            int weekBit = 1 << ((c.get(Calendar.DAY_OF_WEEK) + 5) % 7);
            int mdayBit = 1 << (c.get(Calendar.DAY_OF_MONTH) - 1);
            if (c.getTimeInMillis() > now && (week == 0 || (week & weekBit) != 0) && (mday == 0 || (mday & mdayBit) != 0)) {
                return c.getTimeInMillis();
            }
        }
        return -1;
    }

    private static Intent alarmIntent(Context context, String id) {
        return new Intent(ACTION_ALARM).setPackage(context.getPackageName()).putExtra(EXTRA_ID, id);
    }

    private static void schedule(Context context, String id, long at) {
        AlarmManager am = context.getSystemService(AlarmManager.class);
        PendingIntent pi = PendingIntent.getBroadcast(context, id.hashCode(), alarmIntent(context, id),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        if (am.canScheduleExactAlarms()) {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, pi);
        } else {
            am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, pi);
        }
    }
}
