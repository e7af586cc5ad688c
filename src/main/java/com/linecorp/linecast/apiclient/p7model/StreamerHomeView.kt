package com.linecorp.linecast.apiclient.p7model

import com.linecorp.linecast.apiclient.p7model.enums.GuestCallApplicant

/**
 * 크리에이터의 홈 정보를 POJO 형태로 리턴하는 클래스입니다.
 *
 */
data class StreamerHomeView(
    /** 차단 여부 */
    @get:JvmName("isBlock")
    val block: Boolean,
    /** 팔로잉 여부 */
    @get:JvmName("isFollowing")
    val following: Boolean,
    /** 자동방송알림 설정 여부   */
    @get:JvmName("isLivePushSetting")
    val livePushSetting: Boolean,
    /** 크리에이터 정보  */
    val streamer: StreamerView?,
    /** 크리에이터에게 요청된 콜 수락 요청 정보  */
    val applicant: GuestCallApplicant?,
    /** 크리에이터로 부터 차단 여부 */
    @get:JvmName("isBlockedByStreamer")
    val blockedByStreamer: Boolean,
    /** Pledge 여부 */
    @get:JvmName("isOngoingPledge")
    val ongoingPledge: Boolean,
    /** 프로필 이미지 정보 */
    val profileImageInfoList: ProfileImageInfoView?,
    /** SNS 프로필 정보 */
    val snsUserProfileList: List<SnsUserProfileView>?,
    /** 현재 진행중인 Event 정보 */
    val streamerEventStat: RankingEventStatView?,
    /** 현재 선물받은 젬 카운트 */
    val currentGemCount: Int,
    /** 방송중인 크리에이터의 Stream 정보 */
    val onairStream: StreamView?
)
