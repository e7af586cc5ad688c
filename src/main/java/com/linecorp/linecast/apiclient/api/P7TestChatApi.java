/*
 * There is a single Retrofit POST to an internal test path; it sends a TestSendChatPayloadRequest
 * as the JSON body and yields an untyped ResultContainer in a Single.
 */
package com.linecorp.linecast.apiclient.api;

import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.TestSendChatPayloadRequest;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Single;

/**
 * 채팅과 관련한 테스트용 API
 */
public interface P7TestChatApi {
    @POST("/internal/v1.0/test/sendPayload")
    Single<ResultContainer> sendTestPayload(@Body TestSendChatPayloadRequest testSendChatPayloadRequest);
}
