/*
 * Keeps tracking events in an in-memory deque mirrored to a persistent EntryStore. The first
 * enqueue loads stored entries once, clearing the store entirely if it holds more than four times
 * MAX_SIZE. enqueue drops the oldest entries when the deque reaches MAX_SIZE, then persists every
 * unstored entry. deliverBatch takes up to 100 entries from the front and passes them to an
 * EventSender; it deletes them from the store on success and puts them back at the front on
 * failure. Mutating methods are synchronized on the queue, while size and isEmpty read without the
 * lock.
 */
package com.linecorp.trackingservice.android;

import android.content.Context;

import com.linecorp.trackingservice.android.errorlog.LogService;
import com.linecorp.trackingservice.android.payload.LogEntry;
import com.linecorp.trackingservice.android.storage.EntryStore;
import com.linecorp.trackingservice.android.util.Logger;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

class EventQueue {
    private static final String TAG = "TrackingService." + EventQueue.class.getSimpleName();

    /**
     * Cap on pending entries, also passed to the store as its entry limit.
     */
    public static int MAX_SIZE = 4096;

    /**
     * Number of entries truncate drops beyond the overflow, also passed to the store as its
     * truncate batch.
     */
    public static int BATCH_SIZE = 100;

    /**
     * Set before loading starts, so a failed load is not retried.
     */
    private volatile boolean loaded = false;

    private EntryStore store;

    private Deque<LogEntry> pending;

    public EventQueue(Context context) {
        this.pending = new ArrayDeque<LogEntry>();

        /* database */
        this.store = new EntryStore(context, "TsEvent");
        this.store.maxEntries = MAX_SIZE;
        this.store.truncateBatch = BATCH_SIZE;
    }

    private synchronized void loadFromStore() {
        if (loaded) {
            return;
        }

        loaded = true;

        // Example: with MAX_SIZE 4096, more than 16384 stored rows are all deleted; otherwise the
        // store's own truncate runs.
        if (this.store.count() > MAX_SIZE * 4) {
            this.store.deleteAll();
            LogService.logError(
                    "Truncate",
                    "all entries is deleted.", Logger.sourceLocation(new Throwable())
            );
        } else {
            this.store.truncate();
        }

        try {
            // A read failure is ignored, leaving pending with whatever was added.
            this.pending.addAll(this.store.getEntries());
            Logger.debug(TAG, "load : " + this.pending.size());
        } catch (Exception ignored) {

        }
    }

    public final int size() {
        return pending.size();
    }

    public final boolean isEmpty() {
        return pending.size() == 0;
    }

    /**
     * Payloads that fromBytes rejects with null or an exception are dropped without being stored.
     * Each accepted entry is followed by flush, so it is written to the store at once.
     */
    public final synchronized void enqueue(byte[] eventPayload) {
        if (!loaded) {
            this.loadFromStore();
        }

        try {
            if (pending.size() >= MAX_SIZE) {
                this.truncate();
            }

            LogEntry entry = LogEntry.fromBytes(eventPayload);
            if (entry == null) {
                Logger.debug(TAG, "failed to create entry.");
                return;
            }

            this.pending.offer(entry);
        } catch (Exception e) {
            return;
        }

        this.flush();
    }

    private synchronized void truncate() throws Exception {
        // Example: 4096 pending with MAX_SIZE 4096 and BATCH_SIZE 100 gives count 100, so the 100
        // oldest are dropped and 3996 remain before the new entry is added; stored ones are also
        // deleted from the store.
        int count = pending.size() - MAX_SIZE + BATCH_SIZE;

        ArrayList<Long> ids = new ArrayList<Long>(count);
        for (int i = 0; i < count; ++i) {
            LogEntry entry = pending.pop();
            if (entry.isStored()) {
                ids.add(entry.id);
            }
        }

        if (ids.size() > 0) {
            this.store.deleteEntries(ids);
        }

        LogService.logError(
                "Truncate",
                "truncate count " + String.valueOf(count), Logger.sourceLocation(new Throwable())
        );
    }

    /**
     * Inserts only entries with no store id and records the returned id, so repeated calls do not
     * duplicate rows. An insert error ends the loop, and later entries stay unstored until the
     * next flush.
     */
    public final synchronized void flush() {
        if (pending.isEmpty()) {
            return;
        }

        try {
            for (LogEntry entry : pending) {
                if (entry.isStored() == false) {
                    entry.id = this.store.insert(entry);
                }
            }
        } catch (Exception e) {
            Logger.warning(TAG, "failed to flush entries", e);
            LogService.postError(
                    e.getClass().getName(),
                    e.getMessage(), Logger.sourceLocation(new Throwable())
            );
        }
    }

    public final synchronized void deliverBatch(EventSender sender) throws InterruptedException {
        // Example: 250 pending gives a batch of 100 and leaves 150; 30 pending gives a batch of
        // 30.
        int count = Math.min(pending.size(), 100);
        ArrayList<LogEntry> batch = new ArrayList<LogEntry>(count);
        final ArrayList<LogEntry> failed = new ArrayList<LogEntry>(count);

        /* get batch entries */
        for (int i = 0; i < count; ++i) {
            try {
                batch.add(this.pending.pop());
            } catch (Exception e) {
                LogService.postError(
                        e.getClass().getName(),
                        e.getMessage(), Logger.sourceLocation(new Throwable())
                );

                return;
            }
        }

        // The sender runs while this queue's lock is held.
        try {
            /* remove event entries */
            sender.send(batch);
            ArrayList<Long> ids = new ArrayList<Long>(batch.size());
            for (LogEntry entry : batch) {
                if (entry.isStored()) {
                    ids.add(entry.id);
                }
            }

            if (!ids.isEmpty()) {
                this.store.deleteEntries(ids);
            }
        } catch (Exception e) {
            /* recover to queue */
            failed.addAll(batch);
            // Wrapped as InterruptedException, the only checked exception this method declares.
            throw new InterruptedException(e.getMessage());
        } finally {
            /* recover to queue */
            for (int i = failed.size() - 1; i >= 0; --i) {
                // Walking backward with offerFirst restores failed entries to the front in their
                // original order; entries whose sent flag is set are not restored.
                LogEntry entry = failed.get(i);
                if (!entry.sent) {
                    this.pending.offerFirst(failed.get(i));
                }
            }
        }
    }

    /**
     * Implemented by SendTask; throwing from send makes deliverBatch requeue the batch.
     */
    public interface EventSender {
        void send(List<LogEntry> batch) throws Exception;
    }
}
