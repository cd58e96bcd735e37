/*
 * Exercises the "cclive" plugin inside a running Client activity, with ShadowCCPlayer installed as
 * a shadow and every engine callback recorded by Engine as strings such as "nativeOnVideoReady[3,
 * 1280, 720]". Player tests create players from the plugin, call their controls, then run the main
 * looper with play(ms) so queued player events fire, and compare the recorded calls. Room-message
 * tests talk to a local RoomMsgServer and poll fetchMsg in until() while the shadow clock runs
 * ahead, so heartbeats, kicks and reconnects happen within seconds of real time.
 */
package com.netease.neox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import com.netease.g85_en.Client;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.Engine;
import stubs.RoomMsgServer;
import stubs.ShadowCCPlayer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowCCPlayer.class, instrumentedPackages = "com.netease.cc.cclivedatasdk")
public class PluginCCLiveTest
{
    private ActivityController<Client> controller;
    private PluginCCLive cclive;
    /**
     * Path of an empty file in the cache dir; playVOD accepts it, while the same path with
     * ".missing" added yields an error.
     */
    private String clip;

    @Before
    public void start() throws Exception
    {
        controller = Robolectric.buildActivity(Client.class).setup();
        cclive = (PluginCCLive) controller.get().getPlugin("cclive");
        File file = new File(controller.get().getCacheDir(), "clip.mp4");
        file.createNewFile();
        clip = file.getPath();
        // Clearing after setup drops whatever the activity start reported, so exact call lists in
        // the tests hold only calls the test caused.
        Engine.clear();
    }

