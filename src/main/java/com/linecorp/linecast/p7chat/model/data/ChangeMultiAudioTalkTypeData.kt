/*
 * Holds talk info with an optional talk id and a talk type, plus a required send time.
 */
package com.linecorp.linecast.p7chat.model.data

import com.linecorp.linecast.apiclient.p7model.enums.MultiAudioTalkType

class ChangeMultiAudioTalkTypeData(
        val talkInfo: TalkInfo,
        val sentAt: Long
) {
    class TalkInfo(val talkId: Long?, val talkType: MultiAudioTalkType)
}
