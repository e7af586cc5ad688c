package com.symelor.core;

import android.os.SystemClock;
import android.util.Log;

import com.fenrivan.event.LogEvent;

/**
 * Pulls events from the queue and sends them one at a time, until interrupted with an empty queue.
 */
final class LogSendThread extends Thread {
    private LogQueue logQueue = null;
    private LogBuilder transport = null;
    private boolean running = false;
    public LogSendThread(LogQueue logQueue, LogBuilder transport) {
        this.logQueue = logQueue;
        this.transport = transport;
    }

    @Override
    public final void run() {
        while(true) {
            try {
                LogEvent log = null;
                // Polls instead of blocking in take(), sleeping one second whenever the queue is
                // empty.
                if (logQueue.size() > 0) {
                    log = logQueue.take();
                } else {
                    if (isInterrupted()) {
                        // A later Nelo2Log.init started a new sender; this one ends once its queue is drained.
                        return;
                    }
                    SystemClock.sleep(1000);
                }
                if(log != null) {
                    try {
                        // A failed send is logged and the event is dropped, not queued again.
                        transport.sendThriftEvent(log, true);
                    } catch (Exception e) {
                        Log.e("LogSendThread", "[LogSendThread] transport.sendThriftEvent(log) error occur : " + e, e);
                    }
                }
            } catch (Exception e) {
                new StringBuilder("[LogSendThread] run() error occur : ").append(e);
            }
        }
    }
}
