/*
 * Drives the header overlay of a broadcasting screen: it inflates its layout, turns header button
 * taps into ControlAction posts on the default EventBus, and observes LiveData on an
 * activity-scoped BroadcastingMainViewModel to update access policy, live mode, mute state,
 * profile, recording state and on-air counters. Five CountAnimator instances hold the counters.
 * The first on-air update sets their values directly, and later updates animate them over the
 * server's retry period. The host drives the rest through public setters for elapsed time, PK
 * mode, header visibility, VIP count and the active-user adapter, all of which reach views through
 * requireView.
 */
package com.linecorp.linecast.p7creator2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import androidx.annotation.UiThread
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.linecorp.linecast.apiclient.p7model.OnAirInfoView
import com.linecorp.linecast.apiclient.p7model.StreamerPlayInfoView
import com.linecorp.linecast.apiclient.p7model.enums.AccessPolicy
import com.linecorp.linecast.apiclient.p7model.enums.LiveMode
import com.linecorp.linecast.apiclient.p7model.enums.StreamerType
import com.linecorp.linecast.level.StreamerLevelViews
import com.linecorp.linecast.network.obs.ImageSize
import com.linecorp.linecast.util.FragmentUtils
import com.linecorp.linecast.p7creator.pk.TimeFormatter
import com.linecorp.linecast.ui.P7BaseFragment
import com.linecorp.linecast.ui.animation.HeartAnimator
import com.linecorp.linecast.ui.common.CountAnimator
import com.linecorp.linecast.ui.common.component.LevelTextView
import com.linecorp.linecast.ui.common.listing.ListingAdapter2
import com.linecorp.linecast.util.DisplayUtil
import com.linecorp.linecast.util.ViewLayoutUtils
import com.linecorp.live.R
import kotlinx.android.synthetic.main.fragment_broad_casting_status_new2.view.*
import org.greenrobot.eventbus.EventBus
import java.util.Locale

class BroadCastingStatusFragment2 : P7BaseFragment() {

    /**
     * Values posted on the default EventBus by the header click listeners; this fragment only
     * posts them and never acts on them itself.
     */
    enum class ControlAction {
        StreamerProfile,
        FanRanking,
        Stop,
        Vip,
        PrivateInvitationList,
        Mute,
        UnMute
    }

    /**
     * The three normal-mode counters and the two PK counters below are assigned in initView, so
     * any counter update that runs before initView throws.
     */
    private lateinit var watchCountUpdater: CountAnimator
    private lateinit var likeCountUpdater: CountAnimator
    private lateinit var rubyCountUpdater: CountAnimator
    private lateinit var rubyCountInPkUpdater: CountAnimator
    private lateinit var watchCountInPkUpdater: CountAnimator
    private var activeUserListAdapter: ListingAdapter2? = null
    /**
     * Stays false until the first updateContents, so that update sets the values without animation
     * and posts no heart event for the whole accumulated like count.
     */
    private var contentUpdated: Boolean = false

    /**
     * Created lazily by updateTime and reused while it blinks; it is cleared in onDestroyView.
     */
    private var redTimeAnimation: Animation? = null

