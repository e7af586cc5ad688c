/*
 * Holds log events in memory in arrival order, shared between callers that offer events and the
 * LogSendThread and FileLogHandler that take them. Every method synchronizes on the queue, and
 * offer wakes any thread waiting in take.
 */
package com.symelor.core;

import com.fenrivan.event.LogEvent;

import java.util.LinkedList;

final class LogQueue {
    /**
     * Capacity is 500: when offer finds 500 already held, it polls the oldest first, so the size
     * stays at 500 and the newest event is kept.
     */
    private static int MAX_SIZE = 500;
    private LinkedList<LogEvent> logs = null;
    private boolean closed = false;

    public LogQueue() {
        logs = new LinkedList<LogEvent>();
    }

    public final synchronized boolean offer(LogEvent logEvent) {
        int size = logs.size();
        new StringBuilder("[LogQueue] put : current / max > ").append(size).append(" / ").append(MAX_SIZE);
        if(size >= MAX_SIZE) {
            logs.poll();
        }
        if(logEvent == null) return false;
        logs.offer(logEvent);
        // Wakes threads waiting in take so they can poll the event just added.
        notifyAll();
        return true;
    }

    public final synchronized LogEvent take() {
        LogEvent logEvent = logs.poll();
        // Blocks until an event arrives; an interrupt ends the wait with null and stays set.
        while(logEvent == null) {
            try {
                wait();
                logEvent = logs.poll();
            } catch (InterruptedException e) {
                new StringBuilder("[LogQueue] get InterruptedException occured : " ).append(e);
                Thread.currentThread().interrupt();
                return null;
            }
        }
        return logEvent;
    }
    /**
     * Callers check this before take, since take blocks while the queue is empty.
     */
    public final synchronized int size() {
        if(logs == null) return -1;
        return logs.size();
    }
}
