/*
 * Exposes a screen recorder and a set of video-editing operations through JSON requests passed to
 * extendFunc, and answers through extendFuncCall, usually by echoing the request with "result" or
 * "msg" added. Recording calls run on the caller's thread against the shared recorder. Trim,
 * merge, mix, cover and recording-state jobs are posted to a worker-thread handler and reply from
 * there. Transcoding starts on the caller's thread, and its listener callbacks are forwarded to
 * the main looper before replying. init must run first, because it fills the accepted-method set
 * and creates the recorder and the worker handler. Recording also depends on the last accepted
 * request and on a "MEDIA_PROJECTION_MANAGER_IN_USE" property shared through SdkMgr.
 */
package com.netease.ntunisdk;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.netease.cc.screen_record.codec.CCRecorder;
import com.netease.cc.screen_record.codec.Constants;
import com.netease.cc.screen_record.codec.IRecordCallback;
import com.netease.cc.screen_record.codec.screencapture.ScreenCaptureService;
import com.netease.cc.videoedit.TrimVideo;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * CC Moment渠道
 */
public class SdkCcMoment extends SdkBase implements IRecordCallback, TrimVideo.TrimVideoListener {
    private static final String VER = "20220215";
    private static final String TAG = "SdkCcMoment";
    private static final String CHANNEL = "cc_moment";

    private static final String PERMISSION_RECORD_AUDIO = "android.permission.RECORD_AUDIO";

    /**
     * Derived from the tag's hash, so the value is fixed for a given tag string. The permission
     * request code is one above it.
     */
    private static final int CODE_REQ_NEW_MANAGER = Math.abs(TAG.hashCode()) % 65535;
    /**
     * sdkOnRequestPermissionsResult matches only this code before it resumes a pending
     * startRecord.
     */
    private static final int CODE_REQ_PERMISSION = CODE_REQ_NEW_MANAGER + 1;

    private static final String METHOD_START_RECORD = "startRecord";
    private static final String METHOD_STOP_RECORD = "stopRecord";
    private static final String METHOD_RESUME_RECORD = "resumeRecord";
    private static final String METHOD_PAUSE_RECORD = "pauseRecord";
    private static final String METHOD_SET_POLICY = "setNewPermissionPolicyEnable";
    private static final String METHOD_TRIM_VIDEO = "trimVideo";
    private static final String METHOD_TRANSCODE_VIDEO = "transcodeVideo";
    private static final String METHOD_MERGE_VIDEO = "mergeVideo";
    private static final String METHOD_MERGE_VIDEO_AUDIO = "mergeVideoWithAudio";
    private static final String METHOD_IS_RECORDING = "isRecording";

    private static final String METHOD_INIT_GAME_VOICE = "initGameVoice";
    private static final String METHOD_PUSH_GAME_VOICE_DATA = "pushGameVoiceData";
    private static final String METHOD_MIX_AUDIO = "mixAudio";
    private static final String METHOD_CREATE_VIDEO_COVER = "createVideoCover";
    private static final String METHOD_SET_PARAMETER = "setParameter";
    private static final String METHOD_ENABLE_DEBUG_VOICE = "enableDebugVoice";
    private static final String METHOD_SET_NOTIFICATION_BUILDER = "setNotificationBuilder";
    private static final String METHOD_SET_RECORD_CONTEXT = "setRecordContext";

    /**
     * The "what" codes for messages to WorkerHandler; each code selects one worker-thread job in
     * handleMessage.
     */
    private static final int CODE_TRIM = 1;
    private static final int CODE_MERGE_VIDEOS = 2;
    private static final int CODE_MERGE_VIDEO_AUDIO = 3;
    private static final int CODE_IS_RECORDING = 4;
    private static final int CODE_MIX_AUDIO = 5;
    private static final int CODE_CREATE_VIDEO_COVER = 6;

    /**
     * Static allow-list of methodIds that both extendFunc overloads accept. It is filled in init,
     * so before init every request is ignored as "not for this".
     */
    private static final HashSet<String> sMethodSet = new HashSet<>();
    private Handler mWorkerHandler;
    private Handler mMainHandler;

    private CCRecorder mRecorder;
    /**
     * The last request accepted by the single-argument extendFunc. startRecord reads its options
     * from here, including when it runs later from the permission callback.
     */
    private JSONObject mMomentJsonObj;
    private TrimVideo mTrimVideo;
    /**
     * Set on each transcodeVideo request; onTranscodeProgress forwards progress only while this is
     * true.
     */
    private boolean needTranscodeProgress = false;

    public SdkCcMoment(Context ctx) {
        super(ctx);
        setFeature("INNER_MODE_SECOND_CHANNEL", true);
        setFeature("INNER_MODE_NO_PAY", true);
    }

