/*
 * Shows the broadcaster's menu bar and keeps its buttons, badges and PK countdown in step with the
 * activity-scoped BroadcastingMainViewModel. Once the view exists, initView connects each button
 * to a stateless listener object that posts a MenuAction on the default EventBus, then lays out
 * the menu once. initViewModel then subscribes to the model's LiveData, so later changes re-run
 * the same layout helpers. updateLayout picks which buttons show from the live mode, and the badge
 * helpers read that result, so they must run after it. The host calls onSetPKMode,
 * updatePKCountDownView and stopCountDown directly to drive the PK state.
 */
package com.linecorp.linecast.p7creator2

import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.linecorp.linecast.AppResources.ViewIds
import com.linecorp.linecast.apiclient.p7model.enums.AccessPolicy
import com.linecorp.linecast.apiclient.p7model.enums.LiveMode
import com.linecorp.linecast.config2.GlobalConfigManager
import com.linecorp.linecast.ui.P7BaseFragment
import com.linecorp.linecast.ui.common.UiUtil
import com.linecorp.live.R
import java.util.Locale

/**
 * Broadcast menu bar whose buttons post MenuAction values on the EventBus and whose visibility
 * follows the shared BroadcastingMainViewModel.
 */
class BroadCastingMenuFragment : P7BaseFragment() {
    companion object {
        private const val TAG = "BroadCastingMenuFragment"
    }

    /**
     * Events posted on the EventBus when a menu button is tapped; subscribers tell the buttons
     * apart only by these values.
     */
    enum class MenuAction {
        Stop,
        GuestCall,
        Comment,
        SwitchCamera,
        Share,
        PK,
        Decorate,
        Gift,
        MultiGuest,
        TestChat,
    }

