/*
 * Exercises the "crashhunter" plugin with ShadowPluginCrashHunter installed, a local CrashServer
 * that records uploads, and Engine recording engine callbacks. Engine is cleared before the
 * activity starts, so startup calls such as NativeOnResume stay in the list. serve() points the
 * NTCrashHunterKit singleton at the server; uploads finish in the background, so awaitEvents polls
 * the recorded calls for NativeEventCallback entries before anything is checked. The server is
 * stopped after each test.
 */
package com.netease.neox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.net.ConnectivityManager;

import com.netease.androidcrashhandler.NTCrashHunterKit;
import com.netease.g85_en.Client;
import com.netease.neox.crashhunter.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import stubs.CrashServer;
import stubs.Engine;
import stubs.ShadowPluginCrashHunter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPluginCrashHunter.class)
public class PluginCrashHunterTest
{
    private CrashServer server;
    private Client client;
    private PluginCrashHunter hunter;

    @Before
    public void start() throws Exception
    {
        Engine.clear();
        client = Robolectric.buildActivity(Client.class).setup().get();
        hunter = (PluginCrashHunter) client.getPlugin("crashhunter");
        server = new CrashServer(0);
    }

    @After
    public void stop()
    {
        server.stop();
    }

    private void serve()
    {
        // Without this call the kit keeps its own upload url, the one checked in the first test.
        NTCrashHunterKit.sharedKit().setUrl(server.url());
    }

    @Test
    public void setsUpFromTheResourcesAndKeepsTheGamesParameters()
    {
        assertEquals("g85_en", hunter.getProject());
        assertEquals("g85_en", hunter.getKey());
        assertEquals("1.0", hunter.getEngineVersion());
        // res_version reads "NULL" until a game version is set.
        assertEquals("NULL", hunter.getParam("res_version"));
        assertFalse(hunter.isLastTimeCrash());
        assertEquals("http://127.0.0.1:18081/upload", hunter.getUploadUrl());

        hunter.setGameVersion(null);
        hunter.setParam("server", "s1");
        hunter.postUserInfo("u1", null, "name", "east");
        hunter.setBranch("release");
        hunter.setBranch(null);
        // A null game version is stored as "unknown", null user fields as "NULL", and
        // setBranch(null) keeps the earlier branch; a parameter never set reads null.
        assertEquals("unknown", hunter.getParam("res_version"));
        assertEquals("s1", hunter.getParam("server"));
        assertEquals("[u1, NULL, name, east, release]", Arrays.asList(hunter.getParam("uid"), hunter.getParam("urs"),
                hunter.getParam("username"), hunter.getParam("server_name"), hunter.getParam("branch")).toString());
        assertEquals(null, hunter.getParam("none"));
    }

    /** A build that names no engine library, and whose activity declares none either. */
    public static class NoLibClient extends Client
    {
        /**
         * Cached so every getResources call returns the same wrapper, which answers "" for the
         * library-name string and defers every other string to the base resources.
         */
        private Resources res;

