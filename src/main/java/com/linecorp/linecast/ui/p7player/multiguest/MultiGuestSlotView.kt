/*
 * Draws one seat of a multi-guest audio room as a FrameLayout: either an empty placeholder or the
 * occupant's profile, name, ruby count, connecting and mute overlays, and debate and host badges.
 * All state lives in the single slotState object. Every public setter compares the new value with
 * the stored one, returns early when nothing changed, and otherwise writes it and calls
 * refreshView, which redraws every visibility from that state. Taps on the profile layer and the
 * name panel post a ViewEvent carrying slotState to an EventBus that is held only weakly. speakJob
 * and giftJob are assigned in this class only to null, by the stop methods, which also hide their
 * images.
 */
package com.linecorp.linecast.ui.p7player.multiguest

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.StyleableAttrs
import com.linecorp.linecast.ViewIds
import com.linecorp.linecast.apiclient.p7model.MultiAudioTalkInfoView
import com.linecorp.linecast.apiclient.p7model.SlotInfoView
import com.linecorp.linecast.apiclient.p7model.enums.MultiAudioTalkType
import com.linecorp.linecast.logging.Logger
import com.linecorp.linecast.network.obs.ImageSize
import com.linecorp.linecast.ui.common.CountAnimator
import com.linecorp.linecast.util.CountFormatter
import com.linecorp.live.R
import kotlinx.coroutines.Job
import org.greenrobot.eventbus.EventBus
import java.lang.ref.WeakReference

class MultiGuestSlotView : FrameLayout {

    companion object {

        /**
         * Picks the speaking-effect asset path: red for a DEBATE with type 0, blue for a DEBATE
         * with type 1, and the default effect for every other case, including a null talk type or
         * a DEBATE with type 2.
         */
        fun getSpeakingSoundPath(multiAudioTalkType: MultiAudioTalkType?, type: Int?): String {
            if (multiAudioTalkType == MultiAudioTalkType.DEBATE) {
                if (type != null && type == 0) {
                    return "multiAudio/sound_red_android.png"
                } else if (type != null && type == 1) {
                    return "multiAudio/sound_blue_android.png"
                }
            }
            return "multiAudio/b_2_sound_effect_android.png"
        }
    }

    /**
     * The slotInfo carried here is the view's own mutable slotState, not a snapshot, so a
     * subscriber that reads it later sees whatever the slot holds by then.
     */
    data class ViewEvent(val type: ViewEventType?, val slotInfo: SlotInfo?) {

        enum class ViewEventType {
            ProfileClick,
            NameClick,
            ProfileLongClick
        }
    }

    interface SlotInfo {
        val quickJoinEnabled: Boolean
        val selfMuted: Boolean
        val talkInfo: MultiAudioTalkInfoView?
        val slotInfo: SlotInfoView
        val slotId: Int
        /**
         * True when either the local self-mute flag or the server-side slot mute is set.
         */
        val isMuted: Boolean
            get() {
                return selfMuted || slotInfo.mute
            }

        object BestSpeakerCheck {

            /**
             * Returns false when there is no talk info, poll info or best speaker id. For example,
             * bestSpeakerId 42 with userId 42 gives true, while bestSpeakerId 42 for an empty slot
             * (userId null) gives false.
             */
            fun isBestSpeaker(slotInfo: SlotInfo): Boolean {
                val bestSpeakerId = slotInfo.talkInfo
                        ?.debatePollInfo
                        ?.bestSpeakerId
                val userId = slotInfo.slotInfo.userView
                        ?.id
                return bestSpeakerId != null && bestSpeakerId == userId
            }
        }
    }

    /**
     * Backing state for one slot view; the three role flags only steer which icons refreshView and
     * getEmptyImageRes choose, and a fresh instance starts as an empty slot with id 0.
     */
    internal data class MutableSlotInfo(
            var asStreamer: Boolean = false,
            var asAdmin: Boolean = false,
            var asGuest: Boolean = false,
            override var quickJoinEnabled: Boolean = false,
            override var selfMuted: Boolean = false,
            override var talkInfo: MultiAudioTalkInfoView? = null,
            override var slotInfo: SlotInfoView = SlotInfoView.createEmpty(0)
    ) : SlotInfo {

        /**
         * Derived from slotInfo, so there is no separate id field to keep in sync when slotInfo is
         * replaced.
         */
        override val slotId: Int
            get() {
                return slotInfo.slotId
            }

        /**
         * Lists the same fields a data class would print, but under the SlotInfo label.
         */
        override fun toString(): String {
            return "SlotInfo(asStreamer=$asStreamer, asAdmin=$asAdmin, asGuest=$asGuest, quickJoinEnabled=$quickJoinEnabled" +
                    ", selfMuted=$selfMuted, talkInfo=$talkInfo, slotInfo=$slotInfo)"
        }
    }

