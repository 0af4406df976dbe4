/*
 * Creates objects reflectively through their no-argument constructor, logging and returning null
 * instead of throwing.
 */
package cn.m4399.operate;

import java.lang.reflect.Constructor;

public class Instantiator {

    /**
     * Makes an instance through the no-argument constructor, private ones too; null when clz is
     * null or cannot be made.
     */
    public static <T> T newInstance(Class<T> clz) {
        if (clz == null) return null;
        try {
            Constructor<T> c = clz.getDeclaredConstructor();
            // Without this, a private constructor would throw IllegalAccessException.
            c.setAccessible(true);
            return c.newInstance();
        } catch (Exception e) {
            Logger.warn("instantiate %s: %s", clz, e);
            return null;
        }
    }
}
