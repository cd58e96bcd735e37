/*
 * Collects Android helpers for localized strings, app locale switching, cookie clearing, date and
 * time-zone strings, email format checks, permission checks, manifest metadata and, in the nested
 * Network class, connectivity queries. getString builds a separate Resources object for the
 * requested GameLanguage through getLocalizedResources, leaving the activity's configuration
 * untouched. changeLanguage goes through changeLocale instead: it changes the process default
 * Locale and updates the activity's base resources.
 */
package com.netease.mpay.oversea.tools;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.netease.mpay.oversea.GameLanguage;
import com.netease.mpay.oversea.widget.log.DebugLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class Utils {

    /**
     * Returns 0 when the package lookup fails, which sends checkSelfPermission down the
     * PermissionChecker branch.
     */
    private static int getTargetSdkVersion(Context context) {
        int value = 0;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            value = pi.applicationInfo.targetSdkVersion;
        } catch (Exception e) {
            DebugLog.logStackTrace(e);
        }
        return value;
    }

    @NonNull
    private static Resources getLocalizedResources(@NonNull Context context, GameLanguage language) {
        // A null language keeps the context's current resources, whereas toLocale would turn null
        // into English.
        if (null == language) {
            return context.getResources();
        }
        Locale locale = toLocale(language);
        Resources resources;
        Resources appResources = context.getResources();
        // The configuration is copied so that setting a locale here does not alter the app's own
        // configuration.
        Configuration appConfiguration = new Configuration(appResources.getConfiguration());
        // From API 17 a configuration context supplies the localized resources. Older versions
        // build a Resources object over the same assets and display metrics.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            appConfiguration.setLocale(locale);
            Context newContext = context.createConfigurationContext(appConfiguration);
            resources = newContext.getResources();
        } else {
            appConfiguration.locale = locale;
            resources = new Resources(context.getAssets(), appResources.getDisplayMetrics(), appConfiguration);
        }

        return resources;
    }

    private static Locale toLocale(GameLanguage language) {
        if (null == language) {
            // A null language defaults to English.
            language = GameLanguage.EN;
        }
        return new Locale(language.getLanguage(), language.getRegion());
    }

    public static void changeLanguage(Activity activity, GameLanguage language) {
        if (null == activity ||
            activity.isFinishing() ||
            null == language) {
            return;
        }

        Configuration config = activity.getResources().getConfiguration();
        // changeLocale also calls Locale.setDefault, so the new locale affects locale-sensitive
        // formatting across the whole process, not only this activity.
        Locale locale = changeLocale(language);

        if (null == locale) {
            return;
        }

        // The check is strictly greater than API 17, so on API 17 itself the locale field is
        // assigned directly.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
            config.setLocale(locale);
        } else {
            config.locale = locale;
        }
        // Applying the changed configuration to the base context's resources makes later resource
        // lookups through it return strings in the new language.
        activity.getBaseContext().getResources().updateConfiguration(config, activity
                .getBaseContext().getResources().getDisplayMetrics());
    }

    public static void clearWebCache(Activity activity) {
        try {
            // Above Lollipop, cookies are removed asynchronously with no callback. Older versions
            // create the sync manager first, as the old cookie API expects, and then remove
            // cookies synchronously.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().removeAllCookies(null);
            } else {
                CookieSyncManager.createInstance(activity);
                CookieManager.getInstance().removeAllCookie();
            }

        } catch (Exception e) {
            // Failures are only logged, and the caller gets no indication that cookies may remain.
            DebugLog.log(e.getMessage());
        }
    }

    public static Locale changeLocale(GameLanguage language) {
        Locale locale = toLocale(language);
        if (null != locale) {
            Locale.setDefault(locale);
        }
        return locale;
    }

    public static String getDateString() {
        // The pattern yields 14 digits of local time with a 24-hour clock. If formatting fails,
        // the fallback is epoch milliseconds as a decimal string.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        Date date = new Date();
        try {
            return sdf.format(date.getTime());
        } catch (Exception e) {
            return System.currentTimeMillis() + "";
        }
    }

    public static String getTimeOffset() {
        // The raw offset ignores daylight saving and is converted to seconds. For example, UTC+8
        // gives 28,800,000 / 1000 = "28800", and UTC-5 gives "-18000".
        int offset = TimeZone.getDefault().getRawOffset() / 1000;
        return offset + "";
    }

    public static boolean checkEmail(String email) {
        if (TextUtils.isEmpty(email)) {
            return false;
        }
        Pattern pat = Pattern
                .compile("^[a-zA-Z0-9_.+-]+@[a-zA-Z0-9-]+\\.[a-zA-Z0-9-.]+$");
        return pat.matcher(email).matches();
    }


    public static boolean checkSelfPermission(Context context, String permissionId) {
        boolean granted = false;
        try {
            // The branch depends on the app's target SDK, not the device's. Targets of 23 or above
            // get the plain runtime check. Older targets use PermissionChecker, which also
            // considers the app-op state.
            if (getTargetSdkVersion(context) >= Build.VERSION_CODES.M) {
                granted = ContextCompat.checkSelfPermission(context, permissionId) == PackageManager.PERMISSION_GRANTED;
            } else {
                granted = PermissionChecker.checkSelfPermission(context, permissionId) == PermissionChecker.PERMISSION_GRANTED;
            }
        } catch (Exception e) {
        }
        return granted;
    }

    public static boolean hasPhoneStatePermission(Context context) {
        return checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Static connectivity queries. Each one asks ConnectivityManager afresh, so no state is kept
     * between calls.
     */
    public static class Network {

        /**
         * Returns a ConnectivityManager type constant such as TYPE_WIFI, or -1 for a null context
         * or when there is no available active network.
         */
        public static int getConnectedType(Context context) {
            if (null == context) {
                return -1;
            }

            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable()) {
                return networkInfo.getType();
            }
            return -1;
        }

        /**
         * Plain device wall-clock milliseconds, with no network time correction.
         */
        public static long getLocalTime() {
            return Calendar.getInstance().getTimeInMillis();
        }

        public static NetworkInfo getNetInfo(Context ctx) {
            ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // An active but unavailable network is treated like none at all and yields null.
            if (info != null && info.isAvailable()) {
                return info;
            }
            return null;
        }

        public static boolean isWifiNet(Context ctx) {
            try {
                NetworkInfo info = getNetInfo(ctx);
                // When getNetInfo returns null, this dereference throws NullPointerException,
                // which is caught below and turned into false.
                if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                    return true;
                }
            } catch (NullPointerException e) {
                DebugLog.logStackTrace(e);
            }
            return false;
        }

        public static boolean isNetConnected(Context context) {
            try {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // Scans every network and returns true for the first connected one.
                // isNetworkConnected, by contrast, looks only at the active network.
                NetworkInfo[] allNetInfo = cm.getAllNetworkInfo();
                if (allNetInfo != null) {
                    for (NetworkInfo ninfo : allNetInfo) {
                        if (ninfo.isConnected()) {
                            return true;
                        }
                    }
                    return false;
                } else {
                    return false;
                }
            } catch (NullPointerException e) {
                DebugLog.logStackTrace(e);
            }
            return false;
        }

        public static boolean isCmwapNet(Context ctx) {
            try {
                NetworkInfo info = getNetInfo(ctx);
                // Requires the type name "mobile" and extra info "cmwap". A null result from
                // getNetInfo or a null extra info throws NullPointerException, which is caught and
                // yields false.
                if (info.getTypeName().equals("mobile") && info.getExtraInfo().equals("cmwap")) {
                    return true;
                }
            } catch (NullPointerException e) {
                DebugLog.logStackTrace(e);
            }
            return false;
        }

        public static boolean isWifiConnected(Context ctx) {
            if (null != ctx) {
                ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo wifiNI = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                // The Wi-Fi network must be both available and connected. A missing Wi-Fi entry
                // gives false.
                return wifiNI != null && wifiNI.isAvailable() && wifiNI.isConnected();
            }
            return false;
        }

        public static boolean isMobileConnected(Context ctx) {
            if (null != ctx) {
                ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo mobileNI = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                // Same test as isWifiConnected, applied to the mobile network entry.
                return mobileNI != null && mobileNI.isAvailable() && mobileNI.isConnected();
            }
            return false;
        }

        public static boolean isNetworkConnected(Context ctx) {
            if (null != ctx) {
                ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNI = connectivityManager.getActiveNetworkInfo();
                // Only the active network is tested, and it must be both available and connected.
                return activeNI != null && activeNI.isAvailable() && activeNI.isConnected();
            }
            return false;
        }
    }

    public static boolean isSdCardReady(Context context) {
        // Needs both the write permission and MEDIA_MOUNTED, which means the storage is mounted
        // with read and write access.
        return Utils.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) && (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()));
    }

    @Nullable
    public static String getMetaData(Context context, String key) {
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (Exception e) {
            // A failed package lookup returns null, the same result as a missing key.
            return null;
        }
        // metaData is null when the manifest declares none.
        // Non-string values are converted with String.valueOf.
        Object value = appInfo.metaData == null ? null : appInfo.metaData.get(key);
        if (null == value) {
            return null;
        }
        // A non-string value such as the integer 3 comes back as "3".
        return String.valueOf(value);
    }

    @NonNull
    public static String getString(Context context, GameLanguage language, @StringRes int stringId) {
        if (null == context) {
            return "";
        }
        // The captured default Locale is restored in finally whether the lookup returns or throws,
        // so the call leaves the process default as it found it.
        Locale previousLocale = Locale.getDefault();
        try {
            Resources resources = getLocalizedResources(context, language);
            if (null != resources) {
                // An unknown id throws Resources.NotFoundException, which propagates to the caller
                // after the finally block runs.
                return resources.getString(stringId);
            }
            return "";
        } finally {
            if (null != previousLocale) {
                Locale.setDefault(previousLocale);
            }
        }
    }

    @NonNull
    public static String getString(Context context, GameLanguage language, @StringRes int stringId, String formatArg) {
        if (null == context) {
            return "";
        }
        Locale previousLocale = Locale.getDefault();
        try {
            Resources resources = getLocalizedResources(context, language);
            if (null != resources) {
                // formatArg fills the string's placeholder, so "Hello %1$s" with "world" gives
                // "Hello world".
                return resources.getString(stringId, formatArg);
            }
            return "";
        } finally {
            if (null != previousLocale) {
                Locale.setDefault(previousLocale);
            }
        }
    }


    public static String getTimeZone() {
        // Returns the default zone's ID such as "America/New_York", unlike getTimeOffset, which
        // returns a raw offset in seconds.
        return TimeZone.getDefault().getID();
    }
}
