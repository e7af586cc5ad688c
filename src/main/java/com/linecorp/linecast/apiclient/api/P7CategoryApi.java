/*
 * Retrofit service for categories. getMain takes the category id as a query parameter and returns
 * the bare P7MainResponse rather than a ResultContainer, unlike getList.
 */
package com.linecorp.linecast.apiclient.api;

import com.linecorp.linecast.apiclient.p7model.Category;
import com.linecorp.linecast.apiclient.p7model.P7MainResponse;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;

import retrofit2.http.GET;
import retrofit2.http.Query;

import java.util.List;

import rx.Single;

public interface P7CategoryApi {
    @GET("/category/getMain")
    Single<P7MainResponse> getMain(@Query("categoryId") String categoryId);

    @GET("/category/getList")
    Single<ResultContainer<List<Category>>> getList();
}
