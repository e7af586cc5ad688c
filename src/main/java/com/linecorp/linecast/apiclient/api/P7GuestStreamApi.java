/*
 * Retrofit service for guest streams: sending, cancelling, applying to, accepting and rejecting
 * invitations, ending the stream, and reading its state. Every state change is a POST with a
 * request object as the body; the two reads are GETs keyed by streamId. Sending and accepting an
 * invitation both yield a GuestStreamPlayInfoView, the same type that getPlayInfo reads.
 */
package com.linecorp.linecast.apiclient.api;

import com.linecorp.linecast.apiclient.p7model.AcceptGuestcallInvitationRequest;
import com.linecorp.linecast.apiclient.p7model.ApplyInvitationRequest;
import com.linecorp.linecast.apiclient.p7model.GuestStreamApplicantView;
import com.linecorp.linecast.apiclient.p7model.GuestStreamDetailView;
import com.linecorp.linecast.apiclient.p7model.GuestStreamPlayInfoView;
import com.linecorp.linecast.apiclient.p7model.InvitationMasterRequest;
import com.linecorp.linecast.apiclient.p7model.InvitationRejectRequest;
import com.linecorp.linecast.apiclient.p7model.InvitationRequest;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.SendGuestcallInvitationRequest;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Single;

public interface P7GuestStreamApi {
    @POST("/guestStream/sendInvitation")
    Single<ResultContainer<GuestStreamPlayInfoView>> sendInvitation(@Body SendGuestcallInvitationRequest body);

    /**
     * cancelInvitation and end share InvitationMasterRequest and return a raw ResultContainer.
     * cancelApplyingInvitation and rejectInvitation do the same with their own request types.
     */
    @POST("/guestStream/cancelInvitation")
    Single<ResultContainer> cancelInvitation(@Body InvitationMasterRequest body);

    /**
     * applyInvitation is the only call here that returns a GuestStreamApplicantView.
     */
    @POST("/guestStream/applyInvitation")
    Single<ResultContainer<GuestStreamApplicantView>> applyInvitation(@Body ApplyInvitationRequest body);

    @POST("/guestStream/cancelApplyingInvitation")
    Single<ResultContainer> cancelApplyingInvitation(@Body InvitationRequest body);

    @POST("/guestStream/acceptInvitation")
    Single<ResultContainer<GuestStreamPlayInfoView>> acceptInvitation(@Body AcceptGuestcallInvitationRequest body);

    @POST("/guestStream/rejectInvitation")
    Single<ResultContainer> rejectInvitation(@Body InvitationRejectRequest body);

    @POST("/guestStream/end")
    Single<ResultContainer> end(@Body InvitationMasterRequest body);

    @GET("/guestStream/getInfo")
    Single<ResultContainer<GuestStreamDetailView>> getInfo(@Query("streamId") String streamId);

    @GET("/guestStream/getPlayInfo")
    Single<ResultContainer<GuestStreamPlayInfoView>> getPlayInfo(@Query("streamId") String streamId);
}
