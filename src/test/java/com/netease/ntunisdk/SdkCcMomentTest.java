/*
 * Robolectric tests for the screen-recording and video-editing channel, driven as the game drives
 * it: JSON calls go through ntExtendFunc and replies are read back from the engine stub as
 * NativeOnExtendFuncCall entries. Each test resets the recorder's static state, builds and inits
 * the activity, and picks the SdkCcMoment instance from SdkMgr. A recording can need a microphone
 * dialog, a screen-capture consent answered through onActivityResult, and a capture service that
 * ScreenCaptureHost makes available and runs. Replies come from worker threads, so await polls the
 * main looper until the wanted methodId appears. Media inputs are one-byte files whose tracks and
 * frames come from Robolectric's media shadows.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaFormat;
import android.os.Looper;

import com.netease.cc.screen_record.codec.CCRecorder;
import com.netease.cc.screen_record.codec.screencapture.ScreenCaptureService;
import com.netease.g85_en.Client;
import com.netease.neox.PluginUniSdk;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import stubs.Engine;
import stubs.ScreenCaptureHost;
import stubs.ShadowPluginUniSdk;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPluginUniSdk.class, ScreenCaptureHost.ShadowProjectionManager.class})
public class SdkCcMomentTest {
    // Prefix of the engine calls that carry extendFunc replies; what follows it is the JSON reply
    // and one closing bracket.
    private static final String REPLY = "NativeOnExtendFuncCall[";
    private Client activity;
    private PluginUniSdk unisdk;
    private SdkBase sdk;
    // Replies parsed but not yet taken; kept across await calls so a reply for another methodId
    // that arrives first is not lost.
    private final List<JSONObject> replies = new ArrayList<>();
    private File dir;

    @Before
    public void start() throws Exception {
        // the recorder is a process singleton: start each test as a fresh process would
        ReflectionHelpers.setStaticField(CCRecorder.class, "_instance", null);
        // The voice buffer and the screenshot grant are reset as well, so audio and a consent from
        // another test do not carry over.
        ReflectionHelpers.setStaticField(CCRecorder.class, "mGameVoiceBuffer", null);
        ReflectionHelpers.setStaticField(CCRecorder.class, "screenshotPermission", null);
        activity = Robolectric.buildActivity(Client.class).setup().get();
        unisdk = (PluginUniSdk) activity.getPlugin("unisdk");
        unisdk.ntInit();
        // Init answers through the main looper, so it is idled before the channel list is read.
        shadowOf(Looper.getMainLooper()).idle();
        // If several SdkCcMoment instances were listed, the last one would be used.
        for (SdkBase s : SdkMgr.getSdks()) if (s instanceof SdkCcMoment) sdk = s;
        // Cleared after init, so init's own calls are never mistaken for replies.
        Engine.clear();
        dir = activity.getExternalFilesDir(null);
    }

    /** The game's ntExtendFunc through the engine. */
    private void call(String methodId, Object... keyValues) throws Exception {
        unisdk.ntExtendFunc(json(methodId, keyValues).toString());
    }

    private static JSONObject json(String methodId, Object... keyValues) throws Exception {
        JSONObject o = new JSONObject().put("methodId", methodId);
        // Names and values must alternate; an odd count makes the lookup of the last value throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < keyValues.length; i += 2) o.put((String) keyValues[i], keyValues[i + 1]);
        return o;
    }

    /** The next extendFuncCall reply with this methodId that reached the engine. */
    private JSONObject await(String methodId) throws Exception {
        // Up to 500 rounds with a 10 ms sleep each, about five seconds of waiting before the test
        // fails.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String c : Engine.calls()) {
                // Every reply call is moved into the pending list and the record is cleared, so
                // each engine call is parsed only once.
                if (c.startsWith(REPLY)) replies.add(new JSONObject(c.substring(REPLY.length(), c.length() - 1)));
            }
            Engine.clear();
            for (JSONObject r : replies) {
                if (methodId.equals(r.optString("methodId"))) {
                    // Takes the earliest matching reply; returning right after the removal keeps
                    // the loop from continuing over the changed list.
                    replies.remove(r);
                    return r;
                }
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no " + methodId + " reply in " + replies);
    }

    /** The screen-capture consent screen answers; the capture service then runs as Android would start it. */
    private ScreenCaptureService consent(boolean allow) {
        // Request code of the pending consent screen; it must be positive here, while the tests
        // read -1 as "no consent was asked".
        int request = ScreenCaptureHost.consentRequest(activity);
        assertTrue(request > 0);
        // The capture service is made available before the consent result is delivered.
        ScreenCaptureHost.serveCaptureService(activity.getApplication());
        activity.onActivityResult(request, allow ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                ScreenCaptureHost.consent(allow));
        // Returns the service instance that Android would have started after the grant.
        return ScreenCaptureHost.runStartedService(activity.getApplication());
    }

    @Test
    public void startRecordAsksMicAndConsentThenRecordsTheFileAndItsCover() throws Exception {
        File out = new File(dir, "clip.mp4");
        File cover = new File(dir, "clip.png");
        // A 64x36 frame is registered for the output path, so the cover can be taken from the
        // recorded file.
        ShadowMediaMetadataRetriever.addFrame(out.getPath(), 0, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));
        call("setNewPermissionPolicyEnable", "enable", false);
        // coverScale 0.5 halves the cover: 64 * 0.5 = 32 pixels wide, as checked after stopRecord.
        call("startRecord", "fileOutput", out.getPath(), "coverPath", cover.getPath(), "coverScale", 0.5,
                "region", new JSONObject().put("x", 0).put("y", 0.5).put("width", 1).put("height", 1));
        // Accepting the microphone explanation dialog leads to the runtime permission request
        // checked next.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The grant is set on the application first, then reported through the activity's
        // permission callback with the request code it asked with.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        ScreenCaptureService service = consent(true);
        assertTrue(await("startRecord").getBoolean("result"));
        call("isRecording");
        assertTrue(await("isRecording").getBoolean("isRecording"));
        call("stopRecord");
        // The cover result arrives as an onEvent reply holding "cover_image".
        JSONObject event = await("onEvent").getJSONObject("cover_image");
        assertTrue(event.getBoolean("result"));
        assertEquals(32, android.graphics.BitmapFactory.decodeFile(cover.getPath()).getWidth());
        await("stopRecord");
        assertTrue(out.length() > 0);
        // After stopping, the capture service has stopped itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
        call("isRecording");
        assertFalse(await("isRecording").getBoolean("isRecording"));
    }

    @Test
    public void refusedConsentAnswersErrorRecordWithTheCode() throws Exception {
        // With muteAudio on, no microphone step is needed and the consent screen is asked for at
        // once.
        call("startRecord", "muteAudio", true);
        consent(false);
        JSONObject error = await("errorRecord");
        // A refused consent answers errorRecord with code -1 and result false.
        assertEquals(-1, error.getInt("code"));
        assertFalse(error.getBoolean("result"));
    }

    @Test
    public void cancellingTheMicrophoneDialogAnswersPermissionDenied() throws Exception {
        call("startRecord");
        // Cancelling the microphone dialog fails startRecord with "permission denied", and no
        // consent screen is asked for.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        JSONObject reply = await("startRecord");
        assertFalse(reply.getBoolean("result"));
        assertEquals("permission denied", reply.getString("error"));
        assertEquals(-1, ScreenCaptureHost.consentRequest(activity));
    }

    @Test
    public void pushedGameVoiceIsWhatTheRecordingReads() throws Exception {
        File push = new File(dir, "push.pcm");
        File poll = new File(dir, "poll.pcm");
        // 16000 Hz; a result of 0 means the voice input is ready.
        call("initGameVoice", "audioSampleRate", 16000);
        assertEquals(0, await("initGameVoice").getInt("result"));
        // In debug mode, pushed bytes are written to pushPath and the bytes the recorder reads are
        // written to pollPath.
        call("enableDebugVoice", "pushPath", push.getPath(), "pollPath", poll.getPath());
        // The JSON numbers become bytes, so 200 is stored as (byte) 200, as in the expected array.
        call("pushGameVoiceData", "voiceData", new JSONArray("[1,2,3,200]"), "size", 4);
        // A second push goes straight to extendFunc with a raw byte array as the extra argument,
        // the other path for voice data.
        sdk.extendFunc(json("pushGameVoiceData").toString(), (Object) new byte[]{5, 6});
        call("startRecord", "needPermission", false, "fileOutput", new File(dir, "voice.mp4").getPath());
        consent(true);
        await("startRecord");
        // Waits up to 200 × 10 ms until the recorder has read all six pushed bytes.
        for (int i = 0; i < 200 && poll.length() < 6; i++) Thread.sleep(10);
        call("stopRecord");
        await("stopRecord");
        byte[] expected = {1, 2, 3, (byte) 200, 5, 6};
        assertArrayEquals(expected, Files.readAllBytes(push.toPath()));
        // Both files hold the two pushes joined in order: {1, 2, 3, 200} then {5, 6}.
        assertArrayEquals(expected, Files.readAllBytes(poll.toPath()));
    }

    @Test
    public void notificationBuilderGivesTheCaptureServicesNotification() throws Exception {
        Notification.Builder builder = new Notification.Builder(activity, "game").setContentTitle("Game clip")
                .setSmallIcon(android.R.drawable.ic_media_play);
        // The builder is handed over as the extra argument; the capture service's foreground
        // notification must carry its title.
        sdk.extendFunc(json("setNotificationBuilder").toString(), builder);
        call("startRecord", "muteAudio", true);
        int request = ScreenCaptureHost.consentRequest(activity);
        ScreenCaptureHost.serveCaptureService(activity.getApplication());
        activity.onActivityResult(request, Activity.RESULT_OK, ScreenCaptureHost.consent(true));
        // The service must already be running with the builder's notification before startRecord
        // answers.
        Notification shown = shadowOf(ScreenCaptureHost.runStartedService(activity.getApplication())).getLastForegroundNotification();
        assertEquals("Game clip", shown.extras.getString(Notification.EXTRA_TITLE));
        await("startRecord");
        call("stopRecord");
        await("stopRecord");
    }

    @Test
    public void newPermissionPolicyReusesTheGrantOnlyWhenEnabled() throws Exception {
        // With the new policy on, the grant from the first recording is reused.
        call("setNewPermissionPolicyEnable", "enable", true);
        call("startRecord", "muteAudio", true);
        consent(true);
        await("startRecord");
        call("stopRecord");
        await("stopRecord");
        call("startRecord", "muteAudio", true);
        // The second start asks for no consent, so no request code is pending.
        assertEquals(-1, ScreenCaptureHost.consentRequest(activity));
        await("startRecord");
        call("stopRecord");
        await("stopRecord");
        call("setNewPermissionPolicyEnable", "enable", false);
        call("startRecord", "muteAudio", true);
        // With the policy off again, the next start asks for consent.
        assertTrue(ScreenCaptureHost.consentRequest(activity) > 0);
    }

    @Test
    public void aGrantThatCanNoLongerBeReusedIsAskedForAgain() throws Exception {
        call("startRecord", "muteAudio", true);
        consent(true);
        await("startRecord");
        call("stopRecord");
        await("stopRecord");
        // Makes the stored grant unusable without the policy being set.
        ScreenCaptureHost.revokeGrants();
        call("startRecord", "muteAudio", true);
        // A start that meets the unusable grant answers errorRecord with code -7; the start after
        // it asks for consent again.
        assertEquals(-7, await("errorRecord").getInt("code"));
        call("startRecord", "muteAudio", true);
        assertTrue(ScreenCaptureHost.consentRequest(activity) > 0);
    }

    @Test
    public void stoppingUnbindsTheCaptureServiceAndASecondStartStopsTheFirstRecording() throws Exception {
        call("setNewPermissionPolicyEnable", "enable", false);
        call("startRecord", "muteAudio", true);
        consent(true);
        await("startRecord");
        // the capture service still runs, so the second grant goes to the same one
        call("startRecord", "muteAudio", true);
        activity.onActivityResult(ScreenCaptureHost.consentRequest(activity), Activity.RESULT_OK, ScreenCaptureHost.consent(true));
        ScreenCaptureHost.runStartedService(activity.getApplication());
        await("stopRecord");
        await("startRecord");
        call("stopRecord");
        await("stopRecord");
        // After the last stop no service connection is left bound.
        assertTrue(shadowOf(activity.getApplication()).getBoundServiceConnections().isEmpty());
    }

    private File media(String name, String... mimes) throws Exception {
        File f = new File(dir, name);
        // The file's one byte only makes it exist; the extractor shadow supplies its content.
        Files.write(f.toPath(), new byte[]{0});
        for (String mime : mimes) {
            MediaFormat format = mime.startsWith("video") ? MediaFormat.createVideoFormat(mime, 64, 36)
                    : MediaFormat.createAudioFormat(mime, 44100, 1);
            // Each mime adds one track with four sample bytes: video at 64x36, audio at 44100 Hz
            // mono.
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(f.getPath()), format, new byte[]{1, 2, 3, 4});
        }
        return f;
    }

    @Test
    public void trimVideoAnswersWithItsResult() throws Exception {
        File in = media("in.mp4", "video/avc");
        File out = new File(dir, "trim.mp4");
        call("trimVideo", "fileInput", in.getPath(), "fileOutput", out.getPath(), "start", 0, "end", 1000);
        assertEquals(0, await("trimVideo").getInt("result"));
        // The trimmed output holds the single track's four sample bytes.
        assertArrayEquals(new byte[]{1, 2, 3, 4}, Files.readAllBytes(out.toPath()));
    }

    @Test
    public void mergeVideoAnswersWithItsResult() throws Exception {
        File out = new File(dir, "merged.mp4");
        call("mergeVideo", "fileInputs", new JSONArray().put(media("a.mp4", "video/avc").getPath())
                .put(media("b.mp4", "video/avc").getPath()), "fileOutput", out.getPath());
        assertTrue(await("mergeVideo").getBoolean("result"));
        // Two inputs with one 4-byte track each give an 8-byte output.
        assertEquals(8, out.length());
    }

    @Test
    public void mergeVideoWithAudioAnswersWithItsResult() throws Exception {
        File out = new File(dir, "va.mp4");
        call("mergeVideoWithAudio", "videoInput", media("v.mp4", "video/avc").getPath(),
                "audioInput", media("m.m4a", "audio/mp4a-latm").getPath(), "fileOutput", out.getPath());
        assertEquals(0, await("mergeVideoWithAudio").getInt("result"));
        // One 4-byte video track plus one 4-byte audio track give 8 bytes.
        assertEquals(8, out.length());
    }

    @Test
    public void createVideoCoverAnswersWithItsResult() throws Exception {
        File video = media("c.mp4", "video/avc");
        File image = new File(dir, "c.jpg");
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 0, Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888));
        // With scale 1 the cover keeps the frame's width of 40 pixels.
        call("createVideoCover", "param", new JSONObject().put("videoPath", video.getPath())
                .put("imagePath", image.getPath()).put("scale", 1).put("mode", 1));
        assertTrue(await("createVideoCover").getBoolean("result"));
        assertEquals(40, android.graphics.BitmapFactory.decodeFile(image.getPath()).getWidth());
    }

    @Test
    public void mixAudioAndTranscodeAnswerThatTheyAreNotAvailable() throws Exception {
        JSONObject param = new JSONObject();
        // All eight parameters are set to "1", so mixAudio answers -1 and transcodeVideo answers
        // onTranscodeFailed saying it is "not available".
        for (String k : new String[]{"video_path", "audio_path", "save_path", "video_volume", "audio_volume",
                "start_time", "end_time", "loop"}) param.put(k, "1");
        call("mixAudio", "param", param);
        assertEquals(-1, await("mixAudio").getInt("result"));
        call("transcodeVideo", "need_progress", true);
        assertTrue(await("onTranscodeFailed").getString("throwable").contains("not available"));
    }

    @Test
    public void queuedJobsAnswerWithTheirOwnRequest() throws Exception {
        ShadowLooper worker = shadowOf(HandlerThreadUtil.getWorkerThread().getLooper());
        // The worker looper is paused so both jobs queue before either runs.
        worker.pause();
        call("isRecording");
        call("trimVideo", "fileInput", new File(dir, "none.mp4").getPath(), "fileOutput", new File(dir, "t.mp4").getPath());
        worker.unPause();
        assertFalse(await("isRecording").getBoolean("isRecording"));
        // Each queued job answers under its own methodId: isRecording false, and trimming a
        // missing file -1.
        assertEquals(-1, await("trimVideo").getInt("result"));
    }

    @Test
    public void fakeLoginChannelAndVersion() throws Exception {
        unisdk.ntLogin("cc_moment");
        shadowOf(Looper.getMainLooper()).idle();
        // Login answers exactly one login-done call with code 0.
        assertEquals("[NativeOnLoginDone[0]]", Engine.calls().toString());
        assertEquals("SdkCcMomentUid", sdk.getLoginUid());
        assertEquals("SdkCcMomentSession", sdk.getLoginSession());
        assertEquals("cc_moment", sdk.getChannel());
        // The channel reports this version string.
        assertEquals("20220215", sdk.getSDKVersion());
    }
}
