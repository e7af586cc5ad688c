/*
 * Shows a text popup tooltip at the anchor view, once the anchor is visible, together with a
 * background image picked per background type. createTooltip replaces any earlier popup and shows
 * the new one with this handler passed as its BitmapSource, so capture supplies the image. capture
 * asks bgTypeBlocker for the current MultiAudioBackgroundType on each call and decodes the
 * matching lock drawable.
 */
package com.linecorp.linecast.ui.common.tooltip.handler

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.view.ViewGroup
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.apiclient.p7model.enums.MultiAudioBackgroundType
import com.linecorp.linecast.ui.common.tooltip.TooltipManager
import com.linecorp.linecast.ui.common.tooltip.TooltipPopup
import com.linecorp.linecast.ui.common.tooltip.condition.ViewVisibleCondition
import com.linecorp.live.R

/**
 * bgTypeBlocker is invoked on every capture, so the background type is read when the image is
 * needed, not when the handler is built.
 */
class MultiRadioRecorderLockSeatTooltipHandler(anchorView: View, rootView: View, private val bgTypeBlocker: () -> MultiAudioBackgroundType)
    : TooltipHandler(anchorView, rootView), TooltipPopup.BitmapSource {

    init {
        conditions.add(ViewVisibleCondition(anchorView))
    }

    override fun getName(): String {
        return "MultiRadioRecorderLockSeat"
    }

    override fun createTooltip() {
        // Dismissing the old popup before the field is overwritten keeps a repeated call from
        // stranding it on screen.
        popup?.dismiss()
        val popup = TooltipPopup()
        this.popup = popup
        popup.setDismissListener(this)
        popup.setText(LineCastApp.getInstance().resources.getString(R.string.liveglobal_audiopanelguide_tooltip_preventguestfromtakingseat))
        popup.showWithSource(parent as ViewGroup, anchor, TooltipManager.TooltipType.OTHER, false, this)
    }

    override fun capture(): Bitmap {
        val type = bgTypeBlocker()
        // The when expression covers BG_1, BG_2 and BG_3 with no else branch, so a new enum value
        // will not compile here until it gets a drawable; for example BG_2 decodes the lock_bg_2
        // image.
        return when (type) {
            MultiAudioBackgroundType.BG_1 -> BitmapFactory.decodeResource(anchor.resources, R.drawable.host_tooltip_img_multiguestaudio_lock_bg_1)
            MultiAudioBackgroundType.BG_2 -> BitmapFactory.decodeResource(anchor.resources, R.drawable.host_tooltip_img_multiguestaudio_lock_bg_2)
            MultiAudioBackgroundType.BG_3 -> BitmapFactory.decodeResource(anchor.resources, R.drawable.host_tooltip_img_multiguestaudio_lock_bg_3)
        }
    }

    companion object
}
