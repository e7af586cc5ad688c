/*
 * Predicate that is true for pairs whose invitation id equals the id of the given info.
 */
package com.linecorp.linecast.p7creator

import com.linecorp.linecast.p7chat.model.data.PKInvitationInfo
import kotlin.Pair

internal class InvitationIdMatcher(private val info: PKInvitationInfo) : Function1<Pair<*, PKInvitationInfo>, Boolean> {

    override fun invoke(v: Pair<*, PKInvitationInfo>) = v.second.id == info.id
}
