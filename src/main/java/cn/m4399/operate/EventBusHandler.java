/*
 * Dispatches bus events on the handler's looper in time-limited batches. enqueue adds an event to
 * a queue and sends a message only when none is scheduled. handleMessage dispatches through XBus
 * until timeSliceMillis passes, then sends another message so the looper can run other work in
 * between.
 */
package cn.m4399.operate;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

class EventBusHandler extends Handler implements MessageSink {
  private final int timeSliceMillis;
  private final PendingQueue queue;
  private boolean scheduled;

  public EventBusHandler(Looper looper, int timeSliceMillis) {
    super(looper);
    this.timeSliceMillis = timeSliceMillis;
    this.queue = new PendingQueue();
  }

  @Override
  public void enqueue(BusSubscriber s, Event e) {
    BusEvent be = BusEvent.obtain(s, e);
    synchronized (this) {
      queue.offer(be);
      // The scheduled flag stops later enqueues from sending extra messages while one is pending.
      if (!scheduled) {
        scheduled = true;
        if (!this.sendMessage(obtainMessage())) {
          Log.e("X-BUS", "Could not send handler message");
        }
      }
    }
  }

  @Override
  public void handleMessage(Message msg) {
    try {
      long started = SystemClock.uptimeMillis();
      do {
        BusEvent entry = queue.poll();
        if (entry == null) {
          // The second poll under the lock means an event queued after the first empty poll is
          // either taken here or finds scheduled false and sends its own message.
          synchronized (this) {
            entry = queue.poll();
            if (entry == null) {
              scheduled = false;
              return;
            }
          }
        }
        XBus.getInstance().dispatch(entry);
      } while (SystemClock.uptimeMillis() - started < this.timeSliceMillis);
      if (!this.sendMessage(obtainMessage())) {
        Logger.error("X-BUS", "Could not send handler message");
      }
      // still active: the rest of the queue is handled by the next message
      scheduled = true;
    } catch (Throwable t) {
      scheduled = false;
      throw t;
    }
  }
}
