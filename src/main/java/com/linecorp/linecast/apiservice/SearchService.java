/*
 * Search calls on P7SearchApi: followed streamers matching a keyword, the main search contents,
 * streams by category or by country, and the country list. loadFollowingStreamers subscribes
 * directly with the IO and main-thread schedulers and a LifecycleObservedApiSubscriber, while the
 * other four go through AuthRequestManager.requestWithRefresh with false.
 */
package com.linecorp.linecast.apiservice;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7SearchApi;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.PaginationContainer;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.SearchCategoryStreamView;
import com.linecorp.linecast.apiclient.p7model.SearchCountryView;
import com.linecorp.linecast.apiclient.p7model.SearchMainContentsView;
import com.linecorp.linecast.apiclient.p7model.SearchStreamView;
import com.linecorp.linecast.apiclient.p7model.StreamerFollowingView;
import rx.android.schedulers.AndroidSchedulers;
import rx.SingleSubscriber;
import rx.schedulers.Schedulers;

import java.util.ArrayList;

public final class SearchService {
    /**
     * The page size is fixed at 50L, and cb must be a LifecycleObservedApiSubscriber rather than a
     * plain SingleSubscriber.
     */
    public static void loadFollowingStreamers(final String keyword, final String type, final String cursor, final LifecycleObservedApiSubscriber<ResultContainer<PaginationContainer<StreamerFollowingView>>> cb) {
        P7SearchApi api = LineCastApp.getService(P7SearchApi.class);
        // Subscribed directly rather than through requestWithRefresh; the work runs on
        // Schedulers.io(), cb receives the page on the main thread, and cursor is forwarded to
        // fetch later pages.
        api.getStreamerList(keyword, type, cursor, 50L).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(cb);
    }

    /**
     * Takes no arguments and returns the SearchMainContentsView in one container.
     */
    public static void loadMainContents(final SingleSubscriber<ResultContainer<SearchMainContentsView>> cb) {
        P7SearchApi api = LineCastApp.getService(P7SearchApi.class);
        AuthRequestManager.getInstance().requestWithRefresh(api.getMainContents(), cb, false);
    }

    public static void loadCategoryStreams(final Integer categoryId, final SingleSubscriber<ResultContainer<ArrayList<SearchCategoryStreamView>>> cb) {
        P7SearchApi api = LineCastApp.getService(P7SearchApi.class);
        // categoryId is a boxed Integer unboxed with intValue() before the request is built, so a
        // null throws NullPointerException on the caller's thread and cb is never called.
        AuthRequestManager.getInstance().requestWithRefresh(api.getCategoryStreams(categoryId.intValue()), cb, false);
    }

    /**
     * Takes no filter; the whole SearchCountryView comes back in one container.
     */
    public static void loadCountryList(final SingleSubscriber<ResultContainer<SearchCountryView>> cb) {
        P7SearchApi api = LineCastApp.getService(P7SearchApi.class);
        AuthRequestManager.getInstance().requestWithRefresh(api.getCountryList(), cb, false);
    }

    /**
     * countryCode goes to getCountryStreams unchanged, with no case or format check.
     */
    public static void loadCountryStreams(final String countryCode, final SingleSubscriber<ResultContainer<SearchStreamView>> cb) {
        P7SearchApi api = LineCastApp.getService(P7SearchApi.class);
        AuthRequestManager.getInstance().requestWithRefresh(api.getCountryStreams(countryCode), cb, false);
    }
}
