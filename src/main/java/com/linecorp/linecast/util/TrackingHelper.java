/*
 * Routes analytics calls to three trackers and ties their start and stop to the launch and main
 * activities. Purchases go to primaryTracker, page, event and action hits go to secondaryTracker,
 * and parameter maps go to tertiaryTracker as DelayedEvents. The constructor sets the tracking
 * user id, builds the trackers, registers lifecycle callbacks, and starts a one-off background
 * lookup of the advertising id. That id is saved to the session on the main thread. Each instance
 * registers its own callbacks and trackers.
 */
package com.linecorp.linecast.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.tracking.constants.TrackingEvents;
import com.linecorp.linecast.tracking.model.DelayedEvent;
import com.linecorp.linecast.tracking.model.GaHit;
import com.linecorp.linecast.tracking.model.PurchaseEvent;
import com.linecorp.linecast.tracking.tracker.AdjustTracker;
import com.linecorp.linecast.tracking.tracker.GoogleAnalyticsTracker;
import com.linecorp.linecast.tracking.tracker.TrackingServiceTracker;
import com.linecorp.linecast.tracking.tracker.Tracker;
import com.linecorp.linecast.ui.LaunchActivity;
import com.linecorp.linecast.ui.MainActivityNew;
import com.linecorp.trackingservice.android.TrackingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

public final class TrackingHelper {

    /**
     * Receives only the PurchaseEvents built by logPurchase.
     */
    public final Tracker primaryTracker;
    /**
     * Receives every GaHit from logPage, logEvent and the logAction methods.
     */
    final Tracker secondaryTracker;
    /**
     * Receives every DelayedEvent from the click, screen view and content select methods.
     */
    final Tracker tertiaryTracker;

    /**
     * Counts LaunchActivity and MainActivityNew instances created but not yet destroyed. It
     * decides whether trackers restart after a destroy, and it changes only in the lifecycle
     * callbacks.
     */
    int activeCount = 0;
    /**
     * True from MainActivityNew's creation until its destruction. It keeps a finishing
     * LaunchActivity from stopping trackers while the main screen is up.
     */
    boolean mainActivityVisible = false;

    public TrackingHelper(Application app) {
        // Can run before the trackers exist because it only sets or clears the TrackingService
        // user id.
        initTracking();

        primaryTracker = new AdjustTracker(app);
        secondaryTracker = new GoogleAnalyticsTracker(app);
        tertiaryTracker = new TrackingServiceTracker(app);
        app.registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (activity instanceof LaunchActivity || activity instanceof MainActivityNew) {
                    activeCount++;
                    Logger.debug("TrackingUtils", "recordActiveReference activeReference " + activeCount);
                }

                if (activity instanceof LaunchActivity) {
                    Logger.debug("TrackingUtils", "onActivityCreated LaunchActivity ");
                    primaryTracker.start();
                    secondaryTracker.start();
                    tertiaryTracker.start();
                }

                if (activity instanceof MainActivityNew) {
                    Logger.debug("TrackingUtils", "onActivityCreated MainActivityNew ");
                    mainActivityVisible = true;
                    primaryTracker.start();
                    secondaryTracker.start();
                    tertiaryTracker.start();
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activity instanceof LaunchActivity || activity instanceof MainActivityNew) {
                    activeCount--;
                    Logger.debug("TrackingUtils", "recordActiveReference activeReference " + activeCount);
                }

                // Example: LaunchActivity is created (count 1, start), then MainActivityNew (count
                // 2, flag true, start). LaunchActivity is destroyed (count 1), and the flag skips
                // the stop. When MainActivityNew is later destroyed, the count is 0 and the flag
                // clears, so trackers stop and stay stopped.
                if (activity instanceof LaunchActivity && !mainActivityVisible) {
                    Logger.debug("TrackingUtils", "onActivityDestroyed LaunchActivity ");
                    primaryTracker.stop();
                    secondaryTracker.stop();
                    tertiaryTracker.stop();
                }

                if (activity instanceof MainActivityNew) {
                    Logger.debug("TrackingUtils", "onActivityDestroyed MainActivityNew ");
                    mainActivityVisible = false;
                    primaryTracker.stop();
                    secondaryTracker.stop();
                    tertiaryTracker.stop();
                }

                // Runs after the stops, so if either activity is still alive the trackers end up
                // started again. This covers a MainActivityNew destroyed while another counted
                // instance remains.
                tryToSubscribe(activity);
            }

