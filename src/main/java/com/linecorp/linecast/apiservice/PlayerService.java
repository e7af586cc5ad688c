/*
 * Calls P7PlayerApi for a viewer's side of a stream: watching and leaving, the chat room address,
 * synced decoration info and the viewer play info. Each method fetches P7PlayerApi from
 * LineCastApp and passes the call's Single, its subscriber and false to
 * AuthRequestManager.requestWithRefresh, with no timeout.
 */
package com.linecorp.linecast.apiservice;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7PlayerApi;
import com.linecorp.linecast.apiclient.p7model.DecorationInfoListView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.StreamIdRequest;
import com.linecorp.linecast.apiclient.p7model.UrlView;
import rx.SingleSubscriber;

public final class PlayerService {
    /**
     * watch and leave both send a StreamIdRequest and get a raw ResultContainer back, so neither
     * reply has a typed payload.
     */
    public static void watch(final StreamIdRequest request, final SingleSubscriber<ResultContainer> cb) {
        P7PlayerApi api = LineCastApp.getService(P7PlayerApi.class);
        AuthRequestManager.getInstance().requestWithRefresh(api.watch(request), cb, false);
    }

    /**
     * Same shape as OnAirService.loadChatRoom, but the request goes to P7PlayerApi.findChatRoom.
     */
    public static void loadChatRoom(final String streamId, final SingleSubscriber<ResultContainer<UrlView>> cb) {
        P7PlayerApi api = LineCastApp.getService(P7PlayerApi.class);
        AuthRequestManager.getInstance().requestWithRefresh(api.findChatRoom(streamId), cb, false);
    }

    public static void leave(final StreamIdRequest request, final SingleSubscriber<ResultContainer> cb) {
        P7PlayerApi api = LineCastApp.getService(P7PlayerApi.class);
        AuthRequestManager.getInstance().requestWithRefresh(api.leave(request), cb, false);
    }

    /**
     * Returns a DecorationInfoListView for the stream id, with no cursor or paging.
     */
    public static void syncInfo(final String streamId, final SingleSubscriber<ResultContainer<DecorationInfoListView>> cb) {
        P7PlayerApi api = LineCastApp.getService(P7PlayerApi.class);
        AuthRequestManager.getInstance().requestWithRefresh(api.syncInfo(streamId), cb, false);
    }

    /**
     * The viewer's play info for a stream (P7PlayerApi.getPlayInfo).
     */
    public static void fetchAppData(final String streamId, final SingleSubscriber<ResultContainer<com.linecorp.linecast.apiclient.p7model.ViewerPlayInfoView>> cb) {
        // ViewerPlayInfoView is written with its full package because it is not imported.
        P7PlayerApi api = LineCastApp.getService(P7PlayerApi.class);
        AuthRequestManager.getInstance().requestWithRefresh(api.getPlayInfo(streamId), cb, false);
    }
}
