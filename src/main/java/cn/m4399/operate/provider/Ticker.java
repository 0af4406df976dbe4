/*
 * Schedules a repeating runnable on the main looper: start resets the count and posts the first
 * tick one period later; each tick adds period to elapsed, notifies every listener and posts
 * itself again; stop clears the flag and removes pending ticks. Listeners sit in a copy-on-write
 * list, so they can be added or removed while a tick is notifying.
 */
package cn.m4399.operate.provider;

import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Ticks every period seconds on the main thread until stopped, telling its listeners the seconds
 * elapsed since start.
 */
public class Ticker {
    private final long period;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long elapsed;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // A tick that runs after stop returns here without counting.
            if (!running) return;
            elapsed += period;
            // E.g. period 5: ticks at 5 s, 10 s and 15 s report elapsed 5, 10 and 15, always with
            // finished false and duration -1.
            for (Listener l : listeners) l.onTick(false, period, elapsed, -1);
            // Checked again because a listener may call stop during this tick; without the check
            // the runnable would post itself again.
            if (running) handler.postDelayed(this, period * 1000);
        }
    };

    public Ticker(long period) {
        this.period = period;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void start() {
        running = true;
        elapsed = 0;
        // period is in seconds; the handler wants milliseconds.
        handler.postDelayed(tick, period * 1000);
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    public abstract static class Listener {
        /** The seconds the listener waits for. */
        protected final long limit;

        public Listener(long limit) {
            this.limit = limit;
        }

        /**
         * @param duration the ticker's whole run in seconds, -1 while it runs until stopped
         */
        public abstract void onTick(boolean finished, long period, long elapsed, long duration);
    }
}
