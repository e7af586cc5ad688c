/*
 * Generic comparator that casts each element to a Pair whose second item is a PKInvitationInfo.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.p7chat.model.data.PKInvitationInfo
import kotlin.Pair
import kotlin.comparisons.compareValues

// Orders invitation pairs by expiry time, latest first.
class ExpiresTimeComparator<T> : Comparator<T> {
    /**
     * The arguments are swapped, so an expiry of 200 sorts ahead of 100.
     */
    override fun compare(o1: T, o2: T): Int {
        return compareValues((o2 as Pair<*, PKInvitationInfo>).second.expiresTime, (o1 as Pair<*, PKInvitationInfo>).second.expiresTime)
    }
}
