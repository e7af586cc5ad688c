/*
 * Holds a pending join for one slot and stream until permission is granted, then calls join on the
 * fragment, but only if it is still alive.
 */
package com.linecorp.linecast.ui.p7player.multiguest

import permissions.dispatcher.GrantableRequest
import java.lang.ref.WeakReference

internal class JoinCallback(target: MultiGuestFragment, private val slotId: Int, private val streamId: String) : GrantableRequest {
    private val weakTarget = WeakReference(target)

    override fun proceed() {
    }

    override fun cancel() {
    }

    override fun grant() {
        val fragment = weakTarget.get() ?: return
        fragment.join(slotId, streamId)
    }
}
