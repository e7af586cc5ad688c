/*
 * Builds a new argument Bundle for a user list type by copying the stream id and slot id from the
 * stored args and adding the list type.
 */
package com.linecorp.linecast.p7creator2.multiguest

import android.os.Bundle

internal class InviteArgsFactory(private val args: Bundle) : (BroadCastingMultiGuestInviteFragment.UserListType?) -> Bundle {
    override fun invoke(listType: BroadCastingMultiGuestInviteFragment.UserListType?): Bundle = Bundle().also {
        it.putString("arg.streamId", args.getString("arg.streamId"))
        it.putInt("arg.slotId", args.getInt("arg.slotId"))
        it.putSerializable("arg.guestUserType", listType)
    }
}
