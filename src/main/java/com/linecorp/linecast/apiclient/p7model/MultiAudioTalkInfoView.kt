/*
 * Serializable talk snapshot: id, type, debate poll info, finished poll count, and created and
 * finished times, all nullable.
 */
package com.linecorp.linecast.apiclient.p7model

import com.linecorp.linecast.apiclient.p7model.enums.MultiAudioTalkType

import java.io.Serializable

data class MultiAudioTalkInfoView(
    val talkId: Long?,
    val talkType: MultiAudioTalkType?,
    val debatePollInfo: DebatePollInfoView?,
    val finishedPollCount: Int?,
    val createdTime: Long?,
    val finishedTime: Long?
) : Serializable
