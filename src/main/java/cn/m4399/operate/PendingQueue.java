/*
 * A synchronized singly linked FIFO of BusEvent nodes chained through next: offer appends at the
 * tail and wakes waiters, and poll removes the head.
 */
package cn.m4399.operate;

final class PendingQueue {
    private BusEvent head;
    private BusEvent tail;

    synchronized BusEvent poll() {
        BusEvent p = head;
        if (p != null && (head = p.next) == null) {
            tail = null;
        }
        return p;
    }

    synchronized BusEvent take(int timeout) throws InterruptedException {
        if (head == null) {
            // Waits once, for up to timeout milliseconds (0 means no limit), then polls, so the
            // result is null if nothing arrived.
            wait(timeout);
        }
        return poll();
    }

    synchronized void offer(BusEvent event) {
        if (event == null) {
            throw new NullPointerException("null cannot be enqueued");
        }

        final BusEvent tail = this.tail;
        if (tail != null) {
            tail.next = event;
            this.tail = event;
        } else if (head != null) {
            throw new IllegalStateException("Head present, but no tail");
        } else {
            head = this.tail = event;
        }
        notifyAll();
    }
}
