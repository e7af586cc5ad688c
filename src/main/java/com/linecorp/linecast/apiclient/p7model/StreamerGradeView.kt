/*
 * Declares a streamer's level, type and audience counts, and derives celebrity status from the
 * type.
 */
package com.linecorp.linecast.apiclient.p7model

import com.linecorp.linecast.apiclient.p7model.enums.StreamerType

interface StreamerGradeView {

    var streamerLevel: Int

    val streamerType: StreamerType?

    var followerCount: Long

    val fanCount: Long

    val rubyCount: Long

    /**
     * A null streamerType yields false.
     */
    val isCelebrity: Boolean
        get() = streamerType === StreamerType.CELEB

}
