/*
 * Adapts the TikTok open SDK to the SdkBase channel interface as a share-only second channel with
 * payment turned off. init reads TIKTOK_CLIENT_KEY, which doSepcialConfigVal copies in from
 * config, configures the factory and stores the created API in the static tiktokOpenApi. share,
 * hasPlatform and extendFunc all use that API, so init has to run before them. login makes no
 * network call: it writes fixed UIN and SESSION values and marks the user as logged in, and
 * getLoginUid and getLoginSession then return those values. On Android 7 and later, video shares
 * are passed as content URIs built by getFileUri.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.bytedance.sdk.open.tiktok.TikTokOpenApiFactory;
import com.bytedance.sdk.open.tiktok.TikTokOpenConfig;
import com.bytedance.sdk.open.tiktok.api.TikTokOpenApi;
import com.bytedance.sdk.open.tiktok.base.ImageObject;
import com.bytedance.sdk.open.tiktok.base.MediaContent;
import com.bytedance.sdk.open.tiktok.base.VideoObject;
import com.bytedance.sdk.open.tiktok.share.Share;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.ShareInfo;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class SdkTikTok extends SdkBase {

	private static final String TAG = "SdkTikTok";
	private static final String SDK_VERSION = "0.2.0.2";

	/**
	 * Set only by init and shared by every instance; hasPlatform returns false while it is still
	 * null.
	 */
	public static TikTokOpenApi tiktokOpenApi;

	public SdkTikTok(Context ctx) {
		super(ctx);
		// These props are read by the base class and set second-channel mode and no payment for
		// this channel.
		setPropInt("INNER_MODE_SECOND_CHANNEL", 1);
		setPropInt("INNER_MODE_NO_PAY", 1);
	}

	@Override
	public void openManager() {

	}

	@Override
	public void init(final OnFinishInitListener listener) {
		setFeature("FEATURE_HAS_SHARE", true);
		UniSdkUtils.d(TAG, "init...");
		String clientKey = getPropStr("TIKTOK_CLIENT_KEY");
		UniSdkUtils.d(TAG, "clientkey:" + clientKey);
		// The factory has to be configured with the client key before create is called.
		TikTokOpenApiFactory.init(new TikTokOpenConfig(clientKey));
		// create needs an Activity, so the context given to the constructor must be one, or this
		// cast throws.
		tiktokOpenApi = TikTokOpenApiFactory.create((Activity) myCtx);
		// Init always reports success with code 0, whether or not a client key was configured.
		listener.finishInit(0);
	}

	@Override
	public void login() {
		setPropStr("UIN", "TikTokSharesdkUid");
		setPropStr("SESSION", "TikTokSharesdkSession");
		// LOGIN_STAT 1 and loginDone(0) report a successful login without contacting any server.
		setPropInt("LOGIN_STAT", 1);
		loginDone(0);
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
	public String getChannel() {
		return "tiktok";
	}

	@Override
	public String getSDKVersion() {
		return SDK_VERSION;
	}

	@Override
	protected String getUniSDKVersion() {
		return SDK_VERSION;
	}

	@Override
	public String getLoginSession() {
		String session;
		if (hasLogin()) {
			session = getPropStr("SESSION");
		} else {
			// Before login, callers get the literal not_login rather than null.
			session = "not_login";
		}
		return session;
	}

	@Override
	public String getLoginUid() {
		// Before login this returns an empty string, not null.
		String uid = "";
		if (hasLogin()) {
			uid = getPropStr("UIN");
		}
		return uid;
	}

	@Override
	protected void doSepcialConfigVal(JSONObject jo) {
		// Copies TIKTOK_CLIENT_KEY from the config JSON into props so that init can read it with
		// getPropStr.
		doConfigVal(jo, "TIKTOK_CLIENT_KEY");
	}

	@Override
	public void share(ShareInfo shareInfo) {
		UniSdkUtils.d(TAG, "share...");
		UniSdkUtils.d(TAG, "shareInfo：" + shareInfo);
		if (shareInfo == null) {
			UniSdkUtils.d(TAG, "shareInfo is null");
			// Only this null case calls shareFinished inside this method.
			shareFinished(false);
		} else {
			shareInfo.getText();
			shareInfo.getTitle();
			String imageUrl = shareInfo.getImage();
			String videoUrl = shareInfo.getVideoUrl();
			shareInfo.getShareThumb();
			Share.Request request = new Share.Request();
			// The image path goes into the request as given, with no content-URI conversion; a
			// type other than TYPE_IMAGE or TYPE_VIDEO sends nothing.
			if ("TYPE_IMAGE".equals(shareInfo.getType())) {
				UniSdkUtils.d(TAG, "Tiktok share Image!");
				ArrayList<String> localImagePaths = new ArrayList<>();
				localImagePaths.add(imageUrl);
				ImageObject imageObject = new ImageObject();
				imageObject.mImagePaths = localImagePaths;
				MediaContent mediaContent = new MediaContent();
				mediaContent.mMediaObject = imageObject;
				request.mMediaContent = mediaContent;
				tiktokOpenApi.share(request);
			} else if ("TYPE_VIDEO".equals(shareInfo.getType())) {
				UniSdkUtils.d(TAG, "Tiktok share Video!");
				ArrayList<String> localVideoPaths = new ArrayList<>();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					// file paths must go through a content provider from Android 7 on
					String contentUri = getFileUri(myCtx, videoUrl);
					localVideoPaths.add(contentUri);
					UniSdkUtils.d(TAG, "contentUri:" + contentUri);
				} else {
					// Below Android 7 the raw file path is passed unchanged.
					localVideoPaths.add(videoUrl);
				}

				VideoObject videoObject = new VideoObject();
				videoObject.mVideoPaths = localVideoPaths;
				MediaContent mediaContent = new MediaContent();
				mediaContent.mMediaObject = videoObject;
				request.mMediaContent = mediaContent;
				request.mState = "ss";
				tiktokOpenApi.share(request);
			}
		}
	}

	/**
	 * Wraps the file at path in a content URI from the provider whose authority is the package
	 * name plus .unidouyin.fileprovider. It then grants read permission on that URI to two fixed
	 * receiving packages so they can open the file. Example: for package com.example.game the
	 * authority is com.example.game.unidouyin.fileprovider.
	 */
	public String getFileUri(Context context, String path) {
		File file = new File(path);
		Uri uri = UniDouYinFileProvider.getUriForFile(context,
				myCtx.getPackageName() + ".unidouyin.fileprovider", file);
		context.grantUriPermission("com.zhiliaoapp.musically", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
		context.grantUriPermission("com.ss.android.ugc.trill", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
		return uri.toString();
	}

	@Override
	protected String specialShareChannel(ShareInfo info) {
		// Share-channel code 305 maps to this channel's name, and any other code gives an empty
		// string.
		if(info.getShareChannel() == 305){
			return getChannel();
		}
		return "";
	}

	@Override
	public boolean hasPlatform(String param) {
		// The match ignores case, so tiktok and TIKTOK also work; other names, or a call before
		// init, return false.
		if ("TikTok".equalsIgnoreCase(param)) {
			UniSdkUtils.d(TAG, "api不为空");
			if(tiktokOpenApi!=null){
				UniSdkUtils.d(TAG, "返回是否安装");
				return tiktokOpenApi.isAppInstalled();
			}
		}
		return false;
	}

	@Override
	public void extendFunc(String json) {
		UniSdkUtils.i(TAG, "extendFunc: " + json);
		try {
			JSONObject jsonObj = new JSONObject(json);
			String methodId = jsonObj.optString("methodId");
			// Both checks are stored as props with the value 1 or 0. The original request JSON is
			// then echoed back through extendFuncCall, so the caller reads the results from props,
			// not from the callback payload.
			if ("isInstalledAndSupportedShare".equalsIgnoreCase(methodId)) {
				boolean isInstalled = tiktokOpenApi.isAppInstalled();
				setPropInt("TIKTOK_IS_INSTALLED", isInstalled ? 1 : 0);
				boolean isSupported = tiktokOpenApi.isAppSupportShare();
				setPropInt("TIKTOK_SHARE_IS_SUPPORTED", isSupported ? 1 : 0);
				UniSdkUtils.d(TAG, "isAppSupportAuthorization:" + (isInstalled ? 1 : 0));
				UniSdkUtils.d(TAG, "isAppSupportShare:" + (isSupported ? 1 : 0));
				extendFuncCall(jsonObj.toString());
			} else {
				UniSdkUtils.w(TAG, "unknown function:" + methodId);
			}
		} catch (Exception e) {
			// Malformed JSON, or a call before init, ends here and is only logged.
			UniSdkUtils.e(TAG, "extendFunc exception:" + e.toString());
			e.printStackTrace();
		}
	}
}
