/*
 * Exposes the NgInput text-input UI to the game through extendFunc, as a second channel with no
 * login or payment. A startInput call launches NgInput on the UI thread. Its InputCallback turns
 * each committed text and each keyboard height change into a startInput message tagged by step and
 * sent back with extendFuncCall. init only sets NgInput's debug logging from UniSdkUtils.isDebug.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;

import com.netease.nginput.InputCallback;
import com.netease.nginput.NgInput;
import com.netease.nginput.core.L;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.UniSdkUtils;

import org.json.JSONObject;

public class Sdknginput extends SdkBase {

	private static final String TAG = "N_IN#uni";
	private static final String CHANNEL = "nginput";
	private static final String SDK_VERSION = "1.0";
	
	private static final String INPUT_STEP_COMMITTEXT = "onCommitText";
	private static final String INPUT_STEP_KEYBOARDHEIGHTCHANGED ="keyboardHeightChanged";

	public Sdknginput(Context ctx) {
		super(ctx);
		setPropInt("INNER_MODE_SECOND_CHANNEL", 1);
		setPropInt("INNER_MODE_NO_PAY", 1);
	}

	@Override
	public void init(final OnFinishInitListener listener) {
		L.setDebug(UniSdkUtils.isDebug);
		listener.finishInit(0);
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
		return null;
	}

	@Override
	public String getLoginUid() {
		return null;
	}

	@Override
	public void extendFunc(String param) {
		UniSdkUtils.d(TAG, "extendFunc : " + param);
		try {
			JSONObject obj = new JSONObject(param);
			final String methodId = obj.optString("methodId");
			if ("startInput".equals(methodId)) {
				// myCtx must be an Activity; runOnUiThread runs the start at once when already on
				// the UI thread, and otherwise posts it there.
				final Activity activity = (Activity) myCtx;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						NgInput.start(activity, inputCallback);
					}
				});
			}
		} catch (Exception e) {
			UniSdkUtils.e(TAG, "extendFunc Exception : " + e.getMessage());
		}
	}

	// NgInput
	private InputCallback inputCallback = new InputCallback() {
		@Override
		public void onCommitText(String text) {
			UniSdkUtils.d(TAG, "onCommitText : " + text);
			// Height is passed as 0 here and is not written for this step.
			inputCallback(INPUT_STEP_COMMITTEXT, text, 0);
		}

		@Override
		public void keyboardHeightChanged(int height) {
			UniSdkUtils.d(TAG, "keyboardHeightChanged," + height);
			inputCallback(INPUT_STEP_KEYBOARDHEIGHTCHANGED, null, height);
		}
	};

	/**
	 * Builds an object with methodId startInput, the step, and either text or height. Example:
	 * step keyboardHeightChanged with 600 gives height 600 and no text key. A null text is removed
	 * by put, so the text key is then absent.
	 */
	private void inputCallback(String step, String text, int keyboardHeight) {
		JSONObject jo = new JSONObject();
		try {
			jo.put("methodId", "startInput");
			jo.put("step", step);
			if (INPUT_STEP_COMMITTEXT.equals(step)) {
				jo.put("text", text);
			} else if (INPUT_STEP_KEYBOARDHEIGHTCHANGED.equals(step)) {
				jo.put("height", keyboardHeight);
			}
			extendFuncCall(jo.toString());
		} catch (Exception e) {
		}
	}
}
