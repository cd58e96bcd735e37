/*
 * Each player event is only recorded in Engine with its handle and arguments, and no engine code
 * runs.
 */
package stubs;

import com.netease.neox.CCPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the engine's side of CCPlayer's natives (the player events): records them in
 * {@link Engine}.
 */
@Implements(value = CCPlayer.class, isInAndroidSdk = false)
public class ShadowCCPlayer
{
    @Implementation
    protected static void nativeOnError(long handle) { Engine.record("nativeOnError", handle); }

    @Implementation
    protected static void nativeOnReportStat(long handle, String stat) { Engine.record("nativeOnReportStat", handle, stat); }

    @Implementation
    protected static void nativeOnGetVbrList(long handle, String curVbr, String[] vbrlist) { Engine.record("nativeOnGetVbrList", handle, curVbr, vbrlist); }

    @Implementation
    protected static void nativeOnVideoReady(long handle, int width, int height) { Engine.record("nativeOnVideoReady", handle, width, height); }

    @Implementation
    protected static void nativeOnVideoComplete(long handle) { Engine.record("nativeOnVideoComplete", handle); }

    @Implementation
    protected static void nativeOnSeekComplete(long handle) { Engine.record("nativeOnSeekComplete", handle); }

    @Implementation
    protected static void nativeOnFreeFlow(long handle, boolean isFreeFlow) { Engine.record("nativeOnFreeFlow", handle, isFreeFlow); }
}
