/*
 * Retrofit builds this interface into ranking-event calls that return RxJava 1 Singles. Reading an
 * event's info and joining an event both produce the same RankingEventInfoView type.
 */
package com.linecorp.linecast.apiclient.api;

import androidx.annotation.Nullable;

import com.linecorp.linecast.apiclient.p7model.PaginationContainer;
import com.linecorp.linecast.apiclient.p7model.RankingEventIdRequest;
import com.linecorp.linecast.apiclient.p7model.RankingEventInfoView;
import com.linecorp.linecast.apiclient.p7model.RankingEventMainView;
import com.linecorp.linecast.apiclient.p7model.RankingEventTinyInfoView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import rx.Single;

public interface P7StreamerRankingEventApi {

    /**
     * Unlike the other methods, this response body is deserialized straight into
     * RankingEventMainView with no ResultContainer around it.
     */
    @GET("/streamerRankingEvent/getMain")
    Single<RankingEventMainView> getMain();

    /**
     * eventId is a primitive long, so it is always sent, while a null streamerId is omitted from
     * the query.
     */
    @GET("/streamerRankingEvent/getInfo")
    Single<ResultContainer<RankingEventInfoView>> getInfo(@Query("streamerId") String streamerId
            , @Query("eventId") long eventId
    );

    /**
     * next may be null, and in that case Retrofit leaves the parameter out of the URL.
     */
    @GET("/streamerRankingEvent/getFinishedEventList")
    Single<ResultContainer<PaginationContainer<RankingEventTinyInfoView>>> getFinishedEventList(@Query("next") @Nullable String next);

    @POST("/streamerRankingEvent/join")
    Single<ResultContainer<RankingEventInfoView>> join(@Body RankingEventIdRequest body);

}
