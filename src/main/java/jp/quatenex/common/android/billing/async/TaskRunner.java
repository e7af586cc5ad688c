/*
 * Runs callables on a shared fixed-size thread pool and returns their Futures. For each accepted
 * task it also posts a delayed check to the main thread's Handler, which interrupts and cancels
 * the task and logs a warning if it has not finished by then. A submission the executor refuses
 * gives null instead of a Future.
 */
package jp.quatenex.common.android.billing.async;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import jp.quatenex.common.android.billing.common.BillingLogger;

public final class TaskRunner {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ExecutorService executor;
    private static BillingLogger LOG = new BillingLogger("billing-async-executor");
    private static int POOL_SIZE = Runtime.getRuntime().availableProcessors();

    TaskRunner() {
    }

    @Nullable
    public <T> Future<T> submit(@NonNull final Callable<T> callable) {
        // The pool is created lazily on the first submit with one thread per available processor,
        // and later submits reuse it.
        if (executor == null) {
            executor = Executors.newFixedThreadPool(POOL_SIZE);
        }

        final Future<T> future;
        try {
            future = executor.submit(callable);
        } catch (Exception e) {
            // Any submission failure, such as a rejected task, is swallowed here, which is why
            // callers must handle a null Future.
            return null;
        }

        // Cancel the task if it is still running after 4750 ms.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!future.isDone() && !future.isCancelled()) {
                    future.cancel(true);
                    LOG.warn();
                }
            }
        }, 4750L);
        return future;
    }

}
