/*
 * Loads a streamer ranking list from P7RankingApi through AuthRequestManager.requestWithRefresh,
 * passing the caller's subscriber and false.
 */
package com.linecorp.linecast.apiservice;

import androidx.annotation.NonNull;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7RankingApi;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.StreamerRankingView;
import rx.SingleSubscriber;

import java.util.List;

public final class RankingService {

    public static void loadStreamerList(@NonNull final String type,
                                        @NonNull final String period,
                                        final SingleSubscriber<ResultContainer<List<StreamerRankingView>>> cb) {
        // type and period are forwarded unchanged; their accepted values are set by
        // getStreamerList, and @NonNull is not checked here.
        P7RankingApi api = LineCastApp.getService(P7RankingApi.class);
        AuthRequestManager.getInstance().requestWithRefresh(api.getStreamerList(type, period), cb, false);
    }
}
