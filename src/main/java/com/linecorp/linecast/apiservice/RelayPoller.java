/*
 * Each pass of run sleeps for the current delay, calls the fetcher with the key, then picks the
 * next delay from the result and queues itself again on a single-thread executor, so passes on one
 * executor never overlap. start bumps a generation counter, and a pass that wakes to find the
 * poller stopped or the generation changed ends quietly, so stop then start discards a pass that
 * was still sleeping. A listener, if set, sees each result or error before the next pass is
 * queued. An unauthorized answer logs out and restarts the app without scheduling another pass.
 */
package com.linecorp.linecast.apiservice;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.callback.BaseApiSubscriber;
import com.linecorp.linecast.apiclient.caller.QueryResponse;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.util.IntentUtils;
import com.linecorp.linecast.util.LoginHelper;
import com.linecorp.live.R;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import rx.SingleSubscriber;
import rx.functions.Action2;
import rx.functions.Func1;

/**
 * Calls the fetcher again and again, waiting between calls for the delay taken from the last result.
 */
public final class RelayPoller<T> implements Runnable {
    public interface PollListener<T> {
        void onSuccess(ResultContainer<T> container);
        void onError(Throwable e);
    }

    private final Action2<String, SingleSubscriber<ResultContainer<T>>> fetcher;
    private final Func1<T, Long> delayExtractor;
    private final String key;
    private final long defaultDelay;

    /**
     * Created lazily by schedule and dropped by stop, so each run of the poller after a restart
     * gets a fresh thread.
     */
    private ExecutorService executor;
    private boolean running;
    /**
     * Incremented on each start; run captures it before sleeping and compares it afterwards.
     */
    private int generation;
    /**
     * Sleep in milliseconds for the pass about to run, written by schedule just before that pass
     * is queued.
     */
    private long delay;
    public PollListener listener;

    private RelayPoller(Action2<String, SingleSubscriber<ResultContainer<T>>> fetcher,
                        Func1<T, Long> delayExtractor,
                        String key,
                        byte unused) {
        this.running = false;
        this.fetcher = fetcher;
        this.delayExtractor = delayExtractor;
        this.key = key;

        // 10,000 ms between passes whenever the result yields no delay or the call failed.
        this.defaultDelay = 10_000;
        this.delay = defaultDelay;
    }

    public final boolean isRunning() {
        return this.running;
    }

    public RelayPoller(Action2<String, SingleSubscriber<ResultContainer<T>>> fetcher,
                       Func1<T, Long> delayExtractor,
                       String key) {
        this(fetcher, delayExtractor, key, (byte) 0);
    }

    public final void setListener(PollListener<T> l) {
        this.listener = l;
    }

    @Override
    public final void run() {
        final int gen;
        synchronized (this) {
            if (!this.running) {
                Logger.debug("RelayPoller", "stopped - 1");
                return;
            }
            gen = this.generation;
        }

        // A delay of 0, as start passes, makes the first pass call the fetcher at once.
        if (this.delay > 0) {
            try {
                Thread.sleep(this.delay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        synchronized (this) {
            // Re-checked after sleeping, because stop or a stop-and-start may have happened during
            // the sleep.
            if (!this.running || gen != this.generation) {
                Logger.debug("RelayPoller", "stopped - 2");
                return;
            }
        }

        // The next pass is scheduled from inside the callbacks, so the delay counts from when the
        // answer arrives, not from when the call was sent.
        this.fetcher.call(this.key, new BaseApiSubscriber<ResultContainer<T>>() {
            @Override
            public final void onSuccess(ResultContainer<T> container) {
                if (RelayPoller.this.listener != null) {
                    RelayPoller.this.listener.onSuccess(container);
                }
                this.deliver(container.getResult());
            }

            @Override
            public final boolean onUnauthorized(QueryResponse response) {
                UiUtil.showToastResource(R.string.common_error_auth_fail);
                LoginHelper.logout();
                IntentUtils.restartApp(LineCastApp.getInstance());
                return true;
            }

            @Override
            public final void handleUnhandledError(Throwable error) {
                if (RelayPoller.this.listener != null) {
                    RelayPoller.this.listener.onError(error);
                }
                // A failed call keeps the loop going; a null result skips the extractor and falls
                // back to defaultDelay.
                this.deliver(null);
            }

            private void deliver(T t) {
                long delay;
                synchronized (this) {
                    if (!RelayPoller.this.running) {
                        Logger.debug("RelayPoller", "stopped - 3");
                        return;
                    }
                }
                // If delayExtractor returns 3000 for the result, the next pass sleeps 3000 ms; a
                // null extractor, a null result or a null return keeps 10,000 ms.
                delay = RelayPoller.this.defaultDelay;
                if (RelayPoller.this.delayExtractor != null && t != null) {
                    Long value = RelayPoller.this.delayExtractor.call(t);
                    if (value != null) {
                        delay = value.longValue();
                    }
                }
                RelayPoller.this.schedule(delay);
            }
        });
    }

    public final void start() {
        this.startWithDelay(0);
    }

    public final void startWithDelay(long delay) {
        synchronized (this) {
            // A second start while running is ignored, so calling start twice does not create two
            // chains of passes.
            if (this.running) {
                return;
            }
            this.running = true;
            this.generation++;
        }
        this.schedule(delay);
    }

    private void schedule(long delay) {
        this.delay = delay;
        // Needed after stop, which sets the executor to null.
        if (this.executor == null) {
            this.executor = Executors.newSingleThreadExecutor();
        }
        this.executor.execute(this);
    }

    public final void stop() {
        synchronized (this) {
            this.running = false;
            if (this.executor != null) {
                // shutdown lets a pass that is already sleeping finish its sleep; that pass then
                // sees running false and ends without scheduling.
                this.executor.shutdown();
                this.executor = null;
            }
        }
    }
}