    /**
     * Looked up on every access from the activity's ViewModelStore, so the instance is shared with
     * the activity; it is null when the fragment is not attached.
     */
    private val viewModel: BroadcastingMainViewModel?
        get() {
            activity?.let {
                return ViewModelProviders.of(it).get(BroadcastingMainViewModel::class.java)
            }
            return null
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_broad_casting_status_new2, container, false)
    }

    /**
     * initView runs first because the observers registered in initViewModel call methods that use
     * the CountAnimator fields it assigns.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
        initViewModel()
    }

    /**
     * The adapter comes from the host, so it is detached here rather than left on the dead
     * RecyclerView. The animation is cancelled and nulled so that a recreated view gets a fresh
     * one, because updateTime only builds one when the field is null.
     */
    override fun onDestroyView() {
        requireView().activeUserRecyclerView.clearOnScrollListeners()
        requireView().activeUserRecyclerView.adapter = null
        activeUserListAdapter = null
        redTimeAnimation?.cancel()
        redTimeAnimation = null
        super.onDestroyView()
    }

    private fun initView() {
        // Pushes the profile group below the status bar; context!! throws if the fragment is not
        // attached.
        val statusBarHeight = DisplayUtil.getStatusBarHeight(context!!)
        val profileGroupLayoutParams = requireView().profileGroup.layoutParams as ViewGroup.MarginLayoutParams
        profileGroupLayoutParams.topMargin = statusBarHeight
        requireView().profileGroup.layoutParams = profileGroupLayoutParams
        // Stays hidden until the first startRecord makes it visible.
        requireView().profileGroup.visibility = View.GONE

        // counter animations
        watchCountUpdater = CountAnimator(requireView().tvWatchCount, 5000, true, CountFormatter1M())
        likeCountUpdater = CountAnimator(requireView().tvLikeCount)
        rubyCountUpdater = CountAnimator(requireView().tvRubyCount, true)
        rubyCountInPkUpdater = CountAnimator(requireView().tvRubyCountInPk, 5000, true, CountFormatter100M())
        watchCountInPkUpdater = CountAnimator(requireView().tvWatchCountInPk, 5000, true, CountFormatter10K())
        requireView().activeUserRecyclerView.addOnScrollListener(ActiveViewerScrollListener())

        contentUpdated = false

        // Shows zero counts without animation until real on-air data arrives.
        setRecordInfo(0, 0, 0, false)
        // header buttons report the chosen action on the event bus
        requireView().earnContainerView.setOnClickListener { EventBus.getDefault().post(ControlAction.FanRanking) }
        requireView().profileInfoGroup.setOnClickListener { EventBus.getDefault().post(ControlAction.StreamerProfile) }
        requireView().actionbarStop.setOnClickListener { EventBus.getDefault().post(ControlAction.Stop) }
        requireView().vipButton.setOnClickListener { EventBus.getDefault().post(ControlAction.Vip) }
        requireView().inviteListBtn.setOnClickListener { EventBus.getDefault().post(ControlAction.PrivateInvitationList) }
        requireView().muteButton.setOnClickListener { EventBus.getDefault().post(ControlAction.Mute) }
        requireView().unmuteButton.setOnClickListener { EventBus.getDefault().post(ControlAction.UnMute) }

        // Attaches whatever adapter setActiveUserList stored before this point; a null adapter
        // leaves the list empty.
        initActiveUserList()
    }

    private fun initViewModel() {
        viewModel?.let {
            it.effectiveAccessPolicy.observe(viewLifecycleOwner, Observer { accessPolicy ->
                updateAccessPolicy(accessPolicy)
            })
            it.liveMode.observe(viewLifecycleOwner, Observer { liveMode ->
                updateLiveMode(liveMode)
            })
            it.isNoiseCancelOn.observe(viewLifecycleOwner, Observer { isNoiseCancelOn ->
                updateMute(isNoiseCancelOn)
            })

            it.streamerPlayInfoData.observe(viewLifecycleOwner, Observer { playInfo ->
                playInfo?.let { playInfo ->
                    updateProfileInfo(playInfo)
                }
            })

            it.isRecordingOn.observe(viewLifecycleOwner, Observer { isRecording ->
                if (isRecording) {
                    startRecord()
                } else {
                    stopRecord()
                }
            })

            it.onAirInfo.observe(viewLifecycleOwner, Observer { onAirInfoView ->
                updateContents(onAirInfoView)
            })

            // If the view model's isRecording flag is already set when the view is created, the
            // header goes straight into the PK layout.
            if (it.isRecording) {
                onSetPKMode(true)
            }
        }
    }

    /**
     * In multi-audio mode the stream title and cover are shown, and the level background is fixed
     * at level 1, non-celebrity. Otherwise it shows the streamer's name, image and level, and
     * stream.streamer must be non-null or the !! throws.
     */
    private fun updateProfileInfo(playInfoView: StreamerPlayInfoView) {
        val stream = playInfoView.stream
        if (stream.liveMode == LiveMode.MULTI_AUDIO) {
            requireView().tvRecordTitle.text = stream.title
            ImageSize.CoverS.loadWithDefaults(requireView().imageViewMultiAudioModeImage, stream.coverImageUrl, true)
            StreamerLevelViews.applyLiveLevelBackground(1, requireView().profileInfoGroup, false)
        } else {
            requireView().tvRecordTitle.text = stream.streamer!!.name
            ImageSize.ProfileS.loadWithDefaults(requireView().imageViewStreamerImage, stream.streamer!!.profileImageUrl, true)
            if (stream.streamer!!.isCelebrity) {
                requireView().textViewStreamerLevel.setLevel(LevelTextView.LevelType.CELEB, stream.streamer!!.streamerLevel, true, true)
            } else {
                requireView().textViewStreamerLevel.setLevel(LevelTextView.LevelType.STREAMER, stream.streamer!!.streamerLevel, true, true)
            }
            StreamerLevelViews.applyLiveLevelBackground(stream.streamer!!.streamerLevel, requireView().profileInfoGroup, stream.streamer!!.isCelebrity)
        }
    }

    /**
     * Only stores the adapter. It is attached to the RecyclerView in initActiveUserList, so a call
     * made after the view is set up has no visible effect until the view is recreated.
     */
    fun setActiveUserList(activeUserListAdapter: ListingAdapter2) {
        this.activeUserListAdapter = activeUserListAdapter
    }

    private fun initActiveUserList() {
        val layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL

        requireView().activeUserRecyclerView.layoutManager = layoutManager
        requireView().activeUserRecyclerView.setHasFixedSize(true)
        // The horizontal fading edge is turned off for right-to-left layouts.
        if (ViewLayoutUtils.isViewRtl(requireView().activeUserRecyclerView)) {
            requireView().activeUserRecyclerView.isHorizontalFadingEdgeEnabled = false
        }
        requireView().activeUserRecyclerView.adapter = activeUserListAdapter
    }

    /**
     * Resets the title to fully opaque, switching to a hardware layer around the alpha change and
     * back to no layer afterwards.
     */
    private fun setTitleAlpha() {
        requireView().tvRecordTitle.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        requireView().tvRecordTitle.alpha = 1.0f
        requireView().tvRecordTitle.setLayerType(View.LAYER_TYPE_NONE, null)
    }

    /**
     * Shows the counters and the active-user list when recording starts.
     */
    private fun startRecord() {
        setTitleAlpha()
        requireView().profileGroup.visibility = View.VISIBLE
        requireView().tvWatchCount.visibility = View.VISIBLE
        requireView().tvLikeCount.visibility = View.VISIBLE
        requireView().tvRubyCount.visibility = View.VISIBLE
        requireView().activeUserRecyclerView.visibility = View.VISIBLE
    }

    /**
     * Hides only the counters and the list; profileGroup stays visible once startRecord has shown
     * it.
     */
    private fun stopRecord() {
        requireView().tvWatchCount.visibility = View.GONE
        requireView().tvLikeCount.visibility = View.GONE
        requireView().tvRubyCount.visibility = View.GONE
        requireView().activeUserRecyclerView.visibility = View.GONE
    }

    /**
     * Shows elapsed time as total minus remaining. For example, total 300000 and remaining 45000
     * shows 255000 ms; because 45000 < 60000 the text also turns yellow_02 and starts blinking.
     * Returns at once when FragmentUtils.isAvailable reports the fragment unusable.
     */
    fun updateTime(totalDurationMillis: Long, remainDurationMillis: Long) {
        if (!FragmentUtils.isAvailable(this)) {
            return
        }

        requireView().tvRecordTime.text = TimeFormatter.formatDuration(totalDurationMillis - remainDurationMillis)
        if (remainDurationMillis < 60000L) { // < 1 min
            context?.let {
                requireView().tvRecordTime.setTextColor(ContextCompat.getColor(it, R.color.yellow_02))
                // Builds the blink once: alpha goes from 1 to 0 over 500 ms, reverses and repeats
                // forever. Later ticks under a minute only reset the color.
                if (redTimeAnimation == null) {
                    redTimeAnimation = AlphaAnimation(1.0f, 0.0f)
                    requireView().tvRecordTime.animation = redTimeAnimation as AlphaAnimation?
                    (redTimeAnimation as AlphaAnimation).repeatMode = Animation.REVERSE
                    (redTimeAnimation as AlphaAnimation).repeatCount = Animation.INFINITE
                    (redTimeAnimation as AlphaAnimation).duration = 500
                    (redTimeAnimation as AlphaAnimation).start()
                } else {
                    // already animating
                }
            }
        } else {
            // With a minute or more left the color returns to white.
            context?.let {
                requireView().tvRecordTime.setTextColor(ContextCompat.getColor(it, R.color.white))
            }
        }
    }

    /**
     * The retry period sets every animation's length. For example, retryPeriodSec 5 gives 5000 ms,
     * so a count change is spread over one polling interval. contentUpdated is set only after the
     * first setRecordInfo, so only updates after the first one animate.
     */
    @UiThread
    private fun updateContents(onAirInfoView: OnAirInfoView) {
        val viewers = onAirInfoView.viewerCount
        val likes = onAirInfoView.heartCount
        val rubies = onAirInfoView.rubyCount
        val retryPeriodSec = onAirInfoView.retryPeriodSec

        val level: Int = onAirInfoView.streamerLevel
        val isCeleb: Boolean = onAirInfoView.streamerType == StreamerType.CELEB

        watchCountUpdater.setDuration(retryPeriodSec * 1000L)
        likeCountUpdater.setDuration(retryPeriodSec * 1000L)
        rubyCountUpdater.setDuration(retryPeriodSec * 1000L)
        rubyCountInPkUpdater.setDuration(retryPeriodSec * 1000L)
        watchCountInPkUpdater.setDuration(retryPeriodSec * 1000L)
        setRecordInfo(viewers, likes, rubies, contentUpdated)
        contentUpdated = true

        if (isCeleb) {
            requireView().textViewStreamerLevel.setLevel(LevelTextView.LevelType.CELEB, level)
        } else {
            requireView().textViewStreamerLevel.setLevel(LevelTextView.LevelType.STREAMER, level)
        }
        // The level background is applied only outside multi-audio mode.
        if (viewModel?.liveMode?.value != LiveMode.MULTI_AUDIO) {
            StreamerLevelViews.applyLiveLevelBackground(level, requireView().profileInfoGroup, isCeleb)
        } else {
            // 멀티 모드에서는 streamer level을 표시하지 않는다.
        }
    }

    /**
     * With withAnim false, all five counters jump to the new values. With withAnim true, the
     * normal counters animate. The PK counters animate only while rubyGroupInPk is visible, and
     * otherwise take the value silently so they are current when PK mode shows them. Returns at
     * once when FragmentUtils.isAvailable reports the fragment unusable.
     */
    private fun setRecordInfo(viewers: Long, likes: Long, rubies: Long, withAnim: Boolean) {
        if (!FragmentUtils.isAvailable(this)) {
            return
        }

        if (withAnim) {
            watchCountUpdater.animateTo(viewers)
            // animateTo returns the increase. For example, likes going from 120 to 125 gives 5,
            // which posts a HeartEvent for 5 hearts lasting as long as the like animation; a zero
            // or negative change posts nothing.
            val increasement = likeCountUpdater.animateTo(likes).toInt()
            if (increasement > 0) {
                EventBus.getDefault().post(HeartAnimator.HeartEvent.of(increasement, likeCountUpdater.getDuration().toInt()))
            }
            rubyCountUpdater.animateTo(rubies)

            if (requireView().rubyGroupInPk.visibility == View.VISIBLE) {
                rubyCountInPkUpdater.animateTo(rubies)
                watchCountInPkUpdater.animateTo(viewers)
            } else {
                rubyCountInPkUpdater.updateValue(rubies)
                watchCountInPkUpdater.updateValue(viewers)
            }
        } else {
            watchCountUpdater.updateValue(viewers)
            likeCountUpdater.updateValue(likes)
            rubyCountUpdater.updateValue(rubies)
            rubyCountInPkUpdater.updateValue(rubies)
            watchCountInPkUpdater.updateValue(viewers)
        }
    }

    /**
     * When setPkVisibility is true, only the info group changes, and the button and time groups
     * stay as onSetPKMode left them.
     */
    fun setHeaderVisibility(visibility: Int, setPkVisibility: Boolean) {
        requireView().headerInfoGroup.visibility = visibility

        if (!setPkVisibility) {
            requireView().headerButtonGroup.visibility = visibility
            requireView().headerTimeGroup.visibility = visibility
        }
    }

    /**
     * Entering PK mode hides the buttons, the time and the normal-mode level group, and shows the
     * PK ruby group. Leaving restores the buttons and time only if the info group is visible, so a
     * header hidden through setHeaderVisibility stays hidden.
     */
    fun onSetPKMode(isInPkMode: Boolean) {
        if (isInPkMode) {
            requireView().headerButtonGroup.visibility = View.GONE
            requireView().headerTimeGroup.visibility = View.GONE
            requireView().levelGroupInNormalMode.visibility = View.GONE
            requireView().rubyGroupInPk.visibility = View.VISIBLE
        } else {
            if (requireView().headerInfoGroup.visibility == View.VISIBLE) {
                requireView().headerButtonGroup.visibility = View.VISIBLE
                requireView().headerTimeGroup.visibility = View.VISIBLE
            }
            requireView().levelGroupInNormalMode.visibility = View.VISIBLE
            requireView().rubyGroupInPk.visibility = View.GONE
        }
    }

    /**
     * The invitation-list button is shown only for PRIVATE; every other policy hides it.
     */
    private fun updateAccessPolicy(accessPolicy: AccessPolicy) {
        if (accessPolicy == AccessPolicy.PRIVATE) {
            requireView().inviteListBtn.visibility = View.VISIBLE
        } else {
            requireView().inviteListBtn.visibility = View.GONE
        }
    }

    /**
     * Multi-audio mode swaps the streamer image for the cover image, hides the level text and
     * shows the mute controls. Any other mode, including null, does the reverse.
     */
    private fun updateLiveMode(liveMode: LiveMode?) {
        if (liveMode == LiveMode.MULTI_AUDIO) {
            requireView().imageViewStreamerImage.visibility = View.INVISIBLE
            requireView().imageViewMultiAudioModeImage.visibility = View.VISIBLE
            requireView().textViewStreamerLevel.visibility = View.GONE
            requireView().muteButtonContainer.visibility = View.VISIBLE
        } else {
            requireView().imageViewStreamerImage.visibility = View.VISIBLE
            requireView().imageViewMultiAudioModeImage.visibility = View.INVISIBLE
            requireView().textViewStreamerLevel.visibility = View.VISIBLE
            requireView().muteButtonContainer.visibility = View.GONE
        }
    }

    /**
     * A null value counts as off, so the mute button is shown and the unmute button hidden.
     */
    private fun updateMute(isNoiseCancelOn: Boolean?) {
        if (isNoiseCancelOn == true) {
            requireView().muteButton.visibility = View.GONE
            requireView().unmuteButton.visibility = View.VISIBLE
        } else {
            requireView().muteButton.visibility = View.VISIBLE
            requireView().unmuteButton.visibility = View.GONE
        }
    }

    fun setCloseButtonVisible(isVisible: Boolean) {
        requireView().actionbarStop.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * Zero or negative hides the button. Counts above 10 all read "+11", and others read "+n", for
     * example 3 gives "+3". Locale.ENGLISH keeps the digits in ASCII whatever the device locale.
     */
    fun setVipButtonVisible(vipOrderCount: Int) {
        requireView().vipButton?.let {
            val vipNumber = if (vipOrderCount > 10) "+11" else String.format(Locale.ENGLISH, "+%d", vipOrderCount)

            requireView().vipButton.visibility = if (vipOrderCount <= 0) View.GONE else View.VISIBLE
            requireView().vipText.text = vipNumber
        }
    }

    companion object {
        private const val TAG = "BroadCastingStatusFragment2"
    }
}
