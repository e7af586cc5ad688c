/*
 * Fetches gift and paid-item metadata from P7ReactionApi and sends hearts. The three list calls go
 * through AuthRequestManager.requestWithRefresh with false; sendHeart alone subscribes directly,
 * running on Schedulers.io() and delivering to the subscriber on the Android main thread.
 */
package com.linecorp.linecast.apiservice;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7ReactionApi;
import com.linecorp.linecast.apiclient.p7model.GiftListView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.SendHeartRequest;
import rx.android.schedulers.AndroidSchedulers;
import rx.SingleSubscriber;
import rx.schedulers.Schedulers;

import java.util.ArrayList;

public final class ReactionService {

    public static void loadGiftItemMetaList(final ArrayList<String> itemIds,
                                            final SingleSubscriber<ResultContainer<GiftListView>> cb) {
        P7ReactionApi api = LineCastApp.getService(P7ReactionApi.class);
        // itemIds is sent as the whole list; an empty list is still sent, as nothing here returns
        // early.
        AuthRequestManager.getInstance().requestWithRefresh(api.getGiftItemMetaList(itemIds), cb, false);
    }

    /**
     * Same as loadGiftItemMetaList but calls getPremiumGiftMetaList, and the result is also a
     * GiftListView.
     */
    public static void loadPremiumGiftMetaList(final ArrayList<String> itemIds, final SingleSubscriber<ResultContainer<GiftListView>> cb) {
        P7ReactionApi api = LineCastApp.getService(P7ReactionApi.class);
        AuthRequestManager.getInstance().requestWithRefresh(api.getPremiumGiftMetaList(itemIds), cb, false);
    }

    public static void sendHeart(final SendHeartRequest request, final SingleSubscriber<ResultContainer> cb) {
        P7ReactionApi api = LineCastApp.getService(P7ReactionApi.class);
        // The direct subscription does not go through requestWithRefresh, and the returned
        // Subscription is dropped, so the request can only be stopped through cb.
        api.sendHeart(request).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(cb);
    }

    /**
     * Takes no item ids, so the API alone decides which paid items come back.
     */
    public static void loadPaidItemList(final SingleSubscriber<ResultContainer<GiftListView>> cb) {
        P7ReactionApi api = LineCastApp.getService(P7ReactionApi.class);
        AuthRequestManager.getInstance().requestWithRefresh(api.getPaidItemList(), cb, false);
    }
}
