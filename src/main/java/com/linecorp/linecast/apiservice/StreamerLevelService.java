/*
 * Fetches streamer level data from P7StreamerLevelApi: the maximum level, level-up rules, extra
 * info, current info and privileges. Each method builds a request with no arguments and passes it,
 * with the @NonNull callback, to AuthRequestManager.requestWithRefresh, with false as the last
 * argument. Nothing is cached or kept between calls.
 */
package com.linecorp.linecast.apiservice;

import androidx.annotation.NonNull;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7StreamerLevelApi;
import com.linecorp.linecast.apiclient.p7model.LevelExtraInfoView;
import com.linecorp.linecast.apiclient.p7model.LevelInfoView;
import com.linecorp.linecast.apiclient.p7model.LevelMaxView;
import com.linecorp.linecast.apiclient.p7model.LevelPrivilegeListView;
import com.linecorp.linecast.apiclient.p7model.LevelUpRuleListView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;

public final class StreamerLevelService {
  /**
   * P7StreamerLevelApi is looked up from LineCastApp on each call, here and in the methods below.
   */
  public static void getMaxLevel2(@NonNull rx.SingleSubscriber<ResultContainer<LevelMaxView>> callback) {
    AuthRequestManager.getInstance().requestWithRefresh(LineCastApp.getService(P7StreamerLevelApi.class)
        .getMaxLevel(), callback, false);
  }

  /**
   * No streamer or level is named, so the request is the same on every call.
   */
  public static void getHowToLevelUp2(@NonNull rx.SingleSubscriber<ResultContainer<LevelUpRuleListView>> callback) {
    AuthRequestManager.getInstance().requestWithRefresh(LineCastApp.getService(P7StreamerLevelApi.class)
        .getHowToLevelUp(), callback, false);
  }

  public static void getExtraInfo2(@NonNull rx.SingleSubscriber<ResultContainer<LevelExtraInfoView>> callback) {
    AuthRequestManager.getInstance().requestWithRefresh(LineCastApp.getService(P7StreamerLevelApi.class)
        .getExtraInfo(), callback, false);
  }

  /**
   * This getInfo takes no streamer id, unlike the getInfo calls in RankingEventService, which pass
   * one.
   */
  public static void getInfo2(@NonNull rx.SingleSubscriber<ResultContainer<LevelInfoView>> callback) {
    AuthRequestManager.getInstance().requestWithRefresh(LineCastApp.getService(P7StreamerLevelApi.class)
        .getInfo(), callback, false);
  }

  public static void getPrivilegeList2(@NonNull rx.SingleSubscriber<ResultContainer<LevelPrivilegeListView>> callback) {
    AuthRequestManager.getInstance().requestWithRefresh(LineCastApp.getService(P7StreamerLevelApi.class)
        .getPrivilegeList(), callback, false);
  }
}
