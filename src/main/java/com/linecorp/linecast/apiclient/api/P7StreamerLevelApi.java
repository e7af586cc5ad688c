/*
 * Each call is a parameterless Retrofit GET for streamer levels, returning an RxJava 1 Single of a
 * ResultContainer that holds one level view.
 */
package com.linecorp.linecast.apiclient.api;

import com.linecorp.linecast.apiclient.p7model.LevelExtraInfoView;
import com.linecorp.linecast.apiclient.p7model.LevelInfoView;
import com.linecorp.linecast.apiclient.p7model.LevelMaxView;
import com.linecorp.linecast.apiclient.p7model.LevelPrivilegeListView;
import com.linecorp.linecast.apiclient.p7model.LevelUpRuleListView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;

import retrofit2.http.GET;

import rx.Single;

public interface P7StreamerLevelApi {

    /**
     * With no leading slash, Retrofit resolves these paths against the base URL's path rather than
     * its host root, unlike the slash-prefixed paths in the other interfaces.
     */
    @GET("level/streamer/getMaxLevel ")
    Single<ResultContainer<LevelMaxView>> getMaxLevel();

    @GET("level/streamer/getHowToLevelUp ")
    Single<ResultContainer<LevelUpRuleListView>> getHowToLevelUp();

    @GET("level/streamer/getInfo ")
    Single<ResultContainer<LevelInfoView>> getInfo();

    @GET("level/streamer/getPrivilegeList ")
    Single<ResultContainer<LevelPrivilegeListView>> getPrivilegeList();

    @GET("level/streamer/getExtraInfo ")
    Single<ResultContainer<LevelExtraInfoView>> getExtraInfo();

}
