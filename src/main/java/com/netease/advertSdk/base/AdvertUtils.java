/*
 * Reads device identifiers for advertising use. getMobileIMEI always asks the telephony service.
 * getAndroidId uses the secure ANDROID_ID setting when given an Activity and the telephony device
 * id for any other context. Failures are logged and leave the empty string as the result.
 */
package com.netease.advertSdk.base;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

public class AdvertUtils {
	private static final String TAG = "AdvertUtils";
	public static String getMobileIMEI(Context ctx) 
	{
        String deviceId = "";      
        try {
            TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = telephonyManager.getDeviceId();
        } catch (SecurityException e) {
			e.printStackTrace();
		}
        Log.d(TAG, "getMobileIMEI, IMEI=" + deviceId);
        return deviceId;
    }
	public static String getAndroidId(Context ctx)
	{
		String deviceId = "";
		// A null context returns "" before any system service is touched.
		if (ctx == null)
		{
			Log.d(TAG, "context is null");
			return deviceId;
		}
		try {
			if (ctx instanceof Activity) {
				Log.d(TAG, "context instanceof Activity");
				deviceId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
			}
			else{
				// Without an activity, fall back to the telephony device id
				Log.d(TAG, "context is not instanceof Activity");
				TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
				deviceId = telephonyManager.getDeviceId();
			}
		} catch (Exception e) {
			Log.w(TAG, "getDeviceUDID Exception=" + e);
		}
        return deviceId;
	}

}
