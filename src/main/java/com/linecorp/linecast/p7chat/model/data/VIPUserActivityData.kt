/*
 * Records a VIP user's activity and exposes the sender as a non-null user and sentAt as sentTime,
 * so code can read it through either getter interface.
 */
package com.linecorp.linecast.p7chat.model.data

import com.linecorp.linecast.p7chat.model.ActivityType

import java.io.Serializable

class VIPUserActivityData(val sender: User,
                          val activityType: ActivityType,
                          val sentAt: Long?
) : SentTimeGetter, UserGetter, Serializable {
    override val user: User
        get() {
            return sender
        }

    override val sentTime: Long?
        get() = sentAt

    companion object {

        private const val serialVersionUID = 1442009431930688626L

    }
}
