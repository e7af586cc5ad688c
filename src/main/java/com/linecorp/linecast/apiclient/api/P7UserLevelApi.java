/*
 * Each call is a parameterless Retrofit GET for user levels. The interface mirrors the streamer
 * level interface, with the same view types under a level/user path.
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

public interface P7UserLevelApi {

    /**
     * Without a leading slash, Retrofit resolves each path here against the base URL's path rather
     * than its host root.
     */
    @GET("level/user/getMaxLevel ")
    Single<ResultContainer<LevelMaxView>> getMaxLevel();

    @GET("level/user/getHowToLevelUp ")
    Single<ResultContainer<LevelUpRuleListView>> getHowToLevelUp();

    @GET("level/user/getInfo ")
    Single<ResultContainer<LevelInfoView>> getInfo();

    @GET("level/user/getPrivilegeList ")
    Single<ResultContainer<LevelPrivilegeListView>> getPrivilegeList();

    @GET("level/user/getExtraInfo ")
    Single<ResultContainer<LevelExtraInfoView>> getExtraInfo();

}
