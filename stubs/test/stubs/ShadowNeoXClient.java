package stubs;

import com.netease.neox.NeoXClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the engine's side of NeoXClient's natives: records them in {@link Engine}.
 */
@Implements(value = NeoXClient.class, isInAndroidSdk = false)
public class ShadowNeoXClient extends ShadowNativeActivity
{
    @Implementation
    protected static void NativeOnResume()
    {
        Engine.record("NativeOnResume");
    }
}
