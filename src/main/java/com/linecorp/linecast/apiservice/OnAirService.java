/*
 * Wraps the P7OnAirApi endpoints for a live stream: current and picture-in-picture info, status,
 * result, verification, registration, ending, play info, checkNgWords, the chat room address and
 * viewer lists. Every method looks up P7OnAirApi from LineCastApp, builds the call's Single and
 * passes it with the caller's subscriber and false to AuthRequestManager.requestWithRefresh, so
 * results and errors reach the subscriber by that path. Only current info, PIP info and status add
 * a 10-second timeout; the other calls set no limit of their own.
 */
package com.linecorp.linecast.apiservice;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7OnAirApi;
import com.linecorp.linecast.apiclient.p7model.OnAirEndedInfo;
import com.linecorp.linecast.apiclient.p7model.OnAirInfoView;
import com.linecorp.linecast.apiclient.p7model.OnAirRegisterRequest;
import com.linecorp.linecast.apiclient.p7model.OnAirResultView;
import com.linecorp.linecast.apiclient.p7model.OnAirStatusView;
import com.linecorp.linecast.apiclient.p7model.OnAirVerifyInfo;
import com.linecorp.linecast.apiclient.p7model.PaginationContainer;
import com.linecorp.linecast.apiclient.p7model.PipOnAirInfoView;
import com.linecorp.linecast.apiclient.p7model.RankingStreamerView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.StreamIdRequest;
import com.linecorp.linecast.apiclient.p7model.StreamOnAirView;
import com.linecorp.linecast.apiclient.p7model.StreamerPlayInfoView;
import com.linecorp.linecast.apiclient.p7model.UrlView;
import com.linecorp.linecast.apiclient.p7model.UserTinyView;
import rx.SingleSubscriber;

import java.util.concurrent.TimeUnit;

public final class OnAirService {

    /**
     * timeout(10000L, MILLISECONDS) wraps the Single before it is handed on, so if no response
     * arrives within 10 seconds the subscriber's onError gets a TimeoutException instead of a
     * result.
     */
    public static void loadCurrentInfo(final String streamId, final SingleSubscriber<ResultContainer<OnAirInfoView>> cb) {
        P7OnAirApi api = LineCastApp.getService(P7OnAirApi.class);
        AuthRequestManager.getInstance().requestWithRefresh(api.getCurrentInfo(streamId).timeout(10000L, TimeUnit.MILLISECONDS), cb, false);
    }

    /**
     * Same 10-second limit as loadCurrentInfo, but reads the PipOnAirInfoView form through
     * getPIPCurrentInfo.
     */
    public static void loadPipCurrentInfo(final String streamId, final SingleSubscriber<ResultContainer<PipOnAirInfoView>> cb) {
        P7OnAirApi api = LineCastApp.getService(P7OnAirApi.class);
        AuthRequestManager.getInstance().requestWithRefresh(api.getPIPCurrentInfo(streamId).timeout(10000L, TimeUnit.MILLISECONDS), cb, false);
    }

    /**
     * Also limited to 10 seconds, so a slow status reply reaches the subscriber as an error rather
     * than as a late value.
     */
    public static void loadStatus(final String streamId, final SingleSubscriber<ResultContainer<OnAirStatusView>> cb) {
        P7OnAirApi api = LineCastApp.getService(P7OnAirApi.class);
        AuthRequestManager.getInstance().requestWithRefresh(api.getStatus(streamId).timeout(10000L, TimeUnit.MILLISECONDS), cb, false);
    }

    /**
     * No timeout is set here, so this call and the ones below wait only as long as the request
     * layer itself allows.
     */
    public static void loadResult(final String streamId, final SingleSubscriber<ResultContainer<OnAirResultView>> cb) {
        P7OnAirApi api = LineCastApp.getService(P7OnAirApi.class);
        AuthRequestManager.getInstance().requestWithRefresh(api.getResult(streamId), cb, false);
    }

    public static void verify(final String streamId, final SingleSubscriber<ResultContainer<OnAirVerifyInfo>> cb) {
        P7OnAirApi api = LineCastApp.getService(P7OnAirApi.class);
        AuthRequestManager.getInstance().requestWithRefresh(api.verify(streamId), cb, false);
    }

    /**
     * register and endOnAir send request bodies rather than a bare stream id; for ending, the
     * stream id travels inside StreamIdRequest.
     */
    public static void register(final OnAirRegisterRequest request, final SingleSubscriber<ResultContainer<StreamOnAirView>> cb) {
        P7OnAirApi api = LineCastApp.getService(P7OnAirApi.class);
        AuthRequestManager.getInstance().requestWithRefresh(api.register(request), cb, false);
    }

    public static void endOnAir(final StreamIdRequest request, final SingleSubscriber<ResultContainer<OnAirEndedInfo>> cb) {
        P7OnAirApi api = LineCastApp.getService(P7OnAirApi.class);
        AuthRequestManager.getInstance().requestWithRefresh(api.end(request), cb, false);
    }

    /**
     * type is passed to getPlayInfo unchanged; this method gives it no meaning and no range check.
     */
    public static void loadPlayInfo(final String streamId, final int type, final SingleSubscriber<ResultContainer<StreamerPlayInfoView>> cb) {
        P7OnAirApi api = LineCastApp.getService(P7OnAirApi.class);
        AuthRequestManager.getInstance().requestWithRefresh(api.getPlayInfo(streamId, type), cb, false);
    }

    /**
     * The subscriber is typed with a raw ResultContainer, so the reply carries no typed payload.
     */
    public static void checkNgWords(final String text, final SingleSubscriber<ResultContainer> cb) {
        P7OnAirApi api = LineCastApp.getService(P7OnAirApi.class);
        AuthRequestManager.getInstance().requestWithRefresh(api.checkNgWords(text), cb, false);
    }

    public static void loadChatRoom(final String streamId, final SingleSubscriber<ResultContainer<UrlView>> cb) {
        P7OnAirApi api = LineCastApp.getService(P7OnAirApi.class);
        AuthRequestManager.getInstance().requestWithRefresh(api.findChatRoom(streamId), cb, false);
    }

    /**
     * cursor is forwarded as given to page through the viewers; its format and the first-page
     * value are set by the API.
     */
    public static void loadViewers(final String streamId, final String cursor, final SingleSubscriber<ResultContainer<PaginationContainer<RankingStreamerView>>> cb) {
        P7OnAirApi api = LineCastApp.getService(P7OnAirApi.class);
        AuthRequestManager.getInstance().requestWithRefresh(api.getViewers(streamId, cursor), cb, false);
    }

    /**
     * Unlike loadViewers this takes no cursor, so it can only ask for the page the API returns
     * without one.
     */
    public static void loadFollowingViewers(final String streamId, final SingleSubscriber<ResultContainer<PaginationContainer<UserTinyView>>> cb) {
        P7OnAirApi api = LineCastApp.getService(P7OnAirApi.class);
        AuthRequestManager.getInstance().requestWithRefresh(api.getFollowingViewers(streamId), cb, false);
    }
}
