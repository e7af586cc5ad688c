/*
 * Sends stored tracking events to a server over HTTP. Producers call wakeUpSender after storing an
 * event, and it signals a condition only when the flush interval has passed or enough events are
 * queued. SendTask, run on the scheduler, waits on that condition while the queue is empty or the
 * device is offline. It then delivers one batch through EventQueue.deliverBatch, which calls back
 * into send, and reschedules itself after one second, or after a backoff delay on failure. Server
 * responses can replace the shared volatile settings that the flush check and the dispatcher read.
 * stop shuts the scheduler down and persists pending events in the background.
 */
package com.linecorp.trackingservice.android;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.linecorp.trackingservice.android.http.HttpClient;
import com.linecorp.trackingservice.android.http.HttpRequest;
import com.linecorp.trackingservice.android.http.HttpResult;
import com.linecorp.trackingservice.android.payload.LogEntry;
import com.linecorp.trackingservice.android.util.Backoff;
import com.linecorp.trackingservice.android.util.Logger;
import com.linecorp.trackingservice.android.util.NetworkUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONObject;

class EventDelivery {
    static final String TAG = "TrackingService." + EventDelivery.class.getSimpleName();

    final EventQueue queue;
    final String appKey;
    final Context context;
    final String url;
    /**
     * Replaced as a whole by send when a response carries a different timestamp; volatile so the
     * dispatcher thread, which reads its exclude sets, sees the new object.
     */
    volatile ServiceSettings settings;

    final HttpClient networkClient;
    /**
     * Runs SendTask; stop shuts it down and sets it to null, after which schedule drops every
     * task.
     */
    ScheduledExecutorService scheduler;
    /**
     * Unregistered and cleared by stop; an unregister failure is ignored.
     */
    NetworkChangeReceiver receiver;

    /* back off */
    private final ReentrantLock lock = new ReentrantLock();
    /**
     * SendTask awaits this while it cannot send, and wakeUpSender signals it; both hold lock while
     * doing so.
     */
    private final Condition wakeUp = lock.newCondition();
    /**
     * Wall-clock millis of the last successful batch; it starts at 0, which makes the elapsed time
     * huge, so the first interval check passes.
     */
    private long lastSendTime;

    /**
     * Rejects null arguments with NullPointerException, and rethrows a failure to open the
     * EventQueue store as IllegalArgumentException. The scheduler starts out null.
     */
    public EventDelivery(Context context, String appKey, String url, HttpClient networkClient) {
        if (context == null) {
            throw new NullPointerException("context");
        }

        if (appKey == null || url == null) {
            throw new NullPointerException("url");
        }

        if (networkClient == null) {
            throw new NullPointerException("networkClient");
        }

        this.context = context;
        this.appKey = appKey;
        this.url = url;
        this.networkClient = networkClient;

        /* attach database */
        try {
            this.queue = new EventQueue(context);
        } catch (Exception e) {
            throw new IllegalArgumentException("deliveryQueue", e);
        }

        /* variables */
        this.settings = new ServiceSettings();
        this.lastSendTime = 0;

        /* event delivery */
        this.scheduler = null;
    }

    /**
     * A second call finds scheduler null and only logs a warning. shutdownNow interrupts a
     * SendTask blocked in await, which makes that task return.
     */
    public final void stop() {
        if (this.scheduler == null) {
            Logger.warning(TAG, "event delivery is already closed");
            return;
        }

        /* unregister receiver */
        try {
            if (this.receiver != null) {
                Logger.debug(TAG, "unregisterBroadcast");

                try {
                    this.context.unregisterReceiver(this.receiver);
                } catch (Exception ignored) {

                } finally {
                    this.receiver = null;
                }
            }

            /* stop scheduled task */
            this.scheduler.shutdownNow();
            // Waits at most 10 ms; if the task is still running, the flush below serializes with
            // it through EventQueue's synchronized methods.
            this.scheduler.awaitTermination(10, TimeUnit.MILLISECONDS);
        } catch (Exception ignored) {

        } finally {
            // Cleared even if shutdown threw, so later schedule calls are ignored and a repeated
            // stop returns early.
            this.scheduler = null;
        }

        /* flush batch to persistence storage */
        try {
            // Writes not-yet-stored pending entries to the store on an AsyncTask thread, so stop
            // does not block its caller on disk work.
            new FlushTask().execute(new Void[0]);
        } catch (Exception ignored) {

        }

        Logger.debug(TAG, "event delivery stopped.");
    }

