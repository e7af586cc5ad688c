/*
 * Home screen API callers for the radio main, the pk main and the custom notice, each sent through
 * the shared request manager so token refresh and the 480 retry apply.
 */
package com.linecorp.linecast.apiservice;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7HomeApi;
import com.linecorp.linecast.apiclient.p7model.CustomNoticeView;
import com.linecorp.linecast.apiclient.p7model.P7MainPkResponse;
import com.linecorp.linecast.apiclient.p7model.P7MainRadioResponse;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;

import rx.Single;
import rx.SingleSubscriber;

public final class HomeService {

    /**
     * The callback type is P7MainRadioResponse itself, not a ResultContainer, yet it must still
     * implement IResultContainer for the manager.
     */
    public static void fetchRadioMain(final SingleSubscriber<P7MainRadioResponse> callback) {
        final Single<P7MainRadioResponse> single =
                LineCastApp.getService(P7HomeApi.class).getRadioMain();
        AuthRequestManager.getInstance().requestWithRefresh(single, callback, false);
    }


    /**
     * Same shape as fetchRadioMain, with P7MainPkResponse as the callback type.
     */
    public static void fetchPkMain(final SingleSubscriber<P7MainPkResponse> callback) {
        final Single<P7MainPkResponse> single =
                LineCastApp.getService(P7HomeApi.class).getPkMain();
        AuthRequestManager.getInstance().requestWithRefresh(single, callback, false);
    }

    /**
     * Unlike the two main calls, this result comes wrapped in a ResultContainer.
     */
    public static void fetchCustomNotice(final SingleSubscriber<ResultContainer<CustomNoticeView>> callback) {
        final Single<ResultContainer<CustomNoticeView>> single =
                LineCastApp.getService(P7HomeApi.class).getCustomNotice();
        AuthRequestManager.getInstance().requestWithRefresh(single, callback, false);
    }
}
