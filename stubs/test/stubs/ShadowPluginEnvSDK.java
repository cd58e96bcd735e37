package stubs;

import com.netease.neox.PluginEnvSDK;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the engine's side of PluginEnvSDK's natives: records them in {@link Engine}.
 */
@Implements(value = PluginEnvSDK.class, isInAndroidSdk = false)
public class ShadowPluginEnvSDK
{
    @Implementation
    protected static void NativeOnReviewNickName(int eventId, String result)
    {
        Engine.record("NativeOnReviewNickName", eventId, result);
    }

    @Implementation
    protected static void NativeOnReviewWords(int eventId, String result)
    {
        Engine.record("NativeOnReviewWords", eventId, result);
    }
}
