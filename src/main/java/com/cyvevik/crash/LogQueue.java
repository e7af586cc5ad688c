package com.cyvevik.crash;

import java.util.LinkedList;

/**
 * The queue where NELO saves log data.
 *
 * <p>Synchronized so it can be used from several threads.
 * (implemented with LinkedList)
 */
final class LogQueue {

    private static int MAX_SIZE = 2000;

    private LinkedList<NeloEvent> queue = new LinkedList<NeloEvent>();

    /**
     * Adds an event, dropping the oldest one when the queue is full.
     */
    public final synchronized boolean enqueue(final NeloEvent neloEvent) {
        final int queueCurrentSize = queue.size();

        new StringBuilder("[LogQueue] ")
                .append("put : current / max > ")
                .append(queueCurrentSize)
                .append(" / ")
                .append(MAX_SIZE)
                .toString();

        if (queueCurrentSize >= MAX_SIZE) {
            queue.poll();
        }

        if (neloEvent == null) {
            return false;
        }

        queue.offer(neloEvent);
        // Wakes threads blocked in dequeue().
        notifyAll();

        return true;
    }

    /**
     * Takes the next event, waiting until one is available; returns null, with the interrupt
     * status kept, when the waiting thread is interrupted.
     */
    public final synchronized NeloEvent dequeue() {
        NeloEvent neloEvent = queue.poll();
        while (neloEvent == null) {
            try {
                wait();
                neloEvent = queue.poll();
            } catch (InterruptedException e) {
                new StringBuilder("[LogQueue] ")
                        .append("get InterruptedException occured : ")
                        .append(e)
                        .toString();
                Thread.currentThread().interrupt();
                return null;
            }
        }

        return neloEvent;
    }

    public final synchronized int size() {
        return this.queue.size();
    }
}
