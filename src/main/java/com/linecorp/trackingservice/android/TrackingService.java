/*
 * Public static entry point that wraps a single instance holding an event delivery and an event
 * dispatcher. init checks its arguments, fills the shared TrackingServiceContext once, sets the
 * Environment stage, builds the instance and starts LogService on the same collector. onAppResume
 * starts the delivery, dispatcher and LogService, then queues a start message on first use and a
 * resume message; onAppPause queues a pause message and stops all three. setUserID, clearUserID
 * and logEvent turn calls into messages passed to the dispatcher through offerEvent. setServerUrl
 * must come before init, and every other call needs init to have succeeded; otherwise the call
 * only logs.
 */
package com.linecorp.trackingservice.android;

import android.content.Context;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.linecorp.trackingservice.android.errorlog.LogService;
import com.linecorp.trackingservice.android.message.ChangeUserMessage;
import com.linecorp.trackingservice.android.message.LogMessage;
import com.linecorp.trackingservice.android.message.Message2;
import com.linecorp.trackingservice.android.message.PauseMessage;
import com.linecorp.trackingservice.android.message.ResumeMessage;
import com.linecorp.trackingservice.android.message.StartMessage;
import com.linecorp.trackingservice.android.http.HttpClient;
import com.linecorp.trackingservice.android.http.HttpUrlConnectionClient;
import com.linecorp.trackingservice.android.payload.DeviceInfo2;
import com.linecorp.trackingservice.android.util.Logger;
import com.linecorp.trackingservice.android.util.NetworkUtils;

import java.util.Map;
import java.util.concurrent.Executors;

public class TrackingService {

    private static final String logTag = "e";

    /**
     * Null until init succeeds; checkInitialized guards every public call that needs it.
     */
    private static TrackingService instance;
    private final Context context;
    private final EventDelivery delivery;
    private final EventDispatcher dispatcher;
    private final HttpClient eventSource;

    private TrackingService() {
        this.context = null;
        this.delivery = null;
        this.dispatcher = null;
        this.eventSource = null;
    }

    /**
     * The server URL and event path are read from Environment here, so the stage and any URL
     * override must already be set when this runs.
     */
    private TrackingService(Context context, HttpClient eventSource) {

        this.context = context;

        this.eventSource = eventSource;
        this.delivery = new EventDelivery(this.context, Environment.getServerUrl(), Environment.getEventPath(), this.eventSource);
        Logger.info(logTag, "event delivery is started.");

        this.dispatcher = new EventDispatcher(this.context, delivery);
        Logger.info(logTag, "event dispatcher is started.");
    }

    /**
     * Thrown by checkInitialized; the public methods catch it and only log it.
     */
    public static final class NotInitializedException extends RuntimeException {

        @Override
        public final String getMessage() {
            return "TrackingService.init() must be called.";
        }
    }

    /**
     * TrackingService를 구성하고 생성한다.
     * @param context android Context
     * @throws java.lang.NullPointerException 초기화가 실패 할 경우 발생
     * @throws java.lang.IllegalArgumentException 입력정보 확인 필요
     * @throws java.lang.IllegalStateException 시스템 정보 취득 실패 등
     */
    public static synchronized void init(Context context, String serviceId, Stage mode)
            throws NullPointerException, IllegalArgumentException, IllegalStateException {

        // A second init returns at once without checking its arguments, so a different serviceId
        // or stage passed later has no effect.
        if (TrackingService.instance != null) {

            Logger.debug(logTag, "tracking service is already initialized");
            return;
        }

        if (context == null) {
            throw new NullPointerException("context");
        }

        if (serviceId == null) {
            throw new NullPointerException("serviceId");
        }

        if (serviceId.isEmpty()) {
            throw new IllegalArgumentException("serviceId is empty");
        }

        if (serviceId.length() > MAX_SERVICE_ID_LENGTH) {
            throw new IllegalArgumentException(
                "serviceId exceeds max length: " + MAX_SERVICE_ID_LENGTH);
        }


        // The application context is used, so the service is not tied to the caller's own Context.
        final Context context2 = context.getApplicationContext();

        if (context2 == null) {
            throw new IllegalArgumentException("context is invalid.");
        }

        // Any exception in this block is logged, instance is reset to null and the exception is
        // rethrown wrapped in IllegalStateException, so a failed init can be retried. The null and
        // argument checks above throw directly.
        try {

            final String deviceId = NetworkUtils.getDeviceId(context2);


            TrackingServiceContext tsc = TrackingServiceContext.getInstance();

            final String clientId = NetworkUtils.getClientId(context2, deviceId);

            final DeviceInfo2 storage = new DeviceInfo2(context2);


            // The shared context keeps the ids from the first init that filled it; a later init
            // after a failure does not overwrite them, even with another serviceId.
            if (tsc.isInitialized()) {
                Logger.debug(TrackingServiceContext.logTag, "tracking service context is already initialized");
            } else {
                tsc.clientId = clientId;
                tsc.deviceId = deviceId;
                tsc.serviceId = serviceId;
                tsc.storage = storage;
            }

            // isInitialized needs all four values non-null, so a null device or client id ends
            // init here.
            if (!tsc.isInitialized()) {
                throw new IllegalStateException("TrackingServiceContext");
            }

            /// 설정정보 검증
            Environment.setMode(mode);
            // Logging is on only for LOCAL, ALPHA and BETA. isDebugMode also counts RC as debug,
            // so under RC the argument checks throw while logging stays off.
            Logger.setEnabled(Boolean.valueOf(mode != Stage.RC  && mode != Stage.RELEASE)); // 상용서버 이외는 디버그모드 설정. 값 검증

            // One HTTP client is shared by event delivery and LogService.
            final HttpUrlConnectionClient eventDeliveryClient = new HttpUrlConnectionClient();

            // 객체 생성.
            instance = new TrackingService(context2, eventDeliveryClient);

            // Error reports go to the same collector as events, under the error path.
            LogService.init(context2, tsc, Environment.getServerUrl(), Environment.getErrorPath(), eventDeliveryClient);

        } catch (Exception e) {
            Logger.error(logTag, "TrackingService.init() is failed : " + e.getMessage());
            instance = null;
            throw new IllegalStateException(e);
        }
    }

