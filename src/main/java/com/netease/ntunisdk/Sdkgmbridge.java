/*
 * Wraps a GmBridge instance behind SdkBase as a second channel with no login or payment. init
 * builds the bridge once, sets its debug flag from isDebug, and wires its token-request and
 * web-close callbacks to extendFuncCall messages with the methodIds genToken and onWebClose. The
 * game answers a token request by calling extendFunc with ntSetGenTokenResponse. Resume and pause
 * are forwarded while a bridge exists. exit or ntDestroy destroys the bridge and clears the field,
 * so a later init creates a new one.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.unisdk.gmbridge5.GmBridge;
import com.netease.unisdk.gmbridge5.GmSettings;
import com.netease.unisdk.gmbridge5.ITokenRequest;
import com.netease.unisdk.gmbridge5.IWebCloseListener;
import com.netease.unisdk.gmbridge5.activity.GMWebviewActivity;

import java.io.File;
import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class Sdkgmbridge extends SdkBase {

	private static final String TAG = "UniSDK gm_bridge";
	private static final String CHANNEL = "gmbridge";
	private static final String SDK_VERSION = "4.9.7";

	/**
	 * Null until init, and null again after exit or ntDestroy; the lifecycle methods skip their
	 * work while it is null.
	 */
	private GmBridge mGmBridge;

	public Sdkgmbridge(Context ctx) {
		super(ctx);
		setPropInt("INNER_MODE_SECOND_CHANNEL", 1);
		setPropInt("INNER_MODE_NO_PAY", 1);
	}

	@Override
	public void init(final OnFinishInitListener listener) {
		// The guard stops repeated init calls from creating a second bridge; finishInit(0) is sent
		// in either case.
		if (null == mGmBridge) {
			mGmBridge = new GmBridge(myCtx);
			mGmBridge.setDebug(isDebug());
			mGmBridge.setTokenRequest(new ITokenRequest() {
				@Override
				public void doRequest() {
					UniSdkUtils.d(TAG, "call TokenRequest");
					JSONObject jo = new JSONObject();
					try {
						// put throws only for a null key, and a literal key cannot be null; the
						// catch is there only because the exception is checked.
						jo.put("methodId", "genToken");
					} catch (JSONException e) {
					}
					extendFuncCall(jo.toString());
				}
			});

			mGmBridge.setWebCloseListener(new IWebCloseListener() {
				@Override
				public void onWebClose() {
					JSONObject jo = new JSONObject();
					try {
						jo.put("methodId", "onWebClose");
					} catch (JSONException e) {
					}
					extendFuncCall(jo.toString());
				}
			});
		}
		listener.finishInit(0);
	}

	@Override
	public void ntSetFloatBtnVisible(boolean visible) {
		super.ntSetFloatBtnVisible(visible);
	}

	@Override
	public void exit() {
		UniSdkUtils.d(TAG, "exit");
		if (mGmBridge != null) {
			mGmBridge.destroy();
			mGmBridge = null;
		}
	}

	@Override
	public void sdkOnResume() {
		if (mGmBridge != null) {
			mGmBridge.sdkOnResume();
		}
	}

	@Override
	public void sdkOnPause() {
		if (mGmBridge != null) {
			mGmBridge.sdkOnPause();
		}
	}

	@Override
	public void login() {
	}

	@Override
	public void logout() {

	}

	@Override
	public void checkOrder(OrderInfo oinfo) {

	}

	@Override
	public void upLoadUserInfo() {

	}

	@Override
	public void openManager() {
	}

	@Override
	public String getChannel() {
		return CHANNEL;
	}

	@Override
	public String getSDKVersion() {
		return SDK_VERSION;
	}

	@Override
	public String getLoginSession() {
		// This channel has no login, so the session and uid are always null.
		return null;
	}

	@Override
	public String getLoginUid() {
		return null;
	}

	@Override
	protected String getUniSDKVersion() {
		return SDK_VERSION;
	}

	@Override
	public void extendFunc(String param) {
		UniSdkUtils.d(TAG, "extendFunc : " + param);
		try {
			JSONObject obj = new JSONObject(param);
			String methodId = obj.optString("methodId");
			// Each methodId maps to one bridge call, and any unknown id does nothing.
			if ("ntSetGMProp".equals(methodId)) {
				initGmBridgeProp(obj);
			} else if ("ntSetRoleId".equals(methodId)) {
				String roleId = obj.optString("roleId");
				// mGmBridge is used without a null check. Before init, or after exit or ntDestroy,
				// the NullPointerException is caught and only logged.
				mGmBridge.setRoleId(roleId);
			} else if ("ntOpenGMPage".equals(methodId)) {
				String refer = obj.optString("refer");
				mGmBridge.openGMPage(refer);
			} else if ("ntSetGenTokenResponse".equals(methodId)) {
				String response = obj.optString("response");
				mGmBridge.setGenTokenResponse(response);
			} else if ("ntSetFloatBtnVisible".equals(methodId)) {
				// optBoolean gives false when visible is missing.
				boolean visible = obj.optBoolean("visible");
				mGmBridge.setFloatBtnVisible(visible);
			} else if ("ntReceiveMessage".equals(methodId)) {
				String message = obj.optString("message");
				mGmBridge.receiveMessage(message);
			} else if ("ntDestroy".equals(methodId)) {
				// As in exit(), the field is cleared after destroy, so a later init builds a new bridge.
				mGmBridge.destroy();
				mGmBridge = null;
			} else if ("gmbridge_call_js".equals(methodId)) {
				String paramsFromJs = obj.optString("params");
				// Forwards params to the open GM web page as a call to gmsdk.gmbridge_call_js; if
				// no page is open, the params are dropped.
				GMWebviewActivity gmWebviewActivity = GMWebviewActivity.getInstance();
				if (gmWebviewActivity != null) {
					gmWebviewActivity.jsCallback(paramsFromJs, "gmsdk.gmbridge_call_js");
				}
			}
		} catch (Exception e) {
			UniSdkUtils.e(TAG, "extendFunc Exception : " + e.getMessage());
		}
	}

	private void initGmBridgeProp(JSONObject obj) {
		// ORIENTATION is a static setting, and a missing orientation key sets it to 0; language is
		// applied only when it is non-empty and needs a bridge to exist.
		GmSettings.ORIENTATION = obj.optInt("orientation");
		String language = obj.optString("language");
		if (!TextUtils.isEmpty(language)) {
			mGmBridge.setLanguage(language);
		}
	}

	// debug is on by config, by a marker file on external storage, or by the app's BuildConfig.DEBUG
	private boolean isDebug() {
		// Either prop equal to 1 turns debug on before the file and reflection checks run.
		int debugMode = getPropInt("DEBUG_MODE", 0);
		int debugLog = getPropInt("DEBUG_LOG", 0);
		if (1 == debugMode || 1 == debugLog)
			return true;
		try {
			// The marker file is checked only when external storage is mounted; any exception here
			// falls through to the BuildConfig check.
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				String debugLogPath = Environment
						.getExternalStorageDirectory().getAbsolutePath()
						+ File.separator
						+ ".data"
						+ File.separator
						+ "ntUniSDK"
						+ File.separator
						+ "base"
						+ File.separator + "debug_log";
				File f = new File(debugLogPath);
				if (f.exists()) {
					return true;
				}
			}
		} catch (Exception e) {
		}

		// Reads the static DEBUG field of the app's BuildConfig by reflection, and a missing class
		// or field means debug is off. Example: package com.example.game looks up
		// com.example.game.BuildConfig.
		String buildConfigName = myCtx.getPackageName() + ".BuildConfig";
		try {
			Class<?> buildConfig = Class.forName(buildConfigName);
			Field debugField = buildConfig.getDeclaredField("DEBUG");
			return debugField.getBoolean(null);
		} catch (Exception e) {
			return false;
		}
	}

}
