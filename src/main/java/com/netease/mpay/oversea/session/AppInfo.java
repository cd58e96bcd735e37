/*
 * Reads the host app's package name, version code, target SDK level, label and an OS-level flag
 * once, at construction. If a package-manager lookup throws, it falls back to empty strings and
 * fixed defaults. The icon helpers are static: getAppIcon loads a Drawable for any package name,
 * and drawableToBitmap renders a Drawable into a Bitmap. getAppIconBitmap chains the two for this
 * app's own package and turns any failure into null.
 */
package com.netease.mpay.oversea.session;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

public class AppInfo {

    private Context context;
    private String packageName;
    private String versionCode;
    private String appName;
    private int targetSdk;
    private boolean android10OrLater = false;

    /**
     * Stores the application context instead of an Activity, so this object does not keep an
     * Activity alive; the lookups below still go through the context that was passed in.
     */
    AppInfo(Context context) {
        if (context instanceof Activity) {
            this.context = context.getApplicationContext();
        } else {
            this.context = context;
        }
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            this.packageName = pi.packageName;
            this.versionCode = String.valueOf(pi.versionCode);
            targetSdk = pi.applicationInfo.targetSdkVersion;
            android10OrLater = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
        } catch (Exception ex) {
            this.packageName = "";
            this.versionCode = "";
            this.targetSdk = Build.VERSION_CODES.P;
            android10OrLater = true;
        }
        try {
            // getApplicationLabel returns a CharSequence, so a label that is not a String makes
            // the cast throw; the catch then leaves appName as "".
            appName = (String) context.getPackageManager().getApplicationLabel(context.getApplicationInfo());
        } catch (Exception ex) {
            appName = "";
        }

    }

    public static Drawable getAppIcon(Context context, String pkg) {
        if (context == null || TextUtils.isEmpty(pkg)) {
            return null;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            return packageManager.getApplicationInfo(pkg, 0).loadIcon(packageManager);
        } catch (Exception e) {
            return null;
        }
    }

    public String getAppName() {
        return appName;
    }

    public Context getContext() {
        return context;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public boolean isAndroid10OrLater() {
        return android10OrLater;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        int w = drawable.getIntrinsicWidth();
        int h = drawable.getIntrinsicHeight();
        // A drawable that is not opaque gets ARGB_8888 to keep its alpha; an opaque one uses the
        // smaller 16-bit RGB_565.
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        // createBitmap throws when the intrinsic width or height is not positive, for example -1
        // for a drawable with no intrinsic size; getAppIconBitmap catches this.
        Bitmap bitmap = Bitmap.createBitmap(w, h, config);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    public Bitmap getAppIconBitmap() {
        try {
            // A null icon makes drawableToBitmap throw a NullPointerException, which the catch
            // below absorbs, so every failure ends in the null return.
            return drawableToBitmap(getAppIcon(context, packageName));
        } catch (Throwable ex) {

        }
        return null;
    }
}
