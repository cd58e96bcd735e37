/*
 * Calls one method by name through reflection.
 */
package com.netease.ntunisdk.ngplugin.utils;

import java.lang.reflect.Method;

public final class ReflectUtils {
    private ReflectUtils() {
    }

    /**
     * Calls a method declared on clazz, hidden or not.
     */
    public static Object invokeMethod(Class<?> clazz, Object target, String name, Class<?>[] types, Object... args) throws Exception {
        // Finds only methods declared on clazz itself, not inherited ones.
        Method method = clazz.getDeclaredMethod(name, types);
        // Lets private and protected methods be invoked; a static method takes a null target.
        method.setAccessible(true);
        return method.invoke(target, args);
    }
}
