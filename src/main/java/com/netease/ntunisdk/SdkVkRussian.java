/*
 * Connects the VK Android SDK to SdkBase as a share-only second channel with no payment. share
 * needs a VK access token. Without one it only starts a VK login with the friends, wall, photos
 * and groups scopes and returns. With one it builds a share dialog and reports the outcome through
 * shareFinished on the SdkMgr instance. login, logout and the order and user hooks do nothing
 * here. extendFunc opens a VK group page or reports whether the VK app is installed.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.ShareInfo;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.photo.VKImageParameters;
import com.vk.sdk.api.photo.VKUploadImage;
import com.vk.sdk.dialogs.VKShareDialog;
import com.vk.sdk.dialogs.VKShareDialogBuilder;
import com.vk.sdk.util.VKUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkVkRussian extends SdkBase {

	private static final String TAG = "UniSDK vk_russian";

	/**
	 * Permissions requested when share has to start a VK login.
	 */
	private static final String[] sMyScope = new String[]{
			"friends",
			"wall",
			"photos",
			"groups"
	};

	private static final String VER = "1.6.9";
	private static final String CHANNEL = "vk_russian";

	/**
	 * Set by each share callback to the SdkMgr instance just before shareFinished is called on it.
	 */
	private SdkBase base;

	public SdkVkRussian(Context ctx) {
		super(ctx);
		setPropInt("INNER_MODE_SECOND_CHANNEL", 1);
		setPropInt("INNER_MODE_NO_PAY", 1);
	}

	@Override
	public void init(final OnFinishInitListener listener) {
		UniSdkUtils.d(TAG, "init...");
		listener.finishInit(0);
	}

	@Override
	public void login() {
		UniSdkUtils.d(TAG, "login...");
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
		return VER;
	}

	@Override
	public String getUniSDKVersion() {
		// The UniSDK version is the SDK version with a (2) suffix, giving 1.6.9(2).
		return VER + "(2)";
	}

	@Override
	public void share(ShareInfo shareInfo) {
		UniSdkUtils.i(TAG, "share: " + ShareInfo.obj2JsonStr(shareInfo));
		String type = shareInfo.getType();
		int channel = shareInfo.getShareChannel();
		String title = shareInfo.getTitle();
		String content = shareInfo.getText();
		String link = shareInfo.getLink();
		String image = shareInfo.getImage();
		String id = shareInfo.getToUser();
		UniSdkUtils.d(TAG, "type:" + type);
		UniSdkUtils.d(TAG, "channel:" + channel);
		UniSdkUtils.d(TAG, "title:" + title);
		UniSdkUtils.d(TAG, "content:" + content);
		UniSdkUtils.d(TAG, "link:" + link);
		UniSdkUtils.d(TAG, "image:" + image);
		UniSdkUtils.d(TAG, "id:" + id);
		// With no token, login starts and the method returns without any shareFinished, so the
		// share must be requested again after login completes.
		if (VKSdk.getAccessToken() == null) {
			VKSdk.login((Activity) myCtx, sMyScope);
		} else {
			VKShareDialogBuilder builder = new VKShareDialogBuilder();
			// For images the file is decoded from a local path; if decoding gives null, the post
			// carries only the link and text.
			if ("TYPE_IMAGE".equals(shareInfo.getType())) {
				Bitmap bitmap = null;
				try {
					bitmap = BitmapFactory.decodeFile(image);
				} catch (Exception e) {
					e.printStackTrace();
					UniSdkUtils.d(TAG, "BitmapFactory exception");
				}
				if (bitmap != null) {
					builder.setAttachmentImages(new VKUploadImage[]{
							new VKUploadImage(bitmap, VKImageParameters.pngImage())
					});
				}
				// Image shares also carry the title and link, the same as TYPE_LINK; any other
				// type gets text only.
				builder.setAttachmentLink(title, link);
			} else if ("TYPE_LINK".equals(shareInfo.getType())) {
				builder.setAttachmentLink(title, link);
			}
			builder.setText(content);
			// Each outcome is sent through the SdkMgr instance rather than through this object, so
			// the result reaches whichever SdkBase the manager holds.
			builder.setShareDialogListener(new VKShareDialog.VKShareDialogListener() {
				@Override
				public void onVkShareComplete(int postId) {
					UniSdkUtils.d(TAG, "share success!");
					base = (SdkBase) SdkMgr.getInst();
					base.shareFinished(true);
				}

				@Override
				public void onVkShareCancel() {
					UniSdkUtils.d(TAG, "share cancel!");
					base = (SdkBase) SdkMgr.getInst();
					base.shareFinished(false);
				}

				@Override
				public void onVkShareError(VKError error) {
					UniSdkUtils.d(TAG, "share failed!");
					UniSdkUtils.d(TAG, "share failed:" + error);
					base = (SdkBase) SdkMgr.getInst();
					base.shareFinished(false);
				}
			});
			// The dialog is shown with the Activity's framework FragmentManager under the tag
			// VK_SHARE_DIALOG, so myCtx must be an Activity.
			builder.show(((Activity) myCtx).getFragmentManager(), "VK_SHARE_DIALOG");
		}
	}

	@Override
	public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
		// Only logs here; results from the VK login activity are not passed on from this method.
		UniSdkUtils.d(TAG, "sdkOnActivityResult, requestCode=" + requestCode
				+ ", resultCode = " + resultCode + ", data=" + data);
	}

	@Override
	public String getLoginSession() {
		String session;
		if (hasLogin()) {
			session = getPropStr("SESSION");
		} else {
			session = "not_login";
		}
		return session;
	}

	@Override
	public void extendFunc(String json) {
		try {
			JSONObject jsonObj = new JSONObject(json);
			String methodId = jsonObj.optString("methodId");
			UniSdkUtils.d(TAG, "extendFunc:" + methodId);
			if ("jumpToVKGroup".equals(methodId)) {
				String groupName = jsonObj.optString("groupName");
				Uri uri = Uri.parse("https://vk.com/" + groupName);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				myCtx.startActivity(intent);
			} else if ("isInstalledVKApp".equals(methodId)) {
				// Checks by a fixed package name and replies with methodId and isInstalled through
				// extendFuncCall.
				boolean isInstalled = VKUtil.isAppInstalled(myCtx, "com.vkontakte.android");
				UniSdkUtils.e(TAG, "isInstalledVKApp:" + isInstalled);
				try {
					JSONObject jsonData = new JSONObject();
					jsonData.put("methodId", "isInstalledVKApp");
					jsonData.put("isInstalled", isInstalled);
					extendFuncCall(jsonData.toString());
				} catch (Exception e) {
					UniSdkUtils.e(TAG, "extendFunc exception:" + e.toString());
					e.printStackTrace();
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public String getLoginUid() {
		String uid = "";
		if (hasLogin()) {
			uid = getPropStr("UIN");
		}
		return uid;
	}

	@Override
	protected String specialShareChannel(ShareInfo info) {
		if (info.getShareChannel() == 113) {
			return getChannel();
		}
		return "";
	}

	// pairs of arguments are taken as key/value entries of the logged JSON object
	private void saveClientLog(String... valueStrings) {
		JSONObject jo = new JSONObject();
		try {
			// With an odd number of arguments the last one has no partner and is dropped, so (a,
			// 1, b) logs {"a":"1"}; putOpt skips a pair when its key or value is null.
			if (null != valueStrings && 1 < valueStrings.length) {
				for (int i = 0; i < valueStrings.length - 1; i += 2) {
					jo.putOpt(valueStrings[i], valueStrings[i + 1]);
				}
			}
			// Passes null as the first argument and the built JSON text as the second; any failure
			// is only logged as a warning.
			super.saveClientLog(null, jo.toString());
		} catch (Throwable e) {
			UniSdkUtils.w(TAG, e.getMessage());
		}
	}
}
