/*
 * Declares Retrofit endpoints under /search as rx Singles that each send one request on
 * subscription. getAll alone decodes P7SearchResponse directly instead of wrapping it in
 * ResultContainer. The keyword list calls page with a next cursor and a limit.
 */
package com.linecorp.linecast.apiclient.api;

import com.linecorp.linecast.apiclient.p7model.P7SearchResponse;
import com.linecorp.linecast.apiclient.p7model.PaginationContainer;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.SearchCategoryStreamView;
import com.linecorp.linecast.apiclient.p7model.SearchCountryView;
import com.linecorp.linecast.apiclient.p7model.SearchMainContentsView;
import com.linecorp.linecast.apiclient.p7model.SearchMainView;
import com.linecorp.linecast.apiclient.p7model.SearchStreamView;
import com.linecorp.linecast.apiclient.p7model.StreamView;
import com.linecorp.linecast.apiclient.p7model.StreamerFollowingView;

import retrofit2.http.GET;
import retrofit2.http.Query;

import java.util.ArrayList;

import rx.Single;

public interface P7SearchApi {
    /**
     * limit is a primitive long, so it is always sent; unlike getStreamList, there is no next
     * parameter here.
     */
    @GET("/search/getAll")
    Single<P7SearchResponse> getAll(
            @Query("keyword") String keyword,
            @Query("limit") long limit);

    /**
     * categoryId is a primitive int and is therefore always present in the query string.
     */
    @GET("/search/getCategoryStreams")
    Single<ResultContainer<ArrayList<SearchCategoryStreamView>>> getCategoryStreams(
            @Query("categoryId") int categoryId);

    @GET("/search/getCountryList")
    Single<ResultContainer<SearchCountryView>> getCountryList();

    @GET("/search/getCountryStreams")
    Single<ResultContainer<SearchStreamView>> getCountryStreams(
            @Query("country") String country);

    @GET("/search/getMain")
    Single<ResultContainer<SearchMainView>> getMain();

    @GET("/search/getMainContents")
    Single<ResultContainer<SearchMainContentsView>> getMainContents();

    /**
     * A null next is left out of the query string, while limit, a primitive, is always included.
     */
    @GET("/search/getStreamList")
    Single<ResultContainer<PaginationContainer<StreamView>>> getStreamList(
            @Query("keyword") String keyword,
            @Query("next") String next,
            @Query("limit") long limit);

    /**
     * The Java parameter searchKey is sent under the query name keyword, and searchType is passed
     * through as a plain String.
     */
    @GET("/search/getStreamerList")
    Single<ResultContainer<PaginationContainer<StreamerFollowingView>>> getStreamerList(
            @Query("searchType") String searchType,
            @Query("keyword") String searchKey,
            @Query("next") String next,
            @Query("limit") long limit
    );
}
