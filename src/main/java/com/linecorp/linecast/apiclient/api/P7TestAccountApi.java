/*
 * There is a single Retrofit POST to an internal path; it sends a TestDeleteAccountRequest body
 * and yields an untyped ResultContainer in a Single.
 */
package com.linecorp.linecast.apiclient.api;

import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.TestDeleteAccountRequest;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Single;

public interface P7TestAccountApi {

    @POST("/internal/v1.0/user/deleteAccount")
    Single<ResultContainer> deleteAccount(@Body TestDeleteAccountRequest body);

}
