/*
 * Plays the animated result image from `url` into the `resultImg` view of the given
 * `PkResultDialogFragment`, and does nothing when that fragment has no context or view.
 */
package com.linecorp.linecast.ui.p7player.dialog

import androidx.appcompat.widget.AppCompatImageView

import com.linecorp.linecast.R
import com.linecorp.linecast.util.ApngHelper

internal class ResultImageLoader(private val url: String, private val fragment: PkResultDialogFragment) {
    suspend fun load() {
        val context = fragment.context ?: return
        val resultImage = fragment.view?.findViewById<AppCompatImageView>(R.id.resultImg) ?: return
        ApngHelper.playFromUrl(url, context, "PkResultDialogFragment", resultImage)
    }
}
