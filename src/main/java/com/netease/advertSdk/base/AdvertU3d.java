/*
 * Static bridge that Unity script code calls into for advertising: it finds the Unity player class
 * by reflection, reads its static currentActivity field to initialize the shared AdvertMgr, and
 * forwards tracking events to it. trackEvent parses channel details as a JSON object and issues
 * one AdvertMgr.trackEvent call per key. It reaches AdvertMgr.getInst() directly rather than going
 * through getInst here, so it does not run the init step itself.
 */
package com.netease.advertSdk.base;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Field;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvertU3d {
	private static final String TAG = "AdvertU3d";
	private static AdvertU3d instU3d;
	private static AdvertMgr inst;
	
	private static Class<?> unityPlayClass ;

	/**
	 * Caches the class after the first successful lookup; if the Unity player class is not
	 * present, every call throws ClassNotFoundException again.
	 */
	private static Class<?> getUnityPlayerClass() throws ClassNotFoundException {
		if (unityPlayClass == null) {
			unityPlayClass = Class.forName("com.unity3d.player.UnityPlayer");
		}
		return unityPlayClass;
	}

	public static AdvertU3d getInstU3d() {
		if (instU3d == null) {
			instU3d = new AdvertU3d();
		}
		return instU3d;
	}

	/**
	 * Only the first call after startup or after destroyInst runs init with the current Unity
	 * activity; later calls return the cached manager.
	 */
	public static AdvertMgr getInst() throws IllegalAccessException, IllegalArgumentException, NoSuchFieldException, ClassNotFoundException {
		if (inst == null) {
			Log.i(TAG, "AdvertU3d init!");
			// Read the running Unity activity through reflection
			Field field = null;
			Class<?> unityPlayClass = getUnityPlayerClass();
			field = unityPlayClass.getField("currentActivity");
			AdvertMgr.getInst().init((Context)field.get(null));
			inst = AdvertMgr.getInst();
		}
		return inst;
	}
	/**
	 * Clears only this class's cached reference, so the next getInst call runs init again.
	 */
	public static void destroyInst() {
		Log.i(TAG, "AdvertU3d destroy!");
		inst =null;
	}
	public static void trackEvent(String eventName,String chnlDtl){
		trackEvent(eventName,chnlDtl,"");
	}
	public static void trackEvent(String eventName, String chnlDtl, String bundle)
	{
		// Nothing is tracked when chnlDtl is null or empty.
		if (TextUtils.isEmpty(chnlDtl))
		{
			Log.e(TAG, "chnlDtl is null");
			return;
		}
		Bundle bdl = new Bundle();
		// An empty bundle string leaves an empty Bundle, shared by every per-key call below.
		if (!TextUtils.isEmpty(bundle))		
			bdl = JsonUtils.jsonStringToBundle(bundle);		
			
		Log.d(TAG, "=====AdvertU3d.trackEvent");
		JSONObject json = null;
		try {
			json = new JSONObject(chnlDtl);
			Iterator<String> keysItr = json.keys();
			// Example: chnlDtl {"a":"1","b":2} gives two calls, with pairs (a, "1") and (b, "2"),
			// in the JSONObject's key order.
			while (keysItr.hasNext())
			{				
				String key = keysItr.next();
				Object value = json.get(key);
				Log.d(TAG,"param : " + value.toString());
				AdvertMgr.getInst().trackEvent(eventName,key, value.toString(), bdl);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
