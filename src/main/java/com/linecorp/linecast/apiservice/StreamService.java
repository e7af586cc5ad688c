/*
 * Runs two P7StreamApi requests directly, with the work on Schedulers.io() and results delivered
 * on the Android main thread, without going through AuthRequestManager.
 */
package com.linecorp.linecast.apiservice;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7StreamApi;
import com.linecorp.linecast.apiclient.p7model.FanRankingView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.ShareUrl;

public final class StreamService {
  public static void getShareUrl2(String streamerId, rx.SingleSubscriber<ResultContainer<ShareUrl>> callback) {
    // Without a callback the result is ignored
    LineCastApp.getService(P7StreamApi.class).getShareUrl(streamerId, 0L, false)
        .subscribeOn(rx.schedulers.Schedulers.io())
        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(callback != null ? callback : new rx.SingleSubscriber<ResultContainer<ShareUrl>>() {
          @Override
          public final void onError(Throwable t) {
          }

          @Override
          public final void onSuccess(ResultContainer<ShareUrl> result) {
          }
        });
  }

  /**
   * Unlike getShareUrl2, a null callback is passed to subscribe as is, with no empty subscriber
   * put in its place.
   */
  public static void getFanList2(String streamerId, rx.SingleSubscriber<ResultContainer<FanRankingView>> callback) {
    LineCastApp.getService(P7StreamApi.class).getFanList(streamerId)
        .subscribeOn(rx.schedulers.Schedulers.io())
        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(callback);
  }
}
