/*
 * Loads the APNG at a caller-supplied URL into the slot's speak image and plays it through
 * ApngHelper when invoked as a suspend function. The coroutine scope is not used. When loading
 * completes, the listener prepares the drawable if it is an ApngDrawable and otherwise keeps the
 * default no-op behaviour, just as the gift effect does.
 */
package com.linecorp.linecast.ui.p7player.multiguest

import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.apng.core.ApngDrawable
import com.linecorp.linecast.R
import com.linecorp.linecast.util.ApngHelper
import com.linecorp.linecast.util.apnghelper.IApngPlayer
import kotlinx.coroutines.CoroutineScope

/**
 * Plays the given APNG speak effect on the slot's speak image.
 */
internal class SpeakEffectCoroutine(
    private val view: MultiGuestSlotView,
    private val url: String
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val imageSpeak = view.findViewById<ImageView>(R.id.speakImage)
        val apngListener = object : IApngPlayer.NoOpApngAnimationListener() {
            override fun onLoadComplete(drawable: Drawable): IApngPlayer.ApngAnimationListener.LoadCompleteAction {
                if (drawable is ApngDrawable) {
                    drawable.prepare()
                }
                return super.onLoadComplete(drawable)
            }
        }
        ApngHelper
                .playFromUrl("MultiGuestSlotView", view.context, url, imageSpeak, apngListener)
    }
}
