/*
 * Checks the dynamic texts a plugin manager fetches from a text server by table and language and
 * then serves in place of the host's strings. setUp starts a local text server, points the
 * text-server domain property at it and switches the text server on; tearDown undoes all three and
 * clears the in-memory text hash map, which is shared across the process. register sets up a
 * manager without a skin, registers one table and waits for its callback, after which lookups and
 * inflated views use that table's texts.
 */
package com.netease.ntunisdk.ngplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.netease.eve.en.R;
import com.netease.ntunisdk.ngplugin.common.PluginConstant;
import com.netease.ntunisdk.ngplugin.common.PluginHandler;
import com.netease.ntunisdk.ngplugin.common.dynamic.DynamicTextLanguage;
import com.netease.ntunisdk.ngplugin.dynamic.TextCache;
import com.netease.ntunisdk.ngplugin.skin.SkinFactory2;
import com.netease.ntunisdk.ngplugin.skin.SkinLayoutInflater;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubs.TextServer;

@RunWith(RobolectricTestRunner.class)
public class PluginManagerTextTest {
    private static final DynamicTextLanguage EN = new DynamicTextLanguage("en", "US");
    private TextServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new TextServer();
        server.put("t1", "en-us", "app_name", "Dynamic Client");
        server.put("t1", "fr-fr", "app_name", "Client Dynamique");
        // The domain is read from a system property, so tearDown clears it to keep later tests off
        // this server.
        System.setProperty(PluginConstant.TEXT_SERVER_DOMAIN_PROPERTY, server.base());
        PluginManager.setTextServerFlag("1");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(PluginConstant.TEXT_SERVER_DOMAIN_PROPERTY);
        // Resets the flag that setUp switched on, so later tests do not inherit it.
        PluginConstant.TEXT_SERVER_FLAG = "-1";
        // The map outlives a single test; clearing it keeps one test's table state out of the
        // next.
        TextCache.getInstance().textHashMap.clear();
    }

    private PluginHandler register(String key, String table) throws Exception {
        PluginManager pm = PluginManager.getInstance(key);
        pm.initPlugin(activity, activity.getResources(), "", null, null);
        CountDownLatch done = new CountDownLatch(1);
        // Version 1, app app1 and English are the same for every registration, so two keys on one
        // table ask for the same texts.
        PluginHandler handler = pm.registerDynamic(activity, table, "1", "app1", EN, done::countDown);
        // Waits up to ten seconds; the callback also comes for a table that never loads, as the t2
        // case below relies on.
        assertTrue("no callback", done.await(10, TimeUnit.SECONDS));
        return handler;
    }

    @Test
    public void registerDynamicDownloadsChangedTextsOnceAndLookupsUseThem() throws Exception {
        PluginHandler handler = register("text-load", "t1");
        PluginManager pm = PluginManager.getInstance("text-load");
        // The table counts as enabled for the handler's url key once its texts are loaded.
        assertTrue(TextCache.getInstance().isEnable(handler.getUrlKey()));
        assertEquals("Dynamic Client", pm.getString(activity, R.string.app_name));
        assertEquals("Dynamic Client", pm.getString(activity, "app_name"));

        // A second key on the same table with an unchanged hash must not download again: the
        // server still counts one download.
        register("text-same-hash", "t1");
        assertEquals(1, server.downloads());
    }

    @Test
    public void withTheServerDownTheCacheIsUsedAndAFailedTableIsOff() throws Exception {
        register("text-online", "t1");
        // With the server stopped and the hash map cleared, only what the first registration
        // stored can answer.
        server.stop();
        TextCache.getInstance().textHashMap.clear();

        PluginHandler cached = register("text-offline", "t1");
        assertTrue(TextCache.getInstance().isEnable(cached.getUrlKey()));
        assertEquals("Dynamic Client", PluginManager.getInstance("text-offline").getString(activity, R.string.app_name));
        // Table t2 was never downloaded and the server is down, so it stays disabled.
        PluginHandler failed = register("text-never-loaded", "t2");
        assertFalse(TextCache.getInstance().isEnable(failed.getUrlKey()));
    }

    @Test
    public void anEmptyRemoteHashLoadsTheStoredTextsWithoutDownloading() throws Exception {
        server.put("t5", "en-us", "cancel", "Stored cancel");
        register("text-hash-stored", "t5");
        // From here the server answers an empty hash; the manager then loads the stored t5 texts
        // instead of downloading.
        server.answerEmptyHash();
        TextCache.getInstance().textHashMap.clear();
        PluginHandler handler = register("text-hash-empty", "t5");
        assertTrue(TextCache.getInstance().isEnable(handler.getUrlKey()));
        assertEquals("Stored cancel", PluginManager.getInstance("text-hash-empty").getString(activity, R.string.cancel));
        // The one download counted is the first registration's.
        assertEquals(1, server.downloads("t5"));
    }

    @Test
    public void textsComeOnlyFromTheTextServerHost() throws Exception {
        // the same server under another host name, with "noahsdk" in the path
        server.downloadsFrom(server.base().replace("127.0.0.1", "localhost"));
        server.put("t4", "en-us", "cancel", "Other host");
        PluginHandler handler = register("text-other-host", "t4");
        // Downloads offered from another host name are refused: the table stays off and nothing is
        // fetched from it.
        assertFalse(TextCache.getInstance().isEnable(handler.getUrlKey()));
        assertEquals(0, server.downloads("t4"));
    }

    @Test
    public void updateTextSwitchesTheLanguageFromTheCache() throws Exception {
        PluginHandler handler = register("text-language", "t1");
        // With the server stopped, the French text can only come from what was stored when t1 was
        // first loaded.
        server.stop();
        PluginManager pm = PluginManager.getInstance("text-language");
        pm.updateText(handler, new DynamicTextLanguage("fr", "FR"));
        assertEquals("Client Dynamique", pm.getString(activity, R.string.app_name));
    }

    @Test
    public void inflatedViewsTakeTheirTextsFromTheTable() throws Exception {
        server.put("t3", "en-us", "netease_mpay_oversea__confirm_sure", "Go on");
        server.put("t3", "en-us", "netease_mpay_oversea__inherit_code_hint", "Your code");
        register("text-inflate", "t3");
        // as a skinned activity inflates its layouts
        LayoutInflater inflater = new SkinLayoutInflater(LayoutInflater.from(activity), activity, "text-inflate");
        inflater.setFactory2(new SkinFactory2("text-inflate"));
        // Inflating through the skin factory swaps the button text and the edit hint for the table
        // entries whose keys match the strings the layout uses.
        View view = inflater.inflate(R.layout.netease_mpay_oversea__inherit_login, null);
        assertEquals("Go on", ((Button) view.findViewById(R.id.netease_mpay_oversea__inherit_confirm)).getText().toString());
        assertEquals("Your code", ((EditText) view.findViewById(R.id.netease_mpay_oversea__inherit_code)).getHint().toString());
    }
}
