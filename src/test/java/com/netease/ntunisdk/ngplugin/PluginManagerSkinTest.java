/*
 * Checks how a plugin manager loads a skin APK and answers string, dimension, id, drawable, color,
 * typeface, sound and language lookups from it, falling back to the host's resources where the
 * skin has nothing. Each test takes the manager for a key of its own, so state set in one test
 * does not reach another. setUp builds the host activity and the signed skin APK. The load
 * finishes after initPlugin returns and its callback runs on the main thread, so load keeps idling
 * the main looper until the callback has run.
 */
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
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.media.SoundPool;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.netease.eve.en.R;
import com.netease.ntunisdk.ngplugin.common.skin.SkinCheckInfo;
import com.netease.ntunisdk.ngplugin.core.PluginInitializer;
import com.netease.ntunisdk.ngplugin.skin.SkinProxyActivity2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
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
        // The callback must not run inside initPlugin: with a skin path the load finishes later.
        assertNull("called back before the load", ran.get());
        // Polls up to 1000 times with 10 ms sleeps, about ten seconds, idling the main looper each
        // time so a posted callback can run.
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
        // The callback is delivered on the main looper's thread, not on the thread that loaded the
        // skin.
        assertSame(Looper.getMainLooper().getThread(), load(pm, activity, skin, null));

        assertTrue(pm.getApplySkin());
        assertEquals("Skin Client", pm.getString(activity, R.string.app_name));
        assertEquals("Skin Client", pm.getString(activity, "app_name"));
        // The skin has no cancel string, so this lookup falls back to the host's text.
        assertEquals("Cancel", pm.getString(activity, R.string.cancel));
        // 24 comes straight from the skin's 24px dimen, found by its name.
        assertEquals(24, pm.getDimensionPixelOffset("compat_button_inset_horizontal_material"));
        // getId maps the host id to the skin's id of the same name, so the name resolved in the
        // skin resources carries the skin's package.
        assertEquals("com.netease.eve.en.skin:id/myet", pm.getSkinResources().getResourceName(pm.getId(R.id.myet)));
        // The typeface comes from the skin's assets/fonts/font.ttf.
        assertNotNull(pm.getTypeface());
    }

    @Test
    public void skinResourcesMapHostIdsByNameAndFallBackToTheHost() throws Exception {
        PluginManager pm = PluginManager.getInstance("skin-map");
        load(pm, activity, skin, null);
        Resources res = pm.getSkinResources();
        // the skin lacks confirm; its own skin_tip sits at the host's id of confirm
        assertEquals("OK", pm.getString(activity, R.string.confirm));
        assertEquals("OK", res.getText(R.string.confirm).toString());
        // The skin defines ic_launcher as a color drawable, opaque red in ARGB, and that wins over
        // the host's.
        assertEquals(0xffff0000, ((ColorDrawable) res.getDrawable(R.drawable.ic_launcher, activity.getTheme())).getColor());
        // This color is absent from the skin, so the skin resources hand back the host's value.
        assertEquals(0xffe67e22, res.getColor(R.color.netease_mpay_oversea__popup_text_highlight));
    }

    @Test
    public void aPluginLanguageReachesTheSkinLookupsAndLeavesTheHostLocale() throws Exception {
        Locale hostLocale = activity.getResources().getConfiguration().getLocales().get(0);
        PluginManager pm = PluginManager.getInstance("skin-language");
        // Set before the load, so the skin is loaded with French already chosen.
        pm.setPluginLanguage("fr", "FR", "");
        load(pm, activity, skin, null);
        // Loading with a plugin language must leave the host activity's configuration as it was.
        assertEquals(hostLocale, activity.getResources().getConfiguration().getLocales().get(0));
        pm.updatePluginLanguage("fr", "FR", "");
        // After the update the skin's values-fr string replaces the default Skin Client.
        assertEquals("Client habillé", pm.getString(activity, R.string.app_name));
    }

    @Test
    public void aFragmentActivityProxyAnswersFromTheSkinAndEqualsOnlyItself() throws Exception {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        load(PluginManager.getInstance("skin-proxy2"), host, skin, null);
        // The proxy finds the loaded manager by the same key the load used.
        SkinProxyActivity2 proxy = new SkinProxyActivity2("skin-proxy2", host);
        assertEquals("Skin Client", proxy.getString(R.string.app_name));
        List<Activity> shown = new ArrayList<>(Arrays.asList(host, proxy));
        // remove goes by equals, so this passes only if the proxy does not compare equal to the
        // host it wraps; the host stays in the list.
        assertTrue(shown.remove(proxy));
        assertEquals(Collections.singletonList(host), shown);
    }

    @Test
    public void emptyPathAppliesNoSkinAndACheckedSkinMustMatchVersionAndSignature() throws Exception {
        PluginManager none = PluginManager.getInstance("skin-none");
        boolean[] called = {false};
        // An empty path completes at once: the callback has run before initPlugin returns, with no
        // looper turn.
        none.initPlugin(activity, activity.getResources(), "", null, () -> called[0] = true);
        assertTrue(called[0]);
        assertFalse(none.getApplySkin());
        assertEquals("Game Client", none.getString(activity, R.string.app_name));

        PluginManager wrong = PluginManager.getInstance("skin-wrong-signature");
        // The skin is built as versionCode 3 and versionName 3.0, so here only the listed
        // certificate hash differs, and the skin is refused.
        load(wrong, activity, skin, new SkinCheckInfo(3, "3.0", new String[]{"00112233445566778899aabbccddeeff"}));
        assertFalse(wrong.getApplySkin());
        PluginManager old = PluginManager.getInstance("skin-too-old");
        // The right signature but a required version of 4 against the skin's 3 also refuses the
        // skin.
        load(old, activity, skin, new SkinCheckInfo(4, "3.0", new String[]{SkinApk.certMd5}));
        assertFalse(old.getApplySkin());
        PluginManager signed = PluginManager.getInstance("skin-signed");
        // The hash given in upper case is still accepted, so the signature comparison ignores
        // case.
        load(signed, activity, skin, new SkinCheckInfo(3, "3.0", new String[]{SkinApk.certMd5.toUpperCase()}));
        assertTrue(signed.getApplySkin());
    }

    @Test
    public void soundsComeFromTheSkinElseTheHost() throws Exception {
        PluginManager pm = PluginManager.getInstance("skin-sound");
        load(pm, activity, skin, null);
        // The volume of 0.5 must reach each playback.
        pm.setPlaySoundVolume(0.5f);
        pm.playSound(R.string.confirm);
        pm.playSound(R.string.cancel);

        // The pool is read from the sound box's soundPool field to inspect what was played.
        SoundPool pool = ReflectionHelpers.getField(pm.getSoundBox(), "soundPool");
        // The skin's assets/sounds/confirm.ogg is copied under the cache folder and played from
        // that path.
        File skinSound = new File(activity.getCacheDir(), "ngplugin_sounds/confirm.ogg");
        assertTrue(shadowOf(pool).wasPathPlayed(skinSound.getAbsolutePath()));
        assertEquals(0.5f, shadowOf(pool).getPathPlaybacks(skinSound.getAbsolutePath()).get(0).leftVolume, 0f);
        // The skin has no cancel sound, so the host resource is loaded; the shadow pool plays it
        // only once told that the load finished.
        shadowOf(pool).notifyResourceLoaded(R.string.cancel, true);
        assertTrue(shadowOf(pool).wasResourcePlayed(R.string.cancel));
    }

    @Test
    public void resetRepeatsTheOneTimeSetup() {
        PluginManager pm = PluginManager.getInstance("skin-reset");
        pm.initPlugin(activity, activity.getResources(), "", null, null);
        // initPlugin sets up the shared initializer once; the second call below reuses it.
        PluginInitializer first = PluginInitializer.getInstance();
        pm.initPlugin(activity, activity.getResources(), "", null, null);
        assertSame(first, PluginInitializer.getInstance());
        // reset clears that one-time state, so the next initPlugin creates a new initializer.
        pm.reset();
        pm.initPlugin(activity, activity.getResources(), "", null, null);
        assertNotSame(first, PluginInitializer.getInstance());
    }
}
