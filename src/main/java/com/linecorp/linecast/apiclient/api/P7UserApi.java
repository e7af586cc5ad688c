package com.linecorp.linecast.apiclient.api;

import com.linecorp.linecast.apiclient.p7model.AuthResultView;
import com.linecorp.linecast.apiclient.p7model.AuthTokenInfo;
import com.linecorp.linecast.apiclient.p7model.BlockRequest;
import com.linecorp.linecast.apiclient.p7model.CashOutUrl;
import com.linecorp.linecast.apiclient.p7model.ChannelFollowingListResult;
import com.linecorp.linecast.apiclient.p7model.DeleteSnsUserProfileRequest;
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

import f.c.a_2;
import f.c.f_2;
import f.c.o;
import f.c.t;

import java.util.List;

import rx.Single;

/**
 * Calls for the signed-in user under the /user paths. Most replies are wrapped in ResultContainer.
 */
public interface P7UserApi {
    /**
     * signUp and login take the same request type and both return UserLoginInfo. Only the path
     * differs.
     */
    @o(a = "/user/auth/signUp")
    Single<ResultContainer<UserLoginInfo>> signUp(@a_2 LogInByTokenRequest body);

    @o(a = "/user/auth/login")
    Single<ResultContainer<UserLoginInfo>> login(@a_2 LogInByTokenRequest body);

    /**
     * Takes a RefreshTokenRequest and returns new AuthTokenInfo.
     */
    @o(a = "/user/refreshAccessToken")
    Single<ResultContainer<AuthTokenInfo>> refreshAccessToken(@a_2 RefreshTokenRequest body);

    @o(a = "/user/logout")
    Single<ResultContainer> logout(@a_2 LogoutRequest body);

    /**
     * Sends no body. The account affected is the one for the current session.
     */
    @o(a = "/user/deleteAccount")
    Single<ResultContainer> deleteAccount();

    @o(a = "/user/invalidateOldToken")
    Single<ResultContainer> invalidateOldToken();

    @o(a = "/user/authenticate")
    Single<ResultContainer<AuthResultView>> authenticate(@a_2 SnsAuthRequest body);

    /**
     * Uses /user/getStreamList, not /streamer/getStreamList, even though streamerId is still
     * passed.
     */
    @f_2(a = "/user/getStreamList")
    Single<ResultContainer<PaginationContainer<StreamView>>> getMyStreamList(@t(a = "streamerId") String streamerId, @t(a = "next") String next, @t(a = "limit") int limit);

    /**
     * follow and unFollow both return the updated StreamerView, so the UI can redraw from the
     * reply alone.
     */
    @o(a = "/user/follow")
    Single<ResultContainer<StreamerView>> follow(@a_2 StreamerIdRequest body);

    @o(a = "/user/unfollow")
    Single<ResultContainer<StreamerView>> unFollow(@a_2 StreamerIdRequest body);

    /**
     * block and unblock share BlockRequest and return only the result wrapper.
     */
    @o(a = "/user/block")
    Single<ResultContainer> block(@a_2 BlockRequest body);

    @o(a = "/user/unblock")
    Single<ResultContainer> unblock(@a_2 BlockRequest body);

    /**
     * The paged list calls in this interface take only the next cursor and send no limit.
     */
    @f_2(a = "/user/getBlockList")
    Single<ResultContainer<PaginationContainer<UserBlockedView>>> getBlockList(@t(a = "next") String next);

    @f_2(a = "/user/getFollowingList")
    Single<ResultContainer<PaginationContainer<StreamerFollowingView>>> getFollowingList(@t(a = "next") String next);

    @o(a = "/user/updateProfile")
    Single<ResultContainer> updateProfile(@a_2 UserProfileRequest body);

    @f_2(a = "/user/getPushSetting")
    Single<ResultContainer<PushSettingView>> getPushSetting();

    /**
     * Returns the saved PushSettingView, so callers can use the reply instead of calling
     * getPushSetting again.
     */
    @o(a = "/user/updatePushSetting")
    Single<ResultContainer<PushSettingView>> updatePushSetting(@a_2 PushSetting body);