            private void tryToSubscribe(Activity activity) {
                if (activity instanceof LaunchActivity || activity instanceof MainActivityNew) {
                    if (activeCount > 0) {
                        Logger.debug("TrackingUtils", "tryToSubscribe activeReference " + activeCount);
                        primaryTracker.start();
                        secondaryTracker.start();
                        tertiaryTracker.start();
                    }
                }
            }
        });

        // Look up the Google advertising id and store it in the session.
        final Context appContext = app;
        // The lookup blocks, so it runs on the io scheduler, and its result is delivered on the
        // main thread where the session is written.
        rx.Observable<String> observable = rx.Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(appContext);
                String adId = info.getId();
                Logger.info("google adId=" + adId + ", isLAT=" + info.isLimitAdTrackingEnabled());
                return adId;
            }
        }).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
        // Writes the id to the in-memory session field and also persists it under
        // "key.GoogleAdvertisingId".
        rx.functions.Action1<Object> onNext = new rx.functions.Action1<Object>() {
            @Override
            public void call(Object o) {
                String s = (String) o;
                AppPreferences session = LineCastApp.getSession();
                session.googleAdvertisingId = s;
                session.putString("key.GoogleAdvertisingId", session.googleAdvertisingId);
            }
        };
        // Any exception from the lookup ends here and is only logged, so the session keeps
        // whatever id it had.
        rx.functions.Action1<Throwable> onError = new rx.functions.Action1<Throwable>() {
            @Override
            public void call(Throwable o) {
                Logger.error((Throwable) o);
            }
        };
        observable.subscribe(new rx.internal.util.ActionSubscriber<String>(onNext, onError, rx.functions.Actions.empty()));
    }

    public void logPage(String page) {
        // Null or empty pages are dropped. For signed-out users "Home" is sent as
        // "Home(UnSigned)", so the two states report as separate pages.
        if (TextUtils.isEmpty(page)) {
            return;
        }

        if (!LoginHelper.isLoggedIn()) {
            page = page + "(UnSigned)";
        }
        secondaryTracker.track(new GaHit(page));
    }

    /**
     * Sends the name as a GaHit without the signed-out suffix that logPage adds.
     */
    public void logEvent(String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        secondaryTracker.track(new GaHit(name));
    }

    public void logAction(String category, String action) {
        // The shorter overloads pass null for the missing target, value and dimensions.
        logActionFull(category, action, null, null, null);
    }

    public void logActionWithTarget(String category, String action, String target) {
        logActionFull(category, action, target, null, null);
    }

    public void logActionWithValue(String category, String action, String target, Long value) {
        logActionFull(category, action, target, value, null);
    }

    @SafeVarargs
    public final void logActionWithPairs(String category, String action, String target, @NonNull Pair<Integer, String>... dataSet) {
        // Arrays.asList wraps the varargs array as a fixed-size list. Passing no pairs gives an
        // empty list, not null.
        logActionFull(category, action, target, null, Arrays.asList(dataSet));
    }

    @SafeVarargs
    public final void logActionWithAndroidPairs(String category, String action, String target, @NonNull android.util.Pair<Integer, String>... dataSet) {
        // Each android.util.Pair is copied field by field into an androidx Pair, because
        // logActionFull takes only the latter.
        ArrayList<Pair<Integer, String>> dims = new ArrayList<>(dataSet.length);
        for (android.util.Pair<Integer, String> pair : dataSet) {
            dims.add(new Pair<Integer, String>(pair.first, pair.second));
        }
        logActionFull(category, action, target, null, dims);
    }

    /**
     * Every action overload ends here, and nulls pass unchanged into GaHit.
     */
    public void logActionFull(String category, String action, String target, Long value, List<Pair<Integer, String>> customDimensions) {
        secondaryTracker.track(new GaHit(category, action, target, value, customDimensions));
    }

    public void logStreamerEvent(@NonNull String page, @Nullable String userId,
                                 @Nullable String streamId, @Nullable String clickTarget,
                                 @Nullable String stickerId, @Nullable String filterId) {
        // Streamer events carry no paid item fields and viewer events carry no sticker or filter
        // fields. Each fixes userType to its own role.
        logEventWithParams(page, userId, streamId, "streamer", clickTarget, stickerId, filterId, null, null);
    }

    public void logViewerEvent(@NonNull String page, @Nullable String userId,
                               @Nullable String streamId, @Nullable String clickTarget,
                               @Nullable String paidItemId, @Nullable String paidItemPage) {
        logEventWithParams(page, userId, streamId, "viewer", clickTarget, null, null, paidItemId, paidItemPage);
    }

    private void logEventWithParams(@NonNull String page, @Nullable String userId,
                                    @Nullable String streamId, @Nullable String userType,
                                    @Nullable String clickTarget, @Nullable String stickerId,
                                    @Nullable String filterId, @Nullable String paidItemId, @Nullable String paidItemPage) {
        // Only page and country are always present; null or empty optional values are left out
        // rather than sent blank. Example: logStreamerEvent("live", null, "s1", null, null, null)
        // yields page=live, streamId=s1, userType=streamer, plus the configured country.
        Map<String, String> params = new HashMap<>();
        params.put("page", page);
        if (!TextUtils.isEmpty(userId)) params.put("userId", userId);
        if (!TextUtils.isEmpty(streamId)) params.put("streamId", streamId);
        if (!TextUtils.isEmpty(userType)) params.put("userType", userType);
        if (!TextUtils.isEmpty(clickTarget)) params.put("clickTarget", clickTarget);
        if (!TextUtils.isEmpty(stickerId)) params.put("stickerId", stickerId);
        if (!TextUtils.isEmpty(filterId)) params.put("filterId", filterId);
        if (!TextUtils.isEmpty(paidItemId)) params.put("PaidItemId", paidItemId);
        if (!TextUtils.isEmpty(paidItemPage)) params.put("paidItemPage", paidItemPage);
        params.put("country", GlobalConfigManager.getInstance().getCountry2());
        logEventMap("linelivede.click", params);
    }

    public void logClick(@NonNull String screenName, @Nullable String url,
                         @Nullable String userId, @Nullable String streamId,
                         @Nullable String stickerId, @Nullable String filterId) {
        // Despite the click-style name, it sends a "linelivede.screenview" event with no paid item
        // fields.
        logScreenView(screenName, url, userId, streamId, stickerId, filterId, null, null);
    }

    public void logClickWithPaidItem(@NonNull String screenName, @Nullable String url,
                                     @Nullable String userId, @Nullable String streamId,
                                     @Nullable String paidItemId, @Nullable String paidItemPage) {
        // Sends the same screen view event, with sticker and filter left out and the paid item
        // fields filled in.
        logScreenView(screenName, url, userId, streamId, null , null, paidItemId, paidItemPage);
    }

    public void logScreenView(@NonNull String screenName, @Nullable String url,
                              @Nullable String userId, @Nullable String streamId,
                              @Nullable String stickerId, @Nullable String filterId, @Nullable String paidItemId, @Nullable String paidItemPage) {
        // Same rule as the click map: screenName and country are always present, and each other
        // value only when non-empty.
        Map<String, String> params = new HashMap<>();
        params.put("screenName", screenName);
        if (!TextUtils.isEmpty(url)) params.put("url", url);
        if (!TextUtils.isEmpty(userId)) params.put("userId", userId);
        if (!TextUtils.isEmpty(streamId)) params.put("streamId", streamId);
        if (!TextUtils.isEmpty(stickerId)) params.put("stickerId", stickerId);
        if (!TextUtils.isEmpty(filterId)) params.put("filterId", filterId);
        if (!TextUtils.isEmpty(paidItemId)) params.put("previousScreenName", paidItemId);
        if (!TextUtils.isEmpty(paidItemPage)) params.put("paidItemPage", paidItemPage);
        params.put("country", GlobalConfigManager.getInstance().getCountry2());
        logEventMap("linelivede.screenview", params);
    }

  public void logContentSelect(@NonNull String screenName, @Nullable String clickTarget,
                               @Nullable String userId, @Nullable String filterId,
                               @Nullable String stickerId) {
    // Content selection goes through sendRawEvent rather than logEventMap.
    sendSelectEvent(screenName, clickTarget, userId, filterId, stickerId);
  }

  /**
   * Builds its map with the same drop-if-empty rule, putting the screen name under "page".
   */
  private void sendSelectEvent(@NonNull String screenName, @Nullable String clickTarget,
                               @Nullable String userId, @Nullable String filterId,
                               @Nullable String stickerId) {
    Map<String, String> params = new HashMap<>();
    params.put("page", screenName);
    if (!TextUtils.isEmpty(clickTarget)) params.put("clickTarget", clickTarget);
    if (!TextUtils.isEmpty(userId)) params.put("userId", userId);
    if (!TextUtils.isEmpty(filterId)) params.put("filterId", filterId);
    if (!TextUtils.isEmpty(stickerId)) params.put("stickerId", stickerId);
    params.put("country", GlobalConfigManager.getInstance().getCountry2());
    sendRawEvent("linelivede.contents.select", params);
  }

    /**
     * Calling it again after the login state changes brings the TrackingService user id in step
     * with LoginHelper. The signed-out state clears the id.
     */
    public static void initTracking() {
        if (LoginHelper.isLoggedIn()) {
            TrackingService.setUserID(LineCastApp.getSession().getUserId());
        } else {
            TrackingService.clearUserID();
        }
    }

    public void logEventMap(String eventCategory, Map<String, String> map) {
        // Public entry for any category. The click and screen view methods use it with their own
        // category names.
        tertiaryTracker.track(new DelayedEvent(eventCategory, map));
    }

  private void sendRawEvent(String eventCategory, Map<String, String> map) {
    // Differs from logEventMap only in the extra 2L argument passed to DelayedEvent.
    tertiaryTracker.track(new DelayedEvent(eventCategory, map, 2L));
  }

  public void logPurchase(double price, @Nullable String currency, @Nullable String productId) {
        // Logs the raw arguments before validation, so rejected purchases still appear in the log.
        Logger.info("purchase info.. price=" + price + ", currency=" + currency + ", productId=" + productId);
        // A zero or negative price, or a missing currency or product id, is dropped without
        // tracking. Example: price 0.99 with currency "USD" and productId "coin_100" passes, while
        // price 0 does not.
        if (price <= 0 || TextUtils.isEmpty(currency) || TextUtils.isEmpty(productId)) {
            return;
        }
        PurchaseEvent data = new PurchaseEvent(TrackingEvents.EventName.getEventKey(TrackingEvents.EventName.PURCHASE));
        data.revenue = price;
        data.currency = currency;
        // The product id is sent in the orderId field.
        data.orderId = productId;
        primaryTracker.track(data);
    }
}
