/*
 * Wraps MultiAudioRequests.getSlotStatus2 as a single reusable function value that takes a slot id
 * and a subscriber.
 */
package com.linecorp.linecast.ui.p7player.multiguest

import com.linecorp.linecast.apiclient.p7model.SlotStatusView
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiservice.MultiAudioRequests
import rx.SingleSubscriber

internal object StringIdCallLambda : Function2<String, SingleSubscriber<ResultContainer<SlotStatusView>>, Unit> {
    override fun invoke(id: String, callback: SingleSubscriber<ResultContainer<SlotStatusView>>) {
        // Because this returns Unit, the slot status comes back through the subscriber.
        MultiAudioRequests.getSlotStatus2(id, callback)
    }
}
