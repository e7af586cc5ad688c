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
 * Level calls for streamers. The paths have no leading slash and end with a space, and both appear
 * exactly as written.
 */
public interface P7StreamerLevelApi {

    /**
     * Ends with a trailing space like the other paths here. P7UserLevelApi keeps the same pattern,
     * so the two stay aligned.
     */
    @f_2(a = "level/streamer/getMaxLevel ")
    Single<ResultContainer<LevelMaxView>> getMaxLevel();

    @f_2(a = "level/streamer/getHowToLevelUp ")
    Single<ResultContainer<LevelUpRuleListView>> getHowToLevelUp();

    @f_2(a = "level/streamer/getInfo ")
    Single<ResultContainer<LevelInfoView>> getInfo();

    @f_2(a = "level/streamer/getPrivilegeList ")
    Single<ResultContainer<LevelPrivilegeListView>> getPrivilegeList();

    /**
     * Same return types as the matching methods in P7UserLevelApi. Only the level/streamer prefix
     * differs.
     */
    @f_2(a = "level/streamer/getExtraInfo ")
    Single<ResultContainer<LevelExtraInfoView>> getExtraInfo();

}
