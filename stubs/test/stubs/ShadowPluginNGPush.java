package stubs;

import com.netease.neox.PluginNGPush;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the engine's side of PluginNGPush's native: records it in {@link Engine}.
 */
@Implements(value = PluginNGPush.class, isInAndroidSdk = false)
public class ShadowPluginNGPush
{
    @Implementation
    protected static void NativeOnNotification(String title, String message)
    {
        Engine.record("NativeOnNotification", title, message);
    }
}
