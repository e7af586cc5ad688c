/*
 * Wraps a device-side FileQueue of NeloEvent records. saveEvent trims the file queue, then drains
 * the shared in-memory LogQueue from NeloLogger.getFileWriter(), drops each event whose target
 * matches the given event's target, trimming the file queue once more per dropped event, and puts
 * the rest back in their original order. loadSavedEvents empties the file queue into a list. While
 * neloFileQueue is null, getMaxFileSize returns -1, setMaxFileSize and saveEvent do nothing and
 * loadSavedEvents returns an empty list.
 */
package com.cyvevik.crash;

import com.cyvevik.crash.exception.NeloException;
import com.cyvevik.sdk.crash.queue.FileQueue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * FileHandler with File System I/O
 */
public final class FileHandler {

    private FileQueue<NeloEvent> neloFileQueue;

    public final int getMaxFileSize() {
        // -1 signals that no file queue is present.
        int maxFileSize = -1;
        if (neloFileQueue != null) {
            maxFileSize = neloFileQueue.meta.maxFileSize;
        }
        return maxFileSize;
    }

    public final void setMaxFileSize(final int maxFileSize) {
        if (neloFileQueue != null) {
            neloFileQueue.meta.maxFileSize = maxFileSize;
        }
    }

    /**
     * Save Nelo Event to Local Device.
     */
    public final void saveEvent(final NeloEvent neloEvent) {
        try {
            if (this.neloFileQueue == null) {
                return;
            }

            // A null neloEvent skips both trims, so every queued event is put back unchanged.
            if (neloEvent != null) {
                this.neloFileQueue.trim();
            }

            final LogQueue logQueue = NeloLogger.getFileWriter();

            new StringBuilder("[saveNeloEventToDevice] ")
                    .append("Log queue : ")
                    .append(logQueue.size())
                    .toString();

            final List<NeloEvent> tmpNeloEventList = new ArrayList<NeloEvent>();
            NeloEvent tmpNeloEvent;

            try {
                // Checking size before dequeue keeps the loop from reaching dequeue's blocking
                // wait on an empty queue.
                while (logQueue.size() != 0) {
                    tmpNeloEvent = logQueue.dequeue();

                    // Targets are compared ignoring case.
                    if (neloEvent != null && neloEvent.target.equalsIgnoreCase(tmpNeloEvent.target)) {
                        this.neloFileQueue.trim();
                        continue;
                    }

                    tmpNeloEventList.add(tmpNeloEvent);
                }
            } finally {
                // Runs even if the loop throws, so the kept events return to the LogQueue in their
                // dequeue order; LogQueue drops its oldest entry when 2000 are already queued.
                for (NeloEvent neloEventTemp : tmpNeloEventList) {
                    logQueue.enqueue(neloEventTemp);
                }
            }

            new StringBuilder("[saveNeloEventToDevice] ")
                    .append("File queue : ")
                    .append(this.neloFileQueue.meta.count())
                    .append(" / FileSize : ")
                    .append((this.neloFileQueue != null) ? this.neloFileQueue.meta.fileSize : 0)
                    .append(" / MaxFileSize : ")
                    .append(this.getMaxFileSize())
                    .toString();

        } catch (NeloException e) {
            new StringBuilder("[FileHandler] ")
                    .append("saveNeloEventToDevice error occur : ")
                    .append(e.toString())
                    .toString();
        }
    }

    /**
     * Load Nelo Event from Local Device.
     */
    public final List<NeloEvent> loadSavedEvents() {
        // Collections.emptyList() is immutable, so callers must not add to the list returned when
        // nothing is stored.
        List<NeloEvent> neloEventList = Collections.emptyList();

        if (this.neloFileQueue != null && this.neloFileQueue.meta.count() > 0) {
            // The count is read once, so the loop handles exactly that many heads even as
            // discardHead shrinks the queue.
            int tempSizeNeloExistingLogEvent = this.neloFileQueue.meta.count();

            neloEventList = new ArrayList<NeloEvent>();
            NeloEvent tempNeloEvent;

            for (int i = 0; i < tempSizeNeloExistingLogEvent; i++) {
                try {
                    try {
                        tempNeloEvent = this.neloFileQueue.pollEvent();
                    } catch (NeloException e) {
                        new StringBuilder("[FileHandler] ").append("checkExistingLog error occur : ").append(e.toString()).toString();
                        // An unreadable entry is discarded below like an empty one.
                        tempNeloEvent = null;
                    }

                    // The head is discarded in both cases, so an empty entry is not read again; a
                    // throw from discardHead is caught below and the loop moves on to the next
                    // entry.
                    if (tempNeloEvent != null) {
                        neloEventList.add(tempNeloEvent);
                        this.neloFileQueue.discardHead();
                    } else {
                        this.neloFileQueue.discardHead();
                    }
                } catch (NeloException e) {
                    new StringBuilder("[FileHandler] ").append("checkExistingLog error occur : ").append(e.toString()).toString();
                }
            }
        }

        return neloEventList;
    }

    @Override
    public final String toString() {
        return "FileHandler{" +
                "neloFileQueue=" + neloFileQueue +
                '}';
    }
}
