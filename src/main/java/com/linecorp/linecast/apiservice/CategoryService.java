/*
 * Category API callers: the category list and a per-id main screen response, both sent through the
 * shared request manager so they wait for any token refresh.
 */
package com.linecorp.linecast.apiservice;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7CategoryApi;
import com.linecorp.linecast.apiclient.p7model.Category;
import com.linecorp.linecast.apiclient.p7model.P7MainResponse;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;

import java.util.List;

import rx.Single;
import rx.SingleSubscriber;

public final class CategoryService {

    /**
     * callback receives the list inside a ResultContainer, on the main thread.
     */
    public static void fetchList(final SingleSubscriber<ResultContainer<List<Category>>> callback) {
        final Single<ResultContainer<List<Category>>> single =
                LineCastApp.getService(P7CategoryApi.class).getList();
        AuthRequestManager.getInstance().requestWithRefresh(single, callback, false);
    }

    /**
     * Unlike fetchList, the callback type is P7MainResponse itself rather than a ResultContainer,
     * yet it must still implement IResultContainer to pass through the manager.
     */
    public static void fetchMain(String id, SingleSubscriber<P7MainResponse> callback) {
        final Single<P7MainResponse> single =
                LineCastApp.getService(P7CategoryApi.class).getMain(id);
        AuthRequestManager.getInstance().requestWithRefresh(single, callback, false);
    }
}
