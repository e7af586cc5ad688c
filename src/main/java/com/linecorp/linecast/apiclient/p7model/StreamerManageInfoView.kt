package com.linecorp.linecast.apiclient.p7model

/**
 * 크리에이터 관리 화면에 필요한 정보를 POJO 형태로 리턴하는 클래스입니다.
 *
 */
data class StreamerManageInfoView(
    /** 운영자 ID 목록  */
    val streamAdminIdList: List<String>?,
    /** 크리에이터로 부터 차단 여부 */
    @get:JvmName("isBlockedByStreamer")
    val blockedByStreamer: Boolean,
    /** 유저의 차단 내역*/
    @get:JvmName("isBlockingStreamer")
    val blockingStreamer: Boolean
)
