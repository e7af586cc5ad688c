/*
 * Follow-guide variant of the guide message. It fixes the type to TYPE_FOLLOW and adds a mutable
 * follow state and the streamer.
 */
package com.linecorp.linecast.p7chat.model.data

import com.linecorp.linecast.apiclient.p7model.UserView

class GuideFollowExtMessageData(
        resId: Int,
        msg: String?,
        action: ((GuideExtMessageData) -> Unit)?,
        var isFollowing: Boolean,
        var streamer: UserView?) : GuideExtMessageData(TYPE_FOLLOW, resId, msg, action)