    private static void play(long ms)
    {
        // Runs main-looper tasks due within ms while moving the clock ahead; play(0) runs only
        // tasks that are already due.
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    private static String calls()
    {
        // The list form, such as "[nativeOnSeekComplete[3]]", lets endsWith checks look at the
        // newest call.
        return Engine.calls().toString();
    }

    /** The statistics the player last reported to the engine. */
    private static JSONObject stat() throws Exception
    {
        // Scans from the newest call back and cuts from the first '{' to just before the call's
        // closing ']', so "nativeOnReportStat[7, {...}]" gives "{...}".
        List<String> calls = Engine.calls();
        for (int i = calls.size() - 1; i >= 0; i--)
            if (calls.get(i).startsWith("nativeOnReportStat"))
                return new JSONObject(calls.get(i).substring(calls.get(i).indexOf('{'), calls.get(i).length() - 1));
        throw new AssertionError("no statistics in " + calls);
    }

    @Test
    public void createsAndDestroysPlayersAndPausesAndResumesEachWithTheActivity()
    {
        // Two players show that pausing and resuming the activity reaches each of them.
        CCPlayer a = cclive.createCCPlayer();
        CCPlayer b = cclive.createCCPlayer();
        a.playVOD(clip);
        b.playVOD(clip);
        play(0);
        assertTrue(a.needUpdateExternal() && b.needUpdateExternal());
        controller.pause();
        play(500);
        assertFalse(a.needUpdateExternal() || b.needUpdateExternal());
        controller.resume();
        // 40 ms of looper time after resume is enough for both players to have a frame pending
        // again.
        play(40);
        assertTrue(a.needUpdateExternal() && b.needUpdateExternal());
        cclive.destroyCCPlayer(a);
        // A destroyed player's texture name goes back to 0 while the other player keeps its own.
        assertEquals(0, a.getTextureName());
        assertNotEquals(0, b.getTextureName());
    }

    @Test
    public void playsLiveWithTheLoginUserAndExtraInfo() throws Exception
    {
        CCPlayer p = cclive.createCCPlayer();
        p.setHandle(7);
        p.login("game", "player@mail.example", "secret");
        p.setUserInfo(42, "device-1");
        p.setExtraInfo("room=1");
        p.enableFreeFlow(true);
        p.playLive("rtmp://live.example/room/1");
        play(0);
        // The stat carries login, user, vbr, extra and free-flow values in this key order; the
        // replace turns the escaped slashes that toString writes back into plain ones.
        assertEquals("{\"src\":\"game\",\"urs\":\"player@mail.example\",\"uid\":42,\"device_id\":\"device-1\",\"vbr\":\"standard\","
                + "\"extra\":\"room=1\",\"free_flow\":true,\"url\":\"rtmp://live.example/room/1\"}", stat().toString().replace("\\/", "/"));
        // Expected order: vbr list with the current vbr, free flow, statistics, then video ready
        // at 1280x720.
        assertEquals("[nativeOnGetVbrList[7, standard, [standard, high, ultra]], nativeOnFreeFlow[7, true], nativeOnReportStat[7, "
                + stat().toString() + "], nativeOnVideoReady[7, 1280, 720]]", calls());
    }

    @Test
    public void playsVodWithThePlayersUserAgent() throws Exception
    {
        CCPlayer p = cclive.createCCPlayer();
        p.setHandle(3);
        p.playVOD(clip);
        play(0);
        assertEquals("ccplayersdk", stat().getString("user-agent"));
        assertEquals(clip, stat().getString("url"));
        assertTrue(calls().endsWith("nativeOnVideoReady[3, 1280, 720]]"));
    }

    @Test
    public void controlsPlayback()
    {
        CCPlayer p = cclive.createCCPlayer();
        p.setHandle(3);
        // Loop count 2: after the seek to 9000 the first pass ends 1000 ms later and wraps to 0
        // with no completion, and only the end of the second 10000 ms pass sends
        // nativeOnVideoComplete.
        p.setLoopCount(2);
        assertEquals(2, p.getLoopCount());
        p.playVOD(clip);
        assertFalse(p.isVideoReady());
        play(0);
        assertTrue(p.isVideoReady());
        assertEquals(1280, p.getWidth());
        assertEquals(720, p.getHeight());
        assertEquals(10000, p.getDuration());
        p.setVolume(0.5f);
        play(2000);
        assertEquals(2000, p.getCurrentPosition());
        p.pause();
        play(1000);
        // While paused, 1000 ms of looper time leave the position at 2000.
        assertEquals(2000, p.getCurrentPosition());
        p.resume();
        p.seekTo(9000);
        play(0);
        assertEquals(9000, p.getCurrentPosition());
        assertTrue(calls().endsWith("nativeOnSeekComplete[3]]"));
        play(1000);
        assertEquals(0, p.getCurrentPosition());
        assertFalse(calls().contains("nativeOnVideoComplete"));
        play(10000);
        assertTrue(calls().endsWith("nativeOnVideoComplete[3]]"));
        p.stop();
        // Stop resets both duration and position to 0.
        assertEquals(0, p.getDuration());
        assertEquals(0, p.getCurrentPosition());
    }

    @Test
    public void handsFramesToTheEnginesTexture()
    {
        CCPlayer p = cclive.createCCPlayer();
        p.playVOD(clip);
        // No texture exists until the video is ready.
        assertEquals(0, p.getTextureName());
        play(0);
        assertNotEquals(0, p.getTextureName());
        assertTrue(p.needUpdateExternal());
        // Reading needUpdateExternal consumes the pending frame, so a second read right away gives
        // false.
        assertFalse(p.needUpdateExternal());
        p.doUpdateExternal();
        play(40);
        // updateExternal takes the frame produced during the 40 ms, and the next 40 ms produce
        // another one.
        p.updateExternal();
        assertFalse(p.needUpdateExternal());
        play(40);
        assertTrue(p.needUpdateExternal());
    }

    @Test
    public void replaysLiveWithAnotherVbrFromTheList() throws Exception
    {
        CCPlayer p = cclive.createCCPlayer();
        p.setHandle(7);
        p.login("game", "", "");
        p.playLive("rtmp://live.example/room/1");
        play(0);
        // Cleared so the checks below see only what the vbr change causes.
        Engine.clear();
        // Choosing another listed vbr replays the live stream, reporting the new vbr as current
        // and in the statistics.
        p.setVbr("ultra");
        play(0);
        assertEquals("ultra", stat().getString("vbr"));
        assertTrue(calls().startsWith("[nativeOnGetVbrList[7, ultra, [standard, high, ultra]]"));
        Engine.clear();
        p.setVbr("ultra");
        p.setVbr("unknown");
        play(0);
        // Setting the vbr already in use, or one missing from the list, causes no engine call.
        assertEquals("[]", calls());
    }

    @Test
    public void opensTheLiveAppOnARoom()
    {
        CCPlayer p = cclive.createCCPlayer();
        assertEquals(-1, p.openCCLiveApp(1234, 5));
        p.playVOD(clip);
        assertEquals(0, p.openCCLiveApp(1234, 5));
        assertEquals("cc://room/1234?cid=5", shadowOf(controller.get()).getNextStartedActivity().getDataString());
    }

    @Test
    public void playerEventsReachTheEngineOnlyWhileAHandleIsSet()
    {
        CCPlayer p = cclive.createCCPlayer();
        p.playVOD(clip);
        play(0);
        p.seekTo(9000);
        play(0);
        // With no handle set, neither ready nor seek events reach the engine.
        assertEquals("[]", calls());
        p.setHandle(9);
        p.seekTo(9000);
        play(1000);
        // With handle 9, the seek to 9000 plus 1000 ms reach the end of the clip, giving seek
        // complete, ready and complete.
        assertEquals("[nativeOnSeekComplete[9], nativeOnVideoReady[9, 1280, 720], nativeOnVideoComplete[9]]", calls());
        p.setHandle(0);
        p.seekTo(0);
        play(0);
        // Handle 0 stops delivery again, so the count stays at 3.
        assertEquals(3, Engine.calls().size());
    }

    @Test
    public void errorsReachTheEngine()
    {
        CCPlayer p = cclive.createCCPlayer();
        p.setHandle(4);
        p.playLive("rtmp://live.example/room/1");
        // With no login, playLive reports the error at once, before the looper runs.
        assertEquals("[nativeOnError[4]]", calls());
        p.playVOD(new File(clip + ".missing").getPath());
        play(0);
        // A missing file errors only once the looper runs.
        assertEquals("[nativeOnError[4], nativeOnError[4]]", calls());
        p.resume();
        // Resume on the failed player adds a third call.
        assertEquals(3, Engine.calls().size());
    }

    private static void addAvcDecoder(String name, boolean hardware)
    {
        // Registers an AVC decoder for 1920x1080 with flexible YUV420 output, marked hardware or
        // software.
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsHardwareAccelerated(hardware)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080))
                        .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible}).build())
                .build());
    }

    @Test
    public void answersLiveDataAndHardwareDecoderQueries()
    {
        assertEquals(0, cclive.controlLiveData("{\"cmd\":\"start\"}"));
        // With no live data available, fetchLiveData gives null.
        assertNull(cclive.fetchLiveData());
        addAvcDecoder("sw.avc.decoder", false);
        assertFalse(cclive.supportHardwareDecoder());
        // The codec list accumulates across addCodec calls, so it is reset before building the
        // list that has a hardware decoder.
        ShadowMediaCodecList.reset();
        addAvcDecoder("sw.avc.decoder", false);
        addAvcDecoder("hw.avc.decoder", true);
        assertTrue(cclive.supportHardwareDecoder());
    }

    /**
     * Collects every message fetched during a test, so all counts over it are cumulative.
     */
    private final List<String> got = new ArrayList<String>();

    /** Fetches room messages as the engine does until done holds; the clock runs on meanwhile. */
    private void until(BooleanSupplier done) throws InterruptedException
    {
        // Each round sleeps 10 ms of real time and moves the shadow clock 200 ms, so client timers
        // fire quickly; the 20 s real-time deadline ends in fail.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; )
        {
            String[] msgs = cclive.fetchMsg();
            if (msgs != null)
                got.addAll(Arrays.asList(msgs));
            if (done.getAsBoolean())
                return;
            Thread.sleep(10);
            ShadowSystemClock.advanceBy(Duration.ofMillis(200));
        }
        fail("not reached; messages: " + got);
    }

    private static long count(List<String> list, String part)
    {
        return list.stream().filter(m -> m.contains(part)).count();
    }

    @Test
    public void roomMessagesGoThroughTheService() throws Exception
    {
        // Malformed JSON gives -1; the well-formed "join" command gives -2.
        assertEquals(-1, cclive.controlMsg("{cmd", 0));
        assertEquals(-2, cclive.controlMsg("{\"cmd\":\"join\"}", 0));
        RoomMsgServer server = new RoomMsgServer();
        // The second argument is a context number that comes back in replies and requests, as with
        // context 3 and 4 below.
        assertEquals(0, cclive.controlMsg(new JSONObject().put("cmd", "config-http").put("address", server.addressUrl()).toString(), 0));
        assertEquals(0, cclive.controlMsg("{\"cmd\":\"regist\",\"info\":{\"uid\":42}}", 3));
        assertEquals(0, cclive.controlMsg("{\"cmd\":\"sub\",\"groups\":[\"room-1\",\"room-2\"]}", 4));
        until(() -> count(got, "{\"cmd\":\"sub\",\"context\":4,\"code\":\"OK\"") == 1);
        // The server first receives the regist wrapped with its context and version "1", with info
        // sent as data.
        assertEquals("{\"context\":3,\"version\":\"1\",\"cmd\":\"regist\",\"data\":{\"uid\":42}}", server.received().get(0));
        server.publish("room-1", new JSONObject().put("text", "hello"));
        until(() -> count(got, "hello") == 1);

        // A kick closes the connection; the client joins again with its groups.
        server.kick();
        // A second sub at the server shows the groups were subscribed again after reconnecting.
        until(() -> count(server.received(), "\"cmd\":\"sub\"") == 2);
        server.publish("room-2", new JSONObject().put("text", "again"));
        until(() -> count(got, "again") == 1);
        // The kick produced exactly one DISCONNECT message for the game.
        assertEquals(1, count(got, "\"code\":\"DISCONNECT\""));
        until(() -> count(server.received(), "{\"cmd\":\"heartbeat\"}") > 0);

        // Unsubscribing keeps the connection while groups are left; close drops them all and the connection.
        cclive.controlMsg("{\"cmd\":\"unsub\",\"groups\":[\"room-1\"]}", 5);
        until(() -> count(got, "\"cmd\":\"unsub\"") == 1);
        // Once room-1 is unsubscribed, publishing to it returns 0.
        assertEquals(0, server.publish("room-1", new JSONObject()));
        cclive.controlMsg("{\"cmd\":\"close\"}", 6);
        until(() -> count(got, "\"code\":\"DISCONNECT\"") == 2);
        assertTrue(server.getConnections().isEmpty());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(20));
        Thread.sleep(200);
        // After the close, 20 s of shadow time and a real pause give any pending reconnect a
        // chance to run; one fetch then collects what arrived.
        until(() -> true);
        // The only RECONNECT so far is the one from the kick, so the close caused none.
        assertEquals(1, count(got, "\"code\":\"RECONNECT\""));
        assertTrue(server.getConnections().isEmpty());

        // A lost service: the client tries again five times, then gives up.
        cclive.controlMsg("{\"cmd\":\"regist\",\"info\":{\"uid\":42}}", 7);
        until(() -> count(got, "{\"cmd\":\"regist\",\"context\":7,\"code\":\"OK\"}") == 1);
        server.close();
        until(() -> count(got, "\"code\":\"CONNECT_FAIL\"") == 1);
        // The one earlier RECONNECT plus six from this loss.
        assertEquals(1 + 6, count(got, "\"code\":\"RECONNECT\""));
    }
}
