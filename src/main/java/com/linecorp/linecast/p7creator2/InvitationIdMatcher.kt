/*
 * Predicate that is true when a Pair's second item has the same id as the given invitation.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.p7chat.model.data.PKInvitationInfo
import kotlin.Pair

internal class InvitationIdMatcher(private val info: PKInvitationInfo) : (Any?) -> Boolean {
    override fun invoke(p1: Any?) = (p1 as Pair<*, PKInvitationInfo>).second.id == info.id
}
