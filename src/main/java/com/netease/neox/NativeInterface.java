package com.netease.neox;

/**
 * Loads the engine's client library the first time the class is touched.
 */
public class NativeInterface
{
    static
    {
        System.loadLibrary("client");
    }

    /**
     * Does nothing; calling it only makes sure the static block has loaded the library.
     */
    public static void Dummy()
    {
    }
}
