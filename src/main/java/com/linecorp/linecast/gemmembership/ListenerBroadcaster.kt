package com.linecorp.linecast.gemmembership

// Notifies every listener registered on the given status.
class ListenerBroadcaster(private val status: GemMembershipStatus) : (Any?) -> Unit {
    /**
     * The argument is ignored; only the listeners of the status are notified.
     */
    override fun invoke(p1: Any?) {
        for (l in status.listeners) {
            l.onChanged()
        }
    }
}
