/*
 * Orders pairs by their invitation's expiresTime, latest first, because the arguments are swapped.
 * Elements that are not such Pairs throw a ClassCastException.
 */
package com.linecorp.linecast.p7creator

import com.linecorp.linecast.p7chat.model.data.PKInvitationInfo
import kotlin.Pair
import kotlin.comparisons.compareValues

class ExpiresTimeComparator<T> : Comparator<T> {

    override fun compare(o1: T, o2: T) = compareValues(
            (o2 as Pair<*, PKInvitationInfo>).second.expiresTime,
            (o1 as Pair<*, PKInvitationInfo>).second.expiresTime)
}
