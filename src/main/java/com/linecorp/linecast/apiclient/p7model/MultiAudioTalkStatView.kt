/*
 * Plain value holder that pairs a talk id and talk type with its list of poll options; any of the
 * three may be null.
 */
package com.linecorp.linecast.apiclient.p7model

import com.linecorp.linecast.apiclient.p7model.enums.MultiAudioTalkType

data class MultiAudioTalkStatView(
        val talkId: String?,
        val talkType: MultiAudioTalkType?,
        val options: List<PollOptionView>?
)
