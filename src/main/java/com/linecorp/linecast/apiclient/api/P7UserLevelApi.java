package com.linecorp.linecast.apiclient.api;

import com.linecorp.linecast.apiclient.p7model.LevelExtraInfoView;
import com.linecorp.linecast.apiclient.p7model.LevelInfoView;
import com.linecorp.linecast.apiclient.p7model.LevelMaxView;
import com.linecorp.linecast.apiclient.p7model.LevelPrivilegeListView;
import com.linecorp.linecast.apiclient.p7model.LevelUpRuleListView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;

import f.c.f_2;

import rx.Single;

/**
 * Level calls for users. The paths have no leading slash and a trailing space, matching
 * P7StreamerLevelApi.
 */
public interface P7UserLevelApi {

    @f_2(a = "level/user/getMaxLevel ")
    Single<ResultContainer<LevelMaxView>> getMaxLevel();

    @f_2(a = "level/user/getHowToLevelUp ")
    Single<ResultContainer<LevelUpRuleListView>> getHowToLevelUp();

    @f_2(a = "level/user/getInfo ")
    Single<ResultContainer<LevelInfoView>> getInfo();

    @f_2(a = "level/user/getPrivilegeList ")
    Single<ResultContainer<LevelPrivilegeListView>> getPrivilegeList();

    /**
     * Only the level/user prefix differs from the streamer version. The return types are the same.
     */
    @f_2(a = "level/user/getExtraInfo ")
    Single<ResultContainer<LevelExtraInfoView>> getExtraInfo();

}
