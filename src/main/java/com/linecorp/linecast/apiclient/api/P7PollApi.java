/*
 * Declares Retrofit endpoints under /poll as rx Singles that each send one request on
 * subscription. Every call except delete decodes a PollInfoView payload, so one model type covers
 * both reads and writes.
 */
package com.linecorp.linecast.apiclient.api;

import com.linecorp.linecast.apiclient.p7model.PollIdRequest;
import com.linecorp.linecast.apiclient.p7model.PollInfoView;
import com.linecorp.linecast.apiclient.p7model.PollRegistrationRequest;
import com.linecorp.linecast.apiclient.p7model.PollSubmitAnswerRequest;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Single;

public interface P7PollApi {
    @POST("/poll/close")
    Single<ResultContainer<PollInfoView>> close(@Body PollIdRequest request);

    /**
     * Raw ResultContainer: the response is decoded only as the container, with no typed payload.
     */
    @POST("/poll/delete")
    Single<ResultContainer> delete(@Body PollIdRequest request);

    @GET("/poll/getInfo")
    Single<ResultContainer<PollInfoView>> getInfo(@Query("pollId") String pollId);

    @POST("/poll/register")
    Single<ResultContainer<PollInfoView>> register(@Body PollRegistrationRequest request);

    @POST("/poll/submitAnswer")
    Single<ResultContainer<PollInfoView>> submitAnswer(@Body PollSubmitAnswerRequest request);
}
