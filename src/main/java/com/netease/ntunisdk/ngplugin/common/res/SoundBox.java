/*
 * Plays UI sounds through one SoundPool, preferring a sound from the current skin over the host's
 * own resource. init must come first, since loadSounds and playSound do nothing while the pool is
 * null. loadSounds maps each skin sound by file name without extension; playSound turns a resource
 * id into its entry name to look it up there, then falls back to the host sound, loading it on
 * first use and playing it when loading completes.
 */
package com.netease.ntunisdk.ngplugin.common.res;

import android.content.Context;
import android.content.res.AssetManager;
import android.media.SoundPool;

import com.netease.ntunisdk.ngplugin.common.PluginLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * UI sounds. playSound takes the host's raw resource id; a skin that carries
 * assets/sounds/&lt;entry name&gt;.&lt;ext&gt; replaces that sound.
 */
public class SoundBox {
    private static final String SOUND_DIR = "sounds";
    private Context context;
    private SoundPool soundPool;
    private float volume = 1.0f;
    /**
     * Skin sound name without extension to SoundPool sample id; replaced on each loadSounds.
     */
    private final Map<String, Integer> skinSounds = new HashMap<>();
    /**
     * Host raw resource id to its sample id, so each host sound is loaded only once.
     */
    private final Map<Integer, Integer> hostSounds = new HashMap<>();
    /**
     * Sample ids waiting to play once loaded; the load listener removes from it without the
     * object's lock.
     */
    private final Map<Integer, Boolean> pending = new ConcurrentHashMap<>();

    public synchronized void init(Context context) {
        this.context = context.getApplicationContext();
        if (soundPool == null) {
            soundPool = new SoundPool.Builder().setMaxStreams(4).build();
            // a host sound asked for before it was loaded plays once loading is done
            soundPool.setOnLoadCompleteListener((pool, sampleId, status) -> {
                // Status 0 is a successful load. Only ids queued by playSound are in pending, so
                // skin sounds loaded by loadSounds do not play on completion.
                if (status == 0 && pending.remove(sampleId) != null) {
                    pool.play(sampleId, volume, volume, 1, 0, 1.0f);
                }
            });
        }
    }

    /**
     * SoundPool loads by file path, so each sound is copied out of the assets first.
     */
    public synchronized void loadSounds(AssetManager assetManager) {
        // Cleared first, so a null asset manager falls back to the host sounds.
        skinSounds.clear();
        if (assetManager == null || soundPool == null) {
            return;
        }
        try {
            String[] names = assetManager.list(SOUND_DIR);
            File dir = new File(context.getCacheDir(), "ngplugin_sounds");
            dir.mkdirs();
            // list can return null, which counts as no sounds.
            for (String name : names == null ? new String[0] : names) {
                File file = new File(dir, name);
                try (InputStream in = assetManager.open(SOUND_DIR + "/" + name);
                     OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
                // "click.ogg" becomes "click"; a name starting with its only dot, like ".ogg", is
                // kept whole.
                int dot = name.lastIndexOf('.');
                skinSounds.put(dot > 0 ? name.substring(0, dot) : name, soundPool.load(file.getAbsolutePath(), 1));
            }
        } catch (Exception e) {
            PluginLogger.detail("SoundBox loadSounds failed");
            PluginLogger.logStackTrace(e);
        }
    }

    public synchronized void playSound(int soundId) {
        if (soundPool == null) {
            return;
        }
        try {
            // R.raw.click has entry name "click", so a skin's sounds/click.ogg replaces it.
            Integer id = skinSounds.get(context.getResources().getResourceEntryName(soundId));
            if (id == null) {
                id = hostSounds.get(soundId);
                if (id == null) {
                    id = soundPool.load(context, soundId, 1);
                    hostSounds.put(soundId, id);
                    pending.put(id, Boolean.TRUE);
                    // The first request only starts the load; the load listener plays it.
                    return;
                }
            }
            soundPool.play(id, volume, volume, 1, 0, 1.0f);
        } catch (Exception e) {
            PluginLogger.detail("SoundBox playSound failed: " + soundId);
            PluginLogger.logStackTrace(e);
        }
    }

    /**
     * Applies to later plays, including queued ones, since the listener reads this field.
     */
    public synchronized void setPlaySoundVolume(float volume) {
        this.volume = volume;
    }
}
