package com.netease.g85_en;

/**
 * On Android 6.0 and older NativeActivity asks the package manager for the library folder; the
 * client has nothing to change there, so the hook leaves it as it is.
 */
class FakePackageManagerForNative
{
    /**
     * Does nothing and never throws, despite the throws clause.
     */
    static void hookPMS(Client client) throws Throwable
    {
    }
}
