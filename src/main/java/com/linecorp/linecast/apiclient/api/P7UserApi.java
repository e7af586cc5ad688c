/*
 * Retrofit builds this interface into the user's calls: sign-up and login, tokens, follows and
 * blocks, profile and push settings, linked SNS accounts and account data. Each method is one HTTP
 * call returning an RxJava 1 Single of a ResultContainer, run on subscription. The POST calls send
 * a JSON body, except deleteAccount, invalidateOldToken and deleteRecentStreamList, which send
 * none. In paged GETs, Retrofit omits the next cursor from the URL when it is null.
 */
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

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

import java.util.List;

import rx.Single;

public interface P7UserApi {
    /**
     * signUp and login take the same LogInByTokenRequest body and both return UserLoginInfo, so
     * their results can be handled the same way.
     */
    @POST("/user/auth/signUp")
    Single<ResultContainer<UserLoginInfo>> signUp(@Body LogInByTokenRequest body);

    @POST("/user/auth/login")
    Single<ResultContainer<UserLoginInfo>> login(@Body LogInByTokenRequest body);

    /**
     * This yields only AuthTokenInfo, not the fuller UserLoginInfo that login returns.
     */
    @POST("/user/refreshAccessToken")
    Single<ResultContainer<AuthTokenInfo>> refreshAccessToken(@Body RefreshTokenRequest body);

    @POST("/user/logout")
    Single<ResultContainer> logout(@Body LogoutRequest body);

    @POST("/user/deleteAccount")
    Single<ResultContainer> deleteAccount();

    @POST("/user/invalidateOldToken")
    Single<ResultContainer> invalidateOldToken();

    /**
     * authenticate, updateSnsProfile, registerSNSAccount and deleteSNSAccount all send the same
     * SnsAuthRequest body, but each reads a different payload type.
     */
    @POST("/user/authenticate")
    Single<ResultContainer<AuthResultView>> authenticate(@Body SnsAuthRequest body);

    /**
     * The Java name and the path differ: getMyStreamList calls /user/getStreamList, and limit is
     * always sent because it is a primitive int.
     */
    @GET("/user/getStreamList")
    Single<ResultContainer<PaginationContainer<StreamView>>> getMyStreamList(@Query("streamerId") String streamerId, @Query("next") String next, @Query("limit") int limit);

    /**
     * follow and unFollow share StreamerIdRequest and both return a StreamerView rather than an
     * empty container.
     */
    @POST("/user/follow")
    Single<ResultContainer<StreamerView>> follow(@Body StreamerIdRequest body);

    @POST("/user/unfollow")
    Single<ResultContainer<StreamerView>> unFollow(@Body StreamerIdRequest body);

    @POST("/user/block")
    Single<ResultContainer> block(@Body BlockRequest body);

    @POST("/user/unblock")
    Single<ResultContainer> unblock(@Body BlockRequest body);

    /**
     * Unlike getMyStreamList, this list and the other next-only lists here send no limit
     * parameter.
     */
    @GET("/user/getBlockList")
    Single<ResultContainer<PaginationContainer<UserBlockedView>>> getBlockList(@Query("next") String next);

    @GET("/user/getFollowingList")
    Single<ResultContainer<PaginationContainer<StreamerFollowingView>>> getFollowingList(@Query("next") String next);

    @POST("/user/updateProfile")
    Single<ResultContainer> updateProfile(@Body UserProfileRequest body);

    @GET("/user/getPushSetting")
    Single<ResultContainer<PushSettingView>> getPushSetting();

    /**
     * The response is the same PushSettingView type that getPushSetting reads.
     */
    @POST("/user/updatePushSetting")
    Single<ResultContainer<PushSettingView>> updatePushSetting(@Body PushSetting body);

    @GET("/user/getLivePushSetting")
    Single<ResultContainer<PaginationContainer<StreamerPushSettingView>>> getLivePushSetting(@Query("next") String next);

