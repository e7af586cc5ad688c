/*
 * Loads a fixed APNG asset into the slot's gift-receiving image and plays it through ApngHelper
 * when invoked as a suspend function. The coroutine scope argument is not used. The anonymous
 * listener only prepares the loaded drawable, then returns whatever the default no-op listener
 * returns.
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
 * Plays the gift receiving APNG effect on the slot's gift image.
 */
internal class GiftEffectCoroutine(private val view: MultiGuestSlotView) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // The image is looked up on every invocation, so the slot view must already contain a
        // giftReceivingImage view.
        val imageGift = view.findViewById<ImageView>(R.id.giftReceivingImage)
        val apngListener = object : IApngPlayer.NoOpApngAnimationListener() {
            override fun onLoadComplete(drawable: Drawable): IApngPlayer.ApngAnimationListener.LoadCompleteAction {
                if (drawable is ApngDrawable) {
                    drawable.prepare()
                }
                return super.onLoadComplete(drawable)
            }
        }
        ApngHelper
                .playFromUrl("MultiGuestSlotView", view.context, "multiAudio/b_a_gifting_effect_android.png", imageGift, apngListener)
    }
}
