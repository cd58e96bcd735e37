package com.netease.ntunisdk.ngplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.SoundPool;
import android.os.Looper;

import com.netease.eve.en.R;
import com.netease.ntunisdk.ngplugin.common.skin.SkinCheckInfo;
import com.netease.ntunisdk.ngplugin.core.PluginInitializer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class PluginManagerSkinTest {
    private Activity activity;
    private String skin;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        skin = SkinApk.get().getAbsolutePath();
    }

    /** Runs the main looper until the callback has run there; returns the thread it ran on. */
    static Thread load(PluginManager pm, Activity activity, String path, SkinCheckInfo check) throws Exception {
        AtomicReference<Thread> ran = new AtomicReference<>();
        pm.initPlugin(activity, activity.getResources(), path, check, () -> ran.set(Thread.currentThread()));
        assertNull("called back before the load", ran.get());
        for (int i = 0; ran.get() == null && i < 1000; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no callback", ran.get());
        return ran.get();
    }

    @Test
    public void initPluginLoadsTheSkinInTheBackgroundAndLookupsAnswerFromIt() throws Exception {
        PluginManager pm = PluginManager.getInstance("skin-load");
        assertSame(Looper.getMainLooper().getThread(), load(pm, activity, skin, null));

        assertTrue(pm.getApplySkin());
        assertEquals("Skin Client", pm.getString(activity, R.string.app_name));
        assertEquals("Skin Client", pm.getString(activity, "app_name"));
        assertEquals("Cancel", pm.getString(activity, R.string.cancel));
        assertEquals(24, pm.getDimensionPixelOffset("compat_button_inset_horizontal_material"));
        assertEquals("com.netease.eve.en.skin:id/myet", pm.getSkinResources().getResourceName(pm.getId(R.id.myet)));
        assertNotNull(pm.getTypeface());
    }

    @Test
    public void emptyPathAppliesNoSkinAndACheckedSkinMustMatchVersionAndSignature() throws Exception {
        PluginManager none = PluginManager.getInstance("skin-none");
        boolean[] called = {false};
        none.initPlugin(activity, activity.getResources(), "", null, () -> called[0] = true);
        assertTrue(called[0]);
        assertFalse(none.getApplySkin());
        assertEquals("Game Client", none.getString(activity, R.string.app_name));

        PluginManager wrong = PluginManager.getInstance("skin-wrong-signature");
        load(wrong, activity, skin, new SkinCheckInfo(3, "3.0", new String[]{"00112233445566778899aabbccddeeff"}));
        assertFalse(wrong.getApplySkin());
        PluginManager old = PluginManager.getInstance("skin-too-old");
        load(old, activity, skin, new SkinCheckInfo(4, "3.0", new String[]{SkinApk.certMd5}));
        assertFalse(old.getApplySkin());
        PluginManager signed = PluginManager.getInstance("skin-signed");
        load(signed, activity, skin, new SkinCheckInfo(3, "3.0", new String[]{SkinApk.certMd5.toUpperCase()}));
        assertTrue(signed.getApplySkin());
    }

    @Test
    public void soundsComeFromTheSkinElseTheHost() throws Exception {
        PluginManager pm = PluginManager.getInstance("skin-sound");
        load(pm, activity, skin, null);
        pm.setPlaySoundVolume(0.5f);
        pm.playSound(R.string.confirm);
        pm.playSound(R.string.cancel);

        SoundPool pool = ReflectionHelpers.getField(pm.getSoundBox(), "soundPool");
        File skinSound = new File(activity.getCacheDir(), "ngplugin_sounds/confirm.ogg");
        assertTrue(shadowOf(pool).wasPathPlayed(skinSound.getAbsolutePath()));
        assertEquals(0.5f, shadowOf(pool).getPathPlaybacks(skinSound.getAbsolutePath()).get(0).leftVolume, 0f);
        shadowOf(pool).notifyResourceLoaded(R.string.cancel, true);
        assertTrue(shadowOf(pool).wasResourcePlayed(R.string.cancel));
    }

    @Test
    public void resetRepeatsTheOneTimeSetup() {
        PluginManager pm = PluginManager.getInstance("skin-reset");
        pm.initPlugin(activity, activity.getResources(), "", null, null);
        PluginInitializer first = PluginInitializer.getInstance();
        pm.initPlugin(activity, activity.getResources(), "", null, null);
        assertSame(first, PluginInitializer.getInstance());
        pm.reset();
        pm.initPlugin(activity, activity.getResources(), "", null, null);
        assertNotSame(first, PluginInitializer.getInstance());
    }
}
