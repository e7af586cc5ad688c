/*
 * Wraps every P7PKApi endpoint: sending, cancelling, accepting and rejecting invitations, closing,
 * rematching and readying a match, reading match and invitation info, finding opponents, changing
 * config, rankings, a user's summary and history, and buying game items. Each call fetches P7PKApi
 * from LineCastApp and passes its Single with the subscriber and false to
 * AuthRequestManager.requestWithRefresh, adding no timeout or scheduler of its own. Calls whose
 * reply has no payload take a raw ResultContainer subscriber. The methods ending in 2 or 3 only
 * cast a wildcard subscriber and delegate, so they share the same request path.
 */
package com.linecorp.linecast.apiservice;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7PKApi;
import com.linecorp.linecast.apiclient.p7model.InvitePKRequest;
import com.linecorp.linecast.apiclient.p7model.PKConfigRequest;
import com.linecorp.linecast.apiclient.p7model.PKInfoView;
import com.linecorp.linecast.apiclient.p7model.PKInvitationIdRequest;
import com.linecorp.linecast.apiclient.p7model.PKInvitationView;
import com.linecorp.linecast.apiclient.p7model.PKMatchIdRequest;
import com.linecorp.linecast.apiclient.p7model.PKMatchReadyRequest;
import com.linecorp.linecast.apiclient.p7model.PKRankingView;
import com.linecorp.linecast.apiclient.p7model.PaginationContainer;
import com.linecorp.linecast.apiclient.p7model.PurchasePKGameItemRequest;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.StreamerView;
import com.linecorp.linecast.apiclient.p7model.UserPKHistoryView;
import com.linecorp.linecast.apiclient.p7model.UserPKScoreView;
import rx.SingleSubscriber;

import java.util.List;

public final class PkService {
    /**
     * The reply is a PKInvitationView, the same type loadRequestInfo returns.
     */
    public static void invite(final InvitePKRequest request, final SingleSubscriber<ResultContainer<PKInvitationView>> cb) {
        P7PKApi api = LineCastApp.getService(P7PKApi.class);
        AuthRequestManager.getInstance().requestWithRefresh(api.invite(request), cb, false);
    }

    /**
     * cancel, accept and reject all take the same PKInvitationIdRequest; only accept returns a
     * typed PKInfoView, the other two reply with a raw ResultContainer.
     */
    public static void cancelInvitation(final PKInvitationIdRequest request, final SingleSubscriber<ResultContainer> cb) {
        P7PKApi api = LineCastApp.getService(P7PKApi.class);
        AuthRequestManager.getInstance().requestWithRefresh(api.cancel(request), cb, false);
    }

    /**
     * Accepting yields PKInfoView, the same type loadInfo returns for a matchId and streamId.
     */
    public static void acceptInvitation(final PKInvitationIdRequest request, final SingleSubscriber<ResultContainer<PKInfoView>> cb) {
        P7PKApi api = LineCastApp.getService(P7PKApi.class);
        AuthRequestManager.getInstance().requestWithRefresh(api.accept(request), cb, false);
    }

    public static void rejectInvitation(final PKInvitationIdRequest request, final SingleSubscriber<ResultContainer> cb) {
        P7PKApi api = LineCastApp.getService(P7PKApi.class);
        AuthRequestManager.getInstance().requestWithRefresh(api.reject(request), cb, false);
    }

    /**
     * closeMatch and rematch both take PKMatchIdRequest and reply with a raw ResultContainer;
     * closeMatch2 and rematch2 end up in these same methods.
     */
    public static void closeMatch(final PKMatchIdRequest request, final SingleSubscriber<ResultContainer> cb) {
        P7PKApi api = LineCastApp.getService(P7PKApi.class);
        AuthRequestManager.getInstance().requestWithRefresh(api.closeMatch(request), cb, false);
    }

    public static void rematch(final PKMatchIdRequest request, final SingleSubscriber<ResultContainer> cb) {
        P7PKApi api = LineCastApp.getService(P7PKApi.class);
        AuthRequestManager.getInstance().requestWithRefresh(api.rematch(request), cb, false);
    }

    /**
     * ready takes its own PKMatchReadyRequest type rather than PKMatchIdRequest.
     */
    public static void ready(final PKMatchReadyRequest request, final SingleSubscriber<ResultContainer> cb) {
        P7PKApi api = LineCastApp.getService(P7PKApi.class);
        AuthRequestManager.getInstance().requestWithRefresh(api.ready(request), cb, false);
    }

    /**
     * Both ids go straight to getInfo with no null check here.
     */
    public static void loadInfo(final String matchId, final String streamId, final SingleSubscriber<ResultContainer<PKInfoView>> cb) {
        P7PKApi api = LineCastApp.getService(P7PKApi.class);
        AuthRequestManager.getInstance().requestWithRefresh(api.getInfo(matchId, streamId), cb, false);
    }

    public static void loadOnAirStreamers(@NonNull String streamId, final SingleSubscriber<ResultContainer<List<StreamerView>>> cb) {
        P7PKApi api = LineCastApp.getService(P7PKApi.class);
        AuthRequestManager.getInstance().requestWithRefresh(api.getOnAirStreamers(streamId), cb, false);
    }

