/*
 * Wraps an IjkMediaPlayer for live and on-demand streams and forwards its events to native code
 * through a handle. playLive needs a source set by login, and optionally setUserInfo and
 * setExtraInfo, while playVOD needs only a URL; both create the player lazily through initPlayer.
 * Player callbacks run under the object's lock and reach the static native methods only while
 * m_handle is nonzero, so setHandle(0) detaches native code. Texture updates use a flag set by
 * onRequestUpdateTexture and cleared by updateExternal, needUpdateExternal or doUpdateExternal.
 */
package com.netease.neox;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.List;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class CCPlayer implements
        IMediaPlayer.onGetVbrListListener,
        IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnRequestUpdateTexture,
        IMediaPlayer.OnCompletionListener,
        IMediaPlayer.onReportStatics,
        IMediaPlayer.OnSeekCompleteListener,
        IMediaPlayer.onNotifyIsFreeStreamListener {

	private Activity m_context = null;
	private IjkMediaPlayer m_player = null;
	private String m_src = null;
	private String m_urs = null;
	private int m_game_uid = 0;
	private String m_device_id = null;
	private String m_extra_info = "";
	private int m_width = 0;
	private int m_height = 0;
	private String m_curVbr = "";
	private List<String> m_vbrList = null;
	private String m_url = null;
	private boolean m_update_texture = false;

	/**
	 * Native pointer passed back with every native call; zero means detached. It is read and
	 * written under synchronized(this).
	 */
	private long m_handle = 0;

	/**
	 * Latches on the first texture request made while a handle is attached and is never reset, so
	 * nativeOnVideoReady fires at most once per instance.
	 */
	private boolean m_is_video_ready = false;

	private boolean m_is_free_flow = false;
	/**
	 * Reapplied to each new player in initPlayer, so a value from setLoopCount survives player
	 * re-creation.
	 */
	private int m_loop_count = 1;

	public CCPlayer(Activity context) {
		m_context = context;
	}

	/**
	 * The handle is cleared before release so that callbacks arriving during teardown no longer
	 * reach native code.
	 */
	void destroy() {
		setHandle(0);
		if (m_player != null) {
			m_player.release();
			m_player = null;
		}
	}

	public int getTextureName() {
		if (m_player != null)
			return m_player.getTextureName();
		else
			return 0;
	}

	/**
	 * Hardware decoding is enabled only when IjkMediaPlayer reports a non-empty preferred H.264
	 * decoder name.
	 */
	private void initPlayer() {
		if (m_player == null) {
			m_player = new IjkMediaPlayer();
			m_player.setDevMode(false);
			String codecName = IjkMediaPlayer.getPreferH264Decoder();
			boolean enableMediaCodec = codecName != null && !codecName.isEmpty();
			m_player.setMediaCodecEnabled(enableMediaCodec);

			m_player.setOnGetVbrListListener(this);
			m_player.setOnErrorListener(this);
			m_player.setOnReUpdateTextureListener(this);
			m_player.setOnCompletionListener(this);
			m_player.setOnReportStatics(this);
            m_player.setOnSeekCompleteListener(this);
			m_player.setNotifyIsFreeStreamListener(this);
			m_player.setLoopLocalFileNumber(m_loop_count);
		}
	}

	public void playLive(String url) {
		m_url = url;
		initPlayer();
		// A player that is already playing makes this a no-op, although m_url has already been
		// replaced.
		if (m_player.isPlaying()) {
			return;
		}
		// Live play cannot start without a source from login, so native code gets an error
		// instead.
		if (m_src == null || m_src.isEmpty()) {
			synchronized (this) {
				if (m_handle != 0) {
					nativeOnError(m_handle);
				}
			}
			return;
		}
		String urs = m_urs;
		if( urs == null || urs.isEmpty())
			urs = "guest@mail.example";
		String device_id = m_device_id;
		// A missing device id is read from TelephonyManager; a failure there, such as a missing
		// permission, is logged, and a fixed fallback string is used.
		if (device_id == null || device_id.isEmpty()) {
			try {
				TelephonyManager telephonyManager = (TelephonyManager) m_context.getSystemService(Context.TELEPHONY_SERVICE);
				device_id = telephonyManager.getDeviceId();
			} catch (Exception e) {
				device_id = null;
				Log.e("NeoXCCPlayer", "getDeviceId failed");
			}
			if (device_id == null) {
				device_id = "whatever";
			}
		}
		// Any nonzero result from StartPlay is treated as failure and reported through
		// nativeOnError.
		if (0 != m_player.StartPlay(m_url, m_src, urs, m_game_uid, device_id, m_curVbr, m_extra_info, m_is_free_flow)) {
			synchronized (this) {
				if (m_handle != 0) {
					nativeOnError(m_handle);
				}
			}
		}
	}

	public void enableFreeFlow(boolean use_free_flow) {
		m_is_free_flow = use_free_flow;
	}

	public boolean isFreeFlowEnabled() {
		return m_is_free_flow;
	}

	public void playVOD(String url) {
		m_url = url;
		initPlayer();
		if (m_player.isPlaying()) {
			return;
		}
		m_player.setAvFormatOption("user-agent", "ccplayersdk");
		if (0 != m_player.StartPlay(m_url)) {
			synchronized (this) {
				if (m_handle != 0) {
					nativeOnError(m_handle);
				}
			}
		}
	}

	public void login(String src, String urs, String password) {
		m_src = src;
		m_urs = urs;
	}

	public void setUserInfo(int game_uid, String device_id) {
		m_game_uid = game_uid;
		m_device_id = device_id;
	}
	public void setExtraInfo(String extra_info)
	{
		if( null == extra_info )
			m_extra_info = "";
		else
			m_extra_info = extra_info;
	}
	/**
	 * Listeners are detached before stop and release so the dying player sends no more callbacks;
	 * unlike destroy, m_handle stays set.
	 */
	public void stop() {
		if (m_player != null) {
			m_player.setOnGetVbrListListener(null);
			m_player.setOnErrorListener(null);
			m_player.setOnReUpdateTextureListener(null);
			m_player.setOnCompletionListener(null);
			m_player.setOnReportStatics(null);
            m_player.setOnSeekCompleteListener(null);
			m_player.setNotifyIsFreeStreamListener(null);
			m_player.stop();
			m_player.release();
			m_player = null;
		}
	}

	public void setVolume(float volume) {
		if (m_player != null) {
			m_player.setVolume(volume, volume);
		}
	}

	/**
	 * Before any bitrate list arrives, any nonempty vbr is accepted. After that it must differ
	 * from the current one and appear in the list. Example: with list 720p and 1080p and 720p
	 * playing, setVbr("1080p") releases the player and playLive rebuilds it with m_curVbr set to
	 * 1080p, while setVbr("480p") changes nothing.
	 */
	public void setVbr(String vbr) {
		if (vbr == null || vbr.isEmpty()) {
			return;
		}
		boolean bChangeVbr = false;
		boolean toPlay = false;
		if (m_vbrList == null) {
			m_curVbr = vbr;
			bChangeVbr = true;
			if (m_player != null)
				toPlay = true;
		} else {
			if (!m_curVbr.equals(vbr)) {
				if (m_vbrList.contains(vbr)) {
					m_curVbr = vbr;
					bChangeVbr = true;
					if (m_player != null)
						toPlay = true;
				}
			}
		}
		if (bChangeVbr) {
			if (m_player != null) {
				m_player.stop();
				m_player.release();
				m_player = null;
			}
		}
		// A restart happens only if a player existed; otherwise the new m_curVbr simply applies to
		// the next playLive.
		if (toPlay) {
			if (m_url != null && !m_url.isEmpty()) {
				playLive(m_url);
			}
		}
	}

	public int getWidth() {
		return m_width;
	}

	public int getHeight() {
		return m_height;
	}

	/**
	 * Checks the pending flag, clears it and refreshes the texture in one locked step.
	 */
	public void updateExternal() {
		synchronized (this) {
			if (m_update_texture && m_player != null) {
				m_update_texture = false;
				m_player.updateTextureContent();
			}
		}
	}

	/**
	 * Half of a two-step update: this clears the flag without touching the texture, and
	 * doUpdateExternal performs the refresh.
	 */
	public boolean needUpdateExternal() {
		synchronized (this) {
			if (m_update_texture && m_player != null) {
				m_update_texture = false;
				return true;
			} else {
				return false;
			}
		}
	}

	public void doUpdateExternal() {
		synchronized (this) {
			if (m_player != null) {
				m_player.updateTextureContent();
				m_update_texture = false;
			}
		}
	}

	public void setHandle(long handle) {
		synchronized (this) {
			m_handle = handle;
		}
	}

	public long getDuration() {
		if (m_player != null)
			return m_player.getDuration();
		return 0;
	}

	public long getCurrentPosition() {
		if (m_player != null)
			return m_player.getCurrentPosition();
		return 0;
	}

	/**
	 * pause, resume, seekTo and openCCLiveApp report an IllegalStateException to native code
	 * instead of letting it propagate.
	 */
	public void pause() {
		if (m_player != null) {
			try {
				m_player.pause();
			} catch (IllegalStateException ise) {
				ise.printStackTrace();
				synchronized (this) {
					if (m_handle != 0) {
						nativeOnError(m_handle);
					}
				}
			}
		}
	}

	public void resume() {
		if (m_player != null) {
			try {
				m_player.start();
			} catch (IllegalStateException ise) {
				ise.printStackTrace();
				synchronized (this) {
					if (m_handle != 0) {
						nativeOnError(m_handle);
					}
				}
			}
		}
	}

	public void seekTo(long msecond) {
		if (m_player != null) {
			try {
				m_player.seekTo(msecond);
			} catch (IllegalStateException ise) {
				ise.printStackTrace();
				synchronized (this) {
					if (m_handle != 0) {
						nativeOnError(m_handle);
					}
				}
			}
		}
	}

	public int openCCLiveApp(int room_id, int cid) {
		if (m_player != null) {
			try {
				return m_player.OpenCCAppWithRoomId(m_context, room_id, cid);
			} catch (IllegalStateException ise) {
				ise.printStackTrace();
				synchronized (this) {
					if (m_handle != 0) {
						nativeOnError(m_handle);
					}
				}
			}
		}
		// Reached both when there is no player and when the call threw.
		return -1;
	}

	public void setDecodeRawData(boolean raw_data)
	{

	}
	public void setLoopCount(int val)
	{
		m_loop_count = val;
		if (m_player != null) {
			m_player.setLoopLocalFileNumber(val);
		}
	}
	public int getLoopCount()
	{
		return m_loop_count;
	}
	public void setPlayRate(float rate)
	{

	}
	public float getPlayRate()
	{
		return -1;
	}
	/**
	 * onResume and onPause toggle display and mute together; setMuted takes 0 to unmute and 1 to
	 * mute.
	 */
	public void onResume() {
		if (m_player != null) {
			m_player.resumeVideoDisplay();
			m_player.setMuted(0);
		}
	}

	public void onPause() {
		if (m_player != null) {
			m_player.pauseVideoDisplay();
			m_player.setMuted(1);
		}
	}

	public void onDestroy() {
		setHandle(0);

		if (m_player != null) {
			m_player.release();
			m_player = null;
		}
	}

	/**
	 * m_curVbr is taken from the player's reported bitrate rather than the curVbr argument, and
	 * both are passed to native code.
	 */
	@Override
	public void setVbrList(List<String> vbrList, String curVbr) {
		m_vbrList = vbrList;
		if (m_player != null) {
			m_curVbr = m_player.getCurrentPlayVbr();
			synchronized (this) {
				if (m_handle != 0) {
					nativeOnGetVbrList(m_handle, m_curVbr, vbrList.toArray(new String[vbrList.size()]));
				}
			}
		}
	}

	@Override
	public boolean onError(IMediaPlayer mp, int what, int extra) {
		Log.e("NeoXCCPlayer", "Error: " + what + "," + extra);
		synchronized (this) {
			if (m_handle != 0) {
				nativeOnError(m_handle);
			}
		}
		// Returning true tells the player the error has been handled.
		return true;
	}

	/**
	 * Each request refreshes the cached video size and marks a texture update pending. The first
	 * request made while a handle is attached also reports readiness with that size.
	 */
	@Override
	public void onRequestUpdateTexture() {
		synchronized (this) {
			if (m_player != null) {
				m_width = m_player.getVideoWidth();
				m_height = m_player.getVideoHeight();
			}

			m_update_texture = true;
			if (m_is_video_ready == false && m_player != null && m_handle != 0) {
				m_is_video_ready = true;
				nativeOnVideoReady(m_handle, m_width, m_height);
			}
		}
	}

	/**
	 * A positive size is also required, so a ready report with zero dimensions still reads as not
	 * ready.
	 */
	public boolean isVideoReady() {
		return m_is_video_ready && m_width > 0 && m_height > 0;
	}

	@Override
	public void onCompletion(IMediaPlayer mp) {
		synchronized (this) {
			if (m_player != null && m_handle != 0) {
				m_is_video_ready = true;
				nativeOnVideoComplete(m_handle);
			}
		}
	}

	@Override
	public void reportHttpStatics(String data) {
        synchronized (this) {
            if (m_handle != 0) {
                nativeOnReportStat(m_handle, data);
            }
        }
	}

    @Override
    public void onSeekComplete(IMediaPlayer iMediaPlayer) {
		synchronized (this) {
			if (m_player != null && m_handle != 0) {
				nativeOnSeekComplete(m_handle);
			}
		}
    }

	/**
	 * The flag always takes the reported value, but native code is told only when free flow was on
	 * before this update.
	 */
	@Override
	public void notifyIsFreeStream(int is_free_stream) {
		synchronized (this) {
			if (m_player != null && m_handle != 0) {
				boolean old_is_free = m_is_free_flow;
				m_is_free_flow = (is_free_stream != 0);
				if (old_is_free) {
					nativeOnFreeFlow(m_handle, m_is_free_flow);
				}
			}
		}
	}

	public static native void nativeOnError(long handle);

	public static native void nativeOnReportStat(long handle, String stat);

	public static native void nativeOnGetVbrList(long handle, String curVbr, String[] vbrlist);

	public static native void nativeOnVideoReady(long handle, int width, int height);

	public static native void nativeOnVideoComplete(long handle);

    public static native void nativeOnSeekComplete(long handle);

	public static native void nativeOnFreeFlow(long handle, boolean is_free_flow);
}
