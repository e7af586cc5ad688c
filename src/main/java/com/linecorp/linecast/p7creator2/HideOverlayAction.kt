/*
 * Runs loadCatchLine on commonComponentB, and does nothing while it is null.
 */
package com.linecorp.linecast.p7creator2

internal class HideOverlayAction(private val activity: BroadCastingMainActivity2) : () -> Unit {
    override fun invoke() {
        activity.commonComponentB?.loadCatchLine()
    }
}
