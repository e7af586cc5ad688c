/*
 * Wraps P7UserApi calls for the user's home, profile, streams, follows, blocks, push settings, SNS
 * links, cash-out and account lifecycle, each as a static method that builds the request and hands
 * the result to a caller-supplied subscriber. Each call fetches P7UserApi from
 * LineCastApp.getService and then takes one of two paths. Most pass the Single to
 * AuthRequestManager.requestWithRefresh with false as the last argument. logIn, signUp2,
 * authenticateSns, refreshToken, requestLogout, deleteAccount2, identifyCountry2, block2 and
 * unblock2 instead subscribe directly, running on Schedulers.io() and delivering on the Android
 * main thread. No state is kept between calls.
 */
package com.linecorp.linecast.apiservice;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7UserApi;
import com.linecorp.linecast.apiclient.callback.BaseApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.AuthResultView;
import com.linecorp.linecast.apiclient.p7model.AuthTokenInfo;
import com.linecorp.linecast.apiclient.p7model.BlockRequest;
import com.linecorp.linecast.apiclient.p7model.CashOutUrl;
import com.linecorp.linecast.apiclient.p7model.ChannelFollowingListResult;
import com.linecorp.linecast.apiclient.p7model.DeleteSnsUserProfileRequest;
import com.linecorp.linecast.apiclient.p7model.IResultContainer;
import com.linecorp.linecast.apiclient.p7model.IdentifiedCountryView;
import com.linecorp.linecast.apiclient.p7model.LogInByTokenRequest;
import com.linecorp.linecast.apiclient.p7model.LogoutRequest;
import com.linecorp.linecast.apiclient.p7model.MySnsAccountResponse;
import com.linecorp.linecast.apiclient.p7model.PaginationContainer;
import com.linecorp.linecast.apiclient.p7model.PushFollowingAlertRequest;
import com.linecorp.linecast.apiclient.p7model.PushSetting;
import com.linecorp.linecast.apiclient.p7model.PushSettingView;
import com.linecorp.linecast.apiclient.p7model.RefreshTokenRequest;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.SnsAuthRequest;
import com.linecorp.linecast.apiclient.p7model.SnsUserProfileList;
import com.linecorp.linecast.apiclient.p7model.SnsUserProfileView;
import com.linecorp.linecast.apiclient.p7model.StreamView;
import com.linecorp.linecast.apiclient.p7model.StreamerFollowingView;
import com.linecorp.linecast.apiclient.p7model.StreamerIdRequest;
import com.linecorp.linecast.apiclient.p7model.StreamerPushSettingView;
import com.linecorp.linecast.apiclient.p7model.StreamerView;
import com.linecorp.linecast.apiclient.p7model.UpdateDisplayIdRequest;
import com.linecorp.linecast.apiclient.p7model.UpdateProfileImageRequest;
import com.linecorp.linecast.apiclient.p7model.UserAppDataView;
import com.linecorp.linecast.apiclient.p7model.UserBlockedView;
import com.linecorp.linecast.apiclient.p7model.UserGemMembershipStatusView;
import com.linecorp.linecast.apiclient.p7model.UserHome;
import com.linecorp.linecast.apiclient.p7model.UserLoginInfo;
import com.linecorp.linecast.apiclient.p7model.UserManageInfoView;
import com.linecorp.linecast.apiclient.p7model.UserProfileImageInfos;
import com.linecorp.linecast.apiclient.p7model.UserProfileRequest;
import com.linecorp.linecast.apiclient.p7model.UserProfileView;
import com.linecorp.linecast.apiclient.p7model.UserStatView;

import java.util.List;

public class P7UserService {

  /**
   * Sends getMyHome through AuthRequestManager; the callback receives a ResultContainer holding
   * UserHome.
   */
  public static void getHome(@NonNull rx.SingleSubscriber<ResultContainer<UserHome>> callback) {
    P7UserApi userApi = LineCastApp.getService(P7UserApi.class);

    AuthRequestManager.getInstance().requestWithRefresh(
        userApi.getMyHome(),
        callback,
        false);
  }

  public static void getStreamList(@NonNull String userId,
                                   String cursor,
                                   rx.SingleSubscriber<ResultContainer<PaginationContainer<StreamView>>> callback) {
    P7UserApi userApi = LineCastApp.getService(P7UserApi.class);

    AuthRequestManager.getInstance().requestWithRefresh(
        userApi.getMyStreamList(userId, cursor, 20),
        callback,
        false
    );

  }

