/*
 * Two P7IAPApi calls, loading the purchase main view and cancelling a store purchase, each passed
 * to AuthRequestManager.requestWithRefresh with the caller's subscriber and false.
 */
package com.linecorp.linecast.apiservice;

import androidx.annotation.NonNull;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7IAPApi;
import com.linecorp.linecast.apiclient.p7model.BillingStoreItemView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.StoreItemPurchaseCancelRequest;
import rx.SingleSubscriber;

public final class StorePurchaseService {

    public static void loadPurchaseMain(
            @NonNull SingleSubscriber<ResultContainer<BillingStoreItemView>> callback) {
        // The subscriber is named callback here but is passed on exactly as cb is in the other
        // calls; its @NonNull is not checked.
        P7IAPApi api = LineCastApp.getService(P7IAPApi.class);
        AuthRequestManager.getInstance().requestWithRefresh(api.getPurchaseMain(), callback, false);
    }

    public static void cancelPurchase(final StoreItemPurchaseCancelRequest request,
                                      @NonNull SingleSubscriber<ResultContainer> cb) {
        // Cancellation reports through a raw ResultContainer with no typed payload.
        P7IAPApi api = LineCastApp.getService(P7IAPApi.class);
        AuthRequestManager.getInstance().requestWithRefresh(api.cancel(request), cb, false);
    }
}
