/*
 * Hosts the user and streamer level pages in a ViewPager2 with matching tabs, and opens on the
 * page chosen by the LevelType argument. It listens on the default EventBus from onCreateView to
 * onDestroyView. During that time a PageSwitchEvent moves the pager one page while the fragment is
 * resumed, and a LevelUpEvent shows a pending streamer level-up. A back press on the second page
 * returns to the first page instead of leaving, and leaving a tab resets that tab's fragment
 * through the adapter's fragments map.
 */
package com.linecorp.linecast.ui.userpage.userlevel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.linecorp.linecast.R.id as ViewIds
import com.linecorp.linecast.level.LevelUpEvent
import com.linecorp.linecast.level.LevelUpManager
import com.linecorp.linecast.ui.BackPressHandler
import com.linecorp.live.R
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class UserStreamerLevelFragment : Fragment(), BackPressHandler {
    companion object {
        fun newInstance(levelType: LevelType): UserStreamerLevelFragment {
            // onActivityCreated reads the LevelType back; if the argument is missing or of another
            // type, the fragment falls back to USER.
            val fragment = UserStreamerLevelFragment().apply { arguments = Bundle() }
            fragment.arguments?.putSerializable("LevelType", levelType)
            return fragment
        }
    }

    private var adapter: LevelPagerAdapter? = null
    private var levelType: LevelType = LevelType.USER

    private lateinit var viewModel: UserLevelViewModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Registration here is paired with unregister in onDestroyView, so events reach this
        // fragment only while its view exists.
        EventBus.getDefault().register(this)
        return inflater.inflate(R.layout.user_streamer_level_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // initView needs the view inflated in onCreateView, and it must attach the adapter before
        // the setCurrentItem call below can select page 1.
        initView()
        arguments?.let {
            levelType = (it.getSerializable("LevelType") as? LevelType) ?: LevelType.USER
        }
        viewModel = ViewModelProvider(this).get(UserLevelViewModel::class.java)
        when (levelType) {
            LevelType.USER -> {
                // Jumping without animation shows the chosen page immediately instead of scrolling
                // from page 0.
                requireView().findViewById<ViewPager2>(ViewIds.viewPager).setCurrentItem(0, false)
            }
            LevelType.STREAMER -> {
                requireView().findViewById<ViewPager2>(ViewIds.viewPager).setCurrentItem(1, false)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    override fun handleOnBackPressed(): Boolean {
        // Returning false on page 0 lets the host handle the back press as usual; from page 1 the
        // fragment consumes it and scrolls back to page 0.
        return if (requireView().findViewById<ViewPager2>(ViewIds.viewPager)?.currentItem == 0) {
            false
        } else {
            requireView().findViewById<ViewPager2>(ViewIds.viewPager)?.setCurrentItem(0)
            true
        }
    }

    private fun initView() {
        requireView().findViewById<ImageView>(ViewIds.backIcon).setOnClickListener { closeSelf() }
        adapter = LevelPagerAdapter(this)
        requireView().findViewById<ViewPager2>(ViewIds.viewPager).adapter = adapter
        // Links the tabs to the pager and sets their titles
        BenefitTabMediator(requireView().findViewById<TabLayout>(ViewIds.tabsLayout),
            requireView().findViewById<ViewPager2>(ViewIds.viewPager),
            object : BenefitTabMediator.TabConfigurator {
                override fun configureTab(tab: TabLayout.Tab, position: Int) {
                    when (position) {
                        0 -> tab.text = getString(R.string.userlevel_header)
                        else -> tab.text = getString(R.string.streamerlevel_header)
                    }
                }
            })

        requireView().findViewById<TabLayout>(ViewIds.tabsLayout)
            .addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                override fun onTabReselected(tab: TabLayout.Tab?) {
                }

                override fun onTabUnselected(tab: TabLayout.Tab?) {
                    tab?.let {
                        val pos = it.position
                        // The map holds only fragments this adapter created, so a position with no
                        // entry is skipped by the null checks.
                        adapter?.fragments?.get(pos)?.resetPosition()
                    }
                }

                override fun onTabSelected(tab: TabLayout.Tab?) {
                }
            })

    }

    @Subscribe
    fun handEventBusEvent(event: PageSwitchEvent) {
        // Events that arrive while the fragment is not resumed are dropped, not queued.
        if (isResumed) {
            when (event.action) {
                PageDirection.PREV -> {
                    adapter?.let { adapter ->
                        if ((requireView().findViewById<ViewPager2>(ViewIds.viewPager).currentItem + 1) < adapter.itemCount) {
                            requireView().findViewById<ViewPager2>(ViewIds.viewPager).setCurrentItem(
                                requireView().findViewById<ViewPager2>(ViewIds.viewPager).currentItem + 1,
                                true
                            )
                        }
                    }
                }
                PageDirection.NEXT -> {
                    adapter?.let { adapter ->
                        if ((requireView().findViewById<ViewPager2>(ViewIds.viewPager).currentItem - 1) >= 0) {
                            requireView().findViewById<ViewPager2>(ViewIds.viewPager).setCurrentItem(
                                requireView().findViewById<ViewPager2>(ViewIds.viewPager).currentItem - 1,
                                true
                            )
                        }
                    }
                }
            }
        }
    }

    enum class PageDirection {
        NEXT,
        PREV
    }

    class PageSwitchEvent(val action: PageDirection)

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLevelUpEvent(event: LevelUpEvent) {
        /**
         * ThreadMode.MAIN makes EventBus call this on the main thread, whatever thread posted the
         * event.
         */
        LevelUpManager.getInstance().showPendingStreamerLevelUp(context)
    }

    private fun closeSelf() {
        // Finishing the activity closes the whole host screen, not just this fragment.
        activity?.finish()
    }
}