  /**
   * Takes nothing but the callback; getMyProfile is called with no arguments.
   */
  public static void getProfile(@NonNull rx.SingleSubscriber<ResultContainer<UserProfileView>> callback) {
    P7UserApi userApi = LineCastApp.getService(P7UserApi.class);

    AuthRequestManager.getInstance().requestWithRefresh(
        userApi.getMyProfile(),
        callback,
        false
    );

  }

  /**
   * The request object goes to updateProfile unchanged, and the callback receives a
   * ResultContainer with no typed payload.
   */
  public static void requestUpdateProfile(@retrofit2.http.Body UserProfileRequest userProfileRequest, @NonNull rx.SingleSubscriber<ResultContainer> callback) {
    P7UserApi userApi = LineCastApp.getService(P7UserApi.class);

    AuthRequestManager.getInstance().requestWithRefresh(
        userApi.updateProfile(userProfileRequest),
        callback,
        false
    );

  }

  /**
   * Subscribes directly rather than going through AuthRequestManager, so the callback receives
   * whatever the login Single emits.
   */
  public static void logIn(LogInByTokenRequest logInByTokenRequest,
                           rx.SingleSubscriber<ResultContainer<UserLoginInfo>> callback) {
    P7UserApi userApi = LineCastApp.getService(P7UserApi.class);

    // The request runs on the scheduler from Schedulers.io() and the result is delivered on the
    // scheduler from AndroidSchedulers.mainThread(); this order keeps the network work off the delivery thread.
    userApi.login(logInByTokenRequest)
        .subscribeOn(rx.schedulers.Schedulers.io())
        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(callback);
  }


  /**
   * Follows the same direct path as logIn and takes the same LogInByTokenRequest type, but calls
   * signUp; the callback also receives UserLoginInfo.
   */
  public static void signUp2(LogInByTokenRequest logInByTokenRequest,
                             rx.SingleSubscriber<ResultContainer<UserLoginInfo>> callback) {
    P7UserApi userApi = LineCastApp.getService(P7UserApi.class);

    userApi.signUp(logInByTokenRequest)
        .subscribeOn(rx.schedulers.Schedulers.io())
        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(callback);
  }

  /**
   * Sends the SNS auth request on the direct path; the callback receives an AuthResultView rather
   * than login info.
   */
  public static void authenticateSns(SnsAuthRequest snsAuthRequest,
                                     rx.SingleSubscriber<ResultContainer<AuthResultView>> callback) {
    P7UserApi userApi = LineCastApp.getService(P7UserApi.class);
    userApi.authenticate(snsAuthRequest)
        .subscribeOn(rx.schedulers.Schedulers.io())
        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(callback);
  }

  /**
   * Unlike the other methods, the callback is a BaseApiSubscriber of IResultContainer, and it
   * subscribes directly to refreshAccessToken.
   */
  public static void refreshToken(RefreshTokenRequest refreshTokenRequest, BaseApiSubscriber<IResultContainer> callback) {
    P7UserApi service = LineCastApp.getService(P7UserApi.class);
    service.refreshAccessToken(refreshTokenRequest)
        .subscribeOn(rx.schedulers.Schedulers.io())
        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(callback);
  }

  /**
   * The logout request goes out on the direct path; the callback receives an untyped
   * ResultContainer.
   */
  public static void requestLogout(@retrofit2.http.Body LogoutRequest logoutRequest, rx.SingleSubscriber<ResultContainer> callback) {
    P7UserApi userApi = LineCastApp.getService(P7UserApi.class);
    userApi.logout(logoutRequest)
        .subscribeOn(rx.schedulers.Schedulers.io())
        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(callback);
  }


  /**
   * Takes only the callback; deleteAccount is called with no arguments on the direct path.
   */
  public static void deleteAccount2(rx.SingleSubscriber<ResultContainer> callback) {
    P7UserApi userApi = LineCastApp.getService(P7UserApi.class);
    userApi.deleteAccount()
        .subscribeOn(rx.schedulers.Schedulers.io())
        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(callback);
  }

  /**
   * locale may be null and is passed to identifyCountry as is, with no default put in its place.
   */
  public static void identifyCountry2(@Nullable String locale, rx.SingleSubscriber<ResultContainer<IdentifiedCountryView>> callback) {
    P7UserApi userApi = LineCastApp.getService(P7UserApi.class);
    userApi.identifyCountry(locale)
        .subscribeOn(rx.schedulers.Schedulers.io())
        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(callback);
  }