        @Override
        public Resources getResources()
        {
            final Resources base = super.getResources();
            if (res == null)
                res = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                    @Override
                    public String getString(int id) { return id == R.string.nxcrashhunter_so ? "" : base.getString(id); }
                };
            return res;
        }
    }

    @Test
    public void startsWithNoEngineLibraryNamed()
    {
        ActivityInfo info = new ActivityInfo();
        info.packageName = client.getPackageName();
        info.name = NoLibClient.class.getCanonicalName();
        // Registers the subclass's activity with the shadow package manager so Robolectric can
        // build it; its info sets only package and name.
        shadowOf(client.getPackageManager()).addOrUpdateActivity(info);
        NoLibClient game = Robolectric.buildActivity(NoLibClient.class).setup().get();
        // Startup without a library name neither finishes the activity nor skips the plugin's
        // setup.
        assertFalse(game.isFinishing());
        assertEquals("g85_en", ((PluginCrashHunter) game.getPlugin("crashhunter")).getProject());
    }

    @Test
    public void postsEachReportAsAZipWithItsFieldsAndDropsItOnceTheServerHasIt() throws Exception
    {
        File a = write(client.getCacheDir(), "a.log", "first");
        File b = write(client.getCacheDir(), "b.log", "second");
        serve();
        hunter.postOtherError("oom", "out of memory");
        hunter.postScriptError("lua", "traceback");
        hunter.postFiles(new String[] {a.getPath(), b.getPath()}, "LOGS");
        hunter.postFilesWithFeature(new String[] {a.getPath()}, "TAGGED", new String[] {"net"});
        hunter.postData("dump", "bytes".getBytes(StandardCharsets.UTF_8), "DATA");
        // Five posts give five events; the uploads arrive in posting order.
        awaitEvents(5);

        List<String> got = new ArrayList<String>();
        for (CrashServer.Upload upload : server.uploads())
            got.add(upload.fields.get("error_type") + " " + entries(upload.zip) + " " + upload.fields.get("project")
                    + (upload.fields.containsKey("features") ? " " + upload.fields.get("features") : ""));
        assertEquals("[OTHER {oom.other=out of memory} g85_en, SCRIPT_ERROR {lua.script=traceback} g85_en,"
                + " LOGS {a.log=first, b.log=second} g85_en, TAGGED {a.log=first} g85_en {\"a.log\":\"net\"},"
                + " DATA {dump.data=bytes} g85_en]", got.toString());
        // Once the server has a report, the report leaves the upload dir, so the dir ends empty.
        assertEquals("[]", Arrays.toString(new File(NTCrashHunterKit.sharedKit().getUploadFileDir()).list()));
    }

    @Test
    public void aRefusedUploadStaysOnDiskWithItsCfg() throws Exception
    {
        serve();
        // An empty appkey makes the server refuse the upload with 400.
        hunter.setParam("appkey", "");
        hunter.postOtherError("oom", "out of memory");
        assertTrue(awaitEvents(1).get(0).startsWith("NativeEventCallback[400, "));
        assertEquals(0, server.uploads().size());
        String[] left = new File(NTCrashHunterKit.sharedKit().getUploadFileDir()).list();
        Arrays.sort(left);
        assertEquals(2, left.length);
        // Sorting puts the report name just before the same name plus ".cfg".
        assertEquals(left[0] + ".cfg", left[1]);
    }

    @Test
    public void anUncaughtExceptionReachesTheEngineAndIsReportedAtTheNextStart() throws Exception
    {
        // Calls the default handler directly; NativeOnResume comes from the activity start before
        // the crash.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        assertEquals("[NativeOnResume[], NativeOnJavaCrash[]]", Engine.calls().toString());

        // The log written here shows up in the next report as the "prelog.txt.other" entry.
        write(new File(client.getExternalDataDirectory()), "log.txt", "last session");
        ConnectivityManager cm = (ConnectivityManager) client.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null); // offline: the report stays on disk to be looked at
        Engine.clear();
        // A fresh Client start finds the crash of the last session and reports the upload dir
        // first through NativeOnPrePost.
        hunter = (PluginCrashHunter) Robolectric.buildActivity(Client.class).setup().get().getPlugin("crashhunter");

        assertTrue(hunter.isLastTimeCrash());
        String dir = NTCrashHunterKit.sharedKit().getUploadFileDir();
        assertEquals("NativeOnPrePost[" + dir + ", true]", Engine.calls().get(0));
        String[] zips = new File(dir).list((d, name) -> name.endsWith(".zip"));
        assertEquals(1, zips.length);
        Map<String, String> report = entries(Files.readAllBytes(new File(dir, zips[0]).toPath()));
        assertEquals("last session", report.remove("prelog.txt.other"));
        // Besides the log, the report holds a single entry, the stack trace.
        assertEquals(1, report.size());
        assertTrue(report.values().iterator().next().startsWith("java.lang.IllegalStateException: boom"));
    }

    @Test
    public void conditionsReachTheKitAndItsEventsReachTheEngine() throws Exception
    {
        assertTrue(hunter.safelyBindCondition("scene", "battle"));
        assertTrue(hunter.safelyBindCondition("mode", "pvp"));
        assertTrue(hunter.safelyUnbindCondition("mode", "pvp"));
        // Unbinding a pair that is no longer bound returns false.
        assertFalse(hunter.safelyUnbindCondition("mode", "pvp"));
        serve();
        hunter.postOtherError("oom", "out of memory");
        String event = awaitEvents(1).get(0);

        // Only the still-bound condition reaches the upload.
        assertEquals("{\"scene\":\"battle\"}", server.uploads().get(0).fields.get("conditions"));
        String dir = NTCrashHunterKit.sharedKit().getUploadFileDir();
        // Event code 200 comes with the report's path in the upload dir, whose name starts with
        // the error type.
        assertTrue(event, event.startsWith("NativeEventCallback[200, " + dir + "/OTHER_"));
    }

    /** Waits for the engine to get count events of the kit, and returns them. */
    private static List<String> awaitEvents(int count) throws InterruptedException
    {
        // Polls every 20 ms for at most 10 s, failing with the recorded calls in the message.
        long end = System.currentTimeMillis() + 10000;
        List<String> events;
        while ((events = Engine.calls().stream().filter(c -> c.startsWith("NativeEventCallback")).collect(Collectors.toList())).size() < count)
        {
            assertTrue("events " + Engine.calls(), System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        return events;
    }

    private static File write(File dir, String name, String text) throws Exception
    {
        // Creates the directory when it does not exist yet, as for the external data dir.
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file))
        {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return file;
    }

    private static Map<String, String> entries(byte[] zip) throws Exception
    {
        // Keeps entries in zip order, each read whole and decoded as UTF-8.
        Map<String, String> entries = new LinkedHashMap<String, String>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip)))
        {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry())
                entries.put(e.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        return entries;
    }
}
