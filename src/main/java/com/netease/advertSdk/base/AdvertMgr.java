/*
 * Routes advertising and attribution calls from the game to optional tracking classes that are
 * found at runtime and driven through reflection, and mirrors those events as JSON uploads to a
 * collection server. init sets up the shared HTTP upload queue and reads a region flag from the
 * library config asset. It then discovers channels, either from the ntadvert_data asset list or by
 * scanning every class name in the app's dex file. initClass matches known class names, records
 * channel-to-class entries in adSdkMap, loads that channel's config asset into propDict for most
 * channels, sends the channel an INIT call and posts an INIT upload. Later, trackEvent and the
 * broadcast helpers call the public method whose name equals the channel key, passing the stored
 * class name, and those methods read their keys from propDict, so init must come before any other
 * call.
 */
package com.netease.advertSdk.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.HTTPCallback;
import com.netease.ntunisdk.base.utils.HTTPQueue;
import com.netease.ntunisdk.base.utils.StrUtil;

import dalvik.system.DexFile;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 广告SDK代理
 * 
 */
public class AdvertMgr {

	private static final String TAG = "AdvertMgr";

	/**
	 * Created eagerly when the class loads, so getInst returns this one instance and the private
	 * constructor keeps others from being made.
	 */
	private static final AdvertMgr inst = new AdvertMgr();

	private static final String SDK_VERSION = "1.1.0";

	private static final String InMobiAnalytics = "com.inmobi.analytics.InMobiAnalytics";

	/**
	 * Read and written only through getChannel and setChannel; postInitData and invokeEvent take
	 * their own channel parameters and do not use this field.
	 */
	private String channel;

	/**
	 * Holds every config value by key, filled by doConfigVal from assets and by outside setPropStr
	 * calls. A Hashtable cannot hold null keys or values, which is why setPropStr removes the key
	 * instead of storing null, and why getPropStr needs a non-null key.
	 */
	private Hashtable<String, String> propDict = new Hashtable<String, String>();

	/**
	 * Set by init on every call and used by every channel method; several branches cast it to
	 * Activity, so those channels need init to have been given an Activity.
	 */
	protected Context myCtx;

	/**
	 * Guards the one-time setup in init; once it is set, a second init only replaces myCtx.
	 */
	private boolean hasInit = false;

	private static final String AD_SDK_PREFFIX = "com.netease.advertSdk.";

	/**
	 * Maps a channel key such as zyz or facebook_ad to the class name that initClass matched. The
	 * key must equal the name of a public method of this class, because invokeEvent and
	 * invokeEventAll look that method up by the key. HashMap iteration order is unspecified, so
	 * invokeEventAll reaches channels in no fixed order.
	 */
	private Map<String, String> adSdkMap = new HashMap<String, String>();

	/**
	 * Upload targets chosen by post2SDC from the EB property: "1" picks the oversea one, and
	 * anything else, including a missing value, picks the inner one.
	 */
	private static final String SDC_INNER_UPLOAD_URL = "https://upload-inner.example";

	private static final String SDC_OVERSEA_UPLOAD_URL = "https://upload-oversea.example";

	private static final String HTTP_UTF8 = "UTF-8";

	/**
	 * Result handler handed to the upload queue in init; it returns false for every result and
	 * keeps no state.
	 */
	private HTTPCallback cb = new HTTPCallback() {

		@Override
		public boolean processResult(String result, String transParam) {
			return false;
		}
	};

	private AdvertMgr() {
	}

	public static AdvertMgr getInst() {
		return inst;
	}
	
	public String getAdvertSDKVersion() {
		return SDK_VERSION;
	}

	/**
	 * Stores the context, then on the first call only sets up the upload queue, reads the library
	 * config and discovers channels. The order matters: the queue must exist and EB must be loaded
	 * before checkCurrentPlatform, because initClass posts INIT uploads through post2SDC, which
	 * picks its URL from EB and adds the upload to this queue.
	 */
	public void init(Context ctx) {
		Log.i(TAG, "init");
		myCtx = ctx;

		// 初始化上传队列 读取配置文件 检查当前渠道

		if (!hasInit) {

			HTTPQueue.getInstance("AdvertMgr").init(myCtx, cb);

			readLibraryConfig();

			checkCurrentPlatform(myCtx);
		} else {
			Log.i(TAG, "init again");
		}
		// Set on repeat calls too; a later init changes myCtx for all channel methods without
		// registering any channel again.
		hasInit = true;
	}

	/**
	 * Reads the shared library config asset, first as ntunisdk_config and then, if opening that
	 * fails, as ntunisdk.cfg, and takes only the EB key from it, unvalidated. Any read or parse
	 * failure only logs and leaves EB unset, so uploads then go to the inner URL.
	 */
	private void readLibraryConfig() {
		String json = null;
		String name = "ntunisdk_config";
		AssetManager am = myCtx.getAssets();
		InputStream is = null;
		try {
			is = am.open(name, AssetManager.ACCESS_BUFFER);
		} catch (Exception e) {
			UniSdkUtils.i(TAG, "fail to read ntunisdk_config, try ntunisdk.cfg");
		}
		// A failed first open leaves is null, which triggers the fallback name; if ntunisdk.cfg
		// also fails to open, the IOException is caught below and json stays null.
		try {
			if (is == null) {
				name = "ntunisdk.cfg";
				is = am.open(name, AssetManager.ACCESS_BUFFER);
			}
			if (is == null) {
				UniSdkUtils.d(TAG, "ntunisdk_config/ntunisdk.cfg null");
				return;
			}
			// The whole asset is taken to be the size reported by available() and to arrive in a
			// single read; an empty asset returns here before parsing, with EB left unset.
			int size = is.available();
			if (size == 0) {
				return;
			}
			byte[] buffer = new byte[size];
			is.read(buffer);

			json = new String(buffer, "UTF-8");
		} catch (IOException e) {
			UniSdkUtils.i(TAG, "ntunisdk_config/ntunisdk.cfg config not found");
		} finally {
			if (is != null) {
				try {
					is.close();
					is = null;
				} catch (IOException e) {
				}
			}
		}

		if (json == null) {
			UniSdkUtils.d(TAG, name + " is null");
			return;
		}

		UniSdkUtils.d(TAG, json);

		// A fullwidth colon or a curly quote is not valid JSON punctuation; finding one only logs
		// an error, and parsing still goes ahead below.
		if (json.contains("：") || json.contains("“") || json.contains("”")) {
			UniSdkUtils.e(TAG, name + "包含中文特殊字符");
		}

		JSONTokener jsonParse = new JSONTokener(json);
		JSONObject jsonData;
		try {
			// The top-level value must be a JSON object for this cast.
			jsonData = (JSONObject) jsonParse.nextValue();

			doConfigVal(jsonData, "EB", false);
		} catch (JSONException e) {
			UniSdkUtils.i(TAG, "ntunisdk_config/ntunisdk.cfg config parse to json error");
		}
	}

	/**
	 * Shorthand that reads a key with StrUtil.validate applied; readConfig uses this form for
	 * every channel key.
	 */
	protected void doConfigVal(JSONObject jsonData, String name) {
		doConfigVal(jsonData, name, true);
	}

	/**
	 * Copies one key from jsonData into propDict. A missing key returns without touching an
	 * existing value, so keys loaded from an earlier config file survive; a JSONException from
	 * getString leaves val null and also skips the key. For example, {"ZYZ_SID":"s1"} with
	 * bValidate true stores StrUtil.validate("s1") under ZYZ_SID.
	 */
	protected void doConfigVal(JSONObject jsonData, String name,
			boolean bValidate) {
		if (jsonData.has(name) == false) {
			return;
		}

		String val = null;
		try {
			val = jsonData.getString(name);
		} catch (JSONException e) {
		}

		if (val != null) {

			if (bValidate) {
				val = StrUtil.validate(val);
			}

			setPropStr(name, val);
		}
	}