    @f_2(a = "/user/getLivePushSetting")
    Single<ResultContainer<PaginationContainer<StreamerPushSettingView>>> getLivePushSetting(@t(a = "next") String next);

    @o(a = "/user/updateFollowingAlert")
    Single<ResultContainer> updateFollowingAlert(@a_2 PushFollowingAlertRequest body);

    /**
     * Marked deprecated. It returns the ids as a plain list rather than a paged container.
     */
    @f_2(a = "/user/getCommentBlockIdList")
    @Deprecated
    Single<ResultContainer<List<String>>> getCommentBlockIdList();

    @f_2(a = "/user/getMyHome")
    Single<ResultContainer<UserHome>> getMyHome();

    @f_2(a = "/user/getMyProfile")
    Single<ResultContainer<UserProfileView>> getMyProfile();

    @f_2(a = "/user/getMyStat")
    Single<ResultContainer<UserStatView>> getMyStat();

    @f_2(a = "/user/getUserAppData")
    Single<ResultContainer<UserAppDataView>> getUserAppData();

    @f_2(a = "/user/getSnsProfileList")
    Single<ResultContainer<SnsUserProfileList>> getSnsProfileList();

    /**
     * Takes the same SnsAuthRequest as authenticate, registerSNSAccount and deleteSNSAccount.
     */
    @o(a = "/user/updateSnsProfile")
    Single<ResultContainer<SnsUserProfileView>> updateSnsProfile(@a_2 SnsAuthRequest body);

    @o(a = "/user/deleteSnsProfile")
    Single<ResultContainer> deleteSnsProfile(@a_2 DeleteSnsUserProfileRequest body);

    @f_2(a = "/user/getRecentStreamList")
    Single<ResultContainer<List<StreamView>>> getRecentStreamList();

    /**
     * The method name says delete while the path says flush. Both refer to this one call.
     */
    @o(a = "/user/flushRecentStreamList")
    Single<ResultContainer> deleteRecentStreamList();

    @f_2(a = "/user/getSnsAccount")
    Single<ResultContainer<MySnsAccountResponse>> getSnsAccount();

    @o(a = "/user/registerSnsAccount")
    Single<ResultContainer> registerSNSAccount(@a_2 SnsAuthRequest body);

    /**
     * Unlike registerSNSAccount, this returns UserLoginInfo, so login state can change after an
     * SNS account is removed.
     */
    @o(a = "/user/deleteSnsAccount")
    Single<ResultContainer<UserLoginInfo>>  deleteSNSAccount(@a_2 SnsAuthRequest body);

    @o(a = "/user/updateDisplayId")
    Single<ResultContainer> updateDisplayId(@a_2 UpdateDisplayIdRequest body);

    /**
     * Same streamId and userId query pair as P7StreamerApi.getManageInfo, but with a different
     * path and result type.
     */
    @f_2(a = "/user/getManageInfo")
    Single<ResultContainer<UserManageInfoView>> getManageInfo(@t(a = "streamId") String streamId, @t(a = "userId") String userId);

    @f_2(a = "/user/getProfileImageInfoList")
    Single<ResultContainer<UserProfileImageInfos>> getProfileImageInfoList();

    /**
     * The path is plural, updateProfileImages. The reply is the full UserProfileImageInfos set.
     */
    @o(a = "/user/updateProfileImages")
    Single<ResultContainer<UserProfileImageInfos>> updateProfileImage(@a_2 UpdateProfileImageRequest body);

    @f_2(a = "/user/getChannelFollowingList")
    Single<ResultContainer<ChannelFollowingListResult>> getChannelFollowingList(@t(a = "streamerId") String streamerId);

    @f_2(a = "/user/getCashOutUrl")
    Single<ResultContainer<CashOutUrl>> getCashOutUrl(@t(a = "pageType") String pageType);

    @f_2(a = "/user/getUserGemMembershipStatus")
    Single<ResultContainer<UserGemMembershipStatusView>> getUserGemMembershipStatus(@t(a = "userId") String userId);

    /**
     * Country lookup based on the simOperator value passed by the client.
     */
    @f_2(a = "/user/identifyCountry")
    Single<ResultContainer<IdentifiedCountryView>> identifyCountry(@t(a = "simOperator") String simOperator);
}
