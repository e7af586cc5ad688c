package com.linecorp.linecast.ui.p7player.multiguest.debate

import android.widget.ImageView
import com.linecorp.linecast.util.ApngHelper
import com.linecorp.live.R
import kotlinx.coroutines.CoroutineScope

/**
 * Plays the best speaker particle effect (an APNG asset) on the flying message, looping until the
 * message is reset.
 */
internal class LoadParticlesCoroutine(
    private val view: MultiGuestDebateBSFlyingMessageView,
    private val assets: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val particleView = view.findCachedView<ImageView>(R.id.particleView)
        ApngHelper.playFromUrl("MultiGuestDebateBSFlyingMessageView", view.context, assets, particleView, null, true)
    }
}
