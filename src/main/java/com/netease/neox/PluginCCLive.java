/*
 * Plugin named "cclive". It creates and tracks CCPlayer instances bound to the activity, pauses
 * and resumes them along with the activity, and passes message and live-data calls to ZenviVex and
 * CCLiveDataSdk. The activity is captured in onCreate, so players made before that get a null
 * context.
 */
package com.netease.neox;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import com.ZenviVex.ZenviVex;
import com.netease.cc.cclivedatasdk.CCLiveDataSdk;

import java.util.ArrayList;
import java.util.List;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class PluginCCLive extends PluginBase
{
    /**
     * Set in onCreate and null until then. Each new CCPlayer is built with it.
     */
    private Activity m_context = null;
    /**
     * Players that createCCPlayer has added and destroyCCPlayer has not yet removed. onPause and
     * onResume go through all of them.
     */
    private ArrayList<CCPlayer> m_players = new ArrayList<CCPlayer>();

    @Override
    public String getName()
    {
        return "cclive";
    }

    @Override
    public void onCreate(Activity context, Bundle savedInstanceState)
    {
        m_context = context;
    }

    @Override
    public void onPause(Activity context)
    {
        for (final CCPlayer player : m_players)
            player.onPause();
    }

    @Override
    public void onStop(Activity context)
    {
    }

    @Override
    public void onResume(Activity context)
    {
        for (final CCPlayer player : m_players)
            player.onResume();
    }

    @Override
    public void onRestart(Activity context)
    {
    }

    @Override
    public void onActivityResult(Activity context, int requestCode, int resultCode, Intent data)
    {
    }

    @Override
    public void onWindowFocusChanged(Activity context, boolean hasFocus)
    {
    }

    @Override
    public void onConfigurationChanged(Activity context, Configuration config)
    {
    }

    @Override
    public void onNewIntent(Activity context, Intent intent)
    {
    }

    @Override
    public void onSaveInstanceState(Activity context, Bundle outState)
    {
    }

    @Override
    public void onBackPressed(Activity context)
    {
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults)
    {
    }

    public CCPlayer createCCPlayer()
    {
        // Locks on the plugin so that concurrent creates and destroys change the list one at a
        // time.
        synchronized (this)
        {
            final CCPlayer result = new CCPlayer(m_context);
            m_players.add(result);
            return result;
        }
    }

    public void destroyCCPlayer(CCPlayer player)
    {
        synchronized (this)
        {
            // A null player is ignored. Any other player is destroyed and then removed, even if
            // this plugin did not create it.
            if (player != null)
            {
                player.destroy();
                m_players.remove(player);
            }
        }
    }

    public int controlMsg(String config, int type)
    {
        return ZenviVex.shareInstance().control(config, type);
    }

    public String[] fetchMsg()
    {
        final List<String> msg = ZenviVex.shareInstance().fetchMessage();
        // A null list and an empty list both become null. Otherwise the messages are copied into
        // an array in list order.
        if (msg != null && !msg.isEmpty())
        {
            return msg.toArray(new String[msg.size()]);
        }
        return null;
    }

    public int controlLiveData(final String config)
    {
        return CCLiveDataSdk.control(config);
    }

    public String fetchLiveData()
    {
        return CCLiveDataSdk.getData();
    }

    public boolean supportHardwareDecoder()
    {
        final String codecName = IjkMediaPlayer.getPreferH264Decoder();
        // True only when IjkMediaPlayer reports a non-empty name for its preferred H.264 decoder.
        return codecName != null && !codecName.isEmpty();
    }
}
