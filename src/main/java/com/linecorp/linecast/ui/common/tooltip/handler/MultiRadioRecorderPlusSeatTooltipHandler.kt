/*
 * Shows a text popup tooltip at the anchor view, once the anchor is visible, with a background
 * image picked per background type. createTooltip dismisses any earlier popup and stores and shows
 * a new one with this handler as its BitmapSource, so capture provides the picture. capture reads
 * the current MultiAudioBackgroundType from bgTypeBlocker each time and decodes the matching plus
 * drawable.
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
 * Called on each capture, so the type in effect when the image is requested is the one used.
 */
class MultiRadioRecorderPlusSeatTooltipHandler(anchorView: View, rootView: View, private val bgTypeBlocker: () -> MultiAudioBackgroundType)
    : TooltipHandler(anchorView, rootView), TooltipPopup.BitmapSource {

    init {
        conditions.add(ViewVisibleCondition(anchorView))
    }

    override fun getName(): String {
        return "MultiRadioRecorderPlusSeat"
    }

    override fun createTooltip() {
        // The previous popup is closed before its reference is replaced, so repeated calls leave
        // only one popup.
        popup?.dismiss()
        val popup = TooltipPopup()
        this.popup = popup
        popup.setDismissListener(this)
        popup.setText(LineCastApp.getInstance().resources.getString(R.string.liveglobal_audiopanelguide_tooltip_addguestofchoice))
        popup.showWithSource(parent as ViewGroup, anchor, TooltipManager.TooltipType.OTHER, false, this)
    }

    override fun capture(): Bitmap {
        val type = bgTypeBlocker()
        // Exhaustive over BG_1, BG_2 and BG_3 without else, so adding an enum value breaks
        // compilation until it is mapped; BG_3, for example, decodes the plus_bg_3 image.
        return when (type) {
            MultiAudioBackgroundType.BG_1 -> BitmapFactory.decodeResource(anchor.resources, R.drawable.host_tooltip_img_multiguestaudio_plus_bg_1)
            MultiAudioBackgroundType.BG_2 -> BitmapFactory.decodeResource(anchor.resources, R.drawable.host_tooltip_img_multiguestaudio_plus_bg_2)
            MultiAudioBackgroundType.BG_3 -> BitmapFactory.decodeResource(anchor.resources, R.drawable.host_tooltip_img_multiguestaudio_plus_bg_3)
        }
    }

    companion object
}
