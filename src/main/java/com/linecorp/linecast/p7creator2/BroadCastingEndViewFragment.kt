/*
 * Shows the end-of-broadcast summary screen: it fills its views from the activity-scoped
 * BroadcastingMainViewModel and reports the user's button presses over the default EventBus. The
 * layout is inflated in onCreateView and filled in initView once onActivityCreated runs, when the
 * activity and its view model can be reached. Values are read a single time, so later changes in
 * the view model do not reach the screen. The buttons only post ViewAction values, so what Share,
 * End and Again do is decided by whatever subscribes on the default bus.
 */
package com.linecorp.linecast.p7creator2

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.linecorp.linecast.ViewIds
import com.linecorp.linecast.apiclient.p7model.enums.AccessPolicy
import com.linecorp.linecast.network.obs.ImageSize
import com.linecorp.linecast.p7creator.pk.TimeFormatter
import com.linecorp.linecast.ui.P7BaseFragment
import com.linecorp.linecast.util.CountFormatter
import com.linecorp.linecast.util.DisplayUtil
import com.linecorp.live.R
import org.greenrobot.eventbus.EventBus

class BroadCastingEndViewFragment : P7BaseFragment(){
    companion object {
        const val TAG = "BroadCastingEndViewFragment"
    }

    /**
     * Scoped to the activity so the same BroadcastingMainViewModel is shared with the broadcasting
     * screen; returns null once the fragment is detached.
     */
    private fun getViewModel() : BroadcastingMainViewModel? {
        return activity?.let {
            ViewModelProviders.of(it).get(BroadcastingMainViewModel::class.java)
        }
    }

    /**
     * The values posted on the default EventBus, one for each of the three buttons on this screen.
     */
    enum class ViewAction {
        Share, End, Again
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_broad_casting_end_view_new2, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initView()
    }



    private fun initView() {

        // The status bar height becomes the top margin of the parent layout, so the content starts
        // below the status bar.
        val marginPadding = DisplayUtil.getStatusBarHeight(context)

        val parentLay: FrameLayout = requireView().findViewById(ViewIds.parent_lay)
        val layoutParams: ViewGroup.MarginLayoutParams =
            parentLay.layoutParams as ViewGroup.MarginLayoutParams

        layoutParams.topMargin = marginPadding
        // The layout params are changed and then assigned back, so the view picks up the new
        // margin on its next layout pass.
        requireView().findViewById<FrameLayout>(ViewIds.parent_lay).layoutParams = layoutParams


        // The profile image is loaded only when the view model has user info; otherwise the
        // thumbnail stays as the layout defines it.
        getViewModel()?.userInfo?.let {
            val iv = requireView().findViewById<ImageView>(ViewIds.thumbnail)
            ImageSize.ProfileM.loadWithDefaults(iv, it.profileImageUrl, true)
        }


        // The current LiveData value is read once; if it is null, every counter and the duration
        // keep their layout defaults.
        getViewModel()?.onAirEndedInfo?.value?.let {
            requireView().findViewById<TextView>(ViewIds.title_people_count).text =
                CountFormatter.formatCount(it.viewerCount)
            requireView().findViewById<TextView>(ViewIds.title_total_fan_count).text =
                CountFormatter.formatCount(it.totalFanCount)
            requireView().findViewById<TextView>(ViewIds.title_new_fan_count).text =
                CountFormatter.formatCount(it.newFanCount)
            requireView().findViewById<TextView>(ViewIds.title_ruby_count).text =
                CountFormatter.formatCount(it.rubyCount)
            requireView().findViewById<TextView>(ViewIds.title_like_count).text =
                CountFormatter.formatCount(it.heartCount)
            requireView().findViewById<TextView>(ViewIds.title_share_count).text =
                CountFormatter.formatCount(it.shareCount)
            requireView().findViewById<TextView>(ViewIds.title_reward_ruby_count).text =
                CountFormatter.formatCount(it.rewardedRubyCount)

            // Only the PRIVATE policy changes the header and hides the share-URL button; any other
            // policy, or a null value, leaves both unchanged.
            if (getViewModel()?.effectiveAccessPolicy?.value == AccessPolicy.PRIVATE) {
                requireView().findViewById<TextView>(ViewIds.title).setText(R.string.liveglobal_streamended_header_privatestreamended)
                requireView().findViewById<TextView>(ViewIds.copy_share_url_btn).visibility = View.GONE
            }

            // timeInfo must be non-null or the !! throws; for example, start 1000 and end 61000
            // give 60000, in the same unit as the timeInfo fields.
            val playTime = it.timeInfo!!.endTime - it.timeInfo!!.startTime
            requireView().findViewById<TextView>(ViewIds.player_chat_time).text =
                TimeFormatter.formatDuration(playTime)
        }

        // The listener is set even when the button was hidden above, so hidden or not, a click
        // here posts Share.
        requireView().findViewById<TextView>(ViewIds.copy_share_url_btn).setOnClickListener {
            EventBus.getDefault().post(ViewAction.Share)
        }


        requireView().findViewById<ImageView>(ViewIds.ok_btn).setOnClickListener {
            EventBus.getDefault().post(ViewAction.End)
        }
        requireView().findViewById<TextView>(ViewIds.again_btn).setOnClickListener {
            EventBus.getDefault().post(ViewAction.Again)
        }
    }
}
