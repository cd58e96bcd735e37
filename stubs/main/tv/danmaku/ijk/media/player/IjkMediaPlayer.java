package tv.danmaku.ijk.media.player;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the video player library's player (no registry serves the library in the form the
 * game calls): only the members the game calls. It keeps a player's state and fires the listeners
 * on the main thread as a player does: after StartPlay the stream opens (vbr list and free-stream
 * notice for a live stream, then the HTTP statistics), the video size becomes known and a frame is
 * offered every FRAME_MS while playing and displayed; a seek completes; a VOD stream completes
 * after its length times the loop count; a local file that does not exist gives an error. It
 * decodes nothing: every stream has the size, length and vbr list in the static fields below.
 */
public class IjkMediaPlayer implements IMediaPlayer
{
    public static int sVideoWidth = 1280;
    public static int sVideoHeight = 720;
    public static long sVodDuration = 10000;
    public static List<String> sLiveVbrs = Arrays.asList("standard", "high", "ultra");

    public static final int MEDIA_ERROR_UNKNOWN = 1;
    public static final int MEDIA_ERROR_IO = -1004;
    private static final long FRAME_MS = 40;
    private static int sTextures = 0;

    private enum State { IDLE, STARTED, PAUSED, COMPLETED, STOPPED, ERROR, RELEASED }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private State mState = State.IDLE;
    private onGetVbrListListener mOnVbrList;
    private OnErrorListener mOnError;
    private OnRequestUpdateTexture mOnTexture;
    private OnCompletionListener mOnCompletion;
    private onReportStatics mOnStatics;
    private OnSeekCompleteListener mOnSeekComplete;
    private onNotifyIsFreeStreamListener mOnFreeStream;
    private final JSONObject mOptions = new JSONObject();
    private boolean mDisplay = true;
    private int mLoops = 1;
    private int mLoopsDone;
    private boolean mLive;
    private String mVbr = "";
    private int mWidth;
    private int mHeight;
    private int mTexture;
    private long mDuration;
    private long mPosition;
    private long mStartedAt;

    private final Runnable mFrame = new Runnable()
    {
        @Override
        public void run()
        {
            if (mState == State.STARTED && mDisplay && mOnTexture != null)
                mOnTexture.onRequestUpdateTexture();
            mHandler.postDelayed(this, FRAME_MS);
        }
    };

    private final Runnable mEnd = new Runnable()
    {
        @Override
        public void run()
        {
            if (mLoops <= 0 || ++mLoopsDone < mLoops)
            {
                mPosition = 0;
                mStartedAt = SystemClock.uptimeMillis();
                scheduleEnd();
                return;
            }
            mPosition = mDuration;
            mState = State.COMPLETED;
            if (mOnCompletion != null)
                mOnCompletion.onCompletion(IjkMediaPlayer.this);
        }
    };