    /**
     * Fills the method set, hooks this object up as the recorder's callback and turns on the
     * recorder's new permission policy. It then creates the worker handler and reports success
     * with code 0, even when the recorder is unavailable. Adding to the static set again on a
     * repeated init has no effect, because the set drops duplicates.
     */
    @Override
    public void init(OnFinishInitListener onFinishInitListener) {
        UniSdkUtils.d(TAG, "init...");
        sMethodSet.add(METHOD_START_RECORD);
        sMethodSet.add(METHOD_STOP_RECORD);
        sMethodSet.add(METHOD_RESUME_RECORD);
        sMethodSet.add(METHOD_PAUSE_RECORD);
        sMethodSet.add(METHOD_SET_POLICY);
        sMethodSet.add(METHOD_TRIM_VIDEO);
        sMethodSet.add(METHOD_MERGE_VIDEO);
        sMethodSet.add(METHOD_MERGE_VIDEO_AUDIO);
        sMethodSet.add(METHOD_IS_RECORDING);
        sMethodSet.add(METHOD_INIT_GAME_VOICE);
        sMethodSet.add(METHOD_PUSH_GAME_VOICE_DATA);
        sMethodSet.add(METHOD_ENABLE_DEBUG_VOICE);
        sMethodSet.add(METHOD_SET_NOTIFICATION_BUILDER);
        sMethodSet.add(METHOD_MIX_AUDIO);
        sMethodSet.add(METHOD_CREATE_VIDEO_COVER);
        sMethodSet.add(METHOD_SET_RECORD_CONTEXT);
        sMethodSet.add(METHOD_TRANSCODE_VIDEO);
        sMethodSet.add(METHOD_SET_PARAMETER);

        // A null recorder marks the device as unsupported. Every later extendFunc call then stops
        // at the "null recorder" check.
        mRecorder = CCRecorder.SharedCCRecorder();
        if (null != mRecorder) {
            mRecorder.SetRecordCallBack(this);
            CCRecorder.SetNewPermissionPolicyEnable(true);
        } else {
            UniSdkUtils.w(TAG, "your devices is not support cc moment");
        }

        // The worker handler is created whether or not a recorder exists, so queued jobs always
        // have a target once init has run.
        mWorkerHandler = new WorkerHandler(HandlerThreadUtil.getWorkerThread().getLooper(), this);
        if (onFinishInitListener != null) {
            onFinishInitListener.finishInit(0);
        }
    }

    /**
     * Creates the editing engine, its listener and the main-thread callback handler together on
     * first use. Because of this, mMainHandler stays null until some editing or transcoding call
     * has run.
     */
    private void newTrimInstance() {
        if (null == mTrimVideo) {
            mTrimVideo = new TrimVideo();
            mTrimVideo.setListener(this);
            mMainHandler = new CallbackMainHandler(this);
        }
    }

    /**
     * Login needs no account. It stores a fixed placeholder uid and session, marks the user as
     * logged in and reports success right away.
     */
    @Override
    public void login() {
        setPropStr("UIN", "SdkCcMomentUid");
        setPropStr("SESSION", "SdkCcMomentSession");
        setPropInt("LOGIN_STAT", 1);
        loginDone(0);
    }

    /**
     * Before login this returns the literal "not_login", not an empty string.
     */
    @Override
    public String getLoginSession() {
        return hasLogin() ? getPropStr("SESSION") : "not_login";
    }

    @Override
    public String getLoginUid() {
        return hasLogin() ? getPropStr("UIN") : "";
    }

    /**
     * Passes every activity result to the recorder, which needs it for the screen-capture consent
     * flow. The context must be an Activity, or the cast fails.
     */
    @Override
    public void sdkOnActivityResult(int requestCode, int resultCode, Intent data) {
        UniSdkUtils.d(TAG, "sdkOnActivityResult..." + requestCode + "/" + resultCode);

        if (mRecorder != null) {
            mRecorder.onActivityResult((Activity) myCtx, requestCode, resultCode, data);
        }
    }

