/*
 * Passes text to a content-review service and sends the results to native code. initSdk hands the
 * credentials to EnvManager on the UI thread. The synchronous review methods return the service's
 * result directly. The async variants run the same calls on a background thread: each returns an
 * id at once, and later passes that id with the result to a native callback so the caller can
 * match answers to requests.
 */
package com.netease.neox;

import android.app.Activity;
import android.os.Bundle;

import com.netease.environment.EnvManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class PluginEnvSDK extends PluginBase {

    private Activity m_activity;

    /**
     * Single-thread executor, so async reviews run one at a time in submission order. It stays
     * null until onCreate runs, so the async methods must only be called after onCreate.
     */
    private ExecutorService m_async_service = null;

    /**
     * Static, so ids are unique across all instances of this plugin; they start at 0 and rise by
     * one per async request.
     */
    private static final AtomicInteger s_id = new AtomicInteger();

    @Override
    public String getName() {
        return "envsdk";
    }

    @Override
    public void onCreate(Activity activity, Bundle bundle) {
        // A repeated onCreate shuts down the previous executor before replacing it; reviews
        // already queued on it are still allowed to finish.
        if (null != m_async_service) {
            m_async_service.shutdown();
            m_async_service = null;
        }

        m_async_service = Executors.newSingleThreadExecutor();

        m_activity = activity;
    }

    public boolean initSdk(final String gameId, final String secretKey, final String host) {
        try {
            // Only posts the init to the UI thread. True means the init was queued, not that
            // EnvManager succeeded; a null activity throws here and the method returns false.
            m_activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EnvManager.initSDK(m_activity, gameId, secretKey, host);
                }
            });
            return true;
        } catch (Exception e) {
            NXLog.logException(e);
        }

        NXLog.e("invoke envInitSdk failed");
        return false;
    }

    public void enableLog(final boolean enable) {
        EnvManager.enableLog(enable);
    }

    // 验证昵称
    public String reviewNickname(String nickname) {
        return EnvManager.reviewNicknameV2(nickname);
    }

    // 验证文本
    public String reviewWords(String level, String channel, String content) {
        return EnvManager.reviewWordsV2(level, channel, content);
    }

    public int reviewNicknameAsync(final String nickname) {
        final int event_id = s_id.getAndIncrement();
        m_async_service.submit(new Runnable() {
            @Override
            public void run() {
                String result = EnvManager.reviewNicknameV2(nickname);
                NativeOnReviewNickName(event_id, result);
            }
        });
        return event_id;
    }

    public int reviewWordsAsync(final String level, final String channel, final String content) {
        final int event_id = s_id.getAndIncrement();
        m_async_service.submit(new Runnable() {
            @Override
            public void run() {
                String result = EnvManager.reviewWordsV2(level, channel, content);
                NativeOnReviewWords(event_id, result);
            }
        });
        return event_id;

    }

    /**
     * Static native callbacks whose bodies come from a loaded native library; they receive the id
     * returned by the matching async call.
     */
    private static native void NativeOnReviewNickName(int event_id, String result);
    private static native void NativeOnReviewWords(int event_id, String result);
}
