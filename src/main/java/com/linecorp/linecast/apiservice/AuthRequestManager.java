/*
 * Every API call made by the service classes goes through one shared instance of this manager.
 * When the token looks fresh, the call runs at once on an IO thread and its result is delivered on
 * the main thread. When the last refresh is over a day old, or a call was rejected with code 480,
 * the caller is parked in a queue and a single token refresh starts. When the refresh ends, the
 * queue is drained: after success or an accepted answer each parked caller re-runs its own call,
 * and after any other failure each gets that error.
 */
package com.linecorp.linecast.apiservice;

import android.text.format.DateUtils;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.callback.BaseApiSubscriber;
import com.linecorp.linecast.apiclient.caller.BaseResponse;
import com.linecorp.linecast.apiclient.p7model.AuthTokenInfo;
import com.linecorp.linecast.apiclient.p7model.IResultContainer;
import com.linecorp.linecast.apiclient.p7model.RefreshTokenRequest;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.util.DeviceUtils;
import com.linecorp.linecast.util.LoginHelper;

import java.util.concurrent.ConcurrentLinkedDeque;

import rx.Single;
import rx.SingleSubscriber;

/**
 * Runs API requests, holding them back while the access token is being refreshed.
 */
public class AuthRequestManager {

    private static final String TAG = "b";

    /**
     * Built eagerly, and the private constructor keeps it the only instance, so the queue and the
     * flag below are shared by every caller in the app.
     */
    private static final AuthRequestManager INSTANCE = new AuthRequestManager();

    public static AuthRequestManager getInstance() {
        return INSTANCE;
    }

    private AuthRequestManager() { }

    /**
     * True from the moment a refresh request is sent until its outcome has drained the queue; a
     * caller that needs a refresh meanwhile is only queued and joins the refresh already running.
     */
    private boolean refreshRunning = false;
    /**
     * Typed to IResultContainer so calls of any result type can wait together; each entry ignores
     * the value it receives and re-runs its own call instead.
     */
    private final ConcurrentLinkedDeque<SingleSubscriber<IResultContainer>> pendingRequests = new ConcurrentLinkedDeque<>();

    /**
     * Same as requestWithRefresh with isRepeat false, so a refresh happens first only if
     * isTokenExpired already reports the token as expired.
     */
    public final <T extends IResultContainer> void request(Single<T> single, SingleSubscriber<T> callback) {
        requestWithRefresh(single, callback, false);
    }

