package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiclient.p7model.SendGuestcallInvitationRequest
import com.linecorp.linecast.apiservice.GuestStreamService
import rx.g_2

/**
 * A stateless singleton that passes the nullable request and the callback unchanged to
 * sendInvitation2.
 */
internal object G2ZAClosure : (SendGuestcallInvitationRequest?, g_2) -> Unit {
    override fun invoke(request: SendGuestcallInvitationRequest?, callback: g_2) {
        GuestStreamService.sendInvitation2(request, callback)
    }
}
