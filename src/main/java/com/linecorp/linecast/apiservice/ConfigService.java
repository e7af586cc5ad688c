/*
 * Config API callers for miscellaneous settings and the server time, both routed through the
 * shared request manager so they can wait on a token refresh.
 */
package com.linecorp.linecast.apiservice;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7ConfigAPI;
import com.linecorp.linecast.apiclient.p7model.MiscConfigView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.ServerTimeView;

import rx.Single;
import rx.SingleSubscriber;

public final class ConfigService {
    public ConfigService() {
    }

    /**
     * callback gets the MiscConfigView container on the main thread, or the call's or refresh's
     * error.
     */
    public static void fetchMiscConfig(final SingleSubscriber<ResultContainer<MiscConfigView>> callback) {
        final Single<ResultContainer<MiscConfigView>> single = LineCastApp.getService(P7ConfigAPI.class).getMiscConfig();
        AuthRequestManager.getInstance().requestWithRefresh(single, callback, false);
    }

    /**
     * The server time arrives after any token refresh and IO-thread round trip, so the value is
     * already older than the moment the callback runs.
     */
    public static void fetchCurrentTime(final SingleSubscriber<ResultContainer<ServerTimeView>> callback) {
        final Single<ResultContainer<ServerTimeView>> single = LineCastApp.getService(P7ConfigAPI.class).getCurrentTime();
        AuthRequestManager.getInstance().requestWithRefresh(single, callback, false);
    }
}