    /**
     * Resolved on each access and scoped to the activity, so every fragment of that activity
     * shares one instance; null once the fragment is detached, which turns each ?. chain below
     * into a no-op.
     */
    private val viewModel: BroadcastingMainViewModel?
        get() = activity?.let { ViewModelProviders.of(it).get(BroadcastingMainViewModel::class.java) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_broad_casting_menu2, container, false)
    }

    /**
     * initView needs the inflated view through requireView, so it runs before the observers that
     * also touch the view are registered.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initViewModel()
    }

    /**
     * Observers are bound to viewLifecycleOwner, so they stop when the view is destroyed and never
     * call requireView on a missing view.
     */
    private fun initViewModel() {
        viewModel?.isRecordingOn?.observe(viewLifecycleOwner, Observer { updateLayoutVisible() })
        viewModel?.liveModeController?.combinedState?.observe(viewLifecycleOwner, Observer { updateLayout() })
        // The guest-call "new" badge follows isFlashOn and the PK badge follows isBeautyOn; false
        // hides them with INVISIBLE, so they keep their space.
        viewModel?.isFlashOn?.observe(viewLifecycleOwner, Observer { hasNew -> guestCallNewIconVisibility(if (hasNew) View.VISIBLE else View.INVISIBLE) })
        viewModel?.isBeautyOn?.observe(viewLifecycleOwner, Observer { hasNew -> pkNewIconVisibility(if (hasNew) View.VISIBLE else View.INVISIBLE) })
        viewModel?.liveMode?.observe(viewLifecycleOwner, Observer { updateLayout() })
        // Only PRIVATE hides the PK button; any other policy, including null, lets enablePk decide
        // based on the live mode.
        viewModel?.effectiveAccessPolicy?.observe(viewLifecycleOwner, Observer { enablePk(it != AccessPolicy.PRIVATE) })
        viewModel?.multiGuestDebateEnabled?.observe(viewLifecycleOwner, Observer { hasNew -> multiGuestCallNewIconVisibility(if (hasNew) View.VISIBLE else View.INVISIBLE) })
    }

    /**
     * PK is the only action bound to a FrameLayout rather than an ImageButton.
     */
    private fun initView() {
        requireView().findViewById<ImageButton>(ViewIds.btn_decorate_menu).setOnClickListener(DecorateMenuClickListener)
        requireView().findViewById<ImageButton>(ViewIds.btn_comment).setOnClickListener(CommentMenuClickListener)
        requireView().findViewById<ImageButton>(ViewIds.btn_switch_camera).setOnClickListener(SwitchCameraMenuClickListener)
        requireView().findViewById<ImageButton>(ViewIds.btn_guestcall).setOnClickListener(GuestCallMenuClickListener)
        requireView().findViewById<ImageButton>(ViewIds.btn_share).setOnClickListener(ShareMenuClickListener)
        requireView().findViewById<FrameLayout>(ViewIds.btn_pk_frame).setOnClickListener(PkMenuClickListener)
        requireView().findViewById<ImageButton>(ViewIds.btn_gift).setOnClickListener(GiftMenuClickListener)
        requireView().findViewById<ImageButton>(ViewIds.btn_multi_guest).setOnClickListener(MultiGuestMenuClickListener)
        updateLayout()
        updateLayoutVisible()
    }

    /**
     * The whole menu shows only when isRecordingOn is exactly true; false, null or no view model
     * give INVISIBLE.
     */
    private fun updateLayoutVisible() = requireView().findViewById<HorizontalScrollView>(ViewIds.live_menu_layout).run {
        visibility = if (viewModel?.isRecordingOn?.value == true) View.VISIBLE else View.INVISIBLE
    }

    private fun updateLayout() {
        // A null live mode, either not yet set or with no view model, falls into the else branch
        // and gets the camera layout.
        when (viewModel?.liveMode?.value) {
            LiveMode.MULTI_AUDIO -> {
                requireView().findViewById<FrameLayout>(ViewIds.btn_switch_camera_frame).visibility = View.GONE
                requireView().findViewById<FrameLayout>(ViewIds.btn_live_collabo_frame).visibility = View.GONE
                requireView().findViewById<ImageButton>(ViewIds.btn_gift).visibility = View.VISIBLE
                requireView().findViewById<FrameLayout>(ViewIds.btn_multi_guest_frame).visibility = View.VISIBLE
            }
            LiveMode.AUDIO -> {
                requireView().findViewById<FrameLayout>(ViewIds.btn_switch_camera_frame).visibility = View.GONE
                requireView().findViewById<FrameLayout>(ViewIds.btn_live_collabo_frame).visibility = View.VISIBLE
                requireView().findViewById<ImageButton>(ViewIds.btn_gift).visibility = View.GONE
                requireView().findViewById<FrameLayout>(ViewIds.btn_multi_guest_frame).visibility = View.GONE
            }
            else -> {
                requireView().findViewById<FrameLayout>(ViewIds.btn_switch_camera_frame).visibility = View.VISIBLE
                requireView().findViewById<FrameLayout>(ViewIds.btn_live_collabo_frame).visibility = View.VISIBLE
                requireView().findViewById<ImageButton>(ViewIds.btn_gift).visibility = View.GONE
                requireView().findViewById<FrameLayout>(ViewIds.btn_multi_guest_frame).visibility = View.GONE
            }
        }

        // Reads the gift visibility set just above, so the sale mark shows only in MULTI_AUDIO
        // mode and only while the gift config reports a sale item.
        if (requireView().findViewById<ImageButton>(ViewIds.btn_gift).visibility == View.VISIBLE && GlobalConfigManager.getInstance().revisionUpdator.giftRevisionUpdator.hasSaleItem()) {
            requireView().findViewById<ImageView>(ViewIds.img_gift_sale).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(ViewIds.img_gift_sale).visibility = View.GONE
        }

        // The decorate "new" mark shows only when combinedState is exactly true.
        if (viewModel?.liveModeController?.combinedState?.value == true) {
            requireView().findViewById<ImageView>(ViewIds.live_decorate_menu_new_icon).visibility = View.VISIBLE
        } else {
            requireView().findViewById<ImageView>(ViewIds.live_decorate_menu_new_icon).visibility = View.GONE
        }
        // Re-applied here because the switch above may have just shown or hidden the multi-guest
        // frame.
        multiGuestCallNewIconVisibility(if (viewModel?.multiGuestDebateEnabled?.value == true) View.VISIBLE else View.INVISIBLE)
    }

    private fun guestCallNewIconVisibility(visibility: Int) = requireView().findViewById<ImageView>(ViewIds.live_collabo_new_icon).run {
        this.visibility = visibility
    }

    /**
     * The badge follows the requested visibility only while its frame is VISIBLE; otherwise it is
     * forced to INVISIBLE.
     */
    private fun multiGuestCallNewIconVisibility(visibility: Int) {
        requireView().findViewById<ImageView>(ViewIds.btn_multi_guest_new_icon).let { icon ->
            requireView().findViewById<FrameLayout>(ViewIds.btn_multi_guest_frame).visibility.let {
                if (it == View.VISIBLE) {
                    icon.visibility = visibility
                } else {
                    icon.visibility = View.INVISIBLE
                }
            }
        }
    }

    private fun pkNewIconVisibility(visibility: Int) = requireView().findViewById<ImageView>(ViewIds.live_pk_new_icon).run {
        this.visibility = visibility
    }

    /**
     * While PK mode is on, the guest-call button is disabled, not hidden.
     */
    fun onSetPKMode(pkMode: Boolean) {
        requireView().findViewById<ImageButton>(ViewIds.btn_guestcall).run {
            isEnabled = !pkMode
        }
    }

    /**
     * Animates the bar from its current value down to remainTimeMillis over one second and shows
     * whole seconds as text; e.g. 5400 ms shown for the first time sets progress to min(6400,
     * max), animates to 5400 and displays "05".
     */
    fun updatePKCountDownView(remainTimeMillis: Long) {
        // Does nothing if the layout has no progress bar.
        requireView().findViewById<ProgressBar?>(ViewIds.pk_progress) ?: return

        val remainTimeSecond = remainTimeMillis / 1000L
        // Integer division truncates, so any value under 1000 ms (e.g. 999 gives 0) hides the bar
        // and text instead of animating.
        if (remainTimeSecond <= 0L) {
            UiUtil.setViewsVisibility(
                View.GONE,
                requireView().findViewById(ViewIds.pk_progress),
                requireView().findViewById(ViewIds.pk_countdown_text)
            )
            return
        }

        // The bar's progress is in milliseconds, so its max must be set in the same unit.
        val targetProgress = remainTimeMillis.toInt()
        // When the bar first appears, start one second ahead so the animation has a step to run
        val startProgress = if (requireView().findViewById<ProgressBar>(ViewIds.pk_progress).visibility != View.VISIBLE) {
            val startProgress = Math.min(targetProgress + 1000, requireView().findViewById<ProgressBar>(ViewIds.pk_progress).max)
            requireView().findViewById<ProgressBar>(ViewIds.pk_progress).progress = startProgress
            UiUtil.setViewsVisibility(
                View.VISIBLE,
                requireView().findViewById(ViewIds.pk_progress),
                requireView().findViewById(ViewIds.pk_countdown_text)
            )
            startProgress
        } else {
            // An already visible bar continues from wherever the previous one-second animation
            // left it.
            requireView().findViewById<ProgressBar>(ViewIds.pk_progress).progress
        }

        val progressAnimator = ObjectAnimator.ofInt(requireView().findViewById<ProgressBar>(ViewIds.pk_progress), "progress", startProgress, targetProgress)
        progressAnimator.duration = 1000L
        progressAnimator.interpolator = LinearInterpolator()
        progressAnimator.start()

        // Locale.ENGLISH keeps the digits ASCII; %02d pads single digits, so 7 shows as "07".
        requireView().findViewById<TextView>(ViewIds.pk_countdown_text).text = String.format(Locale.ENGLISH, "%02d", remainTimeSecond)
    }

    /**
     * Applied only when the access policy changes; MULTI_AUDIO always hides the button, while
     * other modes show it only when enabled.
     */
    private fun enablePk(enable: Boolean) = requireView().findViewById<FrameLayout>(ViewIds.btn_pk_frame).run {
        visibility = when (viewModel?.liveMode?.value) {
            LiveMode.MULTI_AUDIO -> View.GONE // 멀티 통화 모드일때는 PK 버튼 안보이게 처리
            else -> if (enable) View.VISIBLE else View.GONE // 프라이빗 상태일때 false
        }
    }

    /** Ends the PK request countdown: the bar and its text are hidden. */
    fun stopCountDown() {
        // A zero value takes the hide branch of updatePKCountDownView.
        updatePKCountDownView(0L)
    }
}