    /**
     * Points events and error reports at another collector; call before init. Empty keeps the stage's server.
     */
    public static void setServerUrl(String serverUrl) {
        // The delivery and LogService built in init read the URL only then, so a call after init
        // does not redirect them.
        Environment.serverUrl = serverUrl;
    }

    /**
     * Callers check that instance is set first. The method is synchronized with stopTracking, so a
     * start and a stop never run their steps interleaved.
     */
    private static synchronized void startTracking() {
        Logger.info(logTag, "start tracking service");

        startDispatcher:
        {
            try {
                LogService.start();

                final EventDelivery delivery = instance.delivery;

                // register the connectivity receiver and schedule the first delivery
                startDelivery:
                {
                    try {
                        // A non-null receiver skips registration, so repeated resumes do not
                        // register twice.
                        if (delivery.receiver != null) {
                            Logger.debug(EventDelivery.TAG, "broadcast is already registered");
                        } else {
                            Logger.debug(EventDelivery.TAG, "registerBroadcast");
                            IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
                            ReconnectWakeUpListener callback = new ReconnectWakeUpListener(delivery);
                            try {
                                delivery.receiver = new NetworkChangeReceiver(callback);
                                delivery.context.registerReceiver(delivery.receiver, filter);
                            } catch (Exception ignore) {}
                        }
                        // A scheduler left in place means delivery was not stopped; breaking out
                        // avoids a second executor and a second first send.
                        if (delivery.scheduler != null) {
                            Logger.debug(EventDelivery.TAG, "delivery executor is not terminated");
                            break startDelivery;
                        }
                        delivery.scheduler = Executors.newSingleThreadScheduledExecutor();
                        delivery.schedule(delivery.new SendTask(), 1000L);
                    } catch (Exception ignore) {}
                    Logger.debug(EventDelivery.TAG, "event delivery started!");
                }

                final EventDispatcher dispatcher = instance.dispatcher;
                try {
                    // Same guard for the dispatcher; the break skips only the dispatcher's start,
                    // and the final started message is still logged.
                    if (dispatcher.executor != null) {
                        Logger.debug(EventDispatcher.TAG, "dispatcher executor is not terminated");
                        break startDispatcher;
                    }
                    dispatcher.executor = Executors.newSingleThreadExecutor();
                    dispatcher.executor.execute(dispatcher.new DispatchTask());
                } catch (Exception ignore) {}
                Logger.debug(EventDispatcher.TAG, "event dispatcher started!");
            } catch (Exception e) {
                Logger.warning(logTag, "failed to start trackingService.", e);
                instance.dispatcher.stop();
                instance.delivery.stop();
                LogService.stop();
            }
        }

        Logger.info(logTag, "tracking service is started.");
    }

    /**
     * Errors while stopping are logged, not thrown, so onAppPause still completes.
     */
    private static synchronized void stopTracking() {
        Logger.info(logTag, "stop tracking service");

        try {
            instance.dispatcher.stop();
            instance.delivery.stop();
            LogService.stop();
        } catch (Exception e) {
            Logger.warning(logTag, "failed to stop trackingService. ", e);
        }

        Logger.info(logTag, "tracking service is stopped.");
    }

    public static void setUserID(String userID) {

        // This check is outside the try, so in any stage but RELEASE a null or empty id throws to
        // the caller; in RELEASE it is only logged and ignored.
        if (TextUtils.isEmpty(userID)) {

            if (Environment.isDebugMode()) {
                throw new IllegalArgumentException("userID");
            } else {
                Logger.debug(logTag, "userID is invalid");
                return;
            }
        }

        try {

            TrackingServiceContext tsc = TrackingServiceContext.getInstance();

            // An unchanged id sends nothing; setUserID("a") twice queues one ChangeUserMessage.
            // Before init the id is still stored, but notifyUserChanged only logs.
            if (!userID.equals(tsc.user.trackingUserId)) {
                Logger.debug(logTag, "setUserID : " + userID);
                tsc.user.trackingUserId = userID;
                notifyUserChanged();
            }

        } catch (Exception e) {
            Logger.error(logTag, "failed to setUserID : " + e.getMessage());
        }
    }

