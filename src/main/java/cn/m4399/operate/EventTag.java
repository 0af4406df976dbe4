package cn.m4399.operate;

import androidx.annotation.NonNull;

/**
 * Identifies an event by its segment and its offset in the segment.
 */
public class EventTag {
    /** To indicate which segment the event is on. */
    public final int segmentId;
    /** To indicate the index of the event in the segment. */
    public final int offsetId;

    /**
     * Sticky defaults to false and, unlike the ids, is mutable from within the package.
     */
    boolean sticky = false;

    /**
     * @param hint For indicating which associated segment.
     * @param offsetId The offset id.
     */
    public EventTag(Class<?> hint, int offsetId) {
        // The segment comes from the hint class, so tags whose hints map to the same id share a
        // segment.
        this.segmentId = ClassIds.idOf(hint);
        this.offsetId = offsetId;
    }

    @NonNull
    @Override
    public String toString() {
        return "XEventTag{"
                + "segmentId="
                + segmentId
                + ", offsetId="
                + offsetId
                + ", sticky="
                + sticky
                + '}';
    }
}
