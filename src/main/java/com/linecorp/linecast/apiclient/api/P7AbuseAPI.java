/*
 * Retrofit service for reporting abuse: each call POSTs its request object as the body and emits
 * one untyped ResultContainer through an RxJava Single.
 */
package com.linecorp.linecast.apiclient.api;

import com.linecorp.linecast.apiclient.p7model.ReportCommentRequest;
import com.linecorp.linecast.apiclient.p7model.ReportStreamRequest;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Single;

public interface P7AbuseAPI {
    @POST("/abuse/reportComment")
    Single<ResultContainer> reportComment(@Body ReportCommentRequest body);

    @POST("/abuse/reportStream")
    Single<ResultContainer> reportStream(@Body ReportStreamRequest body);
}
