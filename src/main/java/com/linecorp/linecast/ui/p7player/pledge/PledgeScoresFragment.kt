/*
 * Shows a user's battle and mission scores as two tabs in a swipeable pager under the fragment's
 * own toolbar, and logs a page view for whichever tab is showing. newInstance packs the user id,
 * starting tab and my-page flag into the arguments. onViewCreated builds the tabs once, and
 * initTabView reads those arguments and hands the same bundle to both child fragments. The tab
 * listener restyles tab labels and records currentPosition, which onStart uses to log the page
 * again when the fragment comes back while the app is in the foreground. Every touch on the pager
 * also posts a BooleanHolder to the default EventBus.
 */
package com.linecorp.linecast.ui.p7player.pledge

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.Fragment
import com.booking.rtlviewpager.RtlViewPager
import com.google.android.material.tabs.TabLayout
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.AppResources.ViewIds
import com.linecorp.linecast.logging.Logger
import com.linecorp.linecast.ui.common.pager.TabPagerAdapter
import com.linecorp.linecast.ui.common.pager.TabSelectionListeners
import com.linecorp.linecast.ui.userpage.flags.BooleanHolder
import com.linecorp.live.R
import org.greenrobot.eventbus.EventBus

class PledgeScoresFragment: Fragment() {
    private val logTag = PledgeScoresFragment::class.simpleName
    /**
     * Set from the arguments in initTabView; it picks the "MyPage" or the "UserPage" page names
     * when logging.
     */
    private var fromMyPage = false
    /**
     * Index of the selected tab: 0 is battles and 1 is missions. The tab listener writes it and
     * onStart reads it.
     */
    private var currentPosition: Int = 0


