/*
 * Sends a lookup for one streamer ranking event through AuthRequestManager and hands the result to
 * the caller's subscriber.
 */
package com.linecorp.linecast.apiservice;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7StreamerRankingEventApi;
import com.linecorp.linecast.apiclient.p7model.RankingEventInfoView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;

public final class RankingEventService {
  /**
   * streamerId and eventSeq go to getInfo unchanged.
   */
  public static void getInfo3(String streamerId, long eventSeq, rx.SingleSubscriber<ResultContainer<RankingEventInfoView>> callback) {
    AuthRequestManager.getInstance().requestWithRefresh(
        LineCastApp.getService(P7StreamerRankingEventApi.class).getInfo(streamerId, eventSeq),
        callback, false);
  }
}
