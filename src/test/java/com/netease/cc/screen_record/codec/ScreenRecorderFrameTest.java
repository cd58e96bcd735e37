package com.netease.cc.screen_record.codec;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import stubs.ScreenCaptureHost;

/** The frame the encoder gets when startRecord asks for a crop region, a LUT or watermarks. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ScreenCaptureHost.ShadowProjectionManager.class)
public class ScreenRecorderFrameTest {

    /** A 100 x 100 screen frame: red above, blue below. */
    private static Bitmap screen() {
        Bitmap frame = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        for (int y = 50; y < 100; y++) {
            for (int x = 0; x < 100; x++) frame.setPixel(x, y, Color.BLUE);
        }
        return frame;
    }

    private static ScreenRecorder recorder(int displayOption, RectF rect) {
        return new ScreenRecorder(new VideoEncodeConfig(100, 100, 1000000, 30, 1, "none", "video/avc", null), null,
                100, 100, displayOption, rect, null, "unused.mp4", null, false);
    }

    @Test
    public void cropRegionIsStretchedOrCentredAndWatermarksSitInTheTopCorners() {
        // CCRecorder flips the game's rect: the screen's lower half is 0..0.5 from the bottom
        Bitmap out = recorder(0, new RectF(0, 0, 1, 0.5f)).compose(screen(), 100, 100);
        assertEquals(Color.BLUE, out.getPixel(50, 5));
        assertEquals(Color.BLUE, out.getPixel(50, 95));

        ScreenRecorder centred = recorder(1, new RectF(0, 0, 1, 0.5f));
        Bitmap mark = Bitmap.createBitmap(10, 5, Bitmap.Config.ARGB_8888);
        mark.eraseColor(Color.GREEN);
        Bitmap external = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
        external.eraseColor(Color.YELLOW);
        centred.setWaterMark(mark, 20);
        centred.setExternalWaterMark(external, 10);
        out = centred.compose(screen(), 100, 100);
        assertEquals(Color.BLUE, out.getPixel(50, 50));
        assertEquals(Color.BLACK, out.getPixel(50, 20));
        assertEquals(Color.BLACK, out.getPixel(50, 80));
        assertEquals(Color.GREEN, out.getPixel(20, 10));
        assertEquals(Color.BLACK, out.getPixel(20, 14));
        assertEquals(Color.YELLOW, out.getPixel(92, 6));
        assertEquals(Color.BLACK, out.getPixel(80, 6));
    }

    @Test
    public void lutMapsEachColourBlendedByItsLevel() {
        // a 16-level cube in 4 x 4 tiles of 16 x 16 that turns every colour white
        Bitmap white = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        ScreenRecorder full = recorder(0, null);
        full.setLut(white, 10);
        assertEquals(Color.WHITE, full.compose(screen(), 100, 100).getPixel(50, 70));
        ScreenRecorder half = recorder(0, null);
        half.setLut(white, 5);
        assertEquals(Color.rgb(127, 127, 255), half.compose(screen(), 100, 100).getPixel(50, 70));

        // a LUT that only turns blue tiles' colours: red stays red, blue becomes green
        Bitmap lut = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        lut.eraseColor(Color.RED);
        for (int y = 48; y < 64; y++) {
            for (int x = 48; x < 64; x++) lut.setPixel(x, y, Color.GREEN);
        }
        ScreenRecorder mapped = recorder(0, null);
        mapped.setLut(lut, 10);
        Bitmap out = mapped.compose(screen(), 100, 100);
        assertEquals(Color.RED, out.getPixel(50, 20));
        assertEquals(Color.GREEN, out.getPixel(50, 70));
    }

    /** A recording started through CCRecorder (watermarks on, the CC one as asked): the frame its recorder composes. */
    private static Bitmap recordedFrame(boolean ccWaterMark) {
        Activity activity = Robolectric.setupActivity(Activity.class);
        CCRecorder cc = CCRecorder.SharedCCRecorder();
        cc.setMoviePath(new File(activity.getCacheDir(), "clip.mp4").getPath());
        cc.enabeDrawWaterMark(true);
        cc.enableDrawCCWaterMark(ccWaterMark);
        cc.startRecord(activity);
        int request = ScreenCaptureHost.consentRequest(activity);
        ScreenCaptureHost.serveCaptureService(activity.getApplication());
        cc.onActivityResult(activity, request, Activity.RESULT_OK, ScreenCaptureHost.consent(true));
        ScreenCaptureHost.runStartedService(activity.getApplication());
        ScreenRecorder recorder = ReflectionHelpers.getField(cc, "mRecorderInstance");
        Bitmap frame = recorder.compose(screen(), 100, 100).copy(Bitmap.Config.ARGB_8888, false);
        cc.stopRecord();
        return frame;
    }

    @Test
    public void ccWaterMarkShowsInTheTopLeftCornerOnlyWhenAskedFor() {
        assertEquals(Color.MAGENTA, recordedFrame(true).getPixel(5, 5));
        assertEquals(Color.RED, recordedFrame(false).getPixel(5, 5));
    }
}
