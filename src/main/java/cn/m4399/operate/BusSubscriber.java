/*
 * Base for event bus listeners. The constructor turns each tag into an event id, and onEvent
 * receives matching events on the thread the mode names.
 */
package cn.m4399.operate;

import cn.m4399.operate.thread.ThreadMode;

/**
 * Takes the events of the given tags, on the thread its mode names.
 */
public abstract class BusSubscriber {
    final ThreadMode mode;
    final int[] ids;

    public BusSubscriber(ThreadMode mode, EventTag... tags) {
        this.mode = mode;
        this.ids = new int[tags.length];
        for (int i = 0; i < tags.length; i++) {
            // Each id is the tag's segment plus its offset; for example, segment 65536 with offset
            // 3 gives 65539.
            ids[i] = tags[i].segmentId + tags[i].offsetId;
        }
    }

    protected abstract void onEvent(Event event);
}