    /**
     * Called after events are stored and on reconnect. Does nothing when the queue is empty, the
     * device is offline, or flushEnabled is false.
     */
    final void wakeUpSender() {
        if (queue.isEmpty() || !NetworkUtils.isNetworkConnected(context)) {
            return;
        }

        try {
            /* check flush interval/size */
            boolean needToFlush = false;
            if (this.settings.flushEnabled) {
                // Example: with flushInterval 30 and flushSize 50, a last send 12 s ago with 50
                // queued events signals through the size rule, and a last send 31 s ago with 3
                // events signals through the interval rule.
                needToFlush = (System.currentTimeMillis() - lastSendTime) / 1000 >= this.settings.flushInterval || queue.size() >= this.settings.flushSize;
            }

            if (needToFlush) {
                /* wake up sender */
                this.lock.lockInterruptibly();
                try {
                    this.wakeUp.signal();
                } finally {
                    this.lock.unlock();
                }
            }
        } catch (InterruptedException ignored) {

        }

    }

    /**
     * Wraps the batch in a JSON object whose key order follows the LinkedHashMap: the three ids
     * from TrackingServiceContext, a send timestamp, a phase only in debug mode, then the events
     * array. Any failure becomes a RuntimeException, which send passes on and deliverBatch treats
     * as a failed send.
     */
    protected static String buildRequestBody(JSONArray eventPayloadArray) {
        try {
            TrackingServiceContext trackingContext = TrackingServiceContext.getInstance();

            LinkedHashMap<String, Object> info = new LinkedHashMap<String, Object>();

            info.put("tdid", trackingContext.deviceId);
            info.put("tcid", trackingContext.clientId);
            info.put("tsid", trackingContext.serviceId);
            info.put("timestamp", System.currentTimeMillis());

            if (Environment.isDebugMode()) {
                info.put("phase", Environment.getModeValue());
            }

            info.put("events", eventPayloadArray);

            JSONObject requestBody = new JSONObject(info);

            return requestBody.toString();
        } catch (Exception e) {
            throw new RuntimeException("failed to make content of event request", e);
        }
    }

    /**
     * Drops null tasks, and any task once the scheduler is null or shut down; this is how
     * SendTask's self-rescheduling ends after stop. Executor errors such as rejection are
     * swallowed.
     */
    final void schedule(Runnable task, long delay) {
        if (task == null) {
            return;
        }

        if (this.scheduler == null || this.scheduler.isShutdown()) {
            Logger.debug(TAG, "scheduleTask : executor is shutdown.");
            return;
        }

        try {
            this.scheduler.schedule(task, delay, TimeUnit.MILLISECONDS);
        } catch (Exception ignored) {

        }
    }

    /**
     * One instance keeps rescheduling itself, so its Backoff state carries across attempts.
     */
    final class SendTask implements EventQueue.EventSender, Runnable {

        private Backoff backoff;

        public SendTask() {
            this.backoff = new Backoff();
        }

