/*
 * Serializable pledge message with an optional title, an integer gauge and an optional
 * PledgeStatus.
 */
package com.linecorp.linecast.p7chat.model.data

import com.linecorp.linecast.apiclient.p7model.enums.PledgeStatus
import java.io.Serializable

class PledgeMessageData(
    val title : String?,
    val gauge : Int,
    val status : PledgeStatus?
) : Serializable {

    companion object {
        private const val serialVersionUID = 8074832326686928364L
    }
}