    /**
     * The setter copies the current SlotInfoView with only the id changed; unlike setSlotInfo it
     * leaves selfMuted untouched even if the slot is empty.
     */
    var slotId: Int
        get() {
            return slotInfo.slotInfo.slotId
        }
        set(value) {
            if (slotState.slotInfo.slotId == value) {
                return
            }

            slotState.slotInfo = slotState.slotInfo.copy(slotId = value)

            refreshView()
        }

    /**
     * Read-only view of the same slotState object, so callers observe later changes without
     * calling again.
     */
    val slotInfo: SlotInfo
        get() {
            return slotState
        }

    /**
     * Weak so the view does not keep the bus alive; once the bus is collected, eventBus yields
     * null and taps are dropped without error.
     */
    private var eventBusRef: WeakReference<EventBus>? = null
    internal val slotState = MutableSlotInfo()

    internal val eventBus: EventBus?
        get() = eventBusRef?.get()

    internal var tag = ""
    internal var speakJob: Job? = null
    internal var giftJob: Job? = null
    /**
     * False until the first occupied refresh, which sets the ruby count directly; later refreshes
     * animate to the new count. Cleared when the slot empties so the next occupant's count also
     * appears without animating from zero.
     */
    private var rubyCountStarted: Boolean = false

    /**
     * Assigned in init only outside the layout editor; refreshView reads it on every call.
     */
    private lateinit var rubyCountUpdater: CountAnimator

    private val rubyCountListener: CountAnimator.CountFormatter = NumberFormatter()

    /**
     * Each constructor forwards its arguments to init once the superclass is built.
     */
    constructor(context: Context) : super(context) {
        init(context, null, 0)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(context, attrs, defStyle)
    }

    fun setEventBus(eventBus: EventBus?) {
        // A null bus clears the reference, so later taps post nothing.
        this.eventBusRef = eventBus?.let { WeakReference(it) }
    }

    private fun init(context: Context, attrs: AttributeSet?, defStyle: Int) {
        val typedArray = context.obtainStyledAttributes(attrs, StyleableAttrs.MultiGuestSlotView, defStyle, 0) ?: return
        // The first styleable attribute may override the inflated layout; without it
        // view_multi_guest_slot is used. The children are inflated directly into this view.
        inflate(context, typedArray.getResourceId(0, R.layout.view_multi_guest_slot), this)
        with (findViewById<FrameLayout>(ViewIds.profileLayer)) {
            setOnClickListener {
                // Posts slotState itself rather than a copy.
                eventBus?.post(ViewEvent(ViewEvent.ViewEventType.ProfileClick, slotState))
            }
        }
        with (findViewById<ConstraintLayout>(ViewIds.profileInfoPanel)) {
            setOnClickListener {
                eventBus?.post(ViewEvent(ViewEvent.ViewEventType.NameClick, slotState))
            }
        }
        // The ruby counter is skipped in the layout editor.
        if (!isInEditMode) {
            // Shows a formatted zero before the animator takes over the same TextView.
            findViewById<TextView>(ViewIds.rubyCount).text = CountFormatter.formatHundredMillions(0)
            rubyCountUpdater = CountAnimator(
                    findViewById(ViewIds.rubyCount),
                    1000,
                    true,
                    rubyCountListener)
        }
        // Recycled only once the layout resource id has been read from it.
        typedArray.recycle()
    }

    /**
     * Same pattern as the other setters: an unchanged value returns early, so repeated calls with
     * the same flag do not redraw.
     */
    fun setAsStreamer(whether: Boolean) {
        if (slotState.asStreamer == whether) {
            return
        }
        slotState.asStreamer = whether
        refreshView()
    }

    fun setAsAdmin(whether: Boolean) {
        if (slotState.asAdmin == whether) {
            return
        }
        slotState.asAdmin = whether
        refreshView()
    }

