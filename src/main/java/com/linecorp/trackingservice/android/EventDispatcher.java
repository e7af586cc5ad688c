/*
 * Hands messages from producer threads to the delivery queue through a 256-slot blocking queue
 * drained by DispatchTask on the executor. For each message the task updates session state:
 * activity names seen, and tracking and advertising ids on START and RESUME. It then drops LOG and
 * TRACE events named in the server's exclude sets, stores the serialized message in the delivery's
 * EventQueue, and for most types wakes the sender.
 */
package com.linecorp.trackingservice.android;

import android.content.Context;

import com.linecorp.trackingservice.android.message.ActivityMessage;
import com.linecorp.trackingservice.android.message.LogMessage;
import com.linecorp.trackingservice.android.message.Message2;
import com.linecorp.trackingservice.android.message.TraceMessage;
import com.linecorp.trackingservice.android.payload.UserIds;
import com.linecorp.trackingservice.android.util.AdvertisingIdUtils;
import com.linecorp.trackingservice.android.util.Logger;
import com.linecorp.trackingservice.android.util.NetworkUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

class EventDispatcher {
    static final String TAG = "TrackingService." + EventDispatcher.class.getSimpleName();

    final Context context;
    final EventDelivery delivery;

    /**
     * Activity names already stored in the current session; cleared on START, RESUME and
     * CHANGE_USER, so each name is stored once per session.
     */
    final HashSet<String> seenActivities;
    /**
     * Runs DispatchTask; stop shuts it down and sets it to null.
     */
    ExecutorService executor;

    private final BlockingQueue<Message2> queue;

    public EventDispatcher(Context context, EventDelivery delivery) {
        if (context == null) {
            throw new NullPointerException("context");
        }

        if (delivery == null) {
            throw new NullPointerException("deliveryQueue");
        }

        /* attach context */
        this.context = context;

        /* attach event queue */
        this.delivery = delivery;

        this.queue = new ArrayBlockingQueue<Message2>(256);

        /* initialize */
        this.seenActivities = new HashSet<String>();
        this.executor = null;
    }

    /**
     * shutdownNow interrupts the take in DispatchTask, which ends its loop; messages still queued
     * are not processed.
     */
    public final void stop() {
        if (this.executor == null) {
            Logger.warning(TAG, "event dispatcher is already closed");

            return;
        }

        try {
            this.executor.shutdownNow();
            this.executor.awaitTermination(1, TimeUnit.MILLISECONDS);
        } catch (Exception ignored) {

        } finally {
            this.executor = null;
        }

        Logger.debug(TAG, "event dispatcher stopped.");
    }

    public final void enqueue(Message2 message) {
        // offer returns false and discards the message when 256 are already waiting; the result is
        // ignored, so callers never block.
        this.queue.offer(message);
    }

    final class DispatchTask implements Runnable {
        @Override
        public final void run() {

            Logger.debug(TAG, ">>>>>>>> start dispatcher task <<<<<<<<");

            // The loop ends on an interrupt seen either here or by take.
            while (!Thread.interrupted()) {
                Message2 message;
                try {
                    message = EventDispatcher.this.queue.take();
                } catch (InterruptedException ignored) {
                    Logger.debug(TAG, "dispatcher task thread interrupted");

                    break;
                }

                switch (message.type) {
                    case ACTIVITY: {
                        ActivityMessage activityMessage = (ActivityMessage) message;

                        // A repeat activity name is skipped entirely: continue moves to the next
                        // message without storing it.
                        if (EventDispatcher.this.seenActivities.contains(activityMessage.activity)) {
                            continue; // already seen
                        }

                        EventDispatcher.this.seenActivities.add(activityMessage.activity);
                        break;
                    }
                    case START:
                    case RESUME:
                    case CHANGE_USER: {
                        // CHANGE_USER only clears seen activities; START and RESUME also refresh
                        // ids first.
                        if (message.type != Message2.Type2.CHANGE_USER) {
                            try {
                                // Only START assigns a new tracking terminal id, so RESUME keeps
                                // the id set at session start.
                                if (message.type == Message2.Type2.START) {
                                    try {
                                        TrackingServiceContext.getInstance().user.trackingTermId = NetworkUtils.getUuid();
                                    } catch (Exception e) {
                                        Logger.error(TAG, "setTerminalId() is failed : " + e.getMessage());
                                    }
                                }

                                /* get advertising ID  */
                                TrackingServiceContext trackingContext = TrackingServiceContext.getInstance();

                                // The advertising lookup runs on this thread and is skipped when
                                // adLimitFlag is set; the flag is checked again before each field
                                // is written.
                                if (!trackingContext.user.adLimitFlag) {
                                    AdvertisingIdUtils.AdvertisingInfo advertising = AdvertisingIdUtils.getAdvertisingInfo(EventDispatcher.this.context);
                                    if (advertising != null) {
                                        Logger.debug(TAG, "advertisingInfo : " + advertising.id + " " + advertising.limitAdTracking);

                                        UserIds user = trackingContext.user;
                                        if (!user.adLimitFlag) {
                                            user.trackingAdId = advertising.id;
                                        }
                                        UserIds sameUser = trackingContext.user;
                                        if (!sameUser.adLimitFlag) {
                                            sameUser.adLimit = advertising.limitAdTracking;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                Logger.error(TAG, "setAdvertisingIdentifier() is failed : " + e.getMessage());
                            }
                        }

                        /* forget seen activities */
                        EventDispatcher.this.seenActivities.clear();
                        break;
                    }

                    default:
                        break;
                }

                // dumpInfo runs after the ids above have been updated.
                if (message.type == Message2.Type2.START) {
                    TrackingServiceContext.getInstance().dumpInfo();
                }

                EventDelivery delivery = EventDispatcher.this.delivery;

                /* excluded events */
                switch (message.type) {
                    // Exclude sets come from the latest server settings; an excluded LOG or TRACE
                    // never reaches storage.
                    case LOG: {
                        Set<String> exclude = delivery.settings.logExcludes;
                        if (exclude != null && !exclude.isEmpty()) {
                            LogMessage logMessage = (LogMessage) message;
                            if (exclude.contains(logMessage.eventName)) {
                                Logger.debug(EventDelivery.TAG, "Excluded log : " + logMessage.eventName);

                                continue;
                            }
                        }
                    }
                    break;
                    case TRACE: {
                        Set<String> exclude = delivery.settings.traceExcludes;
                        if (exclude != null && !exclude.isEmpty()) {
                            TraceMessage traceMessage = (TraceMessage) message;
                            if (exclude.contains(traceMessage.eventName)) {
                                Logger.debug(EventDelivery.TAG, "Excluded trace : " + traceMessage.eventName);

                                continue;
                            }
                        }
                    }
                    break;
                }

                /* enqueue event */
                delivery.queue.enqueue(message.toBytes());

                /* wake up sender */
                switch (message.type) {
                    // START and PAUSE are stored without waking the sender; they go out with the
                    // next wake-up or timed run.
                    case START:
                        break;
                    case PAUSE:
                        break;
                    case RESUME:
                    case ACTIVITY:
                    case CHANGE_USER:
                    case LOG:
                    case TRACE:
                        // Each of these types asks the sender to run, subject to its flush
                        // interval and size check.
                        delivery.wakeUpSender();
                        break;
                }
            }

            Logger.debug(EventDispatcher.TAG, ">>>>>>>> exit dispatcher task <<<<<<<<");
        }
    }
}