  /**
   * Takes the same SnsAuthRequest type as authenticateSns, but goes through AuthRequestManager
   * rather than the direct path.
   */
  public static void registerSnsAccount(SnsAuthRequest snsAuthRequest, rx.SingleSubscriber<ResultContainer> callback) {
    P7UserApi userApi = LineCastApp.getService(P7UserApi.class);

    AuthRequestManager.getInstance().requestWithRefresh(
        userApi.registerSNSAccount(snsAuthRequest),
        callback,
        false
    );

  }

  /**
   * Also takes an SnsAuthRequest, but its callback is typed for UserLoginInfo, unlike the untyped
   * result of registerSnsAccount.
   */
  public static void deleteSnsAccount(SnsAuthRequest snsAuthRequest, rx.SingleSubscriber<ResultContainer<UserLoginInfo>> callback) {
    P7UserApi userApi = LineCastApp.getService(P7UserApi.class);

    AuthRequestManager.getInstance().requestWithRefresh(
        userApi.deleteSNSAccount(snsAuthRequest),
        callback,
        false
    );

  }


  /**
   * Fetches MySnsAccountResponse through getSnsAccount with no request arguments.
   */
  public static void getSnsAccount2(rx.SingleSubscriber<ResultContainer<MySnsAccountResponse>> callback) {
    P7UserApi userApi = LineCastApp.getService(P7UserApi.class);
    AuthRequestManager.getInstance().requestWithRefresh(
        userApi.getSnsAccount(),
        callback,
        false
    );
  }

  /**
   * The result is a plain List of StreamView, not a PaginationContainer, so no cursor is passed.
   */
  public static void getRecentStreamList2(rx.SingleSubscriber<ResultContainer<List<StreamView>>> callback) {
    P7UserApi userApi = LineCastApp.getService(P7UserApi.class);
    AuthRequestManager.getInstance().requestWithRefresh(
        userApi.getRecentStreamList(),
        callback,
        false
    );
  }

  /**
   * Takes no arguments, and success is reported only through an untyped ResultContainer.
   */
  public static void deleteRecentStreamList2(rx.SingleSubscriber<ResultContainer> callback) {
    P7UserApi userApi = LineCastApp.getService(P7UserApi.class);
    AuthRequestManager.getInstance().requestWithRefresh(
        userApi.deleteRecentStreamList(),
        callback,
        false
    );
  }


  /**
   * streamerId is wrapped in a new StreamerIdRequest before the call; the callback receives the
   * StreamerView that follow returns.
   */
  public static void follow2(@NonNull String streamerId, @NonNull rx.SingleSubscriber<ResultContainer<StreamerView>> callback) {
    P7UserApi userApi = LineCastApp.getService(P7UserApi.class);

    AuthRequestManager.getInstance().requestWithRefresh(
        userApi.follow(new StreamerIdRequest(streamerId)),
        callback,
        false
    );
  }


  /**
   * Builds the same StreamerIdRequest as follow2 but sends it to unFollow.
   */
  public static void unFollow2(@NonNull String streamerId, @NonNull rx.SingleSubscriber<ResultContainer<StreamerView>> callback) {
    P7UserApi userApi = LineCastApp.getService(P7UserApi.class);

    AuthRequestManager.getInstance().requestWithRefresh(
        userApi.unFollow(new StreamerIdRequest(streamerId)),
        callback,
        false
    );
  }


  /**
   * Returns a List of String from getCommentBlockIdList, with no cursor or paging.
   */
  public static void getCommentBlockIdList2(rx.SingleSubscriber<ResultContainer<List<String>>> callback) {
    P7UserApi userApi = LineCastApp.getService(P7UserApi.class);

    AuthRequestManager.getInstance().requestWithRefresh(
        userApi.getCommentBlockIdList(),
        callback,
        false
    );
  }

  public static void getBlockList2(@NonNull String cursor, rx.SingleSubscriber<ResultContainer<PaginationContainer<UserBlockedView>>> callback) {
    P7UserApi userApi = LineCastApp.getService(P7UserApi.class);

    AuthRequestManager.getInstance().requestWithRefresh(
        userApi.getBlockList(cursor),
        callback,
        false
    );
  }


  /**
   * Uses the direct path, like logIn, so AuthRequestManager is not involved; unblock2 takes the
   * same BlockRequest type.
   */
  public static void block2(BlockRequest blockRequest, rx.SingleSubscriber<ResultContainer> callback) {
    P7UserApi userApi = LineCastApp.getService(P7UserApi.class);

    userApi.block(blockRequest)
        .subscribeOn(rx.schedulers.Schedulers.io())
        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(callback);

  }

