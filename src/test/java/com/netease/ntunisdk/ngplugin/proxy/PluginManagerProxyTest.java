/*
 * Checks that proxy classes from two packages reach the same plugin manager by key, and fall back
 * when there is no plugin or no skin. SkinnedActivity ties its resources to the manager for key
 * proxy-skin: before initPlugin it shows the host's strings and after the skin loads it shows the
 * skin's, read through the activity itself.
 */
package com.netease.ntunisdk.ngplugin.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Looper;

import com.netease.eve.en.R;
import com.netease.ntunisdk.ngplugin.PluginManager;
import com.netease.ntunisdk.ngplugin.SkinApk;
import com.netease.ntunisdk.ngplugin.common.PluginHandler;
import com.netease.ntunisdk.ngplugin.skin.SkinManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class PluginManagerProxyTest {
    public static class SkinnedActivity extends PluginActivityProxy {
        @Override
        public PluginHandler getPluginHandler() {
            // The key must match the one initPlugin runs under for the activity to pick up that
            // skin.
            return new PluginHandler("proxy-skin", null, null, null);
        }
    }

    @Test
    public void proxiesHandOnToThePluginAndFallBackToTheHost() throws Exception {
        SkinnedActivity activity = Robolectric.buildActivity(SkinnedActivity.class).setup().get();
        assertEquals("Game Client", activity.getResources().getString(R.string.app_name));
        SkinManagerProxy noPlugin = new SkinManagerProxy();
        // With no manager behind it, this proxy answers null for its resources.
        assertNull(noPlugin.getResources());

        PluginManagerProxy proxy = PluginManagerProxy.getInstance("proxy-skin");
        AtomicBoolean done = new AtomicBoolean();
        // getOriginResources hands the manager the activity's own host resources rather than the
        // proxied ones.
        proxy.initPlugin(activity, activity.getOriginResources(), SkinApk.get().getAbsolutePath(), null, () -> done.set(true));
        // Polls up to about ten seconds, idling the main looper so the posted callback can run.
        for (int i = 0; !done.get() && i < 1000; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(proxy.getApplySkin());
        assertEquals("Skin Client", proxy.getString(activity, R.string.app_name));
        assertEquals("Skin Client", activity.getResources().getString(R.string.app_name));
        // The proxy class of the other package, built with the same key, also sees the skin as
        // applied.
        assertTrue(new com.elravo.sdk.ngplugin.proxy.PluginManagerProxy("proxy-skin").getApplySkin());
    }

    @Test
    public void withNoSkinAppliedTheThemeAskedAboutComesBack() {
        Resources.Theme theme = Robolectric.buildActivity(Activity.class).setup().get().getTheme();
        SkinManager manager = PluginManager.getInstance("proxy-no-skin").getSkinManager();
        // Without a skin both proxy classes return the very theme they are given.
        assertSame(theme, new SkinManagerProxy(manager).getTheme(theme));
        assertSame(theme, new com.elravo.sdk.ngplugin.proxy.SkinManagerProxy(manager).getTheme(theme));
    }
}
