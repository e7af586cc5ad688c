/*
 * Binds the guest-call fragment's view fields from its layout and clears them again. bind looks up
 * each field by its resource id with findRequiredView, which fails with the given field
 * description when the id is missing. castView then checks the view's type for the typed fields.
 * unbind sets the same eleven fields to null, so each field added to bind needs a matching line
 * there.
 */
package com.linecorp.linecast.ui.p7player.guestcall

import android.view.View
import android.widget.FrameLayout
import butterknife.ButterKnife
import com.linecorp.linecast.p7creator.ui.TouchableWrapperView
import com.linecorp.linecast.widget.FrameAnimationView
import com.linecorp.linecast.yuki.debugging.debug.DebugStatusInfoView2
import com.linecorp.live.R

class `GuestCallFragment$$ViewBinder`<T : GuestCallFragment> : ButterKnife.ViewBinder<T> {
    override fun bind(finder: ButterKnife.Finder, target: T, source: Any): Unit {
        // The string argument only names the field in a failure message, and the id is passed
        // again so that castView can report it too.
        target.guestCallSurfaceViewContainer = finder.castView(finder.findRequiredView(source, R.id.guestcall_surfaceview_container, "field 'guestCallSurfaceViewContainer'"), R.id.guestcall_surfaceview_container, "field 'guestCallSurfaceViewContainer'") as FrameLayout
        target.guestCallDebugInfoView = finder.castView(finder.findRequiredView(source, R.id.guestcall_debuginfoview, "field 'guestCallDebugInfoView'"), R.id.guestcall_debuginfoview, "field 'guestCallDebugInfoView'") as DebugStatusInfoView2
        target.guestCallSlot1 = finder.castView(finder.findRequiredView(source, R.id.guestcall_slot_1, "field 'guestCallSlot1'"), R.id.guestcall_slot_1, "field 'guestCallSlot1'") as FrameLayout
        target.guestCallSlot2 = finder.castView(finder.findRequiredView(source, R.id.guestcall_slot_2, "field 'guestCallSlot2'"), R.id.guestcall_slot_2, "field 'guestCallSlot2'") as FrameLayout
        target.guestCallSlot3 = finder.castView(finder.findRequiredView(source, R.id.guestcall_slot_3, "field 'guestCallSlot3'"), R.id.guestcall_slot_3, "field 'guestCallSlot3'") as FrameLayout
        target.guestCallSlot4 = finder.castView(finder.findRequiredView(source, R.id.guestcall_slot_4, "field 'guestCallSlot4'"), R.id.guestcall_slot_4, "field 'guestCallSlot4'") as FrameLayout
        // These three fields are plain View, so they skip the type check done through castView.
        target.faceDetectView = finder.findRequiredView(source, R.id.face_detect_view, "field 'faceDetectView'") as View
        target.mouthOpenView = finder.findRequiredView(source, R.id.mouth_open_view, "field 'mouthOpenView'") as View
        target.countdownView = finder.findRequiredView(source, R.id.countdown_view, "field 'countdownView'") as View
        target.countdownImageView = finder.castView(finder.findRequiredView(source, R.id.coountdown_image, "field 'countdownImageView'"), R.id.coountdown_image, "field 'countdownImageView'") as FrameAnimationView
        target.scalePanel = finder.castView(finder.findRequiredView(source, R.id.scale_panel, "field 'scalePanel'"), R.id.scale_panel, "field 'scalePanel'") as TouchableWrapperView
    }

    /**
     * After unbind the fragment's view fields are null, so code that runs later must not assume
     * they are set.
     */
    override fun unbind(target: T): Unit {
        target.guestCallSurfaceViewContainer = null
        target.guestCallDebugInfoView = null
        target.guestCallSlot1 = null
        target.guestCallSlot2 = null
        target.guestCallSlot3 = null
        target.guestCallSlot4 = null
        target.faceDetectView = null
        target.mouthOpenView = null
        target.countdownView = null
        target.countdownImageView = null
        target.scalePanel = null
    }
}