    fun setAsGuest(whether: Boolean) {
        if (slotState.asGuest == whether) {
            return
        }
        slotState.asGuest = whether
        refreshView()
    }

    fun setSelfMuted(muteSelf: Boolean) {
        if (slotState.selfMuted == muteSelf) {
            return
        }
        slotState.selfMuted = muteSelf
        refreshView()
    }

    fun setTalkInfoView(talkInfo: MultiAudioTalkInfoView?) {
        if (slotState.talkInfo == talkInfo) {
            return
        }
        slotState.talkInfo = talkInfo
        refreshView()
    }

    fun setSlotInfo(slotInfo: SlotInfoView) {
        if (slotState.slotInfo == slotInfo) {
            return
        }
        slotState.slotInfo = slotInfo
        // an empty slot can't stay self-muted
        if (slotInfo.userView == null) {
            slotState.selfMuted = false
        }
        refreshView()
    }

    /**
     * Speaking is tracked by whether a job is held, not by the visibility of the speak image.
     */
    fun isSpeaking(): Boolean {
        return speakJob != null
    }

    fun stopSpeaking() {
        // Hidden even when no job is held, so a leftover image is always cleared; logging and
        // cancelling happen only when a job exists.
        findViewById<ImageView>(ViewIds.speakImage).visibility = View.INVISIBLE
        if (isSpeaking()) {
            Logger.log("MultiGuestSlotView", "stopSpeaking($slotId)")
            speakJob?.cancel()
            speakJob = null
        }
    }

    internal fun isGiftReceiving(): Boolean {
        return giftJob != null
    }

    fun stopGiftReceiving() {
        // Like stopSpeaking: the image is always hidden, but only an existing job is logged,
        // cancelled and released.
        findViewById<ImageView>(ViewIds.giftReceivingImage).visibility = View.INVISIBLE
        if (isGiftReceiving()) {
            Logger.log("MultiGuestSlotView", "stopGiftReceiving($slotId)")
            giftJob?.cancel()
            giftJob = null
        }
    }

    /**
     * While connecting, only the streamer gets the cancel-invite button; other viewers see just
     * the connecting layer.
     */
    private fun setConnectingLayerVisible(visible: Boolean) {
        if (visible) {
            findViewById<FrameLayout>(ViewIds.connectingLayer).visibility = View.VISIBLE
            if (slotState.asStreamer) {
                findViewById<ImageView>(ViewIds.cancelInviteButton).visibility = View.VISIBLE
            } else {
                findViewById<ImageView>(ViewIds.cancelInviteButton).visibility = View.GONE
            }
        } else {
            findViewById<FrameLayout>(ViewIds.connectingLayer).visibility = View.GONE
        }
    }

