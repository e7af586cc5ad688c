/*
 * Sends P7StreamerApi requests about streamers, passing each through
 * AuthRequestManager.requestWithRefresh with the caller's subscriber and false as the last
 * argument. Arguments go to the API unchanged, and nothing is kept between calls.
 */
package com.linecorp.linecast.apiservice;

import androidx.annotation.NonNull;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7StreamerApi;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.ShareUrl;
import com.linecorp.linecast.apiclient.p7model.StreamerHomeView;
import com.linecorp.linecast.apiclient.p7model.StreamerIdList;
import com.linecorp.linecast.apiclient.p7model.StreamerOngoingActivityView;
import com.linecorp.linecast.apiclient.p7model.StreamerView;
import com.linecorp.linecast.apiclient.p7model.UpdateApplicantPermissionRequest;
import com.linecorp.linecast.apiclient.p7model.UpdateJoinTypeRequest;

import java.util.HashMap;

public final class StreamerService {
  /**
   * streamerId goes to getProfile unchanged; the callback receives a StreamerHomeView rather than
   * a StreamerView.
   */
  public static void getProfile2(String streamerId, rx.SingleSubscriber<ResultContainer<StreamerHomeView>> callback) {
    AuthRequestManager.getInstance().requestWithRefresh(
        LineCastApp.getService(P7StreamerApi.class).getProfile(streamerId), callback, false);
  }

  public static void getShareUrl3(@NonNull String streamerId, rx.SingleSubscriber<ResultContainer<ShareUrl>> callback) {
    AuthRequestManager.getInstance().requestWithRefresh(
        LineCastApp.getService(P7StreamerApi.class).getShareUrl(streamerId), callback, false);
  }

  /**
   * The result arrives as a HashMap with String keys and StreamerView values for the
   * StreamerIdList sent.
   */
  public static void getStreamerListByIds2(StreamerIdList streamerIdList, rx.SingleSubscriber<ResultContainer<HashMap<String, StreamerView>>> callback) {
    AuthRequestManager.getInstance().requestWithRefresh(
        LineCastApp.getService(P7StreamerApi.class).getStreamerListByIds(streamerIdList), callback, false);
  }

  /**
   * The permission request is sent unchanged; success carries only an untyped ResultContainer.
   */
  public static void updateApplicantPermission2(UpdateApplicantPermissionRequest request, rx.SingleSubscriber<ResultContainer> callback) {
    AuthRequestManager.getInstance().requestWithRefresh(
        LineCastApp.getService(P7StreamerApi.class).updateApplicantPermission(request), callback, false);
  }

  /**
   * The join type request is sent unchanged, and the callback receives an untyped ResultContainer.
   */
  public static void updateJoinType2(UpdateJoinTypeRequest updateJoinTypeRequest, rx.SingleSubscriber<ResultContainer> callback) {
    AuthRequestManager.getInstance().requestWithRefresh(
        LineCastApp.getService(P7StreamerApi.class).updateJoinType(updateJoinTypeRequest), callback, false);
  }

  /**
   * Takes no streamer id, so the request is the same on every call; the result is a
   * StreamerOngoingActivityView.
   */
  public static void getOngoingActivity2(rx.SingleSubscriber<ResultContainer<StreamerOngoingActivityView>> callback) {
    AuthRequestManager.getInstance().requestWithRefresh(
        LineCastApp.getService(P7StreamerApi.class).getOngoingActivity(), callback, false);
  }
}
