package com.linecorp.linecast.apiclient.p7model

/**
 * 멀티오디오에 참여하는 모든 사람의 스트림 간단한 정보를 가진다.
 *
 */
data class MultiAudioStreamView(
    val streamView: StreamView?,
    val guestStreamerView: List<StreamerView>?
)
