/*
 * Retrofit service for stream administration: all four calls POST the same StreamAdminRequest
 * body, and only the path picks the action. Each yields an untyped ResultContainer through a
 * Single.
 */
package com.linecorp.linecast.apiclient.api;

import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.StreamAdminRequest;

import retrofit2.http.Body;
import retrofit2.http.POST;

import rx.Single;

public interface P7AdminApi {
    @POST("/stream/admin/register")
    Single<ResultContainer> register(@Body StreamAdminRequest body);

    @POST("/stream/admin/remove")
    Single<ResultContainer> remove(@Body StreamAdminRequest body);

    @POST("/stream/admin/block")
    Single<ResultContainer> block(@Body StreamAdminRequest body);

    @POST("/stream/admin/unblock")
    Single<ResultContainer> unblock(@Body StreamAdminRequest body);
}
