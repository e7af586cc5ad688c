package com.linecorp.linecast.apiclient.p7model

/**
 * Either list may be null when the user has nothing ongoing.
 */
data class StreamerOngoingActivityView(
    /** 유저가 참여중인 Active 상태의 이벤트 목록*/
    val joinedOngoingEventList: RankingEventInfoListView?,
    /** 유저의 진행중인 펀딩 정보 */
    val pledgeOngoingList: PledgeOngoingListView?
)