    /**
     * Redraws the whole slot from slotState, so it can be called after any change in any order. An
     * empty slot also stops the speaking and gift effects and resets every badge.
     */
    internal fun refreshView() {
        val s = slotState
        val slot = s.slotInfo
        val uv = slot.userView

        findViewById<TextView>(ViewIds.slotNumberText).text = s.slotInfo.slotId.toString()
        // Without talk or poll info the vote is treated as anonymous, which hides the debate badge
        // and gives the host badge its plain form.
        val isDebatePrivateVote = s.talkInfo?.debatePollInfo?.anonymous ?: true
        // The empty-seat icon is updated even for an occupied slot, so it is already correct when
        // the user leaves.
        findViewById<ImageView>(ViewIds.emptyImage).setImageResource(getEmptyImageRes())
        if (uv == null) {
            findViewById<FrameLayout>(ViewIds.userProfilePanel).visibility = View.GONE
            findViewById<FrameLayout>(ViewIds.emptyProfilePanel).visibility = View.VISIBLE
            stopSpeaking()
            stopGiftReceiving()
            setConnectingLayerVisible(false)
            findViewById<TextView>(ViewIds.profileName).visibility = View.GONE
            findViewById<TextView>(ViewIds.rubyCount).visibility = View.GONE
            rubyCountUpdater.updateValue(0)
            rubyCountStarted = false
            findViewById<TextView>(ViewIds.connectingText).visibility = View.GONE
            findViewById<FrameLayout>(ViewIds.debateBadgeContainer).visibility = View.GONE
            setDebateBadge(null)
            setBestSpeakerBadge(false)
        } else {
            findViewById<FrameLayout>(ViewIds.userProfilePanel).visibility = View.VISIBLE
            findViewById<FrameLayout>(ViewIds.emptyProfilePanel).visibility = View.GONE
            ImageSize.ProfileM.loadWithDefaults(
                    findViewById(ViewIds.profileImage),
                    uv.profileImageUrl,
                    true)
            findViewById<TextView>(ViewIds.profileName).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.profileName).text = uv.name
            if (!rubyCountStarted) {
                rubyCountStarted = true
                rubyCountUpdater.updateValue(slot.rubyCount.toLong())
            } else {
                rubyCountUpdater.animateTo(slot.rubyCount.toLong())
            }
            // A user who is not yet on air is shown as connecting, and the connecting text takes
            // the place of the ruby count.
            val guestConnecting = !slot.isOnAir()
            setConnectingLayerVisible(guestConnecting)
            if (guestConnecting) {
                findViewById<TextView>(ViewIds.connectingText).visibility = View.VISIBLE
                findViewById<TextView>(ViewIds.rubyCount).visibility = View.GONE
            } else {
                findViewById<TextView>(ViewIds.connectingText).visibility = View.GONE
                findViewById<TextView>(ViewIds.rubyCount).visibility = View.VISIBLE
            }
            // A server mute shows the overlay only to the streamer, an admin or the slot's own
            // user, while a self-mute always shows it. For example, a plain viewer looking at a
            // guest with slot.mute true and selfMuted false sees no overlay.
            val enableStandbyIcon = s.asStreamer || s.asAdmin || LineCastApp.isCurrentUser(uv.id)
            if (slot.mute && enableStandbyIcon) {
                findViewById<CardView>(ViewIds.muteLayer).visibility = View.VISIBLE
            } else if (s.selfMuted) {
                findViewById<CardView>(ViewIds.muteLayer).visibility = View.VISIBLE
            } else {
                findViewById<CardView>(ViewIds.muteLayer).visibility = View.GONE
            }

            // While connecting, the debate and best-speaker badges keep whatever state the
            // previous refresh left.
            if (!guestConnecting) {
                // The vote badge appears only on guest seats (not slot 1) in a DEBATE with a
                // public vote.
                findViewById<FrameLayout>(ViewIds.debateBadgeContainer).visibility = if (
                        s.slotInfo.slotId != 1 && s.talkInfo?.talkType == MultiAudioTalkType.DEBATE
                        && !isDebatePrivateVote) View.VISIBLE
                    else View.GONE
                val debatePollSelectedIndex = slot.slotPlayInfo?.selectedIndex
                setDebateBadge(debatePollSelectedIndex)
                setBestSpeakerBadge(SlotInfo.BestSpeakerCheck.isBestSpeaker(s))
            }
        }

