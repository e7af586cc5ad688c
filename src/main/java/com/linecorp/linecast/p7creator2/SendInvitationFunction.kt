/*
 * Lets a function-typed slot take the invitation send call: invoking it forwards straight to
 * GuestStreamService.sendInvitation, adding no checks or threading.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiclient.p7model.GuestStreamPlayInfoView
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.SendGuestcallInvitationRequest
import com.linecorp.linecast.apiservice.GuestStreamService
import rx.SingleSubscriber

/**
 * A stateless singleton that passes the nullable request and the callback unchanged to
 * sendInvitation.
 */
internal object SendInvitationFunction : (SendGuestcallInvitationRequest?, SingleSubscriber<ResultContainer<GuestStreamPlayInfoView>>) -> Unit {
    override fun invoke(request: SendGuestcallInvitationRequest?, callback: SingleSubscriber<ResultContainer<GuestStreamPlayInfoView>>) {
        // Results arrive through the SingleSubscriber rather than a return value, so callers
        // observe success or error there.
        GuestStreamService.sendInvitation(request, callback)
    }
}
