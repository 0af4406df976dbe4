/*
 * Carries one event: an EventTag made from the event class and a code, an id summed from the tag's
 * segment and offset ids, and optional routing fields, a timestamp, priority and payload. Setters
 * return this for chaining, and next links events into a singly linked list. The sticky flag lives
 * on the tag, so events sharing one tag object share it.
 */
package cn.m4399.operate;

import android.text.TextUtils;

import androidx.annotation.NonNull;

public abstract class Event {

    public final EventTag tag;

    // For Event list
    Event next;

    // Derived from tag
    final public int id;

    /**
     * -1 means unset; toString omits what and priority while they are negative.
     */
    protected int what = -1;

    String target;
    String source;
    // Distribute priority.
    protected int priority = -1;
    // Message time
    protected long when;
    // Attached data
    protected Object data;


    /**
     * The tag takes the runtime subclass and the code; id is segmentId + offsetId, e.g. 100 + 5 =
     * 105.
     */
    public Event(int code) {
        this.tag = new EventTag(getClass(), code);
        this.id = tag.segmentId + tag.offsetId;
    }

    public Event(EventTag tag) {
        this.tag = tag;
        this.id = tag.segmentId + tag.offsetId;
    }


    public int what() {
        return what;
    }

    public Event what(int what) {
        this.what = what;
        return this;
    }

    public Event target(String target) {
        this.target = target;
        return this;
    }

    public String target() {
        return target;
    }

    public Event source(String source) {
        this.source = source;
        return this;
    }

    public long when() {
        return when;
    }

    public Event when(long when) {
        this.when = when;
        return this;
    }

    public Event data(Object data) {
        this.data = data;
        return this;
    }

    public Object data() {
        return data;
    }

    public int priority() {
        return priority;
    }

    public Event priority(int priority) {
        this.priority = priority;
        return this;
    }

    /**
     * Writes to the tag object, which other events built from the same tag also see.
     */
    public Event sticky(boolean sticky) {
        tag.sticky = sticky;
        return this;
    }

    public boolean sticky() {
        return tag.sticky;
    }

    public Event next() {
        return next;
    }

    public Event next(Event next) {
        this.next = next;
        return this;
    }

    public String source() {
        return source;
    }

    @NonNull
    @Override
    public String toString() {
        String desc = "XEvent{";
        desc += "id=" + id;
        if (what > -1) {
            desc += ", what=" + what;
        }
        if (!TextUtils.isEmpty(target)) {
            desc += ", target='" + target + "'";
        }
        if (!TextUtils.isEmpty(source)) {
            desc += ", source='" + source + "'";
        }
        if (priority > -1) {
            desc += ", priority=" + priority;
        }
        if (when > 0) {
            desc += ", when=" + when;
        }
        if (tag.sticky) {
            desc += ", sticky=" + tag.sticky;
        }
        if (data != null) {
            desc += ", data=" + data;
        }

        if (null != next) {
            // Only the next event's id is printed, so printing one event never walks the rest of
            // the list.
            desc += ", next=" + next.id;
        }

        desc += "}";
        return desc;
    }
}
