// Stand-in for the INSEditor JNI wrapper (its native editor can't be had): runs its strategy on a thread of its own and reports the end to its callbacks; it decodes and encodes nothing.
package com.melsatra.arveditor;

import com.melsatra.arveditor.strategy.Strategy;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class INSEditor {
    public interface Callback {
        void onComplete();

        void onError(int errorCode);
    }

    private final List<Callback> callbacks = new CopyOnWriteArrayList<>();
    private Strategy strategy;
    private volatile boolean stopped;

    public void setStrategy(Strategy strategy) {
        this.strategy = strategy;
    }

    public void addCallback(Callback callback) {
        callbacks.add(callback);
    }

    public void start() {
        new Thread("INSEditor") {
            @Override
            public void run() {
                int result = strategy.run();
                if (stopped) {
                    return;
                }
                for (Callback callback : callbacks) {
                    if (result == 0) {
                        callback.onComplete();
                    } else {
                        callback.onError(result);
                    }
                }
            }
        }.start();
    }

    public void stop() {
        stopped = true;
    }
}
