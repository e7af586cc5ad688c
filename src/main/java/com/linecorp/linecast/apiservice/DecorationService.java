/*
 * Decoration API callers that register or update a decoration. Both send their request object
 * through the shared request manager, which may refresh the token first and then delivers on the
 * main thread.
 */
package com.linecorp.linecast.apiservice;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7DecorationApi;
import com.linecorp.linecast.apiclient.p7model.DecorationInfoView;
import com.linecorp.linecast.apiclient.p7model.DecorationRegistrationRequest;
import com.linecorp.linecast.apiclient.p7model.DecorationUpdateRequest;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;

import rx.Single;
import rx.SingleSubscriber;

public final class DecorationService {
    public DecorationService() {
    }

    /**
     * The callback receives the resulting DecorationInfoView inside a ResultContainer.
     */
    public static void register(DecorationRegistrationRequest r, SingleSubscriber<ResultContainer<DecorationInfoView>> callback) {
        final Single<ResultContainer<DecorationInfoView>> single = LineCastApp.getService(P7DecorationApi.class).register(r);
        AuthRequestManager.getInstance().requestWithRefresh(single, callback, false);
    }

    /**
     * Same result type as register, so one callback type serves both calls.
     */
    public static void update(DecorationUpdateRequest r, SingleSubscriber<ResultContainer<DecorationInfoView>> callback) {
        final Single<ResultContainer<DecorationInfoView>> single = LineCastApp.getService(P7DecorationApi.class).update(r);
        AuthRequestManager.getInstance().requestWithRefresh(single, callback, false);
    }
}
