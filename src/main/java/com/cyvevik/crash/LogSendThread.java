/*
 * Drains the shared LogQueue forever: while events are queued it takes one and hands it to the
 * NeloReporter that NeloLogger.getSender returns for the event's target, and while the queue is
 * empty it sleeps one second and checks again. Events whose target has no sender are dropped, and
 * exceptions are caught so the loop keeps running.
 */
package com.cyvevik.crash;

import android.os.SystemClock;

/**
 * 보낼일만 있음. 받지는 않음.
 */
final class LogSendThread extends Thread {

    private LogQueue logQueue;

    LogSendThread(LogQueue logQueue) {
        this.logQueue = logQueue;
    }

    @Override
    public final void run() {
        // 로그 보내는 역활
        // 큐에 있던거 다 쓴다.

        while (true) {
            try {
                NeloEvent log = null;

                // Testing size first avoids dequeue's blocking wait, so an empty queue is checked
                // once a second.
                if (logQueue.size() > 0) {
                    log = logQueue.dequeue();
                } else {
                    SystemClock.sleep(1000);
                }

                if (log != null) {
                    try {
                        final NeloReporter sender = NeloLogger.getSender(log.target);
                        if (sender != null) {
                            sender.send(log);
                        }
                    } catch (Exception e) {
                        new StringBuilder("[LogSendThread] ")
                                .append("transport.sendThriftEvent(log) error occur : ")
                                .append(e)
                                .toString();
                    }
                }
            } catch (Exception e) {
                new StringBuilder("[LogSendThread] ")
                        .append("run() error occur : ")
                        .append(e)
                        .toString();
            }
        }
    }
}
