/*
 * Retrofit interface for the object storage server, addressing each object by service code, sid
 * and oid in the path. upload posts a body with an x-obs-params header, copy posts to the copy.nhn
 * endpoint, and delete removes the object. Each call returns an RxJava Single of the Retrofit
 * Response, so HTTP error statuses arrive as successful emissions and callers must check the
 * status code themselves.
 */
package com.linecorp.linecast.network.obs;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import rx.Single;

public interface ObsApi {
    @POST("/r/{serviceCode}/{sid}/{oid}")
    Single<Response<ResponseBody>> upload(@Path("serviceCode") String serviceCode,
                                   @Path("sid") String sid,
                                   @Path("oid") String oid,
                                   @Header("x-obs-params") String params,
                                   @Body RequestBody body);

    @POST("/r/{serviceCode}/{sid}/{oid}/copy.nhn")
    Single<Response<ResponseBody>> copy(@Path("serviceCode") String serviceCode,
                                 @Path("sid") String sid,
                                 @Path("oid") String oid,
                                 @Body RequestBody bodyText);

    @DELETE("/r/{serviceCode}/{sid}/{oid}")
    Single<Response<ResponseBody>> delete(@Path("serviceCode") String serviceCode,
                             @Path("sid") String sid,
                             @Path("oid") String oid);
}
