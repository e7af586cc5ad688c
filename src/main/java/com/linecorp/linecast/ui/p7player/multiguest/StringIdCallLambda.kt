package com.linecorp.linecast.ui.p7player.multiguest

import com.linecorp.linecast.apiservice.MultiAudioRequests
import rx.g_2

/**
 * Adapts getSlotStatus2 to a two-argument function value, passing id and callback straight
 * through.
 */
internal object StringIdCallLambda : Function2<String, g_2, Unit> {
    override fun invoke(id: String, callback: g_2) {
        MultiAudioRequests.getSlotStatus2(id, callback)
    }
}
