/*
 * Hands out event id segments per class, in order of first request: the first class gets 65536 and
 * the second 131072.
 */
package cn.m4399.operate;

import java.util.HashMap;
import java.util.Map;

/**
 * Gives each class its own segment of event ids. Segments are SEGMENT_SIZE apart, so an offset
 * below SEGMENT_SIZE never reaches another segment.
 */
final class ClassIds {
    static final int SEGMENT_SIZE = 1 << 16;
    private static final Map<Class<?>, Integer> ids = new HashMap<>();

    /**
     * Synchronized because the map is shared. Ids are never removed, so a class keeps its segment
     * for the life of the process.
     */
    static synchronized int idOf(Class<?> cls) {
        Integer id = ids.get(cls);
        if (id == null) {
            id = (ids.size() + 1) * SEGMENT_SIZE;
            ids.put(cls, id);
        }
        return id;
    }
}
