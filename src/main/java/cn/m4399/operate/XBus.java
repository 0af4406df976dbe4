/*
 * Process-wide singleton that keeps a subscriber list for each event id and the last sticky event
 * for each id. register adds a subscriber under each of its ids and replays any stored sticky
 * event to it at once. post stores a sticky event first, then passes the event to each current
 * subscriber through deliver, which picks the thread by the subscriber's mode.
 */
package cn.m4399.operate;

import android.os.Looper;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The event bus: an event reaches the subscribers of its tag by their thread mode. POSTING runs
 * at once on the posting thread, MAIN and MAIN_ORDERED on the main looper, in order, BACKGROUND and
 * ASYNC on the SDK executor. The last sticky event of a tag also reaches later subscribers.
 */
public class XBus {
    private static final XBus INSTANCE = new XBus();

    /**
     * CopyOnWriteArrayList lets post iterate a snapshot while subscribers register or unregister,
     * with no ConcurrentModificationException.
     */
    private final Map<Integer, List<BusSubscriber>> subscribers = new ConcurrentHashMap<>();
    private final Map<Integer, Event> stickyEvents = new ConcurrentHashMap<>();
    private final MessageSink mainSink = new EventBusHandler(Looper.getMainLooper(), 10);

    public static XBus getInstance() {
        return INSTANCE;
    }

    public void register(BusSubscriber s) {
        for (int id : s.ids) {
            List<BusSubscriber> list = subscribers.get(id);
            if (list == null) {
                list = new CopyOnWriteArrayList<>();
                subscribers.put(id, list);
            }
            list.add(s);
            Event sticky = stickyEvents.get(id);
            // The replay happens per id, so a subscriber to two ids with sticky events receives
            // both.
            if (sticky != null) deliver(s, sticky);
        }
    }

    public void unregister(BusSubscriber s) {
        for (int id : s.ids) {
            List<BusSubscriber> list = subscribers.get(id);
            // An emptied list stays in the map, and later posts just find no one.
            if (list != null) list.remove(s);
        }
    }

    public void post(Event e) {
        // Only the latest sticky event for each id is kept; a newer one replaces the old.
        if (e.sticky()) stickyEvents.put(e.id, e);
        List<BusSubscriber> list = subscribers.get(e.id);
        // With no subscribers the event reaches no one, though a sticky event stays stored for
        // later registrations.
        if (list == null) return;
        for (BusSubscriber s : list) deliver(s, e);
    }

    private void deliver(final BusSubscriber s, final Event e) {
        switch (s.mode) {
            case POSTING:
                s.onEvent(e);
                break;
            case MAIN:
            case MAIN_ORDERED:
                // MAIN and MAIN_ORDERED are handled alike: both are queued, even when post already
                // runs on the main thread.
                mainSink.enqueue(s, e);
                break;
            // Every other mode runs on the executor, so the posting thread does not wait for these
            // subscribers.
            default:
                Sdk.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        s.onEvent(e);
                    }
                });
        }
    }

    /** Runs a queued event for its subscriber. */
    void dispatch(BusEvent be) {
        // Calls onEvent directly on whatever thread calls dispatch.
        be.subscriber.onEvent(be.event);
    }
}
