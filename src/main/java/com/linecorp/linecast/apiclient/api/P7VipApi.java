package com.linecorp.linecast.apiclient.api;

import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.SubscriptionReserveRequest;
import com.linecorp.linecast.apiclient.p7model.SubscriptionReserveResultView;
import com.linecorp.linecast.apiclient.p7model.VIPUserInfoView;
import com.linecorp.linecast.apiclient.p7model.VipPurchaseRequest;

import f.c.a_2;
import f.c.f_2;
import f.c.o;

import rx.Single;

/**
 * VIP purchase calls under /VIPSystem and subscription calls under /subscription.
 */
public interface P7VipApi {

    /**
     * purchase and getUserInfo both return VIPUserInfoView, so a purchase reply holds the new VIP
     * state.
     */
    @o(a = "/VIPSystem/purchase")
    Single<ResultContainer<VIPUserInfoView>> purchase(@a_2 VipPurchaseRequest body);

    @f_2(a = "/VIPSystem/getUserInfo")
    Single<ResultContainer<VIPUserInfoView>> getUserInfo();

    /**
     * restoreReserve and reserve take the same request type and return the same result type. Only
     * the path differs.
     */
    @o(a = "/subscription/restore/reserve")
    Single<ResultContainer<SubscriptionReserveResultView>> restoreReserve(@a_2 SubscriptionReserveRequest subscriptionReserveRequest);

    @o(a = "/subscription/subscribe/reserve")
    Single<ResultContainer<SubscriptionReserveResultView>> reserve(@a_2 SubscriptionReserveRequest subscriptionReserveRequest);

}
