package stubs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the native engine (libclient.so) under Robolectric: the shadows of the app's
 * classes send each call that the Java side makes into the engine's natives here, so a test or
 * the start driver can see it. The engine's calls into Java are made by the test itself.
 */
public final class Engine
{
    private static final List<String> calls = new ArrayList<String>();

    private Engine()
    {
    }

    public static synchronized void record(String nativeMethod, Object... args)
    {
        calls.add(nativeMethod + Arrays.deepToString(args));
    }

    /** The calls made so far, each as name[arg, ...]. */
    public static synchronized List<String> calls()
    {
        return new ArrayList<String>(calls);
    }

    public static synchronized void clear()
    {
        calls.clear();
    }
}