	/**
	 * Loads one channel config asset through myCtx into propDict, so it needs init to have set
	 * myCtx. It returns false when the asset can't be opened or is empty, and true once any text
	 * was read, even if the JSON then fails to parse. initClass relies on this result to choose
	 * between the _ad_data and _data variants of a channel.
	 */
	public boolean readConfig(String fileName) {
		Log.i(TAG, "readConfig");
		Log.d(TAG, "fileName=" + fileName);
		String strJson = null;
		AssetManager am = myCtx.getAssets();
		InputStream is = null;
		try {
			is = am.open(fileName, AssetManager.ACCESS_BUFFER);
			if (is != null) {
				int size = is.available();
				if (size == 0) {
					Log.w(TAG, fileName + " is empty");
					return false;
				}
				byte[] buffer = new byte[size];
				is.read(buffer);
				strJson = new String(buffer, HTTP_UTF8);
			}
		} catch (IOException e) {
			Log.i(TAG, fileName + " read exception");
			return false;
		} finally {
			if (is != null) {
				try {
					is.close();
					is = null;
				} catch (IOException e) {
				}
			}
		}

		// Covers both a null strJson, when no text was read, and a zero-length string.
		if (TextUtils.isEmpty(strJson)) {
			Log.d(TAG, fileName + " is empty");
			return false;
		}

		// Content may be stored Base64-encoded; when StrUtil.isBase64 says so it is decoded as
		// UTF-8, and any decode failure falls back to the raw text so plain JSON still parses.
		String jsonCfg = strJson;
		try {
			boolean isBase64 = StrUtil.isBase64(strJson);
			if (isBase64) {
				jsonCfg = new String(Base64.decode(strJson, Base64.DEFAULT),
						HTTP_UTF8);
			}
		} catch (Exception e) {
			jsonCfg = strJson;
			e.printStackTrace();
		}

		if (jsonCfg.contains("：") || jsonCfg.contains("“")
				|| jsonCfg.contains("”")) {
			Log.e(TAG, fileName + "包含中文特殊字符");
		}

		JSONTokener jsonParse = new JSONTokener(jsonCfg);
		JSONObject jsonData;
		try {
			jsonData = (JSONObject) jsonParse.nextValue();

			// The server key is read unvalidated and handed to StrUtil.setKey before any other
			// key, so the key is in place before any StrUtil.validate call made in this pass.
			doConfigVal(jsonData, "UNISDK_SERVER_KEY", false);

			StrUtil.setKey(getPropStr("UNISDK_SERVER_KEY"));

			// pinyou
			doConfigVal(jsonData, "PINYOU_PARAM_A");
			doConfigVal(jsonData, "PINYOU_CONVERSION_TYPE");
			// zyz
			doConfigVal(jsonData, "ZYZ_SID");

			// facebook
			doConfigVal(jsonData, "FACEBOOK_APPID");

			// chartboost
			doConfigVal(jsonData, "CHARTBOOST_APPID");
			doConfigVal(jsonData, "CHARTBOOST_APP_SIGNATURE");
			// appsflyer
			doConfigVal(jsonData, "APPSFLYER_DEV_KEY");
			doConfigVal(jsonData, "APPSFLYER_CURRENCY_CODE");

			doConfigVal(jsonData, "INMOBI_PROPERTY_ID");
			doConfigVal(jsonData, "INMOBI_DEBUG_MODE");

			doConfigVal(jsonData, "INMOBI2_PROPERTY_ID");

			// mobvista
			doConfigVal(jsonData, "ADVERTISER_APPID");

			// appang
			doConfigVal(jsonData, "APPANG_KEY");

			// cashslide
			doConfigVal(jsonData, "CASHSLIDER_APPID");

			// partytrack
			doConfigVal(jsonData, "PARTYTRACK_APPID");
			doConfigVal(jsonData, "PARTYTRACK_APPKEY");

			// vpon
			doConfigVal(jsonData, "VPON_GOAL_ID");

			// google_analytics
			doConfigVal(jsonData, "GOOGLE_ANALYTICS_CONFIG_XML");
			doConfigVal(jsonData, "GOOGLE_ANALYTICS_TRACKING_ID");

			// adbert
			doConfigVal(jsonData, "ADBERT_GAMEID");
			doConfigVal(jsonData, "ADBERT_APPLYID");

			// nanigans
			doConfigVal(jsonData, "NANIGANS_APP_ID");
			doConfigVal(jsonData, "NANIGANS_DEBUG_MODE");
			doConfigVal(jsonData, "NANIGANS_FB_APP_ID");

			// admob
			doConfigVal(jsonData, "ADMOB_CONVERSION_ID");

			// MAT
			doConfigVal(jsonData, "MAT_ADVERTISER_ID");
			doConfigVal(jsonData, "MAT_CONVERSION_KEY");

			// adjust
			doConfigVal(jsonData, "ADJUST_APP_TOKEN");
			doConfigVal(jsonData, "ADJUST_DEBUG_MODE");

			// singular
			doConfigVal(jsonData, "SINGULAR_API_KEY");
			doConfigVal(jsonData, "SINGULAR_SECRET_KEY");

			// segment
			doConfigVal(jsonData, "SEGMENT_WRITE_KEY");

			doConfigVal(jsonData, "OPEN_SESSION");
			doConfigVal(jsonData, "INSTALL");
			doConfigVal(jsonData, "REGISTRATION");
			doConfigVal(jsonData, "LAUNCH");

			doConfigVal(jsonData, "DEBUG_MODE");

		} catch (JSONException e) {
			Log.i(TAG, fileName + " config parse to json error");
		}
		// Reached after a parse failure as well, so true means only that non-empty text was found.
		return true;
	}

	/**
	 * Same steps as readConfig(String), but the asset is opened through the given context instead
	 * of myCtx, so this form does not depend on init having run; it fills the same propDict and
	 * sets the StrUtil key the same way.
	 */
	public boolean readConfig(Context ctx, String fileName) {
		Log.i(TAG, "readConfig");
		Log.d(TAG, "fileName=" + fileName);
		String strJson = null;
		AssetManager am = ctx.getAssets();
		InputStream is = null;
		try {
			is = am.open(fileName, AssetManager.ACCESS_BUFFER);
			if (is != null) {
				int size = is.available();
				if (size == 0) {
					Log.w(TAG, fileName + " is empty");
					return false;
				}
				byte[] buffer = new byte[size];
				is.read(buffer);
				strJson = new String(buffer, HTTP_UTF8);
			}
		} catch (IOException e) {
			Log.i(TAG, fileName + " read exception");
			return false;
		} finally {
			if (is != null) {
				try {
					is.close();
					is = null;
				} catch (IOException e) {
				}
			}
		}

		if (TextUtils.isEmpty(strJson)) {
			Log.d(TAG, fileName + " is empty");
			return false;
		}

		String jsonCfg = strJson;
		try {
			boolean isBase64 = StrUtil.isBase64(strJson);
			if (isBase64) {
				jsonCfg = new String(Base64.decode(strJson, Base64.DEFAULT),
						HTTP_UTF8);
			}
		} catch (Exception e) {
			jsonCfg = strJson;
			e.printStackTrace();
		}

		if (jsonCfg.contains("：") || jsonCfg.contains("“")
				|| jsonCfg.contains("”")) {
			Log.e(TAG, fileName + "包含中文特殊字符");
		}

		JSONTokener jsonParse = new JSONTokener(jsonCfg);
		JSONObject jsonData;
		try {
			jsonData = (JSONObject) jsonParse.nextValue();

			doConfigVal(jsonData, "UNISDK_SERVER_KEY", false);

			StrUtil.setKey(getPropStr("UNISDK_SERVER_KEY"));

			// pinyou
			doConfigVal(jsonData, "PINYOU_PARAM_A");
			doConfigVal(jsonData, "PINYOU_CONVERSION_TYPE");
			// zyz
			doConfigVal(jsonData, "ZYZ_SID");

			// facebook
			doConfigVal(jsonData, "FACEBOOK_APPID");

			// chartboost
			doConfigVal(jsonData, "CHARTBOOST_APPID");
			doConfigVal(jsonData, "CHARTBOOST_APP_SIGNATURE");
			// appsflyer
			doConfigVal(jsonData, "APPSFLYER_DEV_KEY");
			doConfigVal(jsonData, "APPSFLYER_CURRENCY_CODE");

			doConfigVal(jsonData, "INMOBI_PROPERTY_ID");
			doConfigVal(jsonData, "INMOBI_DEBUG_MODE");

			doConfigVal(jsonData, "INMOBI2_PROPERTY_ID");

			// mobvista
			doConfigVal(jsonData, "ADVERTISER_APPID");

			// appang
			doConfigVal(jsonData, "APPANG_KEY");

			// cashslide
			doConfigVal(jsonData, "CASHSLIDER_APPID");

			// partytrack
			doConfigVal(jsonData, "PARTYTRACK_APPID");
			doConfigVal(jsonData, "PARTYTRACK_APPKEY");

			// vpon
			doConfigVal(jsonData, "VPON_GOAL_ID");

			// google_analytics
			doConfigVal(jsonData, "GOOGLE_ANALYTICS_CONFIG_XML");
			doConfigVal(jsonData, "GOOGLE_ANALYTICS_TRACKING_ID");

			// adbert
			doConfigVal(jsonData, "ADBERT_GAMEID");
			doConfigVal(jsonData, "ADBERT_APPLYID");

			// nanigans
			doConfigVal(jsonData, "NANIGANS_APP_ID");
			doConfigVal(jsonData, "NANIGANS_DEBUG_MODE");
			doConfigVal(jsonData, "NANIGANS_FB_APP_ID");

			// admob
			doConfigVal(jsonData, "ADMOB_CONVERSION_ID");

			// MAT
			doConfigVal(jsonData, "MAT_ADVERTISER_ID");
			doConfigVal(jsonData, "MAT_CONVERSION_KEY");

			// adjust
			doConfigVal(jsonData, "ADJUST_APP_TOKEN");
			doConfigVal(jsonData, "ADJUST_DEBUG_MODE");

			// singular
			doConfigVal(jsonData, "SINGULAR_API_KEY");
			doConfigVal(jsonData, "SINGULAR_SECRET_KEY");

			// segment
			doConfigVal(jsonData, "SEGMENT_WRITE_KEY");

			doConfigVal(jsonData, "OPEN_SESSION");
			doConfigVal(jsonData, "INSTALL");
			doConfigVal(jsonData, "REGISTRATION");
			doConfigVal(jsonData, "LAUNCH");

			doConfigVal(jsonData, "DEBUG_MODE");

		} catch (JSONException e) {
			Log.i(TAG, fileName + " config parse to json error");
		}
		return true;
	}

	/**
	 * Returns null both for an absent key and for a key removed by setPropStr(key, null); prop
	 * must not be null, since Hashtable rejects null keys.
	 */
	public String getPropStr(String prop) {
		if (propDict.containsKey(prop)) {
			return propDict.get(prop);
		} else {
			return null;
		}
	}