  /**
   * Mirrors block2 but sends the BlockRequest to unblock.
   */
  public static void unblock2(BlockRequest blockRequest, rx.SingleSubscriber<ResultContainer> callback) {
    P7UserApi userApi = LineCastApp.getService(P7UserApi.class);

    userApi.unblock(blockRequest)
        .subscribeOn(rx.schedulers.Schedulers.io())
        .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
        .subscribe(callback);

  }

  /**
   * Takes no arguments; the callback receives a PushSettingView.
   */
  public static void getPushSetting2(rx.SingleSubscriber<ResultContainer<PushSettingView>> callback) {
    P7UserApi userApi = LineCastApp.getService(P7UserApi.class);
    AuthRequestManager.getInstance().requestWithRefresh(
        userApi.getPushSetting(),
        callback,
        false
    );
  }

  /**
   * Sends the PushSetting to updatePushSetting; the callback receives a PushSettingView, the same
   * type that getPushSetting2 delivers.
   */
  public static void updatePushSetting2(PushSetting pushSetting, rx.SingleSubscriber<ResultContainer<PushSettingView>> callback) {
    P7UserApi userApi = LineCastApp.getService(P7UserApi.class);
    AuthRequestManager.getInstance().requestWithRefresh(
        userApi.updatePushSetting(pushSetting),
        callback,
        false
    );
  }

  /**
   * cursor carries no annotation and is passed to getFollowingList as given; results come in a
   * PaginationContainer of StreamerFollowingView.
   */
  public static void getFollowingList2(String cursor, rx.SingleSubscriber<ResultContainer<PaginationContainer<StreamerFollowingView>>> callback) {
    P7UserApi userApi = LineCastApp.getService(P7UserApi.class);

    AuthRequestManager.getInstance().requestWithRefresh(
        userApi.getFollowingList(cursor),
        callback,
        false
    );
  }

  /**
   * The value of each constant is the same text as its name, and getCashOutUrl2 sends this string
   * rather than the enum.
   */
  public enum CashOutType {
    INCOME("INCOME"), INCOME_HISTORY("INCOME_HISTORY");

    public final String value;

    CashOutType(String value) {
      this.value = value;
    }
  }

  /**
   * Fetches UserStatView through getMyStat with no arguments.
   */
  public static void getMyStat2(rx.SingleSubscriber<ResultContainer<UserStatView>> callback) {
    P7UserApi userApi = LineCastApp.getService(P7UserApi.class);

    AuthRequestManager.getInstance().requestWithRefresh(
        userApi.getMyStat(),
        callback,
        false
    );
  }

  /**
   * cashOutType.value is read before the request is built, so a null type throws
   * NullPointerException inside this method.
   */
  public static void getCashOutUrl2(CashOutType cashOutType, rx.SingleSubscriber<ResultContainer<CashOutUrl>> callback) {
    P7UserApi userApi = LineCastApp.getService(P7UserApi.class);

    AuthRequestManager.getInstance().requestWithRefresh(
        userApi.getCashOutUrl(cashOutType.value),
        callback,
        false
    );
  }

  /**
   * The alert request goes to updateFollowingAlert unchanged, and only an untyped ResultContainer
   * comes back.
   */
  public static void updateFollowingAlert2(PushFollowingAlertRequest pushFollowingAlertRequest, rx.SingleSubscriber<ResultContainer> callback) {
    P7UserApi userApi = LineCastApp.getService(P7UserApi.class);

    AuthRequestManager.getInstance().requestWithRefresh(
        userApi.updateFollowingAlert(pushFollowingAlertRequest),
        callback,
        false
    );
  }

  /**
   * Pages through StreamerPushSettingView entries with the given cursor, unlike getPushSetting2,
   * which takes none.
   */
  public static void getLivePushSetting2(String cursor, rx.SingleSubscriber<ResultContainer<PaginationContainer<StreamerPushSettingView>>> callback) {
    P7UserApi userApi = LineCastApp.getService(P7UserApi.class);

    AuthRequestManager.getInstance().requestWithRefresh(
        userApi.getLivePushSetting(cursor),
        callback,
        false
    );
  }

  /**
   * Fetches UserAppDataView with no arguments.
   */
  public static void getUserAppData2(rx.SingleSubscriber<ResultContainer<UserAppDataView>> callback) {
    P7UserApi userApi = LineCastApp.getService(P7UserApi.class);

    AuthRequestManager.getInstance().requestWithRefresh(
        userApi.getUserAppData(),
        callback,
        false
    );
  }

