/*
 * Drives screen recording through one shared instance: callers adjust encode settings, call
 * startRecord, forward activity results to onActivityResult, and later call stopRecord.
 * startRecord either reuses a cached projection grant or asks the user for one. onActivityResult
 * then either builds the MediaProjection directly or, at newer target and device levels, starts
 * and binds ScreenCaptureService and takes the projection from it once it connects or restarts.
 * Every successful path ends in startCapture, which builds the encode configs, replaces any
 * running ScreenRecorder, applies LUT and watermarks and starts it. Failures reach the
 * IRecordCallback as negative codes.
 */
package com.netease.cc.screen_record.codec;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.netease.cc.screen_record.codec.log.CCLog;
import com.netease.cc.screen_record.codec.log.LogManager;
import com.netease.cc.screen_record.codec.log.LogUtil;
import com.netease.cc.screen_record.codec.screencapture.ScreenCaptureService;
import com.netease.cc.screen_record.codec.screencapture.WaterMarkData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CCRecorder {
    private final static String TAG = "[CCR]";
    /**
     * Set only when the capture service binds; it keeps its value after a disconnect.
     */
    private ScreenCaptureService mService;
    public final static int CCVIDEO_AUDIO_SRC_MIC = 1;

    /**
     * When false, startCapture builds no audio config and passes null to the recorder.
     */
    private boolean mEnableRecordAudio = false;

    public final static int CCVIDEO_QUALITY_LOW = 0;
    public final static int CCVIDEO_QUALITY_MEDIUM = 1;
    public final static int CCVIDEO_QUALITY_HIGH = 2;
    public final static int CCVIDEO_QUALITY_SUPER = 3;


    /**
     * Encode size, frame rate and bitrate read by createVideoConfig at each start. These defaults
     * hold until setQuanlity or the setters change them, and they are separate from the display
     * size in dm_width/dm_height.
     */
    private int mWidth = 1280;
    private int mHeight = 720;
    private int mFps = 25;
    private int mBitrate = 2500000;
    private float iFrameInterval = 1;

    private static int VERSION = 10006;

    private static CCRecorder _instance = null;

    private IRecordCallback mRecordCallback = null;

    private MediaProjectionManager mMediaProjectionManager;
    private MediaProjection mMediaProjection = null;
    private ScreenRecorder mRecorderInstance = null;
    private Bitmap mWaterMarkBitmap = null;

    private Bitmap mExternalWaterMarkBitmap = null;
    private int mExternalWaterWidth = 0;
    /**
     * Static and incremented before each permission request, so onActivityResult accepts only the
     * latest request: the first request uses 10666 and the next uses 10667.
     */
    private static int MEDIA_PRJ_REQUEST_CODE = 10665;
    /**
     * Real display size taken in onActivityResult and passed to each new recorder as the capture
     * size.
     */
    private int dm_width;
    private int dm_height;
    /**
     * Decoded once in the constructor from a Base64 constant and turned into a Bitmap again on
     * each capture start.
     */
    private byte[] mWaterMarkByteArray = null;

    private boolean mEnableDrawWaterMark = true;

    private boolean mEnableDrawCCWaterMark = true;

    /**
     * Static. When true, onActivityResult keeps the grant Intent in screenshotPermission so
     * startRecord can reuse it instead of prompting.
     */
    private static boolean newPermissionPolicy = false;

    private static Intent screenshotPermission = null;

    /**
     * Messages for notifyError. Codes without an entry, such as -7, are reported with a null
     * message.
     */
    private static Map<Integer, String> code_2_tip = new HashMap<>();

    private boolean mUseGameVoice = false;
    /**
     * Static, so the buffer outlives stopRecord, which only releases it; initGameVoice initializes
     * the same object again.
     */
    private static GameVoiceBuffer mGameVoiceBuffer;
    private int mSampleRate = 44100;
    private int mChannels = 1;

    /**
     * Mirrored rectangle from SetRecordRect, or null when none is set.
     */
    private RectF screenRect = null;
    private boolean mBound = false;
    /**
     * Activity that bound the capture service. Non-null means a binding is held, which stopRecord
     * releases.
     */
    private Context mBindContext = null;
    private int targetSDKVer = 0;

    /**
     * Parsed by configRecorderSettings and handed to each new ScreenRecorder; null after a parse
     * failure.
     */
    private JSONObject jConfig = null;
    private Bitmap mLutBitmap = null;
    /**
     * Set by setLut when it gets a bitmap, cleared by stopRecord, and read when a recorder is
     * built.
     */
    private boolean mIsLut = false;
    private int mLutLevel;

    static {
        code_2_tip.put(-1, "Cannot Get Screen Projection Permission");
        code_2_tip.put(-2, "Cannot Get Screen Projection");
        code_2_tip.put(-3, "Invalid Screen Record Params");
        code_2_tip.put(-4, "Please Init CCRecorder First");
        code_2_tip.put(-5, "Please Stop CCRecorder First");
    }

    private CCRecorder() {
        mWaterMarkByteArray = Base64.decode(WaterMarkData.base64WaterMarkString, Base64.DEFAULT);
    }// 不允许通过new产生一个类的对象

    /**
     * Returns null below Lollipop (API 21), and also when the SDK string can't be parsed, since
     * the version is then -1. Otherwise it creates the instance on the first call and returns the
     * same one afterwards.
     */
    public static CCRecorder SharedCCRecorder() {
        if (getAndroidSDKVersion() < Build.VERSION_CODES.LOLLIPOP) {
            return null;
        }
        if (_instance == null) {
            _instance = new CCRecorder();
        }
        return _instance;

    }

    public void setParameter(int type, Object[] params) {
    }

    /**
     * A single call can take both paths: a cached grant whose projection comes back null is
     * logged, and the method falls through to a fresh permission request.
     */
    public void startRecord(Activity activity) {
        targetSDKVer = activity.getApplicationInfo().targetSdkVersion;
        CCLog.d(TAG, "start record " + newPermissionPolicy + " " + screenshotPermission + " " + targetSDKVer);
        if (hasProjectionPermission()) {
            // Any previous projection is stopped before a new one is taken from the grant.
            if (mMediaProjection != null) {
                mMediaProjection.stop();
                mMediaProjection = null;
            }
            try {
                // The grant is cloned so the cached Intent stays intact for later reuse. The
                // manager used here is the one set by the earlier request path.
                mMediaProjection = mMediaProjectionManager.getMediaProjection(Activity.RESULT_OK, (Intent) screenshotPermission.clone());
                if (mMediaProjection != null) {
                    startCapture();
                    return;
                }
                CCLog.e(TAG, "[Error] can not get projection");
            } catch (Exception e) {
                CCLog.e(TAG, e.toString());
                // If reusing a cached grant throws, the call returns without requesting permission
                // again, but the grant is dropped so the next start asks the user.
                screenshotPermission = null;
                notifyError(-7);
                return;
            }
        }
        // 没有可复用的授权时重新申请录屏权限
        mMediaProjectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // The result comes back through onActivityResult, which the host activity must forward
        // with this request code.
        activity.startActivityForResult(mMediaProjectionManager.createScreenCaptureIntent(), ++MEDIA_PRJ_REQUEST_CODE);
    }

    /**
     * Returns -3 for a different request code and -2 when the user refuses (after reporting -1).
     * It returns 0 when capture is handed to the service and starts later, and otherwise the
     * result of startCapture.
     */
    public int onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != MEDIA_PRJ_REQUEST_CODE) {
            CCLog.e(TAG, "REQUEST CODE NOT EQUAL " + requestCode + " != " + MEDIA_PRJ_REQUEST_CODE);
            return -3;
        }
        if (resultCode != Activity.RESULT_OK) {
            notifyError(-1);
            screenshotPermission = null;
            return -2;
        }
        // The grant is kept, as a clone, only under the new policy.
        if (newPermissionPolicy) {
            screenshotPermission = (Intent) data.clone();
        }
        DisplayMetrics dm = new DisplayMetrics();
        // Real metrics give the full display size, which becomes the capture size for this and
        // every later start.
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        dm_width = dm.widthPixels;
        dm_height = dm.heightPixels;
        // SDK_INT > O_MR1 means API 28 or newer, and targetSDKVer > P means target 29 or newer.
        // For example, an app targeting 29 on an API 29 device takes the service path, while one
        // targeting 28 builds the projection here.
        if (targetSDKVer > Build.VERSION_CODES.P && Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1) {
            // 针对Android 9.0+  targetVersion 大于28的应用，通过前台服务获取录屏
            Intent intent = new Intent(activity, ScreenCaptureService.class);
            // Bound only when not bound yet: a service still bound gets the next grant through its
            // start callback.
            if (mBindContext == null) {
                activity.bindService(intent, connection, Context.BIND_AUTO_CREATE);
                mBindContext = activity;
            }
            // The service receives the result code and grant as extras and builds the projection
            // itself; startCaptureOnGetProjection later fetches it with getMediaProjection.
            intent.putExtra("code", resultCode);
            intent.putExtra("data", data);
            activity.startForegroundService(intent);
        } else {
            mMediaProjectionManager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            mMediaProjection = mMediaProjectionManager.getMediaProjection(resultCode, data);
            return startCapture();
        }
        return 0;
    }

    /**
     * On connect, registers a callback so each later onStartCommand (a new grant sent through
     * startForegroundService) restarts capture with the service's projection, and starts capture
     * at once for the first grant.
     */
    private ServiceConnection connection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            ScreenCaptureService.LocalBinder binder = (ScreenCaptureService.LocalBinder) service;
            mService = binder.getService();
            mBound = true;
            // 设置回调
            mService.setCallback(new ScreenCaptureService.ServiceCallback() {
                @Override
                public void onStartCommand() {
                    CCLog.d(TAG, "onstart cb");
                    startCaptureOnGetProjection();
                }

            });
            CCLog.d(TAG, "onServiceConnected " + mMediaProjection);
            startCaptureOnGetProjection();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            CCLog.d(TAG, "onServiceDisconnected " + mMediaProjection);
            // Only the flag is cleared; mService keeps the old reference.
            mBound = false;
        }
    };

    private void startCaptureOnGetProjection() {
        CCLog.d(TAG, "start capture on get projection");
        // Requires a bound service. mService is set only in onServiceConnected. Both service
        // callbacks come here: a projection that already has its recorder is not started again.
        if (mRecorderInstance != null && mMediaProjection != null && mMediaProjection == mService.getMediaProjection()) {
            return;
        }
        mMediaProjection = mService.getMediaProjection();
        startCapture();
    }

    /**
     * Returns 0 after starting the recorder. It returns -1 (reporting -2) when there is no
     * projection, and -3 when no video config is built, in which case the projection is stopped.
     */
    private int startCapture() {
        if (mMediaProjection == null) {
            CCLog.e(TAG, "media projection is null");
            notifyError(-2);
            return -1;
        }
        CCLog.d(TAG, String.format("start Capture audio(%b) game_voice(%b)", mEnableRecordAudio, mUseGameVoice));
        // Cleared so a built-in watermark from an earlier start is not applied when it is now
        // disabled.
        mWaterMarkBitmap = null;

        final VideoEncodeConfig video = createVideoConfig();
        final AudioEncodeConfig audio = mEnableRecordAudio ? createAudioConfig() : null; // audio can be null
        if (video == null) {
            mMediaProjection.stop();
            notifyError(-3);
            return -3;
        }

        // Dimensions come from dm_width/dm_height, which onActivityResult sets. On the
        // cached-grant path they keep their values from the last result. A recorder still running
        // is stopped first, or it would record on out of reach.
        if (mRecorderInstance != null) {
            mRecorderInstance.quit();
        }
        // Display option, movie path, jConfig and mIsLut are read here, so later changes to them
        // affect only the next start.
        mRecorderInstance = newRecorder(dm_width, dm_height, mDisplayOption, mMediaProjection, video, audio, mMoviePath, jConfig, mIsLut);
        // The game voice buffer is attached only after initGameVoice has succeeded.
        if (mUseGameVoice) {
            mRecorderInstance.setGameVoiceBuffer(mGameVoiceBuffer);
        }

        // LUT bitmap and level are passed on every start, even when the bitmap is null.
        mRecorderInstance.setLut(mLutBitmap, mLutLevel);

        if (mEnableDrawWaterMark) {
            try {
                // The built-in mark needs both enable flags and non-empty bytes; if decoding
                // yields no bitmap, setWaterMark is skipped.
                if (mWaterMarkByteArray != null && mWaterMarkByteArray.length > 0 && mEnableDrawCCWaterMark) {
                    mWaterMarkBitmap = BitmapFactory.decodeByteArray(mWaterMarkByteArray, 0, mWaterMarkByteArray.length);
                }
                if (mWaterMarkBitmap != null) {
                    mRecorderInstance.setWaterMark(mWaterMarkBitmap, mWaterMarkBitmap.getWidth());
                }
                if (mExternalWaterMarkBitmap != null) {
                    // A width of 0 means the bitmap's own width: a 200-pixel image set with width
                    // 0 is drawn at 200, and that width is then kept for later starts.
                    if (mExternalWaterWidth == 0) {
                        mExternalWaterWidth = mExternalWaterMarkBitmap.getWidth();
                    }
                    mRecorderInstance.setExternalWaterMark(mExternalWaterMarkBitmap, mExternalWaterWidth);
                }
            } catch (Exception e) {
                // A failure while decoding or applying a watermark is printed, and recording still
                // starts.
                e.printStackTrace();
            }
        }
        if (mRecorderInstance != null) {
            mRecorderInstance.start();
            return 0;
        } else {
            notifyError(-4);
            return -4;
        }
    }

    public int pauseRecord(boolean pause) {
        return 0;
    }

    /**
     * Returns -1 when no recorder exists, but it still unbinds the service and releases the game
     * voice buffer first. The next recorder is built with mIsLut false unless setLut gets a bitmap
     * again.
     */
    public int stopRecord() {
        CCLog.d(TAG, "stop record " + newPermissionPolicy + " " + screenshotPermission);
        mIsLut = false;
        // The capture service is unbound with the recording; it stops itself when the projection ends.
        if (mBindContext != null) {
            mBindContext.unbindService(connection);
            mBindContext = null;
            mBound = false;
        }
        if (mGameVoiceBuffer != null) {
            mGameVoiceBuffer.release();
        }
        if (mRecorderInstance != null) {
            mRecorderInstance.quit();
            mRecorderInstance = null;
        } else {
            return -1;
        }
        return 0;
    }

    /**
     * False when no recorder exists; otherwise the recorder decides, and it may have stopped on
     * its own.
     */
    public boolean isRecording() {
        if (mRecorderInstance == null) {
            return false;
        } else {
            return mRecorderInstance.isRecording();
        }
    }

    public String getMoviePath() {
        return "";
    }

    /**
     * Creates the shared buffer on first use, initializes it and returns that result. Game voice
     * mode turns on only when the result is 0, and nothing in this class turns it off again.
     * Sample rate and channels are stored even on failure but are used only in game voice mode.
     */
    public int initGameVoice(int sampleRate, int channels, int bitsPerSample) {
        int ret = -1;
        if (null == mGameVoiceBuffer) {
            mGameVoiceBuffer = new GameVoiceBuffer();
        }

        ret = mGameVoiceBuffer.init(sampleRate, channels, bitsPerSample);
        if (0 == ret) {
            mUseGameVoice = true;
        }
        mSampleRate = sampleRate;
        mChannels = channels;
        return ret;
    }

    /**
     * Data is dropped with a log line when initGameVoice has never run.
     */
    public void pushGameVoiceData(byte[] data, int length) {
        try {
            if (null != mGameVoiceBuffer) {
                mGameVoiceBuffer.pushGameVoiceBufferData(data, length);
            } else {
                CCLog.e(TAG, "==========game voice buffer null=======");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void enableDebugVoice(boolean enable, String pushPath, String pollPath) {
        if (null != mGameVoiceBuffer) {
            mGameVoiceBuffer.enableDebug(enable, pushPath, pollPath);
        }
    }

    public void enableRecordAudio(boolean enable) {
        mEnableRecordAudio = enable;
    }

    public void enabeDrawWaterMark(boolean enableDrawWaterMark) {
        mEnableDrawWaterMark = enableDrawWaterMark;
    }

    public void enableDrawCCWaterMark(boolean enableDrawCCWaterMark) {
        mEnableDrawCCWaterMark = enableDrawCCWaterMark;
    }

    public void configRecorderSettings(String encodeConfig) {
        try {
            jConfig = new JSONObject(encodeConfig);
        } catch (JSONException e) {
            jConfig = null;
            e.printStackTrace();
        }
    }

    /**
     * The callback relays start, stop and events to mRecordCallback and reads that field at call
     * time, so a callback set later still receives them. A stop with an error becomes onError(-6,
     * error text).
     */
    private ScreenRecorder newRecorder(int w, int h, int displayOption, MediaProjection mediaProjection, VideoEncodeConfig video, AudioEncodeConfig audio,
                                       String path, JSONObject jConfig, boolean isLut) {
        ScreenRecorder r = new ScreenRecorder(video, audio, w, h, displayOption, screenRect, mediaProjection, path, jConfig, isLut);
        r.setCallback(new ScreenRecorder.Callback() {
            long startTime = 0;

            @Override
            public void onStart() {
                CCLog.d(TAG, "onStart");
                if (mRecordCallback != null) {
                    mRecordCallback.onStart();
                }
            }

            @Override
            public void onStop(Throwable error) {
                CCLog.d(TAG, "onStop " + (error != null ? error.toString() : ""));

                if (mRecordCallback != null) {
                    if (error == null) {
                        mRecordCallback.onStop();
                    } else {
                        mRecordCallback.onError(-6, error.toString());
                    }
                }
            }

            @Override
            public void onRecording(long presentationTimeUs) {
                if (startTime <= 0) {
                    startTime = presentationTimeUs;
                }
            }

            @Override
            public void onEvent(int cmd, JSONObject jResult) {
                if (mRecordCallback != null) {
                    mRecordCallback.onEvent(cmd, jResult);
                }
            }
        });
        return r;
    }


    public void SetRecordCallBack(IRecordCallback cb) {
        mRecordCallback = cb;
    }

    /**
     * Set by setDisplayOption and passed to each new recorder; the two constants below name the
     * values 1 and 0.
     */
    private int mDisplayOption = 0;
    private final int CENTER_DISPLAY = 1;
    private final int DEFAULT_DISPLAY = 0;

    /**
     * Copies rf and mirrors it top to bottom within 0..1: top 0.1 and bottom 0.4 (height 0.3)
     * become top 0.6 and bottom 0.9. Null clears the rectangle. A running recorder gets the new
     * rectangle at once; otherwise it is used at the next start.
     */
    public void SetRecordRect(RectF rf) {
        if (rf != null) {
            screenRect = new RectF(rf);
            screenRect.top = 1 - rf.top - rf.height();
            screenRect.bottom = screenRect.top + rf.height();
            CCLog.d(TAG, "SetRecordRect " + screenRect + rf);
        } else {
            screenRect = null;
        }
        if (mRecorderInstance != null) {
            mRecorderInstance.setRecordRect(screenRect);
        }
    }

    /**
     * Expects JSON with a file path in waterImage and a width in waterImageWidth; an empty string
     * clears the external watermark. Missing keys or bad JSON are logged and leave the previous
     * values. A file that can't be decoded gives a null bitmap, which startCapture skips.
     */
    public void setExternalWaterMark(String param) {
        if (!param.isEmpty()) {
            try {
                JSONObject jwater = new JSONObject(param);
                String waterImage = jwater.getString("waterImage");
                int waterImageWidth = jwater.getInt("waterImageWidth");
                mExternalWaterMarkBitmap = BitmapFactory.decodeFile(waterImage);
                mExternalWaterWidth = waterImageWidth;
            } catch (Exception e) {
                CCLog.e(TAG, "===========set external watermark exception==========");
                e.printStackTrace();
            }
        } else {
            mExternalWaterMarkBitmap = null;
            mExternalWaterWidth = 0;
        }
    }

    public void setDisplayOption(int displayId) {
        mDisplayOption = displayId;
    }

    /**
     * A null bitmap or a negative width clears the external watermark. A width of 0 keeps the
     * bitmap and takes its own width at the next start.
     */
    public void setExternalWaterMarkBitmap(Bitmap waterMarkBitmap, int width) {
        if (null == waterMarkBitmap || width < 0) {
            mExternalWaterMarkBitmap = null;
            mExternalWaterWidth = 0;
        } else {
            mExternalWaterMarkBitmap = waterMarkBitmap;
            mExternalWaterWidth = width;
        }
    }

    /**
     * A null bitmap clears only the bitmap; mIsLut and the level keep their values.
     */
    public void setLut(Bitmap lutBitmap, int level) {
        if (null == lutBitmap) {
            mLutBitmap = null;
        } else {
            mIsLut = true;
            mLutBitmap = lutBitmap;
            mLutLevel = level;
        }
    }

    /**
     * Parses the string SDK field and returns -1 when it is not a number.
     */
    public static int getAndroidSDKVersion() {
        int version = 0;
        try {
            version = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            version = -1;
        }
        return version;
    }

    /**
     * Built from the current encode fields, with a fixed encoder name and the H.264 MIME type.
     */
    private VideoEncodeConfig createVideoConfig() {
        final String codec = "OMX.qcom.video.encoder.avc";
        final String mime = "video/avc";
        return new VideoEncodeConfig(mWidth, mHeight, mBitrate,
                mFps, iFrameInterval, codec, mime, null);
    }

    /**
     * Uses AAC at 64 kbit/s, 44.1 kHz mono by default. Game voice mode takes sample rate and
     * channels from initGameVoice: initializing with 48000 and 2 gives 48 kHz stereo.
     */
    private AudioEncodeConfig createAudioConfig() {
        final String codec = "OMX.google.aac.encoder";
        final String mime = "audio/mp4a-latm";
        int bitrate = 64000;
        int samplerate = 44100;
        int channelCount = 1;
        if (mUseGameVoice) {
            samplerate = mSampleRate;
            channelCount = mChannels;
        }
        return new AudioEncodeConfig(codec, mime, bitrate,
                samplerate, channelCount, 1, mUseGameVoice);
    }

    private String mMoviePath = "";
    /**
     * Stored for getAudioSource; startCapture decides on audio from mEnableRecordAudio and the
     * game voice settings.
     */
    private int mAudioSource = CCVIDEO_AUDIO_SRC_MIC;

    public int getAudioSource() {
        return mAudioSource;
    }

    public void setAudioSource(int source) {
        mAudioSource = source;
    }

    public void setMoviePath(String path) {
        mMoviePath = path;
    }

    private int mQuality = CCVIDEO_QUALITY_MEDIUM;

    public int getQuanlity() {
        return mQuality;
    }

    /**
     * Stores the level and overwrites width, height, fps and bitrate; for example, HIGH gives
     * 960x540 at 25 fps and 1.5 Mbit/s. An unknown level is stored but leaves the settings alone.
     * The values apply at the next start, when createVideoConfig reads them.
     */
    public void setQuanlity(int quality) {
        mQuality = quality;
        switch (quality) {
            case CCVIDEO_QUALITY_LOW:
                setWdith(640);
                setHeight(360);
                setFps(20);
                setBitrate(800000);
                break;
            case CCVIDEO_QUALITY_MEDIUM:
                setWdith(720);
                setHeight(640);
                setFps(20);
                setBitrate(1200000);
                break;
            case CCVIDEO_QUALITY_HIGH:
                setWdith(960);
                setHeight(540);
                setFps(25);
                setBitrate(1500000);
                break;
            case CCVIDEO_QUALITY_SUPER:
                setWdith(1280);
                setHeight(720);
                setFps(30);
                setBitrate(2000000);
                break;
        }
    }

    public int getWdith() {
        return mWidth;
    }

    public void setWdith(int width) {
        mWidth = width;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        mHeight = height;
    }

    public int getFps() {
        return mFps;
    }

    public void setFps(int fps) {
        mFps = fps;
    }

    public int getBitrate() {
        return mBitrate;
    }

    public void setBitrate(int bitrate) {
        mBitrate = bitrate;
    }

    /**
     * Only enabling is handled, and false leaves an earlier setup in place. Enabling initializes
     * the log manager at path and routes CCLog's file output to LogUtil.
     */
    public void enableLog(boolean enableLog, String path) {
        if (enableLog) {
            LogManager.getInstance().init(path);
            CCLog.setRecorderUtil(new RecorderUtil() {
                @Override
                public void log2File(String tag, String content) {
                    LogUtil.d(tag, content);
                }
            });
        }
    }

    public static void log2File(String tag, String content) {
        CCLog.d(tag, content);
    }

    /**
     * Read by createVideoConfig at the next start.
     */
    public void setIFrameInterval(float iFrameInterval) {
        this.iFrameInterval = iFrameInterval;
    }

    public int getVersion() {
        return VERSION;
    }

    /**
     * Must be on when onActivityResult runs, or the grant is not cached.
     */
    public static void SetNewPermissionPolicyEnable(boolean enable) {
        newPermissionPolicy = enable;
    }

    /**
     * The cached grant counts only while the policy is on; with it off, startRecord prompts each
     * time even if a grant is stored.
     */
    private boolean hasProjectionPermission() {
        return newPermissionPolicy && screenshotPermission != null;
    }

    private void notifyError(int errorCode) {
        if (mRecordCallback != null) {
            mRecordCallback.onError(errorCode, code_2_tip.get(errorCode));
        }
    }

    /**
     * Forwards to ScreenCaptureService's static setter, so it can be called before any recorder
     * instance exists.
     */
    public static void SetNotificationBuilder(ScreenCaptureService.NotificationBuilder builder) {
        ScreenCaptureService.SetNotificationBuilder(builder);
    }
}
