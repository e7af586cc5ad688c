/*
 * Fetches the catch line list through the shared request manager, which can hold the call back
 * while the token is refreshed.
 */
package com.linecorp.linecast.apiservice;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7CatchLineApi;
import com.linecorp.linecast.apiclient.p7model.CatchlineListView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;

import rx.Single;
import rx.SingleSubscriber;

public final class CatchLineService {
    public CatchLineService() {
    }

    /**
     * callback runs on the main thread; a 480 answer makes the call retry once after a token
     * refresh.
     */
    public static void fetchCatchLine(SingleSubscriber<ResultContainer<CatchlineListView>> callback) {
        final Single<ResultContainer<CatchlineListView>> single =
                LineCastApp.getService(P7CatchLineApi.class).getCatchLine();
        AuthRequestManager.getInstance().requestWithRefresh(single, callback, false);
    }
}
