/*
 * Guest stream API callers: details and play info by id, plus ending a guest stream and sending,
 * cancelling or rejecting an invitation. Every call goes through the shared request manager, so it
 * waits for any running token refresh and retries once after a 480 answer. The end, cancel and
 * reject calls use a raw ResultContainer and report only success or an error.
 */
package com.linecorp.linecast.apiservice;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7GuestStreamApi;
import com.linecorp.linecast.apiclient.p7model.GuestStreamDetailView;
import com.linecorp.linecast.apiclient.p7model.GuestStreamPlayInfoView;
import com.linecorp.linecast.apiclient.p7model.InvitationMasterRequest;
import com.linecorp.linecast.apiclient.p7model.InvitationRejectRequest;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.SendGuestcallInvitationRequest;

import rx.Single;
import rx.SingleSubscriber;

public final class GuestStreamService {

    /**
     * id goes straight into getInfo; the callback gets the detail view inside the container.
     */
    public static void fetchInfo(String id, final SingleSubscriber<ResultContainer<GuestStreamDetailView>> callback) {
        final Single<ResultContainer<GuestStreamDetailView>> single =
                LineCastApp.getService(P7GuestStreamApi.class).getInfo(id);
        AuthRequestManager.getInstance().requestWithRefresh(single, callback, false);
    }

    /**
     * Same id-based shape as fetchInfo, but it returns the play info view.
     */
    public static void fetchPlayInfo(String id, final SingleSubscriber<ResultContainer<GuestStreamPlayInfoView>> callback) {
        final Single<ResultContainer<GuestStreamPlayInfoView>> single =
                LineCastApp.getService(P7GuestStreamApi.class).getPlayInfo(id);
        AuthRequestManager.getInstance().requestWithRefresh(single, callback, false);
    }

    /**
     * Raw container result: the callback learns only whether the call succeeded.
     */
    public static void endGuestStream(InvitationMasterRequest r, final SingleSubscriber<ResultContainer> callback) {
        final Single<ResultContainer> single =
                LineCastApp.getService(P7GuestStreamApi.class).end(r);
        AuthRequestManager.getInstance().requestWithRefresh(single, callback, false);
    }

    /**
     * Unlike cancel and reject, this returns a GuestStreamPlayInfoView.
     */
    public static void sendInvitation(SendGuestcallInvitationRequest r, final SingleSubscriber<ResultContainer<GuestStreamPlayInfoView>> callback) {
        final Single<ResultContainer<GuestStreamPlayInfoView>> single =
                LineCastApp.getService(P7GuestStreamApi.class).sendInvitation(r);
        AuthRequestManager.getInstance().requestWithRefresh(single, callback, false);
    }

    /**
     * Takes the same InvitationMasterRequest type as endGuestStream.
     */
    public static void cancelInvitation(InvitationMasterRequest r, final SingleSubscriber<ResultContainer> callback) {
        final Single<ResultContainer> single =
                LineCastApp.getService(P7GuestStreamApi.class).cancelInvitation(r);
        AuthRequestManager.getInstance().requestWithRefresh(single, callback, false);
    }

    /**
     * The request type here is InvitationRejectRequest, not the master request used by end and
     * cancel.
     */
    public static void rejectInvitation(InvitationRejectRequest r, final SingleSubscriber<ResultContainer> callback) {
        final Single<ResultContainer> single =
                LineCastApp.getService(P7GuestStreamApi.class).rejectInvitation(r);
        AuthRequestManager.getInstance().requestWithRefresh(single, callback, false);
    }
}