  /**
   * cursor goes to getChannelFollowingList; the result is a ChannelFollowingListResult rather than
   * a PaginationContainer, as getFollowingList2 returns.
   */
  public static void getChannelFollowingList2(String cursor, rx.SingleSubscriber<ResultContainer<ChannelFollowingListResult>> callback) {
    P7UserApi userApi = LineCastApp.getService(P7UserApi.class);

    AuthRequestManager.getInstance().requestWithRefresh(
        userApi.getChannelFollowingList(cursor),
        callback,
        false
    );
  }

  /**
   * The request goes to updateDisplayId unchanged, and the outcome is an untyped ResultContainer.
   */
  public static void updateDisplayId2(UpdateDisplayIdRequest updateDisplayIdRequest, rx.SingleSubscriber<ResultContainer> callback) {
    P7UserApi userApi = LineCastApp.getService(P7UserApi.class);

    AuthRequestManager.getInstance().requestWithRefresh(
        userApi.updateDisplayId(updateDisplayIdRequest),
        callback,
        false
    );
  }

  /**
   * displayId and token are passed to getManageInfo in that order, with no checks here.
   */
  public static void getManageInfo2(String displayId, String token, rx.SingleSubscriber<ResultContainer<UserManageInfoView>> callback) {
    P7UserApi userApi = LineCastApp.getService(P7UserApi.class);

    AuthRequestManager.getInstance().requestWithRefresh(
        userApi.getManageInfo(displayId, token),
        callback,
        false
    );
  }

  /**
   * Fetches UserProfileImageInfos, the same type that updateProfileImage2 returns.
   */
  public static void getProfileImageInfoList2(rx.SingleSubscriber<ResultContainer<UserProfileImageInfos>> callback) {
    P7UserApi userApi = LineCastApp.getService(P7UserApi.class);

    AuthRequestManager.getInstance().requestWithRefresh(
        userApi.getProfileImageInfoList(),
        callback,
        false
    );
  }

  /**
   * Sends the image update and receives UserProfileImageInfos, the same type that
   * getProfileImageInfoList2 delivers.
   */
  public static void updateProfileImage2(UpdateProfileImageRequest updateProfileImageRequest, rx.SingleSubscriber<ResultContainer<UserProfileImageInfos>> callback) {
    P7UserApi userApi = LineCastApp.getService(P7UserApi.class);

    AuthRequestManager.getInstance().requestWithRefresh(
        userApi.updateProfileImage(updateProfileImageRequest),
        callback,
        false
    );
  }

  /**
   * Takes an SnsAuthRequest, like registerSnsAccount, but its callback receives an
   * SnsUserProfileView.
   */
  public static void updateSnsProfile2(SnsAuthRequest snsAuthRequest, rx.SingleSubscriber<ResultContainer<SnsUserProfileView>> callback) {
    P7UserApi userApi = LineCastApp.getService(P7UserApi.class);

    AuthRequestManager.getInstance().requestWithRefresh(
        userApi.updateSnsProfile(snsAuthRequest),
        callback,
        false
    );
  }

  /**
   * Uses its own DeleteSnsUserProfileRequest type, unlike the other SNS calls, which take
   * SnsAuthRequest.
   */
  public static void deleteSnsProfile2(DeleteSnsUserProfileRequest deleteSnsUserProfileRequest, rx.SingleSubscriber<ResultContainer> callback) {
    P7UserApi userApi = LineCastApp.getService(P7UserApi.class);

    AuthRequestManager.getInstance().requestWithRefresh(
        userApi.deleteSnsProfile(deleteSnsUserProfileRequest),
        callback,
        false
    );
  }

  /**
   * Fetches SnsUserProfileList with no arguments.
   */
  public static void getSnsProfileList2(rx.SingleSubscriber<ResultContainer<SnsUserProfileList>> callback) {
    P7UserApi userApi = LineCastApp.getService(P7UserApi.class);

    AuthRequestManager.getInstance().requestWithRefresh(
        userApi.getSnsProfileList(),
        callback,
        false
    );
  }

  /**
   * streamerId goes to getUserGemMembershipStatus as given, with no null check here.
   */
  public static void getUserGemMembershipStatus2(String streamerId, rx.SingleSubscriber<ResultContainer<UserGemMembershipStatusView>> callback) {
    P7UserApi userApi = LineCastApp.getService(P7UserApi.class);

    AuthRequestManager.getInstance().requestWithRefresh(
        userApi.getUserGemMembershipStatus(streamerId),
        callback,
        false
    );
  }
}
