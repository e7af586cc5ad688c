/*
 * Carries a stream id, talk type and debate poll request, each nullable; a plain class without
 * data-class equality.
 */
package com.linecorp.linecast.apiclient.p7model

import com.linecorp.linecast.apiclient.p7model.enums.MultiAudioTalkType

class MultiAudioTalkRequest(
    val streamId: String?,
    val talkType: MultiAudioTalkType?,
    val debatePollRequest: DebatePollRequest?
)
