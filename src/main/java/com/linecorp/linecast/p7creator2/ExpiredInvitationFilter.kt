/*
 * Predicate that marks a guest invitation as expired, checked against a reference time fixed when
 * the filter is built.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiclient.p7model.GuestStreamInvitingUserView

internal class ExpiredInvitationFilter(private val activity: BroadCastingMainActivity2,
                                       private val time: Long) : (GuestStreamInvitingUserView) -> Boolean {

    // 종료 시간에서 3초가 지났으면 만료된 초대로 봄
    override fun invoke(invitation: GuestStreamInvitingUserView): Boolean {
        // The comparison is strict: with endTime 10000, a time of 13000 still counts as valid and
        // 13001 counts as expired.
        return invitation.timeInfo!!.endTime + 3000L < time
    }
}
