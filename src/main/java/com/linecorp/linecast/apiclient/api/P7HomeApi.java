/*
 * Retrofit service for the home endpoints. All calls are bodiless GETs, and every one except
 * getCustomNotice returns a dedicated response type rather than a ResultContainer.
 */
package com.linecorp.linecast.apiclient.api;

import com.linecorp.linecast.apiclient.p7model.CustomNoticeView;
import com.linecorp.linecast.apiclient.p7model.P7MainFeaturedResponse;
import com.linecorp.linecast.apiclient.p7model.P7MainPkResponse;
import com.linecorp.linecast.apiclient.p7model.P7MainRadioResponse;
import com.linecorp.linecast.apiclient.p7model.P7MainResponse;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;

import retrofit2.http.GET;

import rx.Single;

public interface P7HomeApi {
    @GET("/home/getMain")
    @Deprecated
    Single<P7MainResponse> getMain();

    @GET("/home/getMainContents")
    Single<P7MainResponse> getMainContents();

    @GET("/home/getCustomNotice")
    Single<ResultContainer<CustomNoticeView>> getCustomNotice();

    @GET("/home/getPKGameMain")
    Single<P7MainPkResponse> getPkMain();

    @GET("/home/getAudioMain")
    Single<P7MainRadioResponse> getRadioMain();

    @GET("/home/getFeaturedMain")
    Single<P7MainFeaturedResponse> getFeaturedMain();
}
