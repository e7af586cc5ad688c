/*
 * Declares generic Retrofit calls whose target URL is supplied per call through @Url, returning
 * the payload as an untyped Gson JsonObject.
 */
package com.linecorp.linecast.apiclient.api;

import com.google.gson.JsonObject;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

import java.util.Map;

import okhttp3.RequestBody;

import rx.Single;

public interface P7ProxyApi {
    @POST
    Single<ResultContainer<JsonObject>> post(@Url String url, @Body RequestBody body);

    /**
     * Retrofit rejects a null key or null value in the query map.
     */
    @GET
    Single<ResultContainer<JsonObject>> get(@Url String url, @QueryMap Map<String, Object> query);
}
