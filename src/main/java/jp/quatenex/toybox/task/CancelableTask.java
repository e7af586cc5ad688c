/*
 * Base class holding a cancellation flag that any thread may set through cancel(); the working
 * code polls the flag and throws CancelledException to stop.
 */
package jp.quatenex.toybox.task;

import jp.quatenex.toybox.Loggers;
import jp.quatenex.toybox.support.LogLevel;
import jp.quatenex.toybox.support.Logger;

public class CancelableTask implements Cancelable {
    
    private final static Logger logger = Loggers.getLogger();
    
    /**
     * volatile so that a flag set by cancel() on one thread is seen by the thread doing the work.
     */
    protected volatile boolean cancelled = false;
    
    @Override
    public void cancel() {
        cancelled = true;
    }

    @Override
    public final boolean isCancelled() {
        return cancelled;
    }
    
    /**
     * 非同期タスクがキャンセルされたときの例外を送出する
     */
    protected final void throwIfCancelled() throws CancelledException {
        // Always throws, whatever the flag says; the caller must test cancelled first, as
        // checkCancelled does.
        if (logger.isLoggable(LogLevel.DEBUG)) {
            logger.logTraced(this.getClass().getSimpleName() + " is canceled.");
        }
        throw new CancelledException();
    }
    
    /**
     * キャンセルされていれば例外を送出する
     * 
     * @throws CancelledException
     */
    @Deprecated
    protected final void checkCancelled() throws CancelledException {
        if (cancelled) {
            throwIfCancelled();
        }
    }
}
