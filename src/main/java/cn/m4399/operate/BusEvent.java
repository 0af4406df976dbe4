/*
 * Singly linked node that pairs an event with the subscriber meant to receive it, chained through
 * next. obtain always allocates a new node.
 */
package cn.m4399.operate;

/**
 * An event waiting for one subscriber, linked into a PendingQueue through next.
 */
final class BusEvent {
    final BusSubscriber subscriber;
    final Event event;
    BusEvent next;

    private BusEvent(BusSubscriber subscriber, Event event) {
        this.subscriber = subscriber;
        this.event = event;
    }

    static BusEvent obtain(BusSubscriber subscriber, Event event) {
        return new BusEvent(subscriber, event);
    }
}
