/*
 * VIP API callers that fetch the user's VIP info and reserve a subscription, both routed through
 * the shared request manager so they can wait on a token refresh.
 */
package com.linecorp.linecast.apiservice;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7VipApi;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.SubscriptionReserveRequest;
import com.linecorp.linecast.apiclient.p7model.SubscriptionReserveResultView;
import com.linecorp.linecast.apiclient.p7model.VIPUserInfoView;

import rx.Single;
import rx.SingleSubscriber;

public final class VipService {

    /**
     * The callback gets the VIPUserInfoView container on the main thread.
     */
    public static void fetchUserInfo(final SingleSubscriber<ResultContainer<VIPUserInfoView>> callback) {
        final Single<ResultContainer<VIPUserInfoView>> single =
                LineCastApp.getService(P7VipApi.class).getUserInfo();
        AuthRequestManager.getInstance().requestWithRefresh(single, callback, false);
    }

    /**
     * The reserve call is also retried once after a 480 answer, so the manager can send the same
     * request twice.
     */
    public static void reserve(SubscriptionReserveRequest r, final SingleSubscriber<ResultContainer<SubscriptionReserveResultView>> callback){
        final Single<ResultContainer<SubscriptionReserveResultView>> single =
                LineCastApp.getService(P7VipApi.class).reserve(r);
        AuthRequestManager.getInstance().requestWithRefresh(single, callback, false);
    }
}
