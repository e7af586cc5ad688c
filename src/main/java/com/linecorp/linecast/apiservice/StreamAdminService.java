/*
 * Three admin calls, to register, remove and unblock, each taking a StreamAdminRequest and sent
 * through the shared request manager. The manager may hold them back for a token refresh. All use
 * a raw ResultContainer, so callbacks learn only success or failure.
 */
package com.linecorp.linecast.apiservice;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7AdminApi;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.StreamAdminRequest;

import rx.Single;
import rx.SingleSubscriber;

/**
 * Stream admin API callers.
 */
public final class StreamAdminService {

    /**
     * The callback runs on the main thread, after a token refresh if one was needed.
     */
    public static void register(StreamAdminRequest r, final SingleSubscriber<ResultContainer> callback){
        final Single<ResultContainer> single = LineCastApp.getService(P7AdminApi.class).register(r);
        AuthRequestManager.getInstance().requestWithRefresh(single, callback, false);
    }

    /**
     * Same request type and raw result as register.
     */
    public static void remove(StreamAdminRequest r, final SingleSubscriber<ResultContainer> callback){
        final Single<ResultContainer> single = LineCastApp.getService(P7AdminApi.class).remove(r);
        AuthRequestManager.getInstance().requestWithRefresh(single, callback, false);
    }

    /**
     * Same request type and raw result as register.
     */
    public static void unblock(StreamAdminRequest r, final SingleSubscriber<ResultContainer> callback){
        final Single<ResultContainer> single = LineCastApp.getService(P7AdminApi.class).unblock(r);
        AuthRequestManager.getInstance().requestWithRefresh(single, callback, false);
    }
}