        // Slot 1 carries the host badge whether or not it is occupied.
        with(findViewById<FrameLayout>(ViewIds.streamerHomeBadge)) {
            visibility = if (s.slotInfo.slotId == 1) View.VISIBLE else View.GONE
        }
        // Reads back the visibility set just above, so the badge image is updated only for slot 1.
        if (findViewById<FrameLayout>(ViewIds.streamerHomeBadge).visibility == View.VISIBLE) {
            val multiAudioTalkType = s.talkInfo?.talkType
            val streamerHomeSelectedIndex = slot.slotPlayInfo?.selectedIndex
            setStreamerHomeBadge(multiAudioTalkType, streamerHomeSelectedIndex, isDebatePrivateVote)
        }

    }

    /**
     * The slot number text switches to the best-speaker color together with the badge and returns
     * to white50 otherwise.
     */
    private fun setBestSpeakerBadge(bestSpeaker: Boolean) {
        if (bestSpeaker) {
            findViewById<ImageView>(ViewIds.bestSpeakerBadge).visibility = View.VISIBLE
            findViewById<TextView>(ViewIds.slotNumberText).setTextColor(ContextCompat.getColor(context, R.color.debate_best_speaker_slot_number))
        } else {
            findViewById<ImageView>(ViewIds.bestSpeakerBadge).visibility = View.GONE
            findViewById<TextView>(ViewIds.slotNumberText).setTextColor(ContextCompat.getColor(context, R.color.white50))
        }
    }

    /**
     * A null talk type or an anonymous vote gives the plain host badge with no icon. In a DEBATE,
     * index 0 or 1 gives that option's image with a check icon, and any other index, null
     * included, gives opt_3 with a bar icon. A non-null type other than DEBATE changes nothing, so
     * the previous image stays.
     */
    private fun setStreamerHomeBadge(multiAudioTalkType: MultiAudioTalkType?, debatePollSelectedIndex: Int?, isDebatePrivateVote: Boolean) {
        if (multiAudioTalkType == null || isDebatePrivateVote) {
            findViewById<ImageView>(ViewIds.streamerHomeBadgeImage).setImageResource(R.drawable.multiaudio_profile_bdg_host)
            findViewById<TextView>(ViewIds.streamerHomeBadgeText).setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
            return
        }
        if (multiAudioTalkType == MultiAudioTalkType.DEBATE) {
            if (debatePollSelectedIndex != null && debatePollSelectedIndex == 0) {
                findViewById<ImageView>(ViewIds.streamerHomeBadgeImage).setImageResource(R.drawable.multiaudio_profile_bdg_host_opt_1)
                findViewById<TextView>(ViewIds.streamerHomeBadgeText).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.multiaudio_profile_ic_hostbdg_check, 0, 0, 0)
            } else if (debatePollSelectedIndex != null && debatePollSelectedIndex == 1) {
                findViewById<ImageView>(ViewIds.streamerHomeBadgeImage).setImageResource(R.drawable.multiaudio_profile_bdg_host_opt_2)
                findViewById<TextView>(ViewIds.streamerHomeBadgeText).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.multiaudio_profile_ic_hostbdg_check, 0, 0, 0)
            } else {
                findViewById<ImageView>(ViewIds.streamerHomeBadgeImage).setImageResource(R.drawable.multiaudio_profile_bdg_host_opt_3)
                findViewById<TextView>(ViewIds.streamerHomeBadgeText).setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.multiaudio_profile_ic_bdg_bar, 0, 0, 0)
            }
        }
    }

    /**
     * Exactly one of the three option images is visible afterwards; a null or out-of-range index
     * shows the "none" image, for example index 2.
     */
    private fun setDebateBadge(debatePollSelectedIndex: Int?) {
        if (debatePollSelectedIndex != null && debatePollSelectedIndex == 0) {
            findViewById<ImageView>(ViewIds.debateBadgeOptionA).visibility = View.VISIBLE
            findViewById<ImageView>(ViewIds.debateBadgeOptionB).visibility = View.GONE
            findViewById<ImageView>(ViewIds.debateBadgeOptionNone).visibility = View.GONE
        } else if (debatePollSelectedIndex != null && debatePollSelectedIndex == 1) {
            findViewById<ImageView>(ViewIds.debateBadgeOptionA).visibility = View.GONE
            findViewById<ImageView>(ViewIds.debateBadgeOptionB).visibility = View.VISIBLE
            findViewById<ImageView>(ViewIds.debateBadgeOptionNone).visibility = View.GONE
        } else {
            findViewById<ImageView>(ViewIds.debateBadgeOptionA).visibility = View.GONE
            findViewById<ImageView>(ViewIds.debateBadgeOptionB).visibility = View.GONE
            findViewById<ImageView>(ViewIds.debateBadgeOptionNone).visibility = View.VISIBLE
        }
    }

    /**
     * For the streamer: with quick join, a locked seat shows the lock icon and an open seat the
     * active sofa, while without quick join the seat shows a plus. For anyone else with quick
     * join: a locked seat shows the lock, a viewer who is not a guest sees a plus, and a guest
     * falls through to the inactive sofa. Without quick join, a non-streamer always gets the
     * inactive sofa.
     */
    private fun getEmptyImageRes(): Int {
        val s = slotState
        if (s.asStreamer) {
            return if (s.quickJoinEnabled) {
                if (s.slotInfo.lock) R.drawable.multiaudio_vacancy_icn_lock else R.drawable.multiaudio_vacancy_icn_sofa_active
            } else {
                R.drawable.multiaudio_vacancy_icn_plus
            }
        } else if (s.quickJoinEnabled) {
            if (s.slotInfo.lock) return R.drawable.multiaudio_vacancy_icn_lock
            if (!s.asGuest) return R.drawable.multiaudio_vacancy_icn_plus
        }
        return R.drawable.multiaudio_vacancy_icn_sofa_inactive
    }

    /** The speaking effect asset now playing, so that a change of asset restarts the effect. */
    internal var speakingAssets: String? = null
}
