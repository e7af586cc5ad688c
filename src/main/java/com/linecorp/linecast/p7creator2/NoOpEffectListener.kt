/*
 * Effect notifier whose loaded and failed handlers both do nothing, discarding every notification.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.yuki.camera.effect.android.EffectNotifier

internal object NoOpEffectListener : EffectNotifier {
    fun onEffectLoaded(name: String) = Unit

    fun onEffectFailed(name: String, hr: Int) = Unit
}
