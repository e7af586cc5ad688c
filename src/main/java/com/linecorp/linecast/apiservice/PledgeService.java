/*
 * Two P7PledgeApi calls, deleting a pledge and paging the fan list of an on-air pledge, both sent
 * through AuthRequestManager.requestWithRefresh with the caller's subscriber and false.
 */
package com.linecorp.linecast.apiservice;

import androidx.annotation.Nullable;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7PledgeApi;
import com.linecorp.linecast.apiclient.p7model.PledgeIdRequest;
import com.linecorp.linecast.apiclient.p7model.PledgeOngoingFanListView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import rx.SingleSubscriber;

public final class PledgeService {
    /**
     * Deletion replies with a raw ResultContainer, carrying no typed payload.
     */
    public static void deletePledge(final PledgeIdRequest request, final SingleSubscriber<ResultContainer> cb) {
        P7PledgeApi api = LineCastApp.getService(P7PledgeApi.class);
        AuthRequestManager.getInstance().requestWithRefresh(api.delete(request), cb, false);
    }

    /**
     * cursor and limit may be null and are forwarded unchanged, so any paging defaults are set by
     * getOnairFanList; pledgeId is a primitive long and cannot be null.
     */
    public static void loadOnairFanList(final long pledgeId, @Nullable String cursor, @Nullable Integer limit, final SingleSubscriber<ResultContainer<PledgeOngoingFanListView>> cb) {
        P7PledgeApi api = LineCastApp.getService(P7PledgeApi.class);
        AuthRequestManager.getInstance().requestWithRefresh(api.getOnairFanList(pledgeId, cursor, limit), cb, false);
    }
}
