/*
 * Declares one Retrofit endpoint that fetches a list of StreamerRankingView, filtered by period
 * and order query strings, as an rx Single.
 */
package com.linecorp.linecast.apiclient.api;

import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.StreamerRankingView;

import retrofit2.http.GET;
import retrofit2.http.Query;

import java.util.List;

import rx.Single;

public interface P7RankingApi {
    @GET("/ranking/getStreamerList")
    Single<ResultContainer<List<StreamerRankingView>>>
    getStreamerList(@Query("period") String period, @Query("order") String order);
}