    @Override
    public void extendFunc(String json) {
        UniSdkUtils.i(TAG, "extendFunc: " + json);
        // Requests are dropped without any reply on devices below Android 5.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            UniSdkUtils.w(TAG, "only support devices in android 5 or above");
            return;
        }
        JSONObject obj;
        try {
            obj = new JSONObject(json);
            final String methodId = obj.optString("methodId");

            // The set lookup is case-sensitive, so a methodId must match exactly. The
            // equalsIgnoreCase branches below never see a name with different case.
            if (!sMethodSet.contains(methodId)) {
                UniSdkUtils.i(TAG, "not for this");
                return;
            }

            if (mRecorder == null) {
                UniSdkUtils.e(TAG, "null recorder.");
                return;
            }

            // Every accepted call overwrites the shared request object. Worker-thread jobs are
            // handed their own request, so a second call queued before the first runs does not
            // change the first one's fields.
            mMomentJsonObj = obj;

            // Muting audio turns off the microphone permission prompt. For example, needPermission
            // true with muteAudio true gives false, and recording starts without asking.
            final boolean muteAudio = mMomentJsonObj.optBoolean("muteAudio", false);
            final boolean needPermission = mMomentJsonObj.optBoolean("needPermission", true) && !muteAudio;

            if (METHOD_START_RECORD.equalsIgnoreCase(methodId)) {
                // The runtime check applies only on Android 6 and above. On older versions, or
                // when permission is already granted or not needed, recording starts at once.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                        PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(myCtx,
                                Manifest.permission.RECORD_AUDIO) && needPermission) {
                    // The dialog's first listener asks the system for RECORD_AUDIO under
                    // CODE_REQ_PERMISSION. Recording then continues in
                    // sdkOnRequestPermissionsResult using the stored request.
                    CcMtPermissionUtil.showDialog(
                            (Activity) myCtx, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions((Activity) myCtx,
                                            new String[]{PERMISSION_RECORD_AUDIO}, CODE_REQ_PERMISSION);
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Declining the dialog sends a fresh startRecord reply with
                                    // result false and "permission denied"; recording is not
                                    // attempted.
                                    try {
                                        JSONObject reply = new JSONObject();

                                        reply.putOpt("methodId", METHOD_START_RECORD);
                                        reply.putOpt("result", false);
                                        reply.putOpt("error", "permission denied");
                                        extendFuncCall(reply.toString());
                                    } catch (Exception ignored) {
                                    }
                                }
                            });
                } else {
                    startRecord();
                }
            } else if (METHOD_STOP_RECORD.equalsIgnoreCase(methodId)) {
                stopRecord();
            } else if (METHOD_RESUME_RECORD.equalsIgnoreCase(methodId)
                    || METHOD_PAUSE_RECORD.equalsIgnoreCase(methodId)) {
                // Pause and resume share one recorder call, and the boolean chooses which one.
                final boolean pause = METHOD_PAUSE_RECORD.equalsIgnoreCase(methodId);
                resumeOrPauseRecord(pause);
            } else if (METHOD_TRIM_VIDEO.equalsIgnoreCase(methodId)) {
                // Each job carries its own request object in msg.obj, so the worker adds the
                // result to that request and sends it back.
                Message.obtain(mWorkerHandler, CODE_TRIM, obj).sendToTarget();
            } else if (METHOD_MERGE_VIDEO.equalsIgnoreCase(methodId)) {
                // The merge flag travels in arg1 and defaults to 0; merge passes it on to the
                // engine unchanged.
                final int flag = obj.optInt("flag", 0);
                Message.obtain(mWorkerHandler, CODE_MERGE_VIDEOS, flag, 0, obj).sendToTarget();
            } else if (METHOD_MERGE_VIDEO_AUDIO.equalsIgnoreCase(methodId)) {
                Message.obtain(mWorkerHandler, CODE_MERGE_VIDEO_AUDIO, obj).sendToTarget();
            } else if (METHOD_IS_RECORDING.equalsIgnoreCase(methodId)) {
                Message.obtain(mWorkerHandler, CODE_IS_RECORDING, obj).sendToTarget();
            } else if (METHOD_INIT_GAME_VOICE.equalsIgnoreCase(methodId)) {
                // Defaults are 44100 Hz, mono and 16 bits per sample. The recorder's return code
                // is added to the request as "result" and echoed back.
                int result = mRecorder.initGameVoice(obj.optInt("audioSampleRate", 44100),
                        obj.optInt("channels", 1),
                        obj.optInt("bitsPerSample", 16));
                try {
                    obj.putOpt("result", result);
                    extendFuncCall(obj.toString());
                } catch (Exception ignored) {
                }
            } else if (METHOD_ENABLE_DEBUG_VOICE.equalsIgnoreCase(methodId)) {
                // Both paths must be present, or the call is ignored. "enable" defaults to true.
                if (obj.has("pushPath") && obj.has("pollPath")) {
                    final boolean enable = obj.optBoolean("enable", true);
                    final String pushPath = obj.optString("pushPath");
                    final String pollPath = obj.optString("pollPath");

                    mRecorder.enableDebugVoice(enable, pushPath, pollPath);
                }
            } else if (METHOD_PUSH_GAME_VOICE_DATA.equalsIgnoreCase(methodId)) {
                // The JSON form expects "voiceData" as an array of numbers, one per byte. An empty
                // array is ignored, and "size" is passed as given.
                if (obj.has("voiceData") && obj.has("size")) {
                    JSONArray voiceDataArray = obj.optJSONArray("voiceData");
                    if (null != voiceDataArray && voiceDataArray.length() > 0) {
                        byte[] voiceData = new byte[voiceDataArray.length()];
                        for (int index = 0; index != voiceData.length; index++) {
                            // Each value is narrowed to a byte, so for example 200 becomes -56 and
                            // 256 becomes 0.
                            voiceData[index] = (byte) voiceDataArray.optInt(index);
                        }
                        mRecorder.pushGameVoiceData(voiceData, obj.optInt("size"));
                    }
                }
            } else if (METHOD_SET_POLICY.equalsIgnoreCase(methodId)) {
                // Takes effect at once on the static recorder setting; "enable" defaults to true.
                CCRecorder.SetNewPermissionPolicyEnable(obj.optBoolean("enable", true));
            } else if (METHOD_MIX_AUDIO.equalsIgnoreCase(methodId)) {
                Message.obtain(mWorkerHandler, CODE_MIX_AUDIO, obj).sendToTarget();
            } else if (METHOD_CREATE_VIDEO_COVER.equalsIgnoreCase(methodId)) {
                Message.obtain(mWorkerHandler, CODE_CREATE_VIDEO_COVER, obj).sendToTarget();
            } else if (METHOD_TRANSCODE_VIDEO.equalsIgnoreCase(methodId)) {
                // The snake_case key wins. "needProgress" is read only when "need_progress" is
                // absent, and the default is false.
                needTranscodeProgress = obj.optBoolean("need_progress", obj.optBoolean("needProgress"));
                transcodeVideo(obj);
            } else if (METHOD_SET_PARAMETER.equalsIgnoreCase(methodId)) {
                // With no objects attached, the parameter id is passed with null data. A missing
                // "id" gives 0.
                int id = obj.optInt("id");
                mRecorder.setParameter(id, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles the requests that need Java objects passed next to the JSON. Unlike the
     * single-argument form, this one never replaces the stored request, so it does not change what
     * startRecord will read.
     */
    @Override
    public void extendFunc(String json, Object... objects) {
        UniSdkUtils.i(TAG, "extendFunc: " + json + ", " + Arrays.toString(objects));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            UniSdkUtils.w(TAG, "only support devices in android 5 or above");
            return;
        }
        JSONObject obj;
        try {
            obj = new JSONObject(json);
            final String methodId = obj.optString("methodId");

            if (!sMethodSet.contains(methodId)) {
                return;
            }

            if (mRecorder == null) {
                UniSdkUtils.e(TAG, "null recorder.");
                return;
            }

            if (METHOD_PUSH_GAME_VOICE_DATA.equalsIgnoreCase(methodId)) {
                if (null != objects && objects.length > 0) {
                    if (objects.length == 1) {
                        byte[] voiceData = (byte[]) objects[0];
                        // objects[0] must be a byte[]; any other type throws, and the outer catch
                        // only prints it. "size" defaults to the array length.
                        mRecorder.pushGameVoiceData(voiceData, obj.optInt("size", voiceData.length));
                    } else {
                        UniSdkUtils.w(TAG, "call ntExtendFunc(json, byte[])");
                    }
                }
            } else if (METHOD_SET_NOTIFICATION_BUILDER.equalsIgnoreCase(methodId)) {
                if (null != objects && objects.length > 0) {
                    // The service's own context and builder are ignored. Each time it asks for a
                    // notification, the caller's builder is built again.
                    if (objects.length == 1 && objects[0] instanceof Notification.Builder) {
                        final Notification.Builder passedBuilder = (Notification.Builder) objects[0];
                        CCRecorder.SetNotificationBuilder(new ScreenCaptureService.NotificationBuilder() {
                            @Override
                            public Notification Build(Context context, Notification.Builder builder) {
                                return passedBuilder.build();
                            }
                        });
                    } else {
                        UniSdkUtils.w(TAG, "call ntExtendFunc(json, android.app.Notification.Builder)");
                    }
                }
            } else if (METHOD_SET_RECORD_CONTEXT.equalsIgnoreCase(methodId)) {
                // Needs at least two objects. All of them are passed under parameter id 256.
                if (null != objects && 1 < objects.length) {
                    mRecorder.setParameter(256, objects);
                }
            } else if (METHOD_SET_PARAMETER.equalsIgnoreCase(methodId)) {
                // At least one object is required, so this form always passes non-null data to the
                // recorder.
                if (null != objects && 1 <= objects.length) {
                    int id = obj.optInt("id");
                    mRecorder.setParameter(id, objects);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void resumeOrPauseRecord(boolean pause) {
        if (mRecorder != null) {
            UniSdkUtils.i(TAG, "pauseRecord(" + pause + "):" + mRecorder.pauseRecord(pause));
        }
    }

    /**
     * The shared media-projection flag is cleared only when the recorder reports 0. A failed stop
     * leaves it set, and later starts stay blocked.
     */
    private void stopRecord() {
        if (mRecorder != null) {
            final int ret = mRecorder.stopRecord();
            UniSdkUtils.i(TAG, "stop:" + ret);
            if (ret == 0) {
                SdkMgr.getInst().setPropInt("MEDIA_PROJECTION_MANAGER_IN_USE", 0);
            }
        }
    }

    /**
     * Reads every option from the stored request, configures the recorder step by step, then
     * starts capture. Any option left out is reset to its off state, so settings from an earlier
     * session do not carry over. Errors are printed and nothing is started or reported.
     */
    private void startRecord() {
        if (mMomentJsonObj == null) {
            UniSdkUtils.e(TAG, "null mMomentJsonObj");
            return;
        }
        try {
            // Another component holding the media projection causes an immediate failure reply
            // that echoes the stored request with result false.
            boolean isMediaProjectionInUse = SdkMgr.getInst().getPropInt("MEDIA_PROJECTION_MANAGER_IN_USE", 0) == 1;
            if (isMediaProjectionInUse) {
                UniSdkUtils.w(TAG, "media projection is in used.");
                mMomentJsonObj.putOpt("result", false);
                mMomentJsonObj.putOpt("error", "media projection is in used.");
                extendFuncCall(mMomentJsonObj.toString());
                return;
            }

            final int quality = mMomentJsonObj.optInt("quality");
            final int width = mMomentJsonObj.optInt("width");
            final int height = mMomentJsonObj.optInt("height");
            final int fps = mMomentJsonObj.optInt("fps");
            final int vbr = mMomentJsonObj.optInt("vbr");
            final boolean muteAudio = mMomentJsonObj.optBoolean("muteAudio", false);
            String outPut = mMomentJsonObj.optString("fileOutput");
            final String coverPath = mMomentJsonObj.optString("coverPath");
            final float coverScale = (float) mMomentJsonObj.optDouble("coverScale", 1);
            // The default mode is PNG only when the path ends in lowercase ".png"; anything else,
            // ".PNG" included, gets JPG.
            final int coverMode = mMomentJsonObj.optInt("coverMode", coverPath.endsWith(".png")
                    ? Constants.COVER_IMAGE_PNG : Constants.COVER_IMAGE_JPG);
            final boolean enableCCWaterMark = mMomentJsonObj.optBoolean("enableCCWaterMark");
            // optInt gives 0 when the key is missing, so the settings call below runs unless a
            // negative mode is given with no cover path.
            final int cache_record_mode = mMomentJsonObj.optInt("cache_record_mode");

            // The output path is taken from "fileOutput", then "path", and finally a generated
            // file under the app's external files dir.
            if (TextUtils.isEmpty(outPut)) {
                outPut = mMomentJsonObj.optString("path");
            }

            int curQuality;
            // Quality 0 means unset. It falls back to the medium preset and writes that preset
            // plus 2 back into the request, using the same offset the preset branch removes.
            if (quality == 0) { // not set(default)
                UniSdkUtils.w(TAG, "quality not set...");
                curQuality = CCRecorder.CCVIDEO_QUALITY_MEDIUM;
                mMomentJsonObj.putOpt("quality", curQuality + 2);
            } else if (1 == quality) { // customer
                UniSdkUtils.i(TAG, "customer params");
                // Custom mode needs all four of width, height, vbr and fps to be positive.
                // Otherwise it falls back to the medium preset.
                if (width <= 0 || height <= 0 || vbr <= 0 || fps <= 0) {
                    UniSdkUtils.w(TAG, "customer params but no params set...");
                    curQuality = CCRecorder.CCVIDEO_QUALITY_MEDIUM;
                } else {
                    // -1 marks custom size and bitrate, so setQuanlity below is skipped and the
                    // explicit values stay in effect.
                    curQuality = -1;
                    mRecorder.setWdith(width);
                    mRecorder.setHeight(height);
                    // Values up to 2000 count as kbps. For example, vbr 1500 becomes 1,500,000
                    // while 4,000,000 is passed unchanged.
                    if (vbr <= 2000) {
                        mRecorder.setBitrate(vbr * 1000);
                    } else {
                        mRecorder.setBitrate(vbr);
                    }
                    mRecorder.setFps(fps);
                }
            } else { // preset
                // Presets start at 2. For example, quality 3 selects preset 1, and a negative
                // input such as -1 gives -3, which falls back to medium.
                curQuality = quality - 2;
                if (curQuality < 0) {
                    curQuality = CCRecorder.CCVIDEO_QUALITY_MEDIUM;
                }
            }

            // The generated name is the current time in milliseconds plus ".mp4". It is written
            // back as "fileOutput", so the reply shows where the file went.
            if (TextUtils.isEmpty(outPut)) {
                UniSdkUtils.w(TAG, "path not set...");
                outPut = new File(myCtx.getExternalFilesDir(null), System.currentTimeMillis() + ".mp4").getPath();
                mMomentJsonObj.putOpt("fileOutput", outPut);
            }

            // A watermark is drawn only when "rec_ext" is an object naming an image. A non-object
            // value or two empty image keys turn it off, and any failure here is printed without
            // stopping the start.
            if (mMomentJsonObj.has("rec_ext")) {
                try {
                    JSONObject rec_ext = mMomentJsonObj.optJSONObject("rec_ext");
                    if (rec_ext == null) {
                        mRecorder.enabeDrawWaterMark(false);
                    } else if (TextUtils.isEmpty(rec_ext.optString("waterImageInAssets")) && TextUtils.isEmpty(rec_ext.optString("waterImage"))) {
                        mRecorder.enabeDrawWaterMark(false);
                    } else {
                        // The asset branch wins whenever the key exists, even if it is empty. Its
                        // width defaults to 200, and a failed decode clears the bitmap and
                        // disables the watermark.
                        if (rec_ext.has("waterImageInAssets")) {
                            Bitmap bitmap = getImageFromAssetsFile(rec_ext.optString("waterImageInAssets"));
                            if (null != bitmap) {
                                UniSdkUtils.i(TAG, "assets water image loaded");
                                mRecorder.enabeDrawWaterMark(true);
                                mRecorder.setExternalWaterMarkBitmap(bitmap, rec_ext.optInt("waterImageWidth", 200));
                            } else {
                                UniSdkUtils.e(TAG, "assets water image not exist or fail to load");
                                mRecorder.setExternalWaterMarkBitmap(null, 0);
                                mRecorder.enabeDrawWaterMark(false);
                            }
                        } else {
                            // For a non-asset image, the whole rec_ext object is handed to the
                            // recorder as a JSON string.
                            mRecorder.setExternalWaterMark(rec_ext.toString());
                            mRecorder.enabeDrawWaterMark(true);
                        }
                    }
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            } else {
                mRecorder.enabeDrawWaterMark(false);
            }
            mRecorder.enableDrawCCWaterMark(enableCCWaterMark);

            if (curQuality >= 0) {
                mRecorder.setQuanlity(curQuality);
            }

            // "region" is used first and "cropRegion" second. A key holding something other than
            // an object clears the crop.
            if (mMomentJsonObj.has("region") || mMomentJsonObj.has("cropRegion")) {
                JSONObject region = mMomentJsonObj.optJSONObject("region");
                if (null == region) {
                    region = mMomentJsonObj.optJSONObject("cropRegion");
                }
                if (region == null) {
                    UniSdkUtils.w(TAG, "invalid json object for region");
                    mRecorder.SetRecordRect(null);
                } else {
                    // Each field prefers its ratio key and falls back to the plain key. The
                    // defaults 0, 0, 1, 1 cover the full screen.
                    float x = (float) region.optDouble("x_ratio", region.optDouble("x", 0));
                    float y = (float) region.optDouble("y_ratio", region.optDouble("y", 0));
                    float w = (float) region.optDouble("w_ratio", region.optDouble("width", 1));
                    float h = (float) region.optDouble("h_ratio", region.optDouble("height", 1));
                    // RectF takes left, top, right and bottom, so w and h act as right and bottom
                    // edges. For example, x 0.1 with w 0.9 keeps the middle 80% horizontally,
                    // while w 0.05 with x 0.1 is rejected.
                    if (w < x || h < y || w > 1 || h > 1) {
                        UniSdkUtils.w(TAG, "invalid x/y/w/h for region");
                        mRecorder.SetRecordRect(null);
                    } else {
                        RectF rect = new RectF(x, y, w, h);
                        mRecorder.SetRecordRect(rect);
                    }
                }
            } else {
                mRecorder.SetRecordRect(null);
            }

            // The camelCase keys win over snake_case ones, and the level defaults to 10. A
            // missing, non-regular or zero-length file turns the LUT off.
            if (mMomentJsonObj.has("lutImage") || mMomentJsonObj.has("lut_image")) {
                String lutImagePath = mMomentJsonObj.optString("lutImage", mMomentJsonObj.optString("lut_image"));
                File f = new File(lutImagePath);
                int lutLevel = mMomentJsonObj.optInt("lutLevel", mMomentJsonObj.optInt("lut_level", 10));
                if (TextUtils.isEmpty(lutImagePath) || !f.exists() || !f.isFile() || 0 >= f.length()) {
                    UniSdkUtils.w(TAG, "lutImage invalid, lut function disable");
                    mRecorder.setLut(null, 0);
                } else {
                    Bitmap lutImage = BitmapFactory.decodeFile(lutImagePath);
                    mRecorder.setLut(lutImage, lutLevel);
                }
            } else {
                mRecorder.setLut(null, 0);
            }

            // Cover image settings and cache mode are sent together as one JSON object. A key is
            // added only when its value is set.
            if (!TextUtils.isEmpty(coverPath) || cache_record_mode >= 0) {
                JSONObject rec_setting_params = new JSONObject();
                if (!TextUtils.isEmpty(coverPath)) {
                    JSONObject imageObject = new JSONObject();

                    imageObject.putOpt("path", coverPath);
                    imageObject.putOpt("scale", coverScale);
                    imageObject.putOpt("mode", coverMode);

                    rec_setting_params.putOpt("cover_image", imageObject);
                }
                if (cache_record_mode >= 0) {
                    rec_setting_params.putOpt("cache_record_mode", cache_record_mode);
                }
                UniSdkUtils.i(TAG, "configRecorderSettings::::" + rec_setting_params);
                mRecorder.configRecorderSettings(rec_setting_params.toString());
            }

            final String logPath = mMomentJsonObj.optString("logPath");
            // An empty or missing logPath turns logging off; otherwise logs go to that path.
            mRecorder.enableLog(!TextUtils.isEmpty(logPath), logPath);

            float frameInterval = (float) mMomentJsonObj.optDouble("frameInterval", 1);
            mRecorder.setIFrameInterval(frameInterval);

            mRecorder.setMoviePath(outPut);
            mRecorder.enableRecordAudio(!muteAudio);

            // The context must be an Activity, because capture starts from it. Success or failure
            // arrives later through onStart or onError.
            mRecorder.startRecord((Activity) myCtx);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the asset cannot be opened or decoded. Callers treat null as "no
     * watermark".
     */
    private Bitmap getImageFromAssetsFile(String fileName) {
        Bitmap image = null;
        AssetManager am = myCtx.getResources().getAssets();
        try {
            InputStream istr = am.open(fileName);
            image = BitmapFactory.decodeStream(istr);
            istr.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return image;
    }

    /**
     * Runs on the caller's thread, not the worker. Completion, failure, progress and cancel come
     * back through the listener methods further down.
     */
    private void transcodeVideo(JSONObject object) {
        newTrimInstance();
        mTrimVideo.transcodeVideoByMediaCodec(object);
    }

    /**
     * Times are taken in seconds, with values of 1000 or more treated as milliseconds. The
     * engine's return code, or -1 if it throws, is added as "result".
     */
    private void trim(JSONObject request) {
        newTrimInstance();
        String input = request.optString("fileInput");
        String output = request.optString("fileOutput");
        int start = request.optInt("start");
        int end = request.optInt("end");

        // For example, start 5000 becomes 5, but 999 stays 999 seconds, because the conversion
        // depends on the size of the value only.
        if (start >= 1000) {
            start /= 1000;
        }

        if (end >= 1000) {
            end /= 1000;
        }

        // This forces at least a one-second span. For example, start 3000 and end 2000 become 3
        // and 2, and end is then raised to 4.
        if (end <= start) {
            end = start + 1;
        }

        int result = -1;
        try {
            result = mTrimVideo.trim(input, output, start, end);
        } catch (Throwable th) {
            th.printStackTrace();
        }

        try {
            request.putOpt("result", result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        extendFuncCall(request.toString());
    }

    /**
     * A missing or empty "fileInputs" array returns with no reply at all. If any input file is
     * missing, the engine is skipped and result is false.
     */
    private void merge(JSONObject request, int flag) {
        newTrimInstance();
        JSONArray array = request.optJSONArray("fileInputs");
        if (array == null || array.length() == 0) {
            return;
        }
        ArrayList<String> inputs = new ArrayList<>(array.length());
        for (int index = 0; index != array.length(); index++) {
            inputs.add(array.optString(index));
        }
        String output = request.optString("fileOutput");

        boolean result = false;
        boolean allExist = true;
        for (String in : inputs) {
            if (!(new File(in).exists())) {
                allExist = false;
                break;
            }
        }

        if (allExist) {
            try {
                result = mTrimVideo.mergeVideoList(inputs, output, flag);
            } catch (Throwable th) {
                th.printStackTrace();
            }
        } else {
            result = false;
            UniSdkUtils.e(TAG, "input file(s) not exist.");
        }

        try {
            request.putOpt("result", result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        extendFuncCall(request.toString());
    }

    /**
     * An empty video, audio or output path returns with no reply. Missing input files give result
     * -1 and a message.
     */
    private void mergeVa(JSONObject request) {
        newTrimInstance();
        final String videoInput = request.optString("videoInput");
        final String audioInput = request.optString("audioInput");
        final String output = request.optString("fileOutput");

        if (TextUtils.isEmpty(videoInput) || TextUtils.isEmpty(audioInput)
                || TextUtils.isEmpty(output)) {
            UniSdkUtils.e(TAG, "invalid params.");
            return;
        }

        String msg = null;
        int result = -1;
        if (new File(videoInput).exists() && new File(audioInput).exists()) {
            try {
                result = mTrimVideo.addaudio(videoInput, audioInput, output);
            } catch (Throwable th) {
                th.printStackTrace();
            }
        } else {
            UniSdkUtils.e(TAG, "input files not exist");
            msg = "input files not exist";
            result = -1;
        }

        try {
            request.putOpt("result", result);
            // putOpt skips null values, so "msg" appears only when the inputs are missing.
            request.putOpt("msg", msg);
        } catch (Exception e) {
            e.printStackTrace();
        }

        extendFuncCall(request.toString());
    }


    /**
     * Parameters come from "param", or from the whole request minus methodId. All eight keys must
     * be present. On failure, msg lists the missing keys.
     */
    private void mixAudio(JSONObject request) {
        newTrimInstance();
        try {
            JSONObject paramObj = null;
            if (request.has("param")) {
                paramObj = request.optJSONObject("param");
            } else {
                UniSdkUtils.w(TAG, "no param found, by pass the original json");
                // The request is copied through its string form, so removing methodId does not
                // change the request that is sent back.
                paramObj = new JSONObject(request.toString());
                paramObj.remove("methodId");
            }
            UniSdkUtils.i(TAG, "param for mixAudio: " + paramObj);

            String[] keys = new String[]{"video_path", "audio_path", "save_path",
                    "video_volume", "audio_volume", "start_time", "end_time", "loop"};
            StringBuilder missingKeys = new StringBuilder();

            boolean valid = true;
            for (String key : keys) {
                if (!paramObj.has(key)) {
                    if (missingKeys.length() > 0) {
                        missingKeys.append(",");
                    }
                    missingKeys.append(key);
                    valid = false;
                }
            }
            if (valid) {
                int ret = mTrimVideo.mixAudio(paramObj);
                request.putOpt("result", ret);
            } else {
                // For example, if only start_time and loop are absent, msg reads
                // "'start_time,loop' not found" and no "result" is added.
                String msg = "'" + missingKeys.toString() + "' not found";
                request.putOpt("msg", msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        extendFuncCall(request.toString());
    }

    /**
     * Needs video_path, image_path, scale and mode, reached either from "param" or from the whole
     * request. The engine's boolean outcome becomes "result", and missing keys are reported in
     * "msg". If "param" is present but not an object, the exception is caught and the request is
     * echoed without either key.
     */
    private void createVideoCover(JSONObject request) {
        newTrimInstance();
        try {
            JSONObject paramObj = null;
            if (request.has("param")) {
                paramObj = request.optJSONObject("param");
            } else {
                UniSdkUtils.w(TAG, "no param found, by pass the original json");
                paramObj = new JSONObject(request.toString());
                paramObj.remove("methodId");
            }
            // The camelCase spellings are moved to the snake_case keys the engine reads, but only
            // when the snake_case key is absent.
            if (!paramObj.has("video_path") && paramObj.has("videoPath")) {
                paramObj.putOpt("video_path", paramObj.remove("videoPath"));
            }
            if (!paramObj.has("image_path") && paramObj.has("imagePath")) {
                paramObj.putOpt("image_path", paramObj.remove("imagePath"));
            }
            UniSdkUtils.i(TAG, "param for getCover: " + paramObj);

            String[] keys = new String[]{"video_path", "image_path", "scale", "mode"};
            StringBuilder missingKeys = new StringBuilder();

            boolean valid = true;
            for (String key : keys) {
                if (!paramObj.has(key)) {
                    if (missingKeys.length() > 0) {
                        missingKeys.append(",");
                    }
                    missingKeys.append(key);
                    valid = false;
                }
            }
            if (valid) {
                boolean ok = mTrimVideo.getCover(paramObj);
                request.putOpt("result", ok);
            } else {
                String msg = "'" + missingKeys.toString() + "' not found";
                request.putOpt("msg", msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        extendFuncCall(request.toString());
    }

    /**
     * Reports the same value under both "result" and "isRecording".
     */
    private void getRecordingState(JSONObject request) {
        boolean isRecording = false;
        if (mRecorder != null) {
            isRecording = mRecorder.isRecording();
        }
        UniSdkUtils.i(TAG, "isRecording: " + isRecording);
        try {
            request.putOpt("result", isRecording);
            request.putOpt("isRecording", isRecording);
        } catch (Exception e) {
            e.printStackTrace();
        }
        extendFuncCall(request.toString());
    }

    /**
     * Continues a deferred startRecord for this request code, using the stored request. It does
     * not look at grantResults.
     */
    @Override
    public void sdkOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (CODE_REQ_PERMISSION == requestCode) {
            startRecord();
        }
    }

    @Override
    protected String getUniSDKVersion() {
        return getSDKVersion();
    }

    /**
     * These four overrides do nothing for this channel.
     */
    @Override
    public void openManager() {

    }

    @Override
    public void upLoadUserInfo() {

    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {

    }

    @Override
    public void logout() {

    }

    @Override
    public String getChannel() {
        return CHANNEL;
    }

    @Override
    public String getSDKVersion() {
        return VER;
    }

    /**
     * The recorder callback for capture starting. It sends a new startRecord reply with result
     * true, separate from the request that asked for it.
     */
    @Override
    public void onStart() {
        UniSdkUtils.i(TAG, "onStart");

        try {
            JSONObject reply = new JSONObject();

            reply.putOpt("methodId", METHOD_START_RECORD);
            reply.putOpt("result", true);

            extendFuncCall(reply.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the stop with only a methodId and no result field.
     */
    @Override
    public void onStop() {
        UniSdkUtils.i(TAG, "onStop");

        try {
            JSONObject reply = new JSONObject();

            reply.putOpt("methodId", METHOD_STOP_RECORD);

            extendFuncCall(reply.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops recording first, which also clears the shared projection flag when the stop succeeds.
     * It then reports an "errorRecord" reply with the code and message.
     */
    @Override
    public void onError(int errorCode, String msg) {
        UniSdkUtils.e(TAG, "onError: " + errorCode + ", " + msg);

        stopRecord();

        try {
            JSONObject reply = new JSONObject();

            reply.putOpt("methodId", "errorRecord");
            reply.putOpt("result", false);
            reply.putOpt("code", errorCode);
            reply.putOpt("error", msg);

            extendFuncCall(reply.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the recorder's event payload through its string form and tags it with methodId
     * "onEvent". This leaves the callback's object unchanged.
     */
    @Override
    public void onEvent(int eventCode, JSONObject jsonObject) {
        UniSdkUtils.e(TAG, "onEvent: " + eventCode + ", " + jsonObject);

        try {
            JSONObject reply = new JSONObject(jsonObject.toString());
            reply.putOpt("methodId", "onEvent");
            extendFuncCall(reply.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Listener callbacks from the editing engine may come on any thread. Each builds a JSON reply
     * and posts it to the main-looper handler, which makes the extendFuncCall.
     */
    @Override
    public void onTranscodeCompleted(int errorCode) {
        UniSdkUtils.i(TAG, "onTranscodeCompleted: " + errorCode);

        try {
            JSONObject reply = new JSONObject();
            reply.putOpt("methodId", "onTranscodeCompleted");
            reply.putOpt("code", errorCode);
            Message.obtain(mMainHandler, 0, reply.toString()).sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTranscodeFailed(Throwable throwable) {
        UniSdkUtils.i(TAG, "onTranscodeFailed: " + throwable);

        try {
            JSONObject reply = new JSONObject();
            reply.putOpt("methodId", "onTranscodeFailed");
            reply.putOpt("throwable", throwable);
            Message.obtain(mMainHandler, 0, reply.toString()).sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTranscodeProgress(double progress) {
        UniSdkUtils.i(TAG, "onTranscodeProgress: " + progress);
        // Progress is always logged, but it is forwarded only when the last transcode request
        // asked for it.
        if (!needTranscodeProgress) {
            return;
        }
        try {
            JSONObject reply = new JSONObject();
            reply.putOpt("methodId", "onTranscodeProgress");
            reply.putOpt("progress", progress);
            Message.obtain(mMainHandler, 0, reply.toString()).sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTranscodeCanceled() {
        UniSdkUtils.i(TAG, "onTranscodeCanceled");

        try {
            JSONObject reply = new JSONObject();
            reply.putOpt("methodId", "onTranscodeCanceled");
            Message.obtain(mMainHandler, 0, reply.toString()).sendToTarget();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the queued editing jobs one at a time, in order, on the shared worker looper. The weak
     * reference keeps the queue from holding this object alive. Once the object is gone, messages
     * are dropped with a log line.
     */
    private static class WorkerHandler extends Handler {
        private final WeakReference<SdkCcMoment> mRef;

        WorkerHandler(Looper looper, SdkCcMoment inst) {
            super(looper);
            mRef = new WeakReference<>(inst);
        }

        @Override
        public void handleMessage(Message msg) {
            SdkCcMoment inst = mRef.get();
            if (null == inst) {
                UniSdkUtils.e(TAG, "null ref.");
                return;
            }
            // Each case casts msg.obj back to the request posted by extendFunc. Unknown codes are
            // ignored.
            switch (msg.what) {
                case CODE_TRIM: {
                    inst.trim((JSONObject) msg.obj);
                }
                break;

                case CODE_MERGE_VIDEOS: {
                    inst.merge((JSONObject) msg.obj, msg.arg1);
                }
                break;

                case CODE_MERGE_VIDEO_AUDIO: {
                    inst.mergeVa((JSONObject) msg.obj);
                }
                break;

                case CODE_IS_RECORDING: {
                    inst.getRecordingState((JSONObject) msg.obj);
                }
                break;

                case CODE_MIX_AUDIO: {
                    inst.mixAudio((JSONObject) msg.obj);
                }
                break;

                case CODE_CREATE_VIDEO_COVER: {
                    inst.createVideoCover((JSONObject) msg.obj);
                }
                break;

                default:
                    break;
            }
        }
    }

    /**
     * Moves transcode listener replies onto the main looper. msg.obj must be the reply string, and
     * the weak reference works as it does in WorkerHandler.
     */
    private static class CallbackMainHandler extends Handler {
        private final WeakReference<SdkCcMoment> mRef;

        private CallbackMainHandler(SdkCcMoment inst) {
            super(Looper.getMainLooper());
            mRef = new WeakReference<>(inst);
        }

        @Override
        public void handleMessage(Message msg) {
            SdkCcMoment inst = mRef.get();
            if (null == inst) {
                UniSdkUtils.e(TAG, "null ref.");
                return;
            }
            inst.extendFuncCall((String) msg.obj);
        }
    }
}
