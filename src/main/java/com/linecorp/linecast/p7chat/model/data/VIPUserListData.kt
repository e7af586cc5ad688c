/*
 * Carries a list of VIP users, with the optional send time exposed as sentTime.
 */
package com.linecorp.linecast.p7chat.model.data

import java.io.Serializable

class VIPUserListData(val userList : List<User>, val sentAt: Long?) : SentTimeGetter, Serializable {

    override val sentTime: Long? get() = sentAt

    companion object {

        private const val serialVersionUID = 1442009431930688626L

    }

}
