/*
 * Reads the new-notification count through P7NotificationApi and
 * AuthRequestManager.requestWithRefresh, and the subscriber gets P7NotificationNewCountResponse
 * itself with no ResultContainer around it.
 */
package com.linecorp.linecast.apiservice;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7NotificationApi;
import com.linecorp.linecast.apiclient.p7model.P7NotificationNewCountResponse;
import rx.SingleSubscriber;

public final class NotificationService {

    public static void loadNewCount(SingleSubscriber<P7NotificationNewCountResponse> cb) {
        P7NotificationApi api = LineCastApp.getService(P7NotificationApi.class);
        AuthRequestManager.getInstance().requestWithRefresh(api.getNewCount(), cb, false);
    }
}
