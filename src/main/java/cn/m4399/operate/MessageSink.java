/*
 * Queue side of an event bus: enqueue hands an event off without delivering it.
 */
package cn.m4399.operate;

/**
 * Takes events for a subscriber, to be delivered later on its own thread.
 */
interface MessageSink {
    void enqueue(BusSubscriber s, Event e);
}
