/*
 * Tests the event bus. It checks how XBus delivers by tag on the POSTING, MAIN and BACKGROUND
 * thread modes, how sticky events reach late subscribers, how EventBusHandler drains in time
 * slices, that PendingQueue is first in first out, and how ClassIds splits ids into per-class
 * segments. Recorder notes each delivered payload and the thread that ran onEvent. Its lists are
 * synchronized because background deliveries add to them from another thread.
 */
package cn.m4399.operate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.m4399.operate.thread.ThreadMode;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    /**
     * Ping and Pong are separate Event classes, so their tags fall into separate id segments even
     * for the same code.
     */
    static class Ping extends Event {
        Ping(int code) {
            super(code);
        }
    }

    static class Pong extends Event {
        Pong(int code) {
            super(code);
        }
    }

    static class Recorder extends BusSubscriber {
        final List<Object> data = Collections.synchronizedList(new ArrayList<>());
        final List<Thread> threads = Collections.synchronizedList(new ArrayList<Thread>());

        Recorder(ThreadMode mode, EventTag... tags) {
            super(mode, tags);
        }

        @Override
        protected void onEvent(Event event) {
            threads.add(Thread.currentThread());
            data.add(event.data());
        }
    }

    @Test
    public void eventsReachTheSubscribersOfTheirTagInOrderOnTheirThreads() throws Exception {
        TestSdk.initSdk(null, TestSdk.server().address());
        Thread main = Thread.currentThread();
        // Tags are rebuilt from fresh events, which relies on equal class and code giving a
        // matching tag.
        Recorder posting = new Recorder(ThreadMode.POSTING, new Ping(1).tag);
        Recorder onMain = new Recorder(ThreadMode.MAIN, new Ping(1).tag);
        Recorder background = new Recorder(ThreadMode.BACKGROUND, new Ping(1).tag);
        // other shows that a different code of the same class, or the same code of another class,
        // does not match Ping(1).
        Recorder other = new Recorder(ThreadMode.POSTING, new Ping(2).tag, new Pong(1).tag);
        for (Recorder r : List.of(posting, onMain, background, other)) XBus.getInstance().register(r);

        XBus.getInstance().post(new Ping(1).data("a"));
        XBus.getInstance().post(new Ping(1).data("b"));
        // POSTING subscribers run synchronously on the posting thread, in post order. MAIN has
        // received nothing yet because the main looper has not been run.
        assertEquals(List.of("a", "b"), posting.data);
        assertSame(main, posting.threads.get(0));
        assertEquals(List.of(), onMain.data);

        TestSdk.idleUntil(() -> onMain.data.size() == 2 && background.data.size() == 2);
        assertEquals(List.of("a", "b"), onMain.data);
        // MAIN deliveries run on the test's main thread, and BACKGROUND deliveries run on some
        // other thread.
        assertSame(main, onMain.threads.get(1));
        assertNotSame(main, background.threads.get(0));
        assertEquals(List.of(), other.data);

        // After unregistering, later posts no longer reach posting, even on its tag.
        XBus.getInstance().unregister(posting);
        XBus.getInstance().post(new Pong(1).data("c"));
        XBus.getInstance().post(new Ping(1).data("d"));
        assertEquals(List.of("c"), other.data);
        assertEquals(List.of("a", "b"), posting.data);
    }

    @Test
    public void aStickyEventReachesALateSubscriber() {
        // Of two sticky posts with the same tag only the newer is kept. The non-sticky Ping(8) is
        // not replayed at registration.
        XBus.getInstance().post(new Ping(7).data("old").sticky(true));
        XBus.getInstance().post(new Ping(7).data("kept").sticky(true));
        XBus.getInstance().post(new Ping(8).data("plain"));
        Recorder late = new Recorder(ThreadMode.POSTING, new Ping(7).tag, new Ping(8).tag);

        XBus.getInstance().register(late);

        assertEquals(List.of("kept"), late.data);
    }

    @Test
    public void theMainHandlerDrainsInTimeSlices() {
        // Pausing the looper holds the handler's messages until the test runs them one at a time.
        shadowOf(Looper.getMainLooper()).pause();
        // Worked example for the 20 ms slice: each event sleeps 15 ms, so the first task handles
        // one event, or two if the slice check comes after the second at 30 ms, then yields. idle
        // drains the rest in order.
        EventBusHandler handler = new EventBusHandler(Looper.getMainLooper(), 20);
        List<Object> seen = new ArrayList<>();
        BusSubscriber slow = new BusSubscriber(ThreadMode.MAIN) {
            @Override
            protected void onEvent(Event event) {
                SystemClock.sleep(15);
                seen.add(event.data());
            }
        };
        for (int i = 0; i < 5; i++) handler.enqueue(slow, new Ping(1).data(i));

        shadowOf(Looper.getMainLooper()).runOneTask();
        assertTrue(seen.size() >= 1 && seen.size() <= 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(0, 1, 2, 3, 4), seen);
    }

    @Test
    public void pendingQueueIsFirstInFirstOut() throws Exception {
        // poll and take(10) both return null when the queue is empty, and an event can be offered
        // again after it was taken. offer rejects null with NullPointerException.
        PendingQueue queue = new PendingQueue();
        BusEvent a = BusEvent.obtain(null, new Ping(1));
        BusEvent b = BusEvent.obtain(null, new Ping(2));
        queue.offer(a);
        queue.offer(b);

        assertSame(a, queue.poll());
        assertSame(b, queue.take(10));
        assertNull(queue.poll());
        assertNull(queue.take(10));
        queue.offer(a);
        assertSame(a, queue.poll());
        try {
            queue.offer(null);
            throw new AssertionError("null enqueued");
        } catch (NullPointerException expected) {
        }
    }

    @Test
    public void eachClassHasItsOwnSegmentOfIds() {
        // Codes 0 to SEGMENT_SIZE - 1 of one class share a segment id. Another class gets a
        // different segment, its segment ids differ by a multiple of SEGMENT_SIZE, and the full
        // ids never collide.
        EventTag ping = new Ping(ClassIds.SEGMENT_SIZE - 1).tag;
        EventTag pong = new Pong(0).tag;

        assertEquals(ping.segmentId, new Ping(3).tag.segmentId);
        assertTrue(pong.segmentId != ping.segmentId);
        assertTrue(new Ping(ClassIds.SEGMENT_SIZE - 1).id != new Pong(0).id);
        assertEquals(0, Math.abs(pong.segmentId - ping.segmentId) % ClassIds.SEGMENT_SIZE);
    }
}
