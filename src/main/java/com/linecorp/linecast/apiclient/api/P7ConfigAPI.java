/*
 * Retrofit service for client configuration. Four bodiless GET calls return the on-air config, the
 * misc config, revision info and the server's current time. Each result is wrapped in a
 * ResultContainer and delivered once through a Single.
 */
package com.linecorp.linecast.apiclient.api;

import com.linecorp.linecast.apiclient.p7model.ConfigRevisionInfoView;
import com.linecorp.linecast.apiclient.p7model.MiscConfigView;
import com.linecorp.linecast.apiclient.p7model.OnAirConfigView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.ServerTimeView;

import retrofit2.http.GET;

import rx.Single;

public interface P7ConfigAPI {
    @GET("/config/getOnairConfig")
    Single<ResultContainer<OnAirConfigView>> getOnAirConfig();

    @GET("/config/getMiscConfig")
    Single<ResultContainer<MiscConfigView>> getMiscConfig();

    @GET("/config/getRevisionInfo")
    Single<ResultContainer<ConfigRevisionInfoView>> getRevisionInfo();

    @GET("/config/getCurrentTime")
    Single<ResultContainer<ServerTimeView>> getCurrentTime();
}