    @POST("/user/updateFollowingAlert")
    Single<ResultContainer> updateFollowingAlert(@Body PushFollowingAlertRequest body);

    @GET("/user/getCommentBlockIdList")
    @Deprecated
    Single<ResultContainer<List<String>>> getCommentBlockIdList();

    @GET("/user/getMyHome")
    Single<ResultContainer<UserHome>> getMyHome();

    @GET("/user/getMyProfile")
    Single<ResultContainer<UserProfileView>> getMyProfile();

    @GET("/user/getMyStat")
    Single<ResultContainer<UserStatView>> getMyStat();

    @GET("/user/getUserAppData")
    Single<ResultContainer<UserAppDataView>> getUserAppData();

    @GET("/user/getSnsProfileList")
    Single<ResultContainer<SnsUserProfileList>> getSnsProfileList();

    @POST("/user/updateSnsProfile")
    Single<ResultContainer<SnsUserProfileView>> updateSnsProfile(@Body SnsAuthRequest body);

    @POST("/user/deleteSnsProfile")
    Single<ResultContainer> deleteSnsProfile(@Body DeleteSnsUserProfileRequest body);

    /**
     * This returns a plain List rather than a PaginationContainer, so the whole list comes in one
     * response with no cursor.
     */
    @GET("/user/getRecentStreamList")
    Single<ResultContainer<List<StreamView>>> getRecentStreamList();

    /**
     * The Java name differs from the path: this posts to /user/flushRecentStreamList with no body.
     */
    @POST("/user/flushRecentStreamList")
    Single<ResultContainer> deleteRecentStreamList();

    @GET("/user/getSnsAccount")
    Single<ResultContainer<MySnsAccountResponse>> getSnsAccount();

    @POST("/user/registerSnsAccount")
    Single<ResultContainer> registerSNSAccount(@Body SnsAuthRequest body);

    /**
     * This returns UserLoginInfo, the same type that signUp and login yield.
     */
    @POST("/user/deleteSnsAccount")
    Single<ResultContainer<UserLoginInfo>>  deleteSNSAccount(@Body SnsAuthRequest body);

    @POST("/user/updateDisplayId")
    Single<ResultContainer> updateDisplayId(@Body UpdateDisplayIdRequest body);

    /**
     * The query shape matches P7StreamerApi.getManageInfo, but this uses a user path and reads
     * UserManageInfoView.
     */
    @GET("/user/getManageInfo")
    Single<ResultContainer<UserManageInfoView>> getManageInfo(@Query("streamId") String streamId, @Query("userId") String userId);

    @GET("/user/getProfileImageInfoList")
    Single<ResultContainer<UserProfileImageInfos>> getProfileImageInfoList();

    /**
     * This posts to /user/updateProfileImages and returns UserProfileImageInfos, the same type
     * that getProfileImageInfoList reads.
     */
    @POST("/user/updateProfileImages")
    Single<ResultContainer<UserProfileImageInfos>> updateProfileImage(@Body UpdateProfileImageRequest body);

    @GET("/user/getChannelFollowingList")
    Single<ResultContainer<ChannelFollowingListResult>> getChannelFollowingList(@Query("streamerId") String streamerId);

    /**
     * pageType is sent as a string query parameter, and a null leaves it out.
     */
    @GET("/user/getCashOutUrl")
    Single<ResultContainer<CashOutUrl>> getCashOutUrl(@Query("pageType") String pageType);

    @GET("/user/getUserGemMembershipStatus")
    Single<ResultContainer<UserGemMembershipStatusView>> getUserGemMembershipStatus(@Query("userId") String userId);

    /**
     * simOperator goes into the query string, and a null omits it from the URL.
     */
    @GET("/user/identifyCountry")
    Single<ResultContainer<IdentifiedCountryView>> identifyCountry(@Query("simOperator") String simOperator);
}