	/**
	 * A null value removes the key, since Hashtable cannot store null; later getPropStr calls then
	 * return null for it.
	 */
	public void setPropStr(String prop, String val) {
		if (val == null) {
			propDict.remove(prop);
		} else {
			propDict.put(prop, val);
		}
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	/**
	 * Builds the INIT upload for a channel that initClass has just registered. source is the
	 * channel key plus "log", e.g. "zyz" becomes "zyzlog", and putOpt leaves out unisdk_deviceid
	 * when no device id has been set.
	 */
	private void postInitData(String channel) {
		final String type = "INIT";
		JSONObject jsonData = new JSONObject();
		try {
			jsonData.put("type", type);
			jsonData.put("project", "unisdk");
			jsonData.put("source", channel + "log");
			jsonData.put("eventName", type);
			jsonData.putOpt("unisdk_deviceid",getPropStr("UNISDK_DEVICE_ID"));
			jsonData.put("game_project", getPropStr("JF_GAMEID"));
			post2SDC(jsonData.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Registers a channel only if className matches one of the known class names, ignoring case;
	 * any other name returns at the final else with nothing done, which lets checkCurrentPlatform
	 * pass every class in the dex. For most matches the steps run in this order: store the channel
	 * key, load its config asset, call the channel method with INIT, then post an INIT upload.
	 */
	private void initClass(String className) {
		String clazzChannel = className;
		if ("com.ipinyou.sdk.ad.factories.AdConversionFactory"
				.equalsIgnoreCase(clazzChannel)) {
			adSdkMap.put("pinyou", clazzChannel);
			readConfig("pinyou_data");
			postInitData("pinyou");
		} else if ("com.optaim.receiver.AppInstallReceiver"
				.equalsIgnoreCase(clazzChannel)) {
			adSdkMap.put("zyz", clazzChannel);
			readConfig("zyz_data");
			zyz(clazzChannel, "INIT", "", null);
			postInitData("zyz");
		} else if ("com.netease.advertSdk.SdkFacebook"
				.equalsIgnoreCase(clazzChannel)) {
			// For channels with an _ad variant the _ad_data asset decides: if readConfig finds it
			// non-empty, the class is registered under the _ad key, otherwise under the plain key
			// with its _data asset. Only one of the two keys is ever registered for a class.
			if (readConfig("facebook_ad_data")) {
				adSdkMap.put("facebook_ad", clazzChannel);
				facebook_ad(clazzChannel, "INIT", "", null);
				postInitData("facebook_ad");
			} else {
				adSdkMap.put("facebook", clazzChannel);
				readConfig("facebook_data");
				facebook(clazzChannel, "INIT", "", null);
				postInitData("facebook");
			}
		} else if ("com.netease.advertSdk.SdkAppsflyer"
				.equalsIgnoreCase(clazzChannel)) {
			adSdkMap.put("appsflyer", clazzChannel);
			readConfig("appsflyer_data");
			appsflyer(clazzChannel, "INIT", "", null);
			postInitData("appsflyer");
		} else if ("com.netease.advertSdk.SdkAdjust"
				.equalsIgnoreCase(clazzChannel)) {
			adSdkMap.put("adjust", clazzChannel);
			readConfig("adjust_data");
			adjust(clazzChannel, "INIT", "", null);
			postInitData("adjust");
		} else if ("com.netease.advertSdk.SdkSingular"
				.equalsIgnoreCase(clazzChannel)) {
			adSdkMap.put("singular", clazzChannel);
			readConfig("singular_data");
			singular(clazzChannel, "INIT", "", null);
			postInitData("singular");
		} else if ("com.netease.advertSdk.SdkSegment"
				.equalsIgnoreCase(clazzChannel)) {
			adSdkMap.put("segment", clazzChannel);
			readConfig("segment_data");
			segment(clazzChannel, "INIT", "", null);
			postInitData("segment");
		} else if ("com.chartboost.sdk.Chartboost"
				.equalsIgnoreCase(clazzChannel)) {
			adSdkMap.put("chartboost", clazzChannel);
			readConfig("chartboost_data");
			chartboost(clazzChannel, "INIT", "", null);
			postInitData("chartboost");
		} else if ("com.netease.advertSdk.SdkAdmob"
				.equalsIgnoreCase(clazzChannel)) {
			if (readConfig("admob_ad_data")) {
				adSdkMap.put("admob_ad", clazzChannel);
				admob_ad(clazzChannel, "INIT", "", null);
				postInitData("admob_ad");
			} else {
				readConfig("admob_data");
				adSdkMap.put("admob", clazzChannel);
				admob(clazzChannel, "INIT", "", null);
				postInitData("admob");
			}
		} else if ("com.netease.advertSdk.SdkInmobi"
				.equalsIgnoreCase(clazzChannel)) {
			if (readConfig("inmobi_ad_data")) {
				adSdkMap.put("inmobi_ad", clazzChannel);
				inmobi_ad(clazzChannel, "INIT", "", null);
				postInitData("inmobi_ad");
			} else {
				adSdkMap.put("inmobi", clazzChannel);
				readConfig("inmobi_data");
				inmobi(clazzChannel, "INIT", "", null);
				postInitData("inmobi");
			}
		} else if ("com.mobvista.Tracker".equalsIgnoreCase(clazzChannel)) {
			adSdkMap.put("advertiser", clazzChannel);
			readConfig("advertiser_data");
			advertiser(clazzChannel, "INIT", "", null);
			postInitData("advertiser");
		} else if ("com.nextapps.nasrun.NASRun".equalsIgnoreCase(clazzChannel)) {
			adSdkMap.put("appang", clazzChannel);
			readConfig("appang_data");
			appang(clazzChannel, "INIT", "", null);
			postInitData("appang");
		} else if ("kr.co.cashslide.Cashslide".equalsIgnoreCase(clazzChannel)) {
			adSdkMap.put("cashslide", clazzChannel);
			readConfig("cashslide_data");
			cashslide(clazzChannel, "INIT", "", null);
			postInitData("cashslide");
		} else if ("it.partytrack.sdk.Track".equalsIgnoreCase(clazzChannel)) {
			Log.i(TAG, "AdvertMgr [initClass] str="+clazzChannel);
			adSdkMap.put("partytrack", clazzChannel);
			readConfig("partytrack_data");
			partytrack(clazzChannel, "INIT", "", null);
			postInitData("partytrack");
		} else if ("com.netease.advertSdk.VponAdvert"
				.equalsIgnoreCase(clazzChannel)) {
			adSdkMap.put("vpon", clazzChannel);
			readConfig("vpon_data");
			vpon(clazzChannel, "INIT", "", null);
			postInitData("vpon");
		} else if ("com.netease.advertSdk.SdkGoogleAnalytics"
				.equalsIgnoreCase(clazzChannel)) {
			adSdkMap.put("google_analytics", clazzChannel);
			readConfig("google_analytics_data");
			google_analytics(clazzChannel, "INIT", "", null);
			postInitData("google_analytics");
		} else if ("com.adbert.AdbertTrace".equalsIgnoreCase(clazzChannel)) {
			adSdkMap.put("adbert", clazzChannel);
			readConfig("adbert_data");
			adbert(clazzChannel, "INIT", "", null);
			postInitData("adbert");
		} else if ("com.netease.advertSdk.SdkNanigans"
				.equalsIgnoreCase(clazzChannel)) {
			adSdkMap.put("nanigans", clazzChannel);
			readConfig("nanigans_data");
			nanigans(clazzChannel, "INIT", "", null);
			postInitData("nanigans");
		} else if ("com.netease.advertSdk.SdkMAT"
				.equalsIgnoreCase(clazzChannel)) {
			adSdkMap.put("mat", clazzChannel);
			readConfig("mat_data");
			mat(clazzChannel, "INIT", "", null);
			postInitData("mat");
		} else if ("com.netease.advertSdk.SdkFirebase"
				.equalsIgnoreCase(clazzChannel)) {
			adSdkMap.put("firebase", clazzChannel);
			readConfig("firebase_data");
			firebase(clazzChannel, "INIT", "", null);
			postInitData("firebase");
		} else if ("com.netease.advertSdk.Sdkmetaps"
				.equalsIgnoreCase(clazzChannel)) {
			// This channel loads no config asset and posts no INIT upload.
			adSdkMap.put("metaps", clazzChannel);
			metaps(clazzChannel, "INIT", "", null);
		} else {
			return;
		}
		// Only matched class names reach these logs; unmatched ones returned above.
		Log.i(TAG, "initClass");
		Log.d(TAG, "class name:" + clazzChannel);
	}

	/**
	 * Decides which channels exist. If the ntadvert_data asset has text, it is split on ';' and
	 * each trimmed entry goes to initClass, so "A; B" calls initClass("A") and then
	 * initClass("B"). If the asset is missing or empty, every class name in the installed APK's
	 * dex file is passed to initClass instead.
	 */
	private void checkCurrentPlatform(Context ctx) {
		Log.i(TAG, "checkCurrentPlatform");
		// 尝试读取platform文件
		final String fileName = "ntadvert_data";
		String platform = null;
		AssetManager am = ctx.getAssets();
		InputStream is = null;
		try {
			is = am.open(fileName, AssetManager.ACCESS_BUFFER);
			if (is != null) {
				int size = is.available();
				// An empty asset still falls through with a zero-length buffer, so platform
				// becomes an empty string and the dex scan below runs.
				if (size == 0) {
					Log.d(TAG, "ntadvert_data empty");
				}
				byte[] buffer = new byte[size];
				is.read(buffer);
				platform = new String(buffer, HTTP_UTF8);
			}
		} catch (IOException e) {
			Log.i(TAG, "ntadvert_data config not found");
		} finally {
			if (is != null) {
				try {
					is.close();
					is = null;
				} catch (IOException e) {
				}
			}
		}

		if (platform == null || platform.length() <= 0) {

			Log.i(TAG, "read class from dex");
			// The sourceDir of the app's own package is the APK path the DexFile is opened on; any
			// failure to look it up or open it ends discovery with no channels registered.
			String className = ctx.getPackageName();
			PackageManager manager = ctx.getPackageManager();
			DexFile df;
			Enumeration<String> dexFiles;
			try {
				PackageInfo packageInfo = manager.getPackageInfo(className, 0);

				df = new DexFile(packageInfo.applicationInfo.sourceDir);

				dexFiles = df.entries();
			} catch (Throwable e) {
				e.printStackTrace();
				return;
			}

			// Each entry is a fully qualified class name; initClass ignores all but the known
			// ones.
			while (dexFiles != null && dexFiles.hasMoreElements()) {
				className = dexFiles.nextElement();
				initClass(className);

			}

			// close is only attempted from API 14 (ICE_CREAM_SANDWICH) up, and any error from it
			// is only logged.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
				try {
					df.close();
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		} else {
			Log.d(TAG, "ntadvert_data:" + platform);
			// Trimming lets entries be separated by "; " or by line breaks as well as by a bare
			// ';'.
			String[] strArr = platform.split(";");
			for (String str : strArr) {
				str = str.trim();
				initClass(str);
			}
		}

	}

	/**
	 * The channel methods share one signature: className is the class stored in adSdkMap, method
	 * carries the event name such as INIT or PURCHASE, and event carries the parameter string,
	 * which the logs label the other way round. Here INIT calls the static createAdConversion with
	 * the application context and the two PINYOU_ values, then calls noticeToPinyou on the
	 * returned object; other events do nothing.
	 */
	public void pinyou(String className, String method, String event,
			Bundle bundle) {
		Log.d(TAG, "pinyou");
		Log.d(TAG, "className=" + className);
		Log.d(TAG, "event=" + method);
		Log.d(TAG, "param=" + event);
		if (bundle != null) {
			Log.d(TAG, "bundle=" + bundle.toString());
		} else {
			Log.d(TAG, "bundle=null");
		}
		try {
			// Loading the class first means a missing class ends the call through
			// ClassNotFoundException before any branch runs.
			Class.forName(className);
			if ("INIT".equals(method)) {
				// 创建并获取实例
				Class<?> tempClass = Class.forName(className);
				Method createStaticMethod = tempClass.getMethod(
						"createAdConversion", Context.class, String.class,
						String.class);
				String param_a = getPropStr("PINYOU_PARAM_A");
				String conversionType = getPropStr("PINYOU_CONVERSION_TYPE");
				Object instance = createStaticMethod.invoke(null,
						myCtx.getApplicationContext(), param_a, conversionType);
				Log.i(TAG, "calling pinyou noticeToPinyou, param_a:" + param_a
						+ ";conversionType:" + conversionType);
				Method realMethod = instance.getClass().getMethod(
						"noticeToPinyou");
				realMethod.invoke(instance);
			} else if ("OPEN_SESSION".equals(method)
					|| "REGISTRATION".equals(method)
					|| "INSTALL".equals(method) || "LAUNCH".equals(method)) {
			} else if ("PURCHASE".equals(method)) {
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * INIT sends a broadcast carrying ZYZ_SID instead of calling the class; the class is only
	 * loaded to check that it is present. Other events do nothing.
	 */
	public void zyz(String className, String method, String event, Bundle bundle) {
		Log.d(TAG, "zyz");
		Log.d(TAG, "className=" + className);
		Log.d(TAG, "event=" + method);
		Log.d(TAG, "param=" + event);
		if (bundle != null) {
			Log.d(TAG, "bundle=" + bundle.toString());
		} else {
			Log.d(TAG, "bundle=null");
		}
		try {
			Class.forName(className);
			if ("INIT".equals(method)) {
				Log.i(TAG, "calling zyz interface, SID:" + getPropStr("ZYZ_SID"));
				Intent intent = new Intent("com.optaim.zyzservice.SETUP");
				intent.putExtra("com.optaim.zyzservice.SID", getPropStr("ZYZ_SID"));
				myCtx.sendBroadcast(intent);
			} else if ("OPEN_SESSION".equals(method)
					|| "REGISTRATION".equals(method)
					|| "INSTALL".equals(method) || "LAUNCH".equals(method)) {
			} else if ("PURCHASE".equals(method)) {
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/**
	 * INIT calls the static init with myCtx, APPSFLYER_DEV_KEY and a currency code. Lifecycle,
	 * login, register, purchase, level, user id and deep link events map to fixed static methods,
	 * INSTALL and LAUNCH do nothing, and any other event name goes to handleCustomEvent with the
	 * name and parameter.
	 */
	public void appsflyer(String className, String method, String event, Bundle bundle) {
		Log.d(TAG, "appsflyer");
		Log.d(TAG, "className=" + className);
		Log.d(TAG, "event=" + method);
		Log.d(TAG, "param=" + event);
		if (bundle != null) {
			Log.d(TAG, "bundle=" + bundle.toString());
		}
		try {
			Class<?> tempClass = Class.forName(className);
			if ("INIT".equals(method)) {
				// 创建并获取实例。
				String appsflyCurrencyCode = "";
				// A non-empty parameter overrides the configured code: INIT with "EUR" passes
				// "EUR", while INIT with "" passes the APPSFLYER_CURRENCY_CODE property.
				if (TextUtils.isEmpty(event)) {
					appsflyCurrencyCode = getPropStr("APPSFLYER_CURRENCY_CODE");
				} else {
					appsflyCurrencyCode = event;
				}
				Method createStaticMethod = tempClass.getMethod("init",
						Context.class,
						String.class, String.class);
				String appsflyDevKey = getPropStr("APPSFLYER_DEV_KEY");
				createStaticMethod.invoke(null, myCtx,
						appsflyDevKey, appsflyCurrencyCode);
			} else if ("INSTALL".equals(method) || "LAUNCH".equals(method)) {
			} else if ("ON_PAUSE".equals(method)) {
				Method realMethod = tempClass.getMethod("onPause");
				realMethod.invoke(null);
			} else if ("ON_RESUME".equals(method)) {
				Method realMethod = tempClass.getMethod("onResume");
				realMethod.invoke(null);
			} else if ("OPEN_SESSION".equals(method)) {
				Method realMethod = tempClass.getMethod("handleLogin",
						String.class);
				realMethod.invoke(null, event);
			} else if ("REGISTRATION".equals(method)) {
				Method realMethod = tempClass.getMethod("handleRegister",
						String.class);
				realMethod.invoke(null, event);
			} else if ("PURCHASE".equals(method)) {
				Method realMethod = tempClass.getMethod("handlePurchase",
						String.class);
				realMethod.invoke(null, event);
			} else if ("LEVEL".equals(method) 
					||method.startsWith("LEVE") 
					|| method.startsWith("leve")) {
				Method realMethod = tempClass.getMethod("handleLevel",
						String.class);
				realMethod.invoke(null, event);
			} else if ("AD_SDK_CUSTOM_USERID".equals(method)) {
				// 添加自定义用户id
				Method realMethod = tempClass.getMethod("handleCustomerUserId", String.class);
				realMethod.invoke(null, event);
			} else if ("AD_SDK_DEEP_LINK".equals(method)) {
				// Deep Link追踪
				Method realMethod = tempClass.getMethod("handleDeepLink");
				realMethod.invoke(null);
			} else {
				Method realMethod = tempClass.getMethod("handleCustomEvent", String.class, String.class);
				realMethod.invoke(null, method, event);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every call here that takes an Activity casts myCtx, so this channel needs init to have
	 * received an Activity. INIT calls startWithAppId with CHARTBOOST_APPID and
	 * CHARTBOOST_APP_SIGNATURE and then onCreate, in that order; lifecycle events map to the
	 * static method of the matching name, and any other event does nothing.
	 */
	public void chartboost(String className, String method, String event, Bundle bundle) {
		Log.d(TAG, "chartboost");
		Log.d(TAG, "className=" + className);
		Log.d(TAG, "event=" + method);
		Log.d(TAG, "param=" + event);
		if (bundle != null) {
			Log.d(TAG, "bundle=" + bundle.toString());
		}
		try {
			Class<?> tempClass = Class.forName(className);

			if ("INIT".equals(method)) {
				Method realMethodInit = tempClass.getMethod("startWithAppId",
						Activity.class,
						String.class, String.class);
				String chartboostAppID = getPropStr("CHARTBOOST_APPID");
				String chartboostAppSignature = getPropStr("CHARTBOOST_APP_SIGNATURE");
				realMethodInit.invoke(null, (Activity)myCtx, chartboostAppID,
						chartboostAppSignature);
				
				realMethodInit = tempClass.getMethod("onCreate",
						Activity.class);
				realMethodInit.invoke(null, (Activity)myCtx);

			} else if ("ON_START".equals(method)) {
				Method realMethod = tempClass.getMethod("onStart",
						Activity.class);
				realMethod.invoke(null, (Activity) myCtx);
			} else if ("ON_STOP".equals(method)) {
				Method realMethod = tempClass.getMethod("onStop",
						Activity.class);
				realMethod.invoke(null, (Activity) myCtx);
			} else if ("ON_PAUSE".equals(method)) {
				Method realMethod = tempClass.getMethod("onPause",
						Activity.class);
				realMethod.invoke(null, (Activity) myCtx);
			} else if ("ON_RESUME".equals(method)) {
				Method realMethod = tempClass.getMethod("onResume",
						Activity.class);
				realMethod.invoke(null, (Activity) myCtx);
			} else if ("ON_DESTROY".equals(method)) {
				Method realMethod = tempClass.getMethod("onDestroy",
						Activity.class);
				realMethod.invoke(null, (Activity) myCtx);
			} else if ("ON_BACKPRESSED".equals(method)) {
				Method realMethod = tempClass.getMethod("onBackPressed");
				realMethod.invoke(null);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * INIT stops with an error log when ADJUST_APP_TOKEN is empty, so no init call is made. Debug
	 * is true only for the exact string "1": "1" gives true, while "true" or a missing value gives
	 * false. Session events, PURCHASE and LEVEL do nothing; ON_PAUSE, ON_RESUME and ON_NEWINTENT
	 * call no-argument static methods; any other name goes to handleCustomEvent.
	 */
	public void adjust(String className, String method, String event, Bundle bundle) {
		Log.d(TAG, "adjust");
		Log.d(TAG, "className=" + className);
		Log.d(TAG, "event=" + method);
		Log.d(TAG, "param=" + event);
		if (bundle != null) {
			Log.d(TAG, "bundle=" + bundle.toString());
		}
		try {
			Class<?> tempClass = Class.forName(className);
			if ("INIT".equals(method)) {
				// 创建并获取实例。
				String token = getPropStr("ADJUST_APP_TOKEN");
				if (TextUtils.isEmpty(token)) {
					Log.e(TAG, "appToken is null");
					return;
				}
				String debugStr = getPropStr("ADJUST_DEBUG_MODE");
				boolean isDebug;
				if ("1".equals(debugStr)) {
					isDebug = true;
				} else {
					isDebug = false;
				}
				Method createStaticMethod = tempClass.getMethod("init",
								Context.class, String.class, boolean.class);
				createStaticMethod.invoke(null, myCtx, token, isDebug);
			} else if ("INSTALL".equals(method) || "REGISTRATION".equals(method)
					|| "OPEN_SESSION".equals(method) || "LAUNCH".equals(method)) {
			} else if ("ON_PAUSE".equals(method)) {
				Method realMethod = tempClass.getMethod("onPause");
				realMethod.invoke(null);
			} else if ("ON_RESUME".equals(method)) {
				Method realMethod = tempClass.getMethod("onResume");
				realMethod.invoke(null);
			} else if ("ON_NEWINTENT".equals(method)) {
				Method realMethod = tempClass.getMethod("onNewIntent");
				realMethod.invoke(null);
			} else if ("PURCHASE".equals(method) || "LEVEL".equals(method)) {
			} else {
				Method realMethod = tempClass.getMethod("handleCustomEvent", String.class, String.class);
				realMethod.invoke(null, method, event);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * INIT needs both SINGULAR_API_KEY and SINGULAR_SECRET_KEY, and returns with a log if either
	 * is empty. Apart from the user id event, every other name, lifecycle ones included, is
	 * forwarded to handleCustomEvent with the name and parameter.
	 */
	public void singular(String className, String method, String event, Bundle bundle) {
		Log.d(TAG, "singular");
		Log.d(TAG, "className=" + className);
		Log.d(TAG, "event=" + method);
		Log.d(TAG, "param=" + event);
		if (bundle != null) {
			Log.d(TAG, "bundle=" + bundle.toString());
		}
		try {
			Class<?> tempClass = Class.forName(className);
			if ("INIT".equals(method)) {
				// 创建并获取实例。
				String apiKey = getPropStr("SINGULAR_API_KEY");
				String secretKey = getPropStr("SINGULAR_SECRET_KEY");
				if (TextUtils.isEmpty(apiKey) || TextUtils.isEmpty(secretKey)) {
					Log.e(TAG, "apiKey or secretKey is null");
					return;
				}
				Method createStaticMethod = tempClass.getMethod("init",
								Context.class, String.class, String.class);
				createStaticMethod.invoke(null, myCtx, apiKey, secretKey);
			} else if ("AD_SDK_CUSTOM_USERID".equals(method)) {
				Method realMethod = tempClass.getMethod("handleCustomerUserId", String.class);
				realMethod.invoke(null, event);
			} else {
				Method realMethod = tempClass.getMethod("handleCustomEvent", String.class, String.class);
				realMethod.invoke(null, method, event);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * INIT needs SEGMENT_WRITE_KEY and returns with a log when it is empty; all names other than
	 * INIT and AD_SDK_CUSTOM_USERID reach handleCustomEvent.
	 */
	public void segment(String className, String method, String event, Bundle bundle) {
		Log.d(TAG, "segment");
		Log.d(TAG, "className=" + className);
		Log.d(TAG, "event=" + method);
		Log.d(TAG, "param=" + event);
		if (bundle != null) {
			Log.d(TAG, "bundle=" + bundle.toString());
		}
		try {
			Class<?> tempClass = Class.forName(className);
			if ("INIT".equals(method)) {
				// 创建并获取实例。
				String writeKey = getPropStr("SEGMENT_WRITE_KEY");
				if (TextUtils.isEmpty(writeKey)) {
					Log.e(TAG, "writeKey is null");
					return;
				}
				Method createStaticMethod = tempClass.getMethod("init",
						Context.class, String.class);
				createStaticMethod.invoke(null, myCtx, writeKey);
			} else if ("AD_SDK_CUSTOM_USERID".equals(method)) {
				Method realMethod = tempClass.getMethod("handleCustomerUserId", String.class);
				realMethod.invoke(null, event);
			} else {
				Method realMethod = tempClass.getMethod("handleCustomEvent", String.class, String.class);
				realMethod.invoke(null, method, event);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * INIT calls init with myCtx only. REGISTRATION passes the bundle, LEVEL passes the parameter,
	 * PURCHASE passes an amount parsed from the parameter along with the bundle, and any other
	 * non-null name goes to logEvent with name, parameter and bundle; session, install, launch and
	 * lifecycle events do nothing.
	 */
	public void facebook(String className, String method, String event,
			Bundle bundle) {
		Log.d(TAG, "facebook");
		Log.d(TAG, "className=" + className);
		Log.d(TAG, "event=" + method);
		Log.d(TAG, "param=" + event);
		if (bundle != null) {
			Log.d(TAG, "bundle=" + bundle.toString());
		}
		try {
			Class<?> tempClass = Class.forName(className);
			if ("INIT".equals(method)) {
				// 初始化
				Method realMethod = tempClass.getMethod("init", Context.class);
				realMethod.invoke(null, myCtx);
			} else if ("OPEN_SESSION".equals(method)
					|| "INSTALL".equals(method) || "LAUNCH".equals(method)) {
			} else if ("REGISTRATION".equals(method)) {
				Method realMethod = tempClass.getMethod("handleRegistration",
						Bundle.class);
				realMethod.invoke(null, bundle);
			} else if ("LEVEL".equals(method)) {
				Method realMethod = tempClass.getMethod("handleLevel",
						String.class);
				realMethod.invoke(null, event);
			} else if ("ON_PAUSE".equals(method)) {
			} else if ("ON_RESUME".equals(method)) {
			} else if ("PURCHASE".equals(method)) {
				// The amount comes from the parameter string: "4.99" gives 4.99, while a
				// non-numeric string such as "abc" leaves 0. The primitive is boxed to Double to
				// match the handlePurchase signature.
				double eventD = 0;
				try {
					eventD = Double.parseDouble(event);
				} catch (NumberFormatException e) {
				}
				Method realMethod = tempClass.getMethod("handlePurchase",
						Double.class, Bundle.class);
				realMethod.invoke(null, eventD, bundle);
			} else {
				// A null event name skips logEvent and does nothing.
				if (method != null) {
					Method realMethod = tempClass.getMethod("logEvent",
							String.class, String.class, Bundle.class);
					realMethod.invoke(null, method, event, bundle);
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same routing as the facebook method, except that ON_PAUSE and ON_RESUME here call the
	 * class's onPause and onResume.
	 */
	public void facebook_ad(String className, String method, String event,
			Bundle bundle) {
		Log.d(TAG, "facebook_ad");
		Log.d(TAG, "className=" + className);
		Log.d(TAG, "event=" + method);
		Log.d(TAG, "param=" + event);
		if (bundle != null) {
			Log.d(TAG, "bundle=" + bundle.toString());
		}
		try {
			Class<?> tempClass = Class.forName(className);
			if ("INIT".equals(method)) {
				// 初始化
				Method realMethod = tempClass.getMethod("init", Context.class);
				realMethod.invoke(null, myCtx);
			} else if ("OPEN_SESSION".equals(method)
					|| "INSTALL".equals(method) || "LAUNCH".equals(method)) {
			} else if ("REGISTRATION".equals(method)) {
				Method realMethod = tempClass.getMethod("handleRegistration",
						Bundle.class);
				realMethod.invoke(null, bundle);
			} else if ("LEVEL".equals(method)) {
				Method realMethod = tempClass.getMethod("handleLevel",
						String.class);
				realMethod.invoke(null, event);
			} else if ("ON_PAUSE".equals(method)) {
				Method realMethod = tempClass.getMethod("onPause");
				realMethod.invoke(null);
			} else if ("ON_RESUME".equals(method)) {
				Method realMethod = tempClass.getMethod("onResume");
				realMethod.invoke(null);
			} else if ("PURCHASE".equals(method)) {
				double eventD = 0;
				try {
					eventD = Double.parseDouble(event);
				} catch (NumberFormatException e) {
				}
				Method realMethod = tempClass.getMethod("handlePurchase",
						Double.class, Bundle.class);
				realMethod.invoke(null, eventD, bundle);
			} else {
				if (method != null) {
					Method realMethod = tempClass.getMethod("logEvent",
							String.class, String.class, Bundle.class);
					realMethod.invoke(null, method, event, bundle);
				}
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * INIT returns with a log when ADMOB_CONVERSION_ID is empty, otherwise it calls init with
	 * myCtx and that id. OPEN_SESSION and CREATEROLE pass the parameter and bundle to handleLogin
	 * and handleCreateRole, and LEVEL passes the parameter. Install, launch, registration,
	 * lifecycle and purchase do nothing, and other names go to handleCustomEvent.
	 */
	public void admob(String className, String method, String event,
			Bundle bundle) {
		Log.d(TAG, "admob");
		Log.d(TAG, "className=" + className);
		Log.d(TAG, "event=" + method);
		Log.d(TAG, "param=" + event);
		if (bundle != null) {
			Log.d(TAG, "bundle=" + bundle.toString());
		}
		try {
			Class<?> tempClass = Class.forName(className);
			if ("INIT".equals(method)) {
				String conversionID = getPropStr("ADMOB_CONVERSION_ID");
				if (TextUtils.isEmpty(conversionID)) {
					Log.e(TAG, "conversionId is null");
					return;
				}
				Method realMethod = tempClass.getMethod("init", Context.class,
						String.class);
				realMethod.invoke(null, myCtx, conversionID);
			} else if ("OPEN_SESSION".equals(method)) {
				Method realMethod = tempClass.getMethod("handleLogin",
						String.class, Bundle.class);
				realMethod.invoke(null, event, bundle);
			} else if ("INSTALL".equals(method) || "LAUNCH".equals(method)
					|| "REGISTRATION".equals(method)) {

			} else if ("ON_PAUSE".equals(method) || "ON_RESUME".equals(method)) {
			} else if ("PURCHASE".equals(method)) {
			} else if ("CREATEROLE".equals(method)) {
				Method realMethod = tempClass.getMethod("handleCreateRole",
						String.class, Bundle.class);
				realMethod.invoke(null, event, bundle);
			} else if ("LEVEL".equals(method)) {
				Method realMethod = tempClass.getMethod("handleLevel",
						String.class);
				realMethod.invoke(null, event);
			} else {
				Method realMethod = tempClass.getMethod("handleCustomEvent", String.class, String.class);
				realMethod.invoke(null, method, event);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same routing as admob, for the channel registered when the admob_ad_data asset is present;
	 * both variants read ADMOB_CONVERSION_ID.
	 */
	public void admob_ad(String className, String method, String event,
			Bundle bundle) {
		Log.d(TAG, "admob_ad");
		Log.d(TAG, "className=" + className);
		Log.d(TAG, "event=" + method);
		Log.d(TAG, "param=" + event);
		if (bundle != null) {
			Log.d(TAG, "bundle=" + bundle.toString());
		}
		try {
			Class<?> tempClass = Class.forName(className);
			if ("INIT".equals(method)) {
				String conversionID = getPropStr("ADMOB_CONVERSION_ID");
				if (TextUtils.isEmpty(conversionID)) {
					Log.e(TAG, "conversionId is null");
					return;
				}
				Method realMethod = tempClass.getMethod("init", Context.class,
						String.class);
				realMethod.invoke(null, myCtx, conversionID);
			} else if ("OPEN_SESSION".equals(method)) {
				Method realMethod = tempClass.getMethod("handleLogin",
						String.class, Bundle.class);
				realMethod.invoke(null, event, bundle);
			} else if ("INSTALL".equals(method) || "LAUNCH".equals(method)
					|| "REGISTRATION".equals(method)) {

			} else if ("ON_PAUSE".equals(method) || "ON_RESUME".equals(method)) {
			} else if ("PURCHASE".equals(method)) {
			} else if ("CREATEROLE".equals(method)) {
				Method realMethod = tempClass.getMethod("handleCreateRole",
						String.class, Bundle.class);
				realMethod.invoke(null, event, bundle);
			} else if ("LEVEL".equals(method)) {
				Method realMethod = tempClass.getMethod("handleLevel",
						String.class);
				realMethod.invoke(null, event);
			} else {
				Method realMethod = tempClass.getMethod("handleCustomEvent", String.class, String.class);
				realMethod.invoke(null, method, event);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * INIT reads INMOBI_PROPERTY_ID and INMOBI_DEBUG_MODE, where only "1" turns debug on, and
	 * returns with a log when the property id is empty. Session, lifecycle and purchase events do
	 * nothing. CREATEROLE is sent to handleCustomEvent with a null parameter whatever the caller
	 * passed, and any other name is sent with its parameter.
	 */
	public void inmobi(String className, String method, String event,
			Bundle bundle) {
		Log.d(TAG, "inmobi");
		Log.d(TAG, "className=" + className);
		Log.d(TAG, "event=" + method);
		Log.d(TAG, "param=" + event);
		if (bundle != null) {
			Log.d(TAG, "bundle=" + bundle.toString());
		}
		try {
			Class<?> tempClass = Class.forName(className);
			if ("INIT".equals(method)) {
				String propertId = getPropStr("INMOBI_PROPERTY_ID");
				String inmobiDebugMode = getPropStr("INMOBI_DEBUG_MODE");
				boolean isDebug;
				if ("1".equals(inmobiDebugMode)) {
					isDebug = true;
				} else {
					isDebug = false;
				}
				if (TextUtils.isEmpty(propertId)) {
					Log.e(TAG, "PROPERTY_ID为空");
					return;
				}
				Method realMethod = tempClass.getMethod("init", Context.class,
						String.class, boolean.class);
				realMethod.invoke(null, myCtx, propertId, isDebug);
			} else if ("OPEN_SESSION".equals(method)
					|| "END_SESSION".equals(method)
					|| "INSTALL".equals(method) || "LAUNCH".equals(method)
					|| "REGISTRATION".equals(method)
					|| "ON_PAUSE".equals(method) || "ON_RESUME".equals(method)
					|| "PURCHASE".equals(method)) {

			} else if ("CREATEROLE".equals(method)) {
				Method realMethod = tempClass.getMethod("handleCustomEvent",
						String.class, String.class);
				realMethod.invoke(null, method, null);
			} else {
				Method realMethod = tempClass.getMethod("handleCustomEvent",
						String.class, String.class);
				realMethod.invoke(null, method, event);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Identical routing to inmobi, using the same INMOBI_ keys; initClass registers only one of
	 * the two keys for a class.
	 */
	public void inmobi_ad(String className, String method, String event,
			Bundle bundle) {
		Log.d(TAG, "inmobi_ad");
		Log.d(TAG, "className=" + className);
		Log.d(TAG, "event=" + method);
		Log.d(TAG, "param=" + event);
		if (bundle != null) {
			Log.d(TAG, "bundle=" + bundle.toString());
		}
		try {
			Class<?> tempClass = Class.forName(className);
			if ("INIT".equals(method)) {
				String propertId = getPropStr("INMOBI_PROPERTY_ID");
				String inmobiDebugMode = getPropStr("INMOBI_DEBUG_MODE");
				boolean isDebug;
				if ("1".equals(inmobiDebugMode)) {
					isDebug = true;
				} else {
					isDebug = false;
				}
				if (TextUtils.isEmpty(propertId)) {
					Log.e(TAG, "PROPERTY_ID为空");
					return;
				}
				Method realMethod = tempClass.getMethod("init", Context.class,
						String.class, boolean.class);
				realMethod.invoke(null, myCtx, propertId, isDebug);
			} else if ("OPEN_SESSION".equals(method)
					|| "END_SESSION".equals(method)
					|| "INSTALL".equals(method) || "LAUNCH".equals(method)
					|| "REGISTRATION".equals(method)
					|| "ON_PAUSE".equals(method) || "ON_RESUME".equals(method)
					|| "PURCHASE".equals(method)) {

			} else if ("CREATEROLE".equals(method)) {
				Method realMethod = tempClass.getMethod("handleCustomEvent",
						String.class, String.class);
				realMethod.invoke(null, method, null);
			} else {
				Method realMethod = tempClass.getMethod("handleCustomEvent",
						String.class, String.class);
				realMethod.invoke(null, method, event);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Both INIT and ON_RESUME call conversionTrack with myCtx and ADVERTISER_APPID, so
	 * conversionTrack runs again on each resume; an empty id returns with a log. All other events
	 * do nothing.
	 */
	public void advertiser(String className, String method, String event,
			Bundle bundle) {
		Log.d(TAG, "advertiser");
		Log.d(TAG, "className=" + className);
		Log.d(TAG, "event=" + method);
		Log.d(TAG, "param=" + event);
		if (bundle != null) {
			Log.d(TAG, "bundle=" + bundle.toString());
		}
		try {
			Class<?> tempClass = Class.forName(className);
			if ("INIT".equals(method)) {
				String propertId = getPropStr("ADVERTISER_APPID");
				if (TextUtils.isEmpty(propertId)) {
					Log.e(TAG, "ADVERTISER_APPID为空");
					return;
				}
				Method realMethod = tempClass.getMethod("conversionTrack",
						Context.class, String.class);
				realMethod.invoke(null, myCtx, propertId);
			} else if ("ON_RESUME".equals(method)) {
				String propertId = getPropStr("ADVERTISER_APPID");
				if (TextUtils.isEmpty(propertId)) {
					Log.e(TAG, "ADVERTISER_APPID为空");
					return;
				}
				Method realMethod = tempClass.getMethod("conversionTrack",
						Context.class, String.class);
				realMethod.invoke(null, myCtx, propertId);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * INIT calls the static run with myCtx cast to Activity and APPANG_KEY, so this channel needs
	 * an Activity from init; other events do nothing.
	 */
	public void appang(String className, String method, String event,
			Bundle bundle) {
		Log.d(TAG, "appang");
		Log.d(TAG, "className=" + className);
		Log.d(TAG, "event=" + method);
		Log.d(TAG, "param=" + event);
		if (bundle != null) {
			Log.d(TAG, "bundle=" + bundle.toString());
		}
		try {
			Class<?> tempClass = Class.forName(className);
			if ("INIT".equals(method)) {
				// 初始化
				Log.i(TAG, "calling appang interface, KEY:"
						+ getPropStr("APPANG_KEY"));
				Method realMethod = tempClass.getMethod("run", Context.class, String.class);
				String appang_app_key =  getPropStr("APPANG_KEY");
				realMethod.invoke(null, (Activity)myCtx, appang_app_key);
            	Log.i(TAG, "calling "+realMethod);
			} else if ("OPEN_SESSION".equals(method)
					|| "REGISTRATION".equals(method)
					|| "INSTALL".equals(method) || "LAUNCH".equals(method)) {
			} else if ("PURCHASE".equals(method)) {
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * INIT builds an instance through each public constructor whose parameter list has exactly two
	 * entries, passing myCtx as an Activity and CASHSLIDER_APPID, and calls appFirstLaunched on
	 * each instance made. The final catch of Exception covers constructor failures such as
	 * InstantiationException as well, so any exception from the reflection here is only logged.
	 */
	public void cashslide(String className, String method, String event, Bundle bundle) {
		Log.d(TAG, "cashslide");
		Log.d(TAG, "className=" + className);
		Log.d(TAG, "event=" + method);
		Log.d(TAG, "param=" + event);
		if (bundle != null) {
			Log.d(TAG, "bundle=" + bundle.toString());
		}
		try {
			Class<?> tempClass = Class.forName(className);
			if ("INIT".equals(method)) {
				// 初始化
				Log.i(TAG, "calling cashslide interface, APPID:"
						+ getPropStr("CASHSLIDER_APPID"));
				String cashslide_app_id = getPropStr("CASHSLIDER_APPID");
				Constructor<?>[] allContructors = tempClass.getConstructors();
				if (allContructors != null) {
					for (int i = 0; i < allContructors.length; i++) {
						Type[] pType = allContructors[i].getGenericParameterTypes();
						// Constructors are chosen by parameter count alone; a class with
						// constructors (Context) and (Activity, String) uses only the second.
						if (pType != null && pType.length == 2) {
							Object instance = allContructors[i].newInstance((Activity)myCtx, cashslide_app_id);
							Method realMethod = tempClass.getMethod("appFirstLaunched");
							realMethod.invoke(instance);
			            	Log.i(TAG, "calling "+realMethod);
						}
					}
				}
			} else if ("OPEN_SESSION".equals(method)
					|| "REGISTRATION".equals(method)
					|| "INSTALL".equals(method) || "LAUNCH".equals(method)) {
			} else if ("PURCHASE".equals(method)) {
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * INIT calls start with myCtx as an Activity, PARTYTRACK_APPID as an int and
	 * PARTYTRACK_APPKEY. PURCHASE sends item name, price, currency and count to payment, and any
	 * name not matched above is treated as a custom event whose parameter must be an integer id.
	 */
	public void partytrack(String className, String method, String event,
			Bundle bundle) {
		Log.d(TAG, "partytrack");
		Log.d(TAG, "className=" + className);
		Log.d(TAG, "event=" + method);
		Log.d(TAG, "param=" + event);
		if (bundle != null) {
			Log.d(TAG, "bundle=" + bundle.toString());
		}
		try {
			Class<?> tempClass = Class.forName(className);
			if ("INIT".equals(method)) {
				// 初始化
				Log.i(TAG, "calling partytrack interface, APPID:"
						+ getPropStr("PARTYTRACK_APPID"));
				Log.i(TAG, "calling partytrack interface, APPKEY:"
						+ getPropStr("PARTYTRACK_APPKEY"));
				Method realMethod = tempClass.getMethod("start", Context.class, int.class, String.class);
				// The app id must be a decimal integer string; "1234" becomes 1234.
				int partytrack_app_id =  Integer.parseInt(getPropStr("PARTYTRACK_APPID"));
				String partytrack_app_key =  getPropStr("PARTYTRACK_APPKEY");
				realMethod.invoke(null, (Activity)myCtx, partytrack_app_id, partytrack_app_key);
            	Log.i(TAG, "calling "+realMethod);
			} else if ("OPEN_SESSION".equals(method)
					|| "REGISTRATION".equals(method)
					|| "INSTALL".equals(method) || "LAUNCH".equals(method)) {
			} else if ("PURCHASE".equals(method)) {
				// 调用付费接口
				String itemName;
				float itemPrice;
				String itemPriceCurrency;
				int itemNum;
				// A non-empty parameter is parsed as JSON, e.g.
				// {"itemName":"gem","itemPrice":"0.99","itemPriceCurrency":"USD","itemNum":3};
				// itemPrice is read as a string and then parsed as a float. A JSON error logs and
				// sends nothing. With an empty parameter, the same four keys come from the bundle
				// instead.
				if (!TextUtils.isEmpty(event)) {
					try {
						JSONObject jsonObj = new JSONObject(event);
						itemName = jsonObj.getString("itemName");
						itemPrice = Float.parseFloat(jsonObj.getString("itemPrice"));
						itemPriceCurrency = jsonObj.getString("itemPriceCurrency");
						itemNum = jsonObj.getInt("itemNum");
					} catch (JSONException e) {
						Log.e("AdvertMgr", "json parse error");
						e.printStackTrace();
						return;
					}
				} else {
					itemName = bundle.getString("itemName");
					itemPrice = bundle.getFloat("itemPrice");
					itemPriceCurrency = bundle.getString("itemPriceCurrency");
					itemNum = bundle.getInt("itemNum");
				}
				Method realMethod = tempClass.getMethod("payment", String.class, float.class, String.class, int.class);
				realMethod.invoke(null, itemName, itemPrice, itemPriceCurrency, itemNum);
            	Log.i(TAG, "calling "+realMethod);
			} else {
				// 自定义事件，参数为整数事件id
				Method realMethod = tempClass.getMethod("event", int.class);
				try {
					int eventId = Integer.parseInt(event);
					Log.i(TAG, "calling partytrack interface, int_enent:"+eventId);
					realMethod.invoke(null, eventId);
				} catch (Exception e) {
					Log.w(TAG, "calling Exception="+e.toString());
				}
            	Log.i(TAG, "calling "+realMethod);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only INIT does anything: it calls onCreate with myCtx and VPON_GOAL_ID, or returns with a
	 * log when the goal id is empty.
	 */
	public void vpon(String className, String method, String event, Bundle bundle) {
		Log.d(TAG, "vpon");
		Log.d(TAG, "className=" + className);
		Log.d(TAG, "event=" + method);
		Log.d(TAG, "param=" + event);
		if (bundle != null) {
			Log.d(TAG, "bundle=" + bundle.toString());
		}
		Class<?> tempClass;
		Method realMethod;
		try {
			tempClass = Class.forName(className);

			if ("INIT".equals(method)) {
				String goalID = getPropStr("VPON_GOAL_ID");
				if (TextUtils.isEmpty(goalID)) {
					Log.e(TAG, "VPON_GOAL_ID为空");
					return;
				}
				realMethod = tempClass.getMethod("onCreate", Context.class, String.class);
				realMethod.invoke(null, myCtx, goalID);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * INIT passes GOOGLE_ANALYTICS_CONFIG_XML and GOOGLE_ANALYTICS_TRACKING_ID to init without
	 * checking them. The two GOOGLE_ANALYTICS_ event names take all their data from the bundle, so
	 * callers must pass a bundle for them; other names go to handleCustomEvent.
	 */
	public void google_analytics(String className, String method, String event, Bundle bundle) {
		Log.i(TAG, "google_analytics");
		Log.d(TAG, "className=" + className);
		Log.d(TAG, "event=" + method);
		Log.d(TAG, "param=" + event);
		if (bundle != null) {
			Log.d(TAG, "bundle=" + bundle.toString());
		}
		try {
			Class<?> tempClass = Class.forName(className);

			if ("INIT".equals(method)) {
				String configXml = getPropStr("GOOGLE_ANALYTICS_CONFIG_XML");
				String trackingID = getPropStr("GOOGLE_ANALYTICS_TRACKING_ID");
				Log.d(TAG, "configXml=" + configXml);
				Log.d(TAG, "trackingId=" + trackingID);
				Method realMethod = tempClass.getMethod("init", Context.class, String.class, String.class);
				realMethod.invoke(null, myCtx, configXml, trackingID);
			} else if ("GOOGLE_ANALYTICS_EVENT".equals(method)) {
				String category = bundle.getString("category");
				String action = bundle.getString("action");
				String label = bundle.getString("label");
				// value stays null unless the bundle has that key, so sendEvent can tell a missing
				// value from 0; it is passed as a boxed Long to match the signature.
				Long value = null;
				if (bundle.containsKey("value")) {
					value = bundle.getLong("value");
				}
				String screenName = bundle.getString("screenName");
				Method realMethod = tempClass.getMethod("sendEvent", String.class, String.class, String.class, Long.class, String.class);
				realMethod.invoke(null, category, action, label, value, screenName);
			} else if ("GOOGLE_ANALYTICS_SCREEN".equals(method)) {
				String screenName = bundle.getString("screenName");
				Method realMethod = tempClass.getMethod("sendScreen", String.class);
				realMethod.invoke(null, screenName);
			} else {
				Method realMethod = tempClass.getMethod("handleCustomEvent", String.class, String.class);
				realMethod.invoke(null, method, event);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only INIT does anything: it requires both ADBERT_GAMEID and ADBERT_APPLYID, logging and
	 * returning when either is empty, then calls send with myCtx and the two ids.
	 */
	public void adbert(String className, String method, String event, Bundle bundle) {
		Log.d(TAG, "adbert");
		Log.d(TAG, "className=" + className);
		Log.d(TAG, "event=" + method);
		Log.d(TAG, "param=" + event);
		if (bundle != null) {
			Log.d(TAG, "bundle=" + bundle.toString());
		}
		try {
			Class<?> tempClass = Class.forName(className);

			if ("INIT".equals(method)) {
				String adbert_gameID = getPropStr("ADBERT_GAMEID");
				String adbert_applyID = getPropStr("ADBERT_APPLYID");
				if (TextUtils.isEmpty(adbert_gameID)) {
					Log.e(TAG, "ADBERT GAMEID 为空");
					return;
				}
				if (TextUtils.isEmpty(adbert_applyID)) {
					Log.e(TAG, "ADBERT APPLYID 为空");
					return;
				}
				Method realMethod = tempClass.getMethod("send", Context.class, String.class, String.class);
				realMethod.invoke(null, myCtx, adbert_gameID, adbert_applyID);
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * INIT requires NANIGANS_APP_ID, a decimal integer string passed as an Integer, and
	 * NANIGANS_FB_APP_ID. NANIGANS_URL may be empty and is only warned about; it is not among the
	 * keys readConfig loads, so it has a value only if set through setPropStr. Debug mode is on
	 * only for the string "1".
	 */
	public void nanigans(String className, String method, String event, Bundle bundle) {
		Log.d(TAG, "nanigans");
		Log.d(TAG, "className=" + className);
		Log.d(TAG, "event=" + method);
		Log.d(TAG, "param=" + event);
		if (bundle != null) {
			Log.d(TAG, "bundle=" + bundle.toString());
		}
		try {
			Class<?> tempClass = Class.forName(className);

			if ("INIT".equals(method)) {
				String nannigans_app_id = getPropStr("NANIGANS_APP_ID");
				String nannigans_fb_app_id = getPropStr("NANIGANS_FB_APP_ID");
				String url = getPropStr("NANIGANS_URL");
				String debugMode = getPropStr("NANIGANS_DEBUG_MODE");
				boolean nanigans_debug_mode;
				if ("1".equals(debugMode)) {
					nanigans_debug_mode = true;
				} else {
					nanigans_debug_mode = false;
				}
				if (TextUtils.isEmpty(nannigans_app_id)) {
					Log.e(TAG, "NANIGANS_APP_ID 为空");
					return;
				}
				if (TextUtils.isEmpty(nannigans_fb_app_id)) {
					Log.e(TAG, "NANIGANS_FB_APP_ID 为空");
					return;
				}
				if (TextUtils.isEmpty(url)) {
					Log.w(TAG, "url 为空");
				}
				Method realMethod = tempClass.getMethod("init", Context.class, String.class, Integer.class, String.class, boolean.class);
				realMethod.invoke(null, myCtx, nannigans_fb_app_id, Integer.valueOf(nannigans_app_id), url, nanigans_debug_mode);

			} else if ("LAUNCH".equals(method)) {
			} else if ("REGISTRATION".equals(method)) {
				Method realMethod = tempClass.getMethod("handleRegister", String.class);
				realMethod.invoke(null, event);
			} else if ("OPEN_SESSION".equals(method)) {
				Method realMethod = tempClass.getMethod("handleLogin", String.class);
				realMethod.invoke(null, event);
			} else if ("LEVEL".equals(method)) {
				Method realMethod = tempClass.getMethod("handleLevel", String.class);
				realMethod.invoke(null, event);
			} else if ("PURCHASE".equals(method)) {
				Method realMethod = tempClass.getMethod("handlePurchase", String.class);
				realMethod.invoke(null, event);
			} else if ("ON_DESTROY".equals(method)) {
				Method realMethod = tempClass.getMethod("onDestory");
				realMethod.invoke(null);
			} else if ("TUTORIAL".equals(method)) {
				Method realMethod = tempClass.getMethod("handleTutorial");
				realMethod.invoke(null);
			} else {
				Method realMethod = tempClass.getMethod("handleCustomEvent",
						String.class, String.class);
				realMethod.invoke(null, method, event);
			}

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * INIT needs both MAT_ADVERTISER_ID and MAT_CONVERSION_KEY and returns with a log when either
	 * is empty. Among the listed names only ON_RESUME, ON_START and ON_STOP call the class; the
	 * other listed names do nothing, and unlisted names go to handleCustomEvent.
	 */
	public void mat(String className, String method, String event,
			Bundle bundle) {
		Log.d(TAG, "mat");
		Log.d(TAG, "className=" + className);
		Log.d(TAG, "event=" + method);
		Log.d(TAG, "param=" + event);
		if (bundle != null) {
			Log.d(TAG, "bundle=" + bundle.toString());
		}
		try {
			Class<?> tempClass = Class.forName(className);

			if ("INIT".equals(method)) {
				String mat_advertiser_id = getPropStr("MAT_ADVERTISER_ID");
				if (TextUtils.isEmpty(mat_advertiser_id)) {
					Log.e(TAG, "MAT_ADVERTISER_ID is null");
					return;
				}
				String mat_conversion_key = getPropStr("MAT_CONVERSION_KEY");
				if (TextUtils.isEmpty(mat_conversion_key)) {
					Log.e(TAG, "MAT_CONVERSION_KEY is null");
					return;
				}
				Method realMethod = tempClass.getMethod("init", Context.class,
						String.class, String.class);
				realMethod.invoke(null, myCtx, mat_advertiser_id,
						mat_conversion_key);

			} else if ("LAUNCH".equals(method)) {
			} else if ("REGISTRATION".equals(method)) {
			} else if ("OPEN_SESSION".equals(method)) {
			} else if ("LEVEL".equals(method)) {
			} else if ("PURCHASE".equals(method)) {
			} else if ("ON_DESTROY".equals(method)) {
			} else if ("TUTORIAL".equals(method)) {
			} else if ("ON_RESUME".equals(method)) {
				Method realMethod = tempClass.getMethod("onResume");
				realMethod.invoke(null);
			} else if ("ON_PAUSE".equals(method)) {
			} else if ("ON_START".equals(method)) {
				Method realMethod = tempClass.getMethod("onStart");
				realMethod.invoke(null);
			} else if ("ON_STOP".equals(method)) {
				Method realMethod = tempClass.getMethod("onStop");
				realMethod.invoke(null);
			} else {
				Method realMethod = tempClass.getMethod("handleCustomEvent",
						String.class, String.class);
				realMethod.invoke(null, method, event);
			}

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Logs at info level and never reads the bundle. INIT calls init with myCtx, PURCHASE passes
	 * the parameter to handlePurchase, and ON_START and ON_STOP pass myCtx as an Activity. The
	 * other listed names do nothing, and the rest reach handleCustomEvent.
	 */
	public void metaps(String className, String method, String event, Bundle bundle) {
		Log.i(TAG, "metaps");
		Log.i(TAG, "className=" + className);
		Log.i(TAG, "event=" + method);
		Log.i(TAG, "param=" + event);
		try {
			Class<?> tempClass = Class.forName(className);

			if ("INIT".equals(method)) {
				Method realMethod = tempClass.getMethod("init", Context.class);
				realMethod.invoke(null, myCtx);
			} else if ("LAUNCH".equals(method)) {
				
			} else if ("REGISTRATION".equals(method)) {
				
			} else if ("OPEN_SESSION".equals(method)) {
				
			} else if ("LEVEL".equals(method)) {
				
			} else if ("PURCHASE".equals(method)) {
				Method realMethod = tempClass.getMethod("handlePurchase",
						String.class);
				realMethod.invoke(null, event);
			} else if ("ON_DESTROY".equals(method)) {
				
			} else if ("TUTORIAL".equals(method)) {
				
			} else if ("ON_RESUME".equals(method)) {
				
			} else if ("ON_PAUSE".equals(method)) {
				
			} else if ("ON_START".equals(method)) {
				Method realMethod = tempClass.getMethod("onStart", Activity.class);
				realMethod.invoke(null, (Activity) myCtx);
			} else if ("ON_STOP".equals(method)) {
				Method realMethod = tempClass.getMethod("onStop", Activity.class);
				realMethod.invoke(null, (Activity) myCtx);
			} else {
				Method realMethod = tempClass.getMethod("handleCustomEvent",
						String.class, String.class);
				realMethod.invoke(null, method, event);
			}

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * INIT calls init with myCtx; every listed lifecycle or game event is ignored, so only names
	 * outside that list reach handleCustomEvent.
	 */
	public void firebase(String className, String method, String event, Bundle bundle) {
		Log.d(TAG, "firebase");
		Log.d(TAG, "className=" + className);
		Log.d(TAG, "event=" + method);
		Log.d(TAG, "param=" + event);
		if (bundle != null) {
			Log.d(TAG, "bundle=" + bundle.toString());
		}
		try {
			Class<?> tempClass = Class.forName(className);

			if ("INIT".equals(method)) {
				Method realMethod = tempClass.getMethod("init", Context.class);
				realMethod.invoke(null, myCtx);
			} else if ("LAUNCH".equals(method)) {
			} else if ("REGISTRATION".equals(method)) {
			} else if ("OPEN_SESSION".equals(method)) {
			} else if ("LEVEL".equals(method)) {
			} else if ("PURCHASE".equals(method)) {
			} else if ("ON_DESTROY".equals(method)) {
			} else if ("TUTORIAL".equals(method)) {
			} else if ("ON_RESUME".equals(method)) {
			} else if ("ON_PAUSE".equals(method)) {
			} else if ("ON_START".equals(method)) {
			} else if ("ON_STOP".equals(method)) {
			} else {
				Method realMethod = tempClass.getMethod("handleCustomEvent", String.class, String.class);
				realMethod.invoke(null, method, event);
			}

		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends one event to every registered channel: for each channel key it calls the public method
	 * with that name, passing the stored class name, the event name, the key string as the
	 * parameter, and the bundle. Unlike invokeEvent, it posts nothing to the upload queue, and a
	 * failure on one channel is logged before the loop moves on to the next.
	 */
	private void invokeEventAll(String event, String key, Bundle bundle) {
		if (adSdkMap != null && adSdkMap.size() >= 1) {
			Class<?> cls = AdvertMgr.class;
			for (String channel : adSdkMap.keySet()) {
				try {
					// getMethod finds only public methods, so a channel method must be public to
					// be reached this way.
					Method method = cls.getMethod(channel, String.class, String.class, String.class, Bundle.class);
					method.invoke(this, adSdkMap.get(channel), event, key, bundle);
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}
		} else {
			Log.e(TAG, "没有读取到广告SDK信息");
		}
	}

	/**
	 * App推广激活统计，在启动的时候调用一次即可
	 */
	public void activateApp() {
		// OPEN_SESSION with an empty parameter and no bundle goes to all registered channels;
		// nothing is uploaded for it.
		invokeEventAll("OPEN_SESSION", "", null);
	}

	/**
	 * 平台用户注册调用
	 */
	public void completedRegistration() {
		// REGISTRATION goes to all registered channels with an empty parameter; channels such as
		// nanigans pass "" to handleRegister while others ignore it, and nothing is uploaded.
		invokeEventAll("REGISTRATION", "", null);
	}

	/**
	 * 广告SDK 自定义事件追踪
	 * 
	 * @param event
	 *            事件名称
	 * @param chnl
	 *            注册渠道
	 * @param param
	 *            携带参数
	 * @param bundle
	 *            携带数据
	 */
	public void trackEvent(String event, String chnl, String param, Bundle bundle) {
		// Goes to one channel only, named by chnl, which must be a key that initClass registered,
		// e.g. "mat".
		invokeEvent(event, chnl, param, bundle);
	}

	/**
	 * 广告SDK 自定义事件追踪
	 * 
	 * @param event
	 *            事件名称
	 * @param channelDetail
	 *            注册渠道和参数映射表
	 */
	public void trackEvent(String event, Map<String, String> channelDetail) {
		// Each map entry is one channel key and the parameter for that channel, so
		// {"zyz":"a","mat":"b"} makes two invokeEvent calls in no fixed order; a null or empty map
		// does nothing.
		if (channelDetail == null || channelDetail.size() <= 0) {
			return;
		}
		for (String key : channelDetail.keySet()) {
			invokeEvent(event, key, channelDetail.get(key), null);
		}
	}

	/**
	 * 广告SDK 自定义事件追踪
	 * 
	 * @param event
	 *            事件名称
	 * @param channelDetail
	 *            注册渠道和参数映射表
	 * @param bundle
	 *            携带数据
	 */
	public void trackEvent(String event, Map<String, String> channelDetail, Bundle bundle) {
		// Same as the two-argument form, but the same bundle is passed to every channel named in
		// the map.
		if (channelDetail == null || channelDetail.size() <= 0) {
			return;
		}
		for (String key : channelDetail.keySet()) {
			invokeEvent(event, key, channelDetail.get(key), bundle);
		}
	}

	/**
	 * Calls the channel method named by channel, then uploads a JSON record of the event if
	 * checkEvent allows it. The upload happens only when the channel call returns normally, since
	 * a reflection failure is caught below and skips it. A null or empty event name is rejected
	 * before any call.
	 */
	private void invokeEvent(String event, String channel, String param, Bundle bundle) {
		Log.i(TAG, "AdvertMgr [invokeEvent]  event=" + event + ", chnl=" + channel + ", param=" + param);
		if (adSdkMap != null && adSdkMap.size() >= 1) {
			if (TextUtils.isEmpty(event) || event == null) {
				Log.e(TAG, "事件为空");
				return;
			}
			Class<?> cls = AdvertMgr.class;
			try {
				// channel must be the exact name of a public channel method; the class name passed
				// to it is read from adSdkMap under the same key.
				Method method = cls.getMethod(channel, String.class, String.class, String.class, Bundle.class);
				Log.i(TAG, "AdvertMgr [invokeEvent] calling method="+method);
				method.invoke(this, adSdkMap.get(channel), event, param, bundle);
				
				if(checkEvent(event, channel)){
					JSONObject jsonData = new JSONObject();
					try {
						jsonData.put("type", event);
						jsonData.put("project", "unisdk");
						jsonData.put("source", channel + "log");
						jsonData.put("eventName", event);
						jsonData.put("game_project", getPropStr("JF_GAMEID"));
						jsonData.put("udid", SdkMgr.getInst().getUdid());
						jsonData.putOpt("unisdk_deviceid",getPropStr("UNISDK_DEVICE_ID"));
						if (!TextUtils.isEmpty(param)) {
							jsonData.put("param", param);
						}
						// A non-empty bundle is converted to a map and its values to strings
						// through JsonUtils, then stored with toString, so the bundle field is
						// text containing JSON rather than a nested object.
						if (bundle != null && bundle.size() > 0) {
							Map<String, Object> dataOri = JsonUtils
									.bundle2Map(bundle);
							Map<String, String> data = JsonUtils
									.obj2str(dataOri);
							JSONObject bundleJson = new JSONObject();
							for (Map.Entry<String, String> entry : data.entrySet()) {
								bundleJson.put(entry.getKey(), entry.getValue());
							}
							jsonData.put("bundle", bundleJson.toString());
						}
						Log.i(TAG, "AdvertMgr [invokeEvent] post2SDC json="
								+ jsonData.toString());
						post2SDC(jsonData.toString());
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				e.printStackTrace();
			}
		} else {
			Log.e(TAG, "没有读取到广告SDK信息");
		}
	}

	/**
	 * Decides whether invokeEvent uploads an event. AD_SDK_CUSTOM_USERID, INSTALL and LAUNCH are
	 * never uploaded, and lifecycle events are uploaded only for the chartboost channel:
	 * ("ON_PAUSE","chartboost") gives true, ("ON_PAUSE","mat") false and ("PURCHASE","mat") true.
	 */
	private boolean checkEvent(String event, String channel) {
		if ("AD_SDK_CUSTOM_USERID".equals(event) 
				|| "INSTALL".equals(event) 
				|| "LAUNCH".equals(event)) {
			return false;
		}
		
		// This check comes after the first one, so the chartboost channel still drops INSTALL,
		// LAUNCH and the user id event.
		if ("chartboost".equals(channel)) {
			return true;
		}
		
		if ("ON_BACKPRESSED".equals(event) 
				|| "ON_DESTROY".equals(event)
				|| "ON_PAUSE".equals(event)
				|| "ON_RESUME".equals(event)
				|| "ON_START".equals(event)
				|| "ON_STOP".equals(event)) {
			return false;
		}
		return true;
	}

	/**
	 * 上传到SDC
	 */
	private void post2SDC(String jsonData) {

		// Queues one POST of the JSON text; EB "1" sends it to the oversea URL and any other value
		// to the inner one. EB is loaded only by readLibraryConfig during init.
		Log.d(TAG, "jsonStr=" + jsonData);

		HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
		item.method = "POST";

		String eb = getPropStr("EB");
		
		if ("1".equals(eb)) {
			item.url = SDC_OVERSEA_UPLOAD_URL;	
		} else {
			item.url = SDC_INNER_UPLOAD_URL;
		}
		
		item.bSync = true;
		item.transParam = "SDC";
		item.setBody(jsonData);

		HTTPQueue.getInstance("AdvertMgr").checkResend();
		HTTPQueue.getInstance("AdvertMgr").addItem(item);
	}

	/**
	 * Closes the shared upload queue; hasInit stays true, so a later init call does not rerun the
	 * queue setup.
	 */
	public void exit() {
		HTTPQueue.getInstance("AdvertMgr").close();
	}
}