    companion object {
        @JvmStatic
        fun newInstance(userId: String?, isFromMyPage : Boolean , tabPosition : Int?): PledgeScoresFragment {
            val args = Bundle().apply {
                userId?.let {
                    putString("ARGS_OPTION", userId)

                }
                tabPosition?.let {
                    putInt("ARGS_OPTION_POSITION", tabPosition)
                }

                putBoolean("ARGS_FROM_MY_PAGE", isFromMyPage)
            }

            val fragment = PledgeScoresFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun onStart() {
        super.onStart()
        // Logging happens only when the fragment is visible and the process is not in the
        // background; a position other than 0 or 1 logs nothing.
        if (isVisible && !LineCastApp.getProcessLifecycle().isInBackground ){
            if (currentPosition == 0) {
                if (fromMyPage) LineCastApp.getEventTracker().logPage("MyPage - PKAndMission - PKTab") else LineCastApp.getEventTracker().logPage("UserPage - PKAndMission - PkTab")
            }else if (currentPosition == 1){
                if (fromMyPage) LineCastApp.getEventTracker().logPage("MyPage - PKAndMission - MissionTab") else LineCastApp.getEventTracker().logPage("UserPage - PKAndMission - MissionTab")
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fragment_pledge_mission_pk, container, false)
        val toolbar = rootView.findViewById<View>(R.id.toolbar) as Toolbar
        // The cast throws a ClassCastException unless the host activity is an AppCompatActivity,
        // which it must be to own a support action bar.
        val activity = activity as AppCompatActivity
        activity.setSupportActionBar(toolbar)

        val actionBar = activity.supportActionBar
        if (actionBar != null) {
            actionBar.title = getString(R.string.liveglobal_userpage_button_battlesandmissions)
            actionBar.setHomeAsUpIndicator(R.drawable.live_actionbar_back)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setDisplayShowHomeEnabled(true)
        }
        return rootView

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The tab count is zero only while the tabs have not been built yet, so the listener is
        // added and the tabs built at most once for this view. The listener is attached first so
        // that tab selections made during setup also reach it.
        if (requireView().findViewById<TabLayout>(ViewIds.tabs).tabCount == 0) {
            requireView().findViewById<TabLayout>(ViewIds.tabs).addOnTabSelectedListener(listener)
            initTabView();
        }
    }

    override fun onDestroyView() {
        // Both removals go through requireView, so they must run before super.onDestroyView while
        // the view still exists.
        requireView().findViewById<TabLayout>(ViewIds.tabs).removeOnTabSelectedListener(listener)
        TabSelectionListeners.clearTabListeners(requireView().findViewById<TabLayout>(ViewIds.tabs))
        super.onDestroyView()
    }

    private fun initTabView() {
        var userId: String? = null;
        var position: Int? = null
        if (arguments != null) {
            userId = arguments?.getString("ARGS_OPTION")
            Logger.debug(logTag, "initTabView userId = " + userId)
            fromMyPage = requireArguments().getBoolean("ARGS_FROM_MY_PAGE")
            Logger.debug(logTag, "initTabView fromMyPage = " + fromMyPage)
            // Bundle.getInt returns 0 when the key is absent, so a missing position opens the
            // first tab; the null fallback below applies only when there are no arguments at all.
            position = arguments?.getInt("ARGS_OPTION_POSITION")
        }
        // Both tabs receive the same arguments bundle, so each child fragment sees the user id,
        // the flag and the position.
        val adapter = TabPagerAdapter(activity, childFragmentManager)
        adapter.addTab(PledgePkScoresFragment::class.java,
            arguments,
            getString(R.string.liveglobal_scores_tab_battles))

        adapter.addTab(PledgeListFragment::class.java,
                arguments,
                getString(R.string.liveglobal_scores_tab_missions))

        requireView().findViewById<RtlViewPager>(ViewIds.viewpager).adapter = adapter
        // There are only two pages, so a limit of 2 keeps both pages alive while the user switches
        // between them.
        requireView().findViewById<RtlViewPager>(ViewIds.viewpager).offscreenPageLimit = 2

        requireView().findViewById<TabLayout>(ViewIds.tabs).setupWithViewPager(requireView().findViewById(ViewIds.viewpager))

        requireView().findViewById<RtlViewPager>(ViewIds.viewpager).setOnTouchListener(TouchListener)

        // Each tab gets the adapter's custom view; the listener can restyle it only when that view
        // is a TextView.
        for (i in 0 until requireView().findViewById<TabLayout>(ViewIds.tabs).tabCount) {
            requireView().findViewById<TabLayout>(ViewIds.tabs).getTabAt(i)?.customView = adapter.createTabView(i)
        }

        // For example, a position of 1 opens on the missions tab, and a null position falls back
        // to battles.
        requireView().findViewById<RtlViewPager>(ViewIds.viewpager).currentItem = position ?: 0

    }

    val listener = object : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab) {
            val tv = tab.customView
            if (tv is TextView) {
                // Selected tabs get the selected text style; onTabUnselected switches the label
                // back to the not-selected style.
                TextViewCompat.setTextAppearance(tv, R.style.text_tab_btn)
            }
            when (tab.position) {
                0 -> {
                    if (fromMyPage) LineCastApp.getEventTracker().logPage("MyPage - PKAndMission - PKTab") else LineCastApp.getEventTracker().logPage("UserPage - PKAndMission - PkTab")
                    currentPosition = 0
                }
                1 -> {
                    if (fromMyPage) LineCastApp.getEventTracker().logPage("MyPage - PKAndMission - MissionTab") else LineCastApp.getEventTracker().logPage("UserPage - PKAndMission - MissionTab")
                    currentPosition = 1
                }
                else -> {
                }
            }
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {
            val tv = tab.customView
            if (tv is TextView) {
                TextViewCompat.setTextAppearance(tv, R.style.text_tab_btn_not_selected)
            }
        }

        override fun onTabReselected(tab: TabLayout.Tab) {}
    }

    // Posts true when the touch on the pager is released, false for any other touch action.
    private object TouchListener : View.OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            when (event.action) {
                MotionEvent.ACTION_UP -> {
                    EventBus.getDefault().post(BooleanHolder(true))
                }
                else -> {
                    EventBus.getDefault().post(BooleanHolder(false))
                }
            }
            // Returning false leaves the touch unconsumed, so the pager still handles swipes after
            // the event is posted.
            return false
        }
    }
}