    /**
     * isRepeat forces the queued path even when the token still looks fresh; the 480 handler below
     * uses it to retry the same call after one refresh.
     */
    public final <T extends IResultContainer> void requestWithRefresh(final Single<T> single,
                                   final SingleSubscriber<T> callback,
                                   boolean isRepeat) {
        if (isTokenExpired() || isRepeat) {
            // Defers the real call: it subscribes only after the refresh succeeds, and passes a
            // refresh failure straight to the caller without running the call.
            SingleSubscriber<IResultContainer> casted = new SingleSubscriber<IResultContainer>() {
                @Override
                public final void onSuccess(IResultContainer ignored) {
                    // The retried call subscribes callback directly, so a second 480 on it reaches
                    // the caller as an error instead of starting another refresh.
                    single.subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(callback);
                }

                @Override
                public final void onError(Throwable e) {
                    callback.onError(e);
                }
            };
            // Queued before refreshToken is called, so this entry is drained even when a refresh
            // is already running and the call below returns at once.
            this.pendingRequests.add(casted);
            Logger.debug(TAG, "request added (requests:" + this.pendingRequests.size() + ")");

            refreshToken();
        } else {
            // Fresh-token path: the call runs on an IO thread with results on the main thread, and
            // only a BaseResponse error with code 480 is intercepted.
            single.subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new SingleSubscriber<T>() {
                @Override
                public final void onSuccess(T t) {
                    callback.onSuccess(t);
                }

                @Override
                public final void onError(Throwable e) {
                    if ((e instanceof BaseResponse) &&
                            ((BaseResponse) e).code == 480) {
                        Logger.debug(TAG, "480 error expire and refresh token");
                        // Marks the access token as expired in the session; the retry itself is
                        // forced by isRepeat true, because isTokenExpired reads the refresh time,
                        // not this value.
                        LineCastApp.getSession().setApiTokenExpireTime(System.currentTimeMillis());
                        requestWithRefresh(single, callback, true);
                    } else {
                        callback.onError(e);
                    }
                }
            });
        }
    }

    /**
     * Judged only by the last refresh time: 0 (never refreshed) or more than DAY_IN_MILLIS
     * (86,400,000 ms) ago counts as expired, so a refresh at 1,000 seen at 86,401,001 is expired.
     * Logged-out users never count as expired.
     */
    private static boolean isTokenExpired() {
        if (!LoginHelper.isLoggedIn()) {
            return false;
        }
        long lastRefresh = LineCastApp.getSession().getRefreshTokenTime();
        return ((System.currentTimeMillis() - lastRefresh) > DateUtils.DAY_IN_MILLIS) || lastRefresh == 0;
    }

    /**
     * The unchecked cast is the AuthTokenInfo cast of the refresh result in onSuccess.
     */
    @SuppressWarnings("unchecked")
    private void refreshToken() {
        if (this.refreshRunning) {
            Logger.debug(TAG, "isRefreshTokenRunning - skip");
            return;
        }
        // Set before the request goes out; each of the three outcome handlers clears it only after
        // draining the queue.
        this.refreshRunning = true;

        final String refreshToken = LineCastApp.getSession().getRefreshToken();
        final String hashedAndroidId = DeviceUtils.getHashedAndroidId(LineCastApp.getInstance());

        final RefreshTokenRequest request = new RefreshTokenRequest(refreshToken, hashedAndroidId);

        // Sends the stored refresh token together with the hashed Android id; the handlers below
        // decide what the queued callers receive.
        P7UserService.refreshToken(request,
                new BaseApiSubscriber<IResultContainer>() {
                    @Override
                    public final void onSuccess(IResultContainer container) {
                        // A null result leaves the stored tokens untouched, yet the queued calls
                        // still run with the old ones.
                        final AuthTokenInfo info = (AuthTokenInfo) container.getResult();
                        if (info != null) {
                            LineCastApp.getSession().setApiToken(info.getAccessToken());
                            LineCastApp.getSession().setRefreshToken(info.getRefreshToken());
                            LineCastApp.getSession().setApiTokenExpireTime(info.getExpiresTime());
                            // Stamping the refresh time now is what makes isTokenExpired report
                            // the token as fresh for the next day.
                            LineCastApp.getSession().setRefreshTokenTime(System.currentTimeMillis());
                        }

                        try {
                            Logger.debug(TAG, "onSuccess request count:" + pendingRequests.size());
                            SingleSubscriber<IResultContainer> callback;
                            // poll removes one entry at a time until the deque is empty, so an
                            // entry added while draining is also taken by this loop.
                            while ((callback = pendingRequests.poll()) != null) {
                                callback.onSuccess(container);
                            }
                            // Cleared only after the queue is empty, so a caller arriving
                            // mid-drain is queued and served by this loop rather than starting a
                            // new refresh.
                            AuthRequestManager.this.refreshRunning = false;
                        } catch(Exception e) {
                            Logger.error(e);
                        }
                    }

                    @Override
                    public final boolean onAccepted() {
                        Logger.info("No changed-refreshToken.. ignore");
                        // An accepted (202) answer means the token did not change; queued requests
                        // get a synthetic 200 container with no result and run as normal.
                        IResultContainer container = new ResultContainer<>(200, null, null);
                        try {
                            Logger.debug(TAG, "onNonContent request count:" + pendingRequests.size());
                            SingleSubscriber<IResultContainer> callback;
                            while ((callback = pendingRequests.poll()) != null) {
                                callback.onSuccess(container);
                            }
                            AuthRequestManager.this.refreshRunning = false;
                        } catch (Exception e) {
                            Logger.error(e);
                        }

                        return true;
                    }

                    @Override
                    public final void handleUnhandledError(final Throwable error) {
                        try {
                            Logger.debug(TAG, "onUnexpectedError request count:" + pendingRequests.size());
                            SingleSubscriber<IResultContainer> callback;
                            while ((callback = pendingRequests.poll()) != null) {
                                callback.onError(error);
                            }
                            AuthRequestManager.this.refreshRunning = false;
                        } catch (Exception e) {
                            Logger.error(e);
                        }
                    }
                });
    }
}