    /** The name of a hardware H.264 decoder of this device, or "" when it has none. */
    public static String getPreferH264Decoder()
    {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos())
            if (!info.isEncoder() && info.isHardwareAccelerated() && Arrays.asList(info.getSupportedTypes()).contains("video/avc"))
                return info.getName();
        return "";
    }

    public void setDevMode(boolean devMode)
    {
    }

    public void setMediaCodecEnabled(boolean enabled)
    {
    }

    public void setOnGetVbrListListener(onGetVbrListListener listener) { mOnVbrList = listener; }

    public void setOnErrorListener(OnErrorListener listener) { mOnError = listener; }

    public void setOnReUpdateTextureListener(OnRequestUpdateTexture listener) { mOnTexture = listener; }

    public void setOnCompletionListener(OnCompletionListener listener) { mOnCompletion = listener; }

    public void setOnReportStatics(onReportStatics listener) { mOnStatics = listener; }

    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) { mOnSeekComplete = listener; }

    public void setNotifyIsFreeStreamListener(onNotifyIsFreeStreamListener listener) { mOnFreeStream = listener; }

    /** How many times a VOD stream plays before it completes; 0 or less plays it endlessly. */
    public void setLoopLocalFileNumber(int loops)
    {
        mLoops = loops;
    }

    public void setAvFormatOption(String name, String value)
    {
        try
        {
            mOptions.put(name, value);
        }
        catch (JSONException e)
        {
            throw new IllegalArgumentException(e);
        }
    }

    /** Live stream: 0 when it starts opening, -1 when it cannot. */
    public int StartPlay(String url, String src, String urs, int gameUid, String deviceId, String vbr, String extra, boolean freeFlow)
    {
        mVbr = sLiveVbrs.contains(vbr) ? vbr : sLiveVbrs.get(0);
        JSONObject stats = new JSONObject();
        try
        {
            stats.put("src", src).put("urs", urs).put("uid", gameUid).put("device_id", deviceId).put("vbr", mVbr)
                    .put("extra", extra).put("free_flow", freeFlow);
        }
        catch (JSONException e)
        {
            return -1;
        }
        return open(url, true, stats, freeFlow);
    }

    /** VOD stream or local file: 0 when it starts opening, -1 when it cannot. */
    public int StartPlay(String url)
    {
        return open(url, false, new JSONObject(), false);
    }

    private int open(final String url, boolean live, final JSONObject stats, final boolean freeFlow)
    {
        if (url == null || url.isEmpty() || mState == State.RELEASED)
            return -1;
        mHandler.removeCallbacksAndMessages(null);
        mLive = live;
        mState = State.STARTED;
        mWidth = mHeight = 0;
        mDuration = mPosition = 0;
        mLoopsDone = 0;
        mStartedAt = SystemClock.uptimeMillis();
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                opened(url, stats, freeFlow);
            }
        });
        return 0;
    }

    private void opened(String url, JSONObject stats, boolean freeFlow)
    {
        Uri uri = Uri.parse(url);
        // Only a missing local file fails here; a network URL always opens, whereas a real player
        // reports an error when it cannot reach or read the stream.
        if ((uri.getScheme() == null || uri.getScheme().equals("file")) && !new File(uri.getPath()).exists())
        {
            mState = State.ERROR;
            if (mOnError != null)
                mOnError.onError(this, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
            return;
        }
        if (mLive)
        {
            if (mOnVbrList != null)
                mOnVbrList.setVbrList(new ArrayList<String>(sLiveVbrs), mVbr);
            if (mOnFreeStream != null)
                mOnFreeStream.notifyIsFreeStream(freeFlow ? 1 : 0);
        }
        try
        {
            stats.put("url", url);
            for (java.util.Iterator<String> it = mOptions.keys(); it.hasNext(); )
            {
                String name = it.next();
                stats.put(name, mOptions.get(name));
            }
        }
        catch (JSONException e)
        {
            throw new IllegalStateException(e);
        }
        if (mOnStatics != null)
            mOnStatics.reportHttpStatics(stats.toString());
        mWidth = sVideoWidth;
        mHeight = sVideoHeight;
        mDuration = mLive ? 0 : sVodDuration;
        mTexture = ++sTextures;
        mFrame.run();
        scheduleEnd();
    }

    private void scheduleEnd()
    {
        mHandler.removeCallbacks(mEnd);
        if (mState == State.STARTED && mDuration > 0)
            mHandler.postDelayed(mEnd, mDuration - getCurrentPosition());
    }

    private void checkPlayable()
    {
        if (mState != State.STARTED && mState != State.PAUSED && mState != State.COMPLETED)
            throw new IllegalStateException("player is " + mState);
    }

    public boolean isPlaying()
    {
        return mState == State.STARTED;
    }

    public void pause()
    {
        checkPlayable();
        if (mState == State.STARTED)
        {
            mPosition = getCurrentPosition();
            mState = State.PAUSED;
            mHandler.removeCallbacks(mEnd);
        }
    }

    public void start()
    {
        checkPlayable();
        if (mState == State.COMPLETED)
        {
            mPosition = 0;
            mLoopsDone = 0;
        }
        if (mState != State.STARTED)
        {
            mStartedAt = SystemClock.uptimeMillis();
            mState = State.STARTED;
            scheduleEnd();
        }
    }

    public void seekTo(long msec)
    {
        checkPlayable();
        mPosition = Math.max(0, mDuration > 0 ? Math.min(msec, mDuration) : msec);
        mStartedAt = SystemClock.uptimeMillis();
        if (mState == State.COMPLETED)
            mState = State.PAUSED;
        scheduleEnd();
        mHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (mOnSeekComplete != null)
                    mOnSeekComplete.onSeekComplete(IjkMediaPlayer.this);
            }
        });
    }

    public void stop()
    {
        if (mState == State.RELEASED)
            throw new IllegalStateException("player is released");
        mHandler.removeCallbacksAndMessages(null);
        mPosition = getCurrentPosition();
        mState = State.STOPPED;
    }

    public void release()
    {
        mHandler.removeCallbacksAndMessages(null);
        mState = State.RELEASED;
        mTexture = 0;
        mOnVbrList = null;
        mOnError = null;
        mOnTexture = null;
        mOnCompletion = null;
        mOnStatics = null;
        mOnSeekComplete = null;
        mOnFreeStream = null;
    }

    /** No sound comes out: nothing is decoded. */
    public void setVolume(float left, float right)
    {
    }

    public void setMuted(int muted)
    {
    }

    public void pauseVideoDisplay()
    {
        mDisplay = false;
    }

    public void resumeVideoDisplay()
    {
        mDisplay = true;
    }

    /** Latches the offered frame into the texture: no picture here, nothing is decoded. */
    public void updateTextureContent()
    {
    }

    public int getTextureName()
    {
        return mTexture;
    }

    public long getDuration()
    {
        return mDuration;
    }

    public long getCurrentPosition()
    {
        // The position is the held position plus the uptime clock since the last start or seek,
        // capped at the length; a real player reports how far decoding has got instead.
        long position = mPosition + (mState == State.STARTED ? SystemClock.uptimeMillis() - mStartedAt : 0);
        return mDuration > 0 ? Math.min(position, mDuration) : position;
    }

    public String getCurrentPlayVbr()
    {
        return mVbr;
    }

    public int getVideoWidth()
    {
        return mWidth;
    }

    public int getVideoHeight()
    {
        return mHeight;
    }

    /** Opens the live app on a room: 0 when an app took the request, -1 when none is there. */
    public int OpenCCAppWithRoomId(Context context, int roomId, int cid)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("cc://room/" + roomId + "?cid=" + cid));
        try
        {
            context.startActivity(intent);
            return 0;
        }
        catch (ActivityNotFoundException e)
        {
            return -1;
        }
    }
}
