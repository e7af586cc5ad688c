/*
 * Serializable request body for a chat message, with optional social targets and mentioned users.
 */
package com.linecorp.linecast.p7chat.model.data.request

import com.linecorp.linecast.apiclient.p7model.MentionUser
import com.linecorp.linecast.p7chat.model.Social

import java.io.Serializable

class MessageRequestData @JvmOverloads constructor(val message: String?, val social: List<Social>?, var mentionUsers: List<MentionUser>? = null) : Serializable {

    companion object {

        private const val serialVersionUID = -1222293264759286027L
    }
}
