/*
 * Fetches the coin balance through the shared request manager, which may refresh the token first
 * and delivers the result on the main thread.
 */
package com.linecorp.linecast.apiservice;

import androidx.annotation.NonNull;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7BillingApi;
import com.linecorp.linecast.apiclient.p7model.BillingBalance;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;

import rx.Single;
import rx.SingleSubscriber;

public final class BillingService {
    public BillingService() {
    }

    /**
     * callback gets the balance container, or an error, which may come from a failed token refresh
     * rather than the balance call itself.
     */
    public static void fetchCoinBalance(@NonNull final SingleSubscriber<ResultContainer<BillingBalance>> callback) {
        final Single<ResultContainer<BillingBalance>> s =
                LineCastApp.getService(P7BillingApi.class).getCoinBalance();
        AuthRequestManager.getInstance().requestWithRefresh(s, callback, false);
    }
}