    public static void clearUserID() {
        try {

            TrackingServiceContext tsc = TrackingServiceContext.getInstance();

            String current = tsc.user.trackingUserId;

            // A change message is sent only when an id was set, so two clears in a row queue one
            // message.
            if (current != null) {

                Logger.debug(logTag, "clearUserID");

                tsc.user.trackingUserId = null;

                notifyUserChanged();
            }

        } catch (Exception e) {
            Logger.error(logTag, "failed to clearUserID : " + e.getMessage());
        }

    }

    /**
     * A missing instance only logs here, so user changes before init are stored but no event is
     * queued.
     */
    private static void notifyUserChanged() {
        try {
            checkInitialized();

            TrackingServiceContext tsc = TrackingServiceContext.getInstance();

            instance.offerEvent(new ChangeUserMessage(tsc));

        } catch (Exception e) {
            Logger.error(logTag, "failed to onUserChanged : " + e.getMessage());
        }
    }

    /**
     * 화면 포그라운드 진입 시 호출 처리한다.
     */
    public static void onAppResume() {
        // Order matters: tracking is started first, then on first use a StartMessage is queued,
        // then sessionTime is set before the ResumeMessage is built from the context.
        try {
            checkInitialized();

            startTracking();

            TrackingServiceContext tsc = TrackingServiceContext.getInstance();

            final long startTime = tsc.startTime;

            // starting() records the start message's timestamp here, so later resumes skip this
            // step.
            if (startTime <= 0) {
                instance.starting();
            }

            Logger.debug(logTag, "onAppResume");

            final long now = System.currentTimeMillis();
            tsc.sessionTime = now;

            instance.offerEvent(new ResumeMessage(tsc));

        } catch (Exception e) {
            Logger.error(logTag, "failed to onAppResume : " + e.getMessage());
        }
    }

    /**
     * 화면 백그라운드 진입 시 호출 처리한다.
     */
    public static void onAppPause() {
        try {
            // The pause message is queued before stopTracking shuts down the dispatcher and
            // delivery.
            checkInitialized();

            Logger.debug(logTag, "onAppPause");

            TrackingServiceContext tsc = TrackingServiceContext.getInstance();

            instance.offerEvent(new PauseMessage(tsc));

            stopTracking();

        } catch (Exception e) {
            Logger.error(logTag, "failed to onAppPause : " + e.getMessage());
        }
    }

    /**
     * 일반 사용자 이벤트를 로깅한다.
     *
     * @param eventName 이벤트 명칭
     * @param params key value 형태의 매개변수
     */
    public static void logEvent(String eventName, Map<String, String> params) {

        // Allowed names are 1 to 80 characters; an 81-character name is rejected. The check is
        // outside the try, so in non-RELEASE stages it throws to the caller.
        if (TextUtils.isEmpty(eventName) || eventName.length() > MAX_EVENT_NAME_LEN) {

            if (Environment.isDebugMode()) {
                throw new IllegalArgumentException("eventName");
            } else {
                Logger.debug(logTag,
                    String.format(
                        "logEvent: eventName must be [0-%d] characters", MAX_EVENT_NAME_LEN));
                return;
            }
        }

        try {

            checkInitialized();

            Logger.debug(logTag, "logEvent " + eventName);

            TrackingServiceContext tsc = TrackingServiceContext.getInstance();

            instance.offerEvent(new LogMessage(tsc, eventName, params));

        } catch (Exception e) {
            Logger.error(logTag, "failed to logEvent : " + e.getMessage());
        }
    }

    private static void checkInitialized() {

        if (instance == null) {
            throw new NotInitializedException();
        }
    }

    /**
     * Storing the message timestamp as startTime marks the start as sent, so onAppResume calls
     * this only once.
     */
    private void starting() {

        try {

            TrackingServiceContext tsc = TrackingServiceContext.getInstance();

            StartMessage message = new StartMessage(tsc);

            tsc.startTime = message.timestamp;

            Logger.debug(logTag, "onAppStart");

            offerEvent(message);

        } catch (Exception e) {
            Logger.error(logTag, "failed to onAppStart : " + e.getMessage());
        }
    }

    /**
     * Enqueue failures are logged and never reach the public caller.
     */
    private void offerEvent(Message2 message) {

        try {
            dispatcher.enqueue(message);
        } catch (Exception e) {
            Logger.warning(logTag, "failed to offer event to dispatcher.", e);
        }
    }

    private static final int MAX_EVENT_NAME_LEN = 80;

    private static final int MAX_SERVICE_ID_LENGTH = 30;
}