        @Override
        public final void run() {

            /* check scheduled task */
            if (EventDelivery.this.scheduler.isShutdown()) {
                return;
            }

            // A loop instead of a single wait, because await can return while the queue is still
            // empty or the network has dropped again.
            while (EventDelivery.this.queue.isEmpty() || !NetworkUtils.isNetworkConnected(EventDelivery.this.context)) {
                Logger.debug(TAG, ">>>>>>>> start wait [" + EventDelivery.this.queue.size() + "] <<<<<<<<");

                /* waiting */
                try {
                    EventDelivery.this.lock.lockInterruptibly();
                    try {
                        // Rechecked after taking the lock, so the task skips await if events
                        // arrived or the network returned since the loop test.
                        if (EventDelivery.this.queue.isEmpty() || !NetworkUtils.isNetworkConnected(EventDelivery.this.context)) {
                            EventDelivery.this.wakeUp.await();
                        }
                    } finally {
                        EventDelivery.this.lock.unlock();
                    }
                } catch (InterruptedException ignored) {
                    // An interrupt, as from shutdownNow in stop, ends the task without
                    // rescheduling.
                    return;
                }
            }

            Logger.debug(TAG, ">>>>>>>> wake up <<<<<<<< ");

            // deliverBatch puts unsent entries back and rethrows; on that path the task retries
            // after backoff.next(). On success the delay is reset to its initial value,
            // lastSendTime is recorded and the task runs again after 1000 ms.
            try {
                /* deliver */
                EventDelivery.this.queue.deliverBatch(this);
            } catch (Exception e) {
                /* reset scheduled */
                EventDelivery.this.schedule(this, this.backoff.next());
                return;
            }

            /* reset backoff */
            this.backoff.currentDelay = this.backoff.initialDelay;

            /* record last send time */
            EventDelivery.this.lastSendTime = System.currentTimeMillis();

            /* reset scheduled */
            EventDelivery.this.schedule(this, 1 * 1000);
        }

        /**
         * Called by deliverBatch while it holds the EventQueue lock, so the HTTP request blocks
         * other queue operations until it returns. Throwing marks the whole batch as failed. An
         * empty JSON array sends nothing and counts as success, so deliverBatch deletes those
         * entries.
         */
        @Override
        public final void send(List<LogEntry> batch) throws Exception {

            final JSONArray eventPayloadArray = LogEntry.toJsonArray(batch);
            if (eventPayloadArray.length() == 0) {
                return;
            }

            /* build request body */
            final String content = EventDelivery.buildRequestBody(eventPayloadArray);

            Logger.debug(TAG, "send event request: " + String.valueOf(content));

            // An empty body throws, which makes deliverBatch requeue the batch.
            if (TextUtils.isEmpty(content)) {
                throw new IllegalArgumentException("content");
            }

            /* send the settings timestamp known so far */
            HashMap<String, String> headers;
            // Only a positive timestamp, learned from an earlier response, is sent as a header;
            // otherwise the request carries no extra headers.
            if (EventDelivery.this.settings.timestamp > 0) {
                headers = new HashMap<String, String>();
                headers.put("X-LINE-TS-SETTING-TIMETSTAMP", Long.toString(EventDelivery.this.settings.timestamp));
            } else {
                headers = null;
            }

            /* open http connection */
            final HttpRequest request = new HttpRequest(
                    EventDelivery.this.appKey,
                    EventDelivery.this.url,
                    headers, content
            );
            request.compressBody();
            final HttpResult result = EventDelivery.this.networkClient.send(request);

            // A failed result becomes an exception, so the batch is requeued and retried with
            // backoff.
            if (!result.isSuccess()) {
                Logger.debug(TAG, "sendRequest is failed : " + result.describe());

                throw new RuntimeException(result.describe());
            }

            Logger.debug(TAG, "sendRequest is success!");

            /* update service settings */
            final String responseBody = result.responseBody;
            // Bodies of two characters or fewer, such as an empty JSON object {}, leave the
            // settings unchanged.
            if (responseBody != null && responseBody.length() > 2) {
                /* only replaced when the settings timestamp changed */
                final ServiceSettings settings = new ServiceSettings(responseBody);
                if (EventDelivery.this.settings.timestamp != settings.timestamp) {
                    EventDelivery.this.settings = settings;
                    Logger.debug(TAG, "updateSettings : " + EventDelivery.this.settings.toString());
                }
            }
        }
    }

    /**
     * Runs EventQueue.flush off the calling thread; params are ignored and the result is always
     * null.
     */
    final class FlushTask extends AsyncTask {
        @Override
        protected final Object doInBackground(Object[] params) {
            Logger.debug(TAG, "FlushTask : doInBackground");

            EventDelivery.this.queue.flush();
            return null;
        }
    }
}