    /**
     * Takes no input, so the API alone picks the StreamerView; findRandom2 runs this same call.
     */
    public static void findRandom(final SingleSubscriber<ResultContainer<StreamerView>> cb) {
        P7PKApi api = LineCastApp.getService(P7PKApi.class);
        AuthRequestManager.getInstance().requestWithRefresh(api.findRandom(), cb, false);
    }

    /**
     * Takes no arguments; the reply is a PKInvitationView, the type invite also returns.
     */
    public static void loadRequestInfo(final SingleSubscriber<ResultContainer<PKInvitationView>> cb) {
        P7PKApi api = LineCastApp.getService(P7PKApi.class);
        AuthRequestManager.getInstance().requestWithRefresh(api.getRequestInfo(), cb, false);
    }

    /**
     * changeConfig2 delegates here after casting its subscriber.
     */
    public static void changeConfig(final PKConfigRequest request, final SingleSubscriber<ResultContainer> cb) {
        P7PKApi api = LineCastApp.getService(P7PKApi.class);
        AuthRequestManager.getInstance().requestWithRefresh(api.changeConfig(request), cb, false);
    }

    /**
     * type and cursor go to getRanking unchanged.
     */
    public static void loadRanking(final String type, final String cursor, final SingleSubscriber<ResultContainer<PKRankingView>> cb) {
        P7PKApi api = LineCastApp.getService(P7PKApi.class);
        AuthRequestManager.getInstance().requestWithRefresh(api.getRanking(type, cursor), cb, false);
    }

    public static void loadUserSummary(
            @Nullable final String userId,
            final SingleSubscriber<ResultContainer<UserPKScoreView>> cb) {
        // userId may be null and is forwarded as is, so what a null means is decided by
        // getUserPKSummary, not here.
        P7PKApi api = LineCastApp.getService(P7PKApi.class);
        AuthRequestManager.getInstance().requestWithRefresh(api.getUserPKSummary(userId), cb, false);
    }

    public static void loadUserHistory(
            @Nullable final String userId,
            @Nullable final String cursor,
            @NonNull Integer limit,
            final SingleSubscriber<ResultContainer<PaginationContainer<UserPKHistoryView>>> cb) {
        // userId and cursor may be null while limit is a boxed Integer marked @NonNull; all three
        // go to getUserPKHistory unchanged.
        P7PKApi api = LineCastApp.getService(P7PKApi.class);
        AuthRequestManager.getInstance().requestWithRefresh(api.getUserPKHistory(userId, cursor, limit), cb, false);
    }

    /**
     * The purchase result is a raw ResultContainer with no declared payload type.
     */
    public static void purchaseGameItem(final PurchasePKGameItemRequest request, final SingleSubscriber<ResultContainer> cb) {
        P7PKApi api = LineCastApp.getService(P7PKApi.class);
        AuthRequestManager.getInstance().requestWithRefresh(api.purchasePKGameItem(request), cb, false);
    }

    /**
     * The forms below take a subscriber of any result type (Kotlin callers type it as they read
     * the result) and run the call above with it.
     */
    @SuppressWarnings("unchecked")
    public static void closeMatch2(final PKMatchIdRequest request, final SingleSubscriber<?> cb) {
        // Because of erasure the cast is unchecked and always succeeds at runtime; a subscriber
        // written for another value type fails with a ClassCastException only when the delivered
        // ResultContainer is used as that type.
        closeMatch(request, (SingleSubscriber<ResultContainer>) cb);
    }

    @SuppressWarnings("unchecked")
    public static void rematch2(final PKMatchIdRequest request, final SingleSubscriber<?> cb) {
        // Same unchecked cast as closeMatch2, delegating to rematch.
        rematch(request, (SingleSubscriber<ResultContainer>) cb);
    }

    @SuppressWarnings("unchecked")
    public static void ready2(final PKMatchReadyRequest request, final SingleSubscriber<?> cb) {
        // Delegates to ready after the same unchecked cast.
        ready(request, (SingleSubscriber<ResultContainer>) cb);
    }

    @SuppressWarnings("unchecked")
    public static void changeConfig2(final PKConfigRequest request, final SingleSubscriber<?> cb) {
        // Delegates to changeConfig, so the subscriber receives a raw ResultContainer.
        changeConfig(request, (SingleSubscriber<ResultContainer>) cb);
    }

    @SuppressWarnings("unchecked")
    public static void findRandom2(final SingleSubscriber<?> cb) {
        // Here the delivered value is a ResultContainer of StreamerView, so the subscriber must
        // read it as that.
        findRandom((SingleSubscriber<ResultContainer<StreamerView>>) cb);
    }

    @SuppressWarnings("unchecked")
    public static void invite3(final InvitePKRequest request, final SingleSubscriber<?> cb) {
        // Although named invite3, it only casts and calls invite; the delivered value is a
        // ResultContainer of PKInvitationView.
        invite(request, (SingleSubscriber<ResultContainer<PKInvitationView>>) cb);
    }
}
