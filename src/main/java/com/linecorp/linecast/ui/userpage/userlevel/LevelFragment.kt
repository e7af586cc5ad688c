/*
 * Shows one level page, either the user's own level or another level type, as a header with level
 * art and an animated progress bar above a pager of benefit groups with matching tabs. The data
 * comes from a UserLevelViewModel shared with the parent fragment: LiveData observers built with
 * this fragment feed the header helpers and itemAdapter, and the per-type getters below pick the
 * matching LevelDisplayHelper resources. EventBus events reload the level, resize the pager after
 * an expand toggle, or open a privilege detail page. Calls run in this order: onCreate reads the
 * type, onCreateView registers on EventBus, and onActivityCreated wires the views, then the
 * observers, then the first load. onDestroyView unregisters and onDestroy cancels the coroutine
 * job.
 */
package com.linecorp.linecast.ui.userpage.userlevel

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.linecorp.live.R
import com.linecorp.linecast.AppResources.ViewIds
import com.linecorp.linecast.level.LevelDisplayHelper
import com.linecorp.linecast.level.LevelPrivilegeGroup
import com.linecorp.linecast.level.LevelUpEvent
import com.linecorp.linecast.logging.Logger
import com.linecorp.linecast.ui.PageNavigator
import com.linecorp.linecast.ui.common.component.InterruptFrameLayout
import com.linecorp.linecast.ui.common.component.ProgressThumbContainer
import com.linecorp.linecast.ui.common.dipToPixelsInt
import com.linecorp.linecast.ui.common.message.ItemListAdapter
import com.linecorp.linecast.util.ApngHelper
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.math.abs

class LevelFragment : Fragment() {

    /**
     * Assigned only in initViewModel. Being lateinit, reading it before onActivityCreated has run
     * throws.
     */
    internal lateinit var viewModel: UserLevelViewModel

    /**
     * Replaced in onCreate from the arguments. It selects the view-model streams and every display
     * mapping used by the getters below.
     */
    internal var levelType: LevelType = LevelType.USER

    internal val itemAdapter = ItemListAdapter()
    /**
     * Cancelled in onDestroy, so the APNG loads launched on scope in startGroupAnimation stop with
     * the fragment.
     */
    private val job: CompletableJob by lazy { Job() }
    private val scope by lazy { CoroutineScope(Dispatchers.Main + job) }

    /**
     * Both selection changes restyle the affected tab, so only the selected tab carries the level
     * colour. A reselect changes nothing, so it is left empty.
     */
    private val tabSelectedListener = object : TabLayout.OnTabSelectedListener {
        override fun onTabUnselected(tab: TabLayout.Tab?) {
            tab?.let { updateTab(it) }
        }

        override fun onTabSelected(tab: TabLayout.Tab?) {
            tab?.let { updateTab(it) }
        }

        override fun onTabReselected(tab: TabLayout.Tab?) {
        }
    }

    /**
     * Expanding or collapsing an item changes how many rows its page shows, so the current page's
     * height is computed again. Events that arrive while the fragment is not resumed are ignored.
     */
    @Subscribe
    fun onLevelPagedItemDataEvent(event: LevelBenefitItem.ExpandToggleEvent) {
        if (isResumed) {
            val pager = requireView().findViewById<ViewPager2>(ViewIds.benefitViewPager)
            updateViewPaperHeight(getViewPagerHeight(pager.currentItem))
        }
    }

    @Subscribe
    fun onLevelBenefitItemDataEvent(event: LevelBenefitItem2.PrivilegeClickEvent) {
        if (isResumed) {
            // The clicked privilege is handed to the detail page as a Serializable under the key
            // "levelPrivilegeView".
            val fragment = LevelDetailFragment()
            fragment.arguments = Bundle().apply {
                putSerializable("levelPrivilegeView", event.privilege)
            }
            PageNavigator.onDeprecated_navigateToFragment(activity, fragment)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onLevelUpEvent(event: LevelUpEvent?) {
        // A level-up reloads only this fragment's level type. Null events are ignored.
        event?.let {
            viewModel.loadLevel(levelType)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Paired with the unregister in onDestroyView, so each view lifetime registers exactly
        // once.
        EventBus.getDefault().register(this)
        return inflater.inflate(R.layout.level_fragment, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // The safe cast means a missing or wrongly typed argument falls back to USER.
            val type = it.get("LevelType") as? LevelType
            levelType = type ?: LevelType.USER
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The views are wired first because the observers and loadLevel write into the adapter and
        // the views set up here.
        initView()
        initViewModel()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        job.cancel()
    }

    private fun initView() {
        requireView().findViewById<ViewPager2>(ViewIds.benefitViewPager).let {
            it.adapter = itemAdapter
        }

        requireView().findViewById<TabLayout>(ViewIds.benefitTabLayout).let { tabLayout ->
            BenefitTabMediator(tabLayout, requireView().findViewById<ViewPager2>(ViewIds.benefitViewPager))
        }

        requireView().findViewById<ViewPager2>(ViewIds.benefitViewPager).let {
            it.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {

                // True only from the start of a user drag until the pager settles, so programmatic
                // or settling scrolls never post page-switch events.
                var isDragging = false

                override fun onPageScrollStateChanged(state: Int) {
                    super.onPageScrollStateChanged(state)
                    when (state) {
                        ViewPager2.SCROLL_STATE_IDLE -> {
                        }
                        ViewPager2.SCROLL_STATE_DRAGGING -> {
                            isDragging = true
                        }
                        ViewPager2.SCROLL_STATE_SETTLING -> {
                            isDragging = false
                        }
                    }
                }


                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // Posted so the height is applied after the current page-change callback
                    // returns, not during it.
                    requireView().findViewById<ViewPager2>(ViewIds.benefitViewPager).post {
                        updateViewPaperHeight(getViewPagerHeight(position))
                    }
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                    super.onPageScrolled(position, positionOffset, positionOffsetPixels)

                    if (isDragging) {
                        when {
                            // Dragging while resting on the first page's edge asks
                            // UserStreamerLevelFragment to switch in the NEXT direction. Dragging
                            // on the last page asks for PREV instead. When there is only one page,
                            // the first branch wins.
                            position == 0 && positionOffset < 0.001 -> {
                                EventBus.getDefault().post(UserStreamerLevelFragment.PageSwitchEvent(UserStreamerLevelFragment.PageDirection.NEXT))
                            }
                            position == (itemAdapter.itemCount - 1) && positionOffset - 1.0f < 0.001 -> {
                                EventBus.getDefault().post(UserStreamerLevelFragment.PageSwitchEvent(UserStreamerLevelFragment.PageDirection.PREV))
                            }
                            else -> Unit //dragging in the middle
                        }
                    }
                }
            })
        }

        requireView().findViewById<InterruptFrameLayout>(ViewIds.benefitInterruptLayout).also {
            it.interruptTouchEventListener = (object : InterruptFrameLayout.TouchEventListener {

                // Down coordinates are kept per gesture and compared with each move until a
                // direction is decided.
                private var startX = 0
                private var startY = 0
                private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

                // Once a gesture is judged vertical or horizontal, these flags stop further checks
                // until the next ACTION_DOWN resets them.
                private var interceptDisabled = false
                private var horizontalIntercepted = false


                override fun onInterceptTouch(event: MotionEvent?) {
                    event ?: return

                    when (event.actionMasked) {
                        MotionEvent.ACTION_DOWN -> {
                            startX = event.x.toInt()
                            startY = event.y.toInt()

                            interceptDisabled = false
                            horizontalIntercepted = false
                        }
                        MotionEvent.ACTION_MOVE -> {
                            // The threshold uses integer division. For example, with touchSlop 16
                            // the threshold is 8: a move of deltaX 10 and deltaY 4 counts as
                            // horizontal and blocks the parent, while deltaX 3 and deltaY 9 counts
                            // as vertical and leaves the parent free to scroll.
                            if (!interceptDisabled && !horizontalIntercepted) {
                                val deltaX = event.x - startX
                                val deltaY = abs(event.y - startY)
                                // a horizontal move beyond half the touch slop keeps the parent from intercepting
                                if (deltaY > abs(deltaX)) {
                                    if (deltaY > touchSlop / 2) {
                                        interceptDisabled = true
                                    }
                                } else if (abs(deltaX) > touchSlop / 2) {
                                    requireView().findViewById<(InterruptFrameLayout)>(ViewIds.benefitInterruptLayout).requestDisallowInterceptTouchEvent(true)
                                    horizontalIntercepted = true
                                }
                            }
                        }
                    }
                }
            })
        }
    }

    private fun initViewModel() {
        // Scoping the view model to the parent fragment lets sibling level pages share one
        // instance. The !! throws if this fragment is not nested in another fragment.
        viewModel = ViewModelProvider(parentFragment!!).get(UserLevelViewModel::class.java)
        viewModel.also {
            it.getLevelResult(levelType).observe(viewLifecycleOwner, LevelInfoObserver(this))
            // USER reads the user streams, and every other type reads the shared "other" streams.
            // The loading flag below follows the same split.
            val livePrivileges: LiveData<ArrayList<LevelPrivilegeGroup>> = when (levelType) {
                LevelType.USER -> {
                    it.userLevelList
                }
                else -> {
                    it.otherList
                }
            }
            livePrivileges.observe(viewLifecycleOwner, BenefitListObserver(this))

            val loadingLive = when (levelType) {
                LevelType.USER -> it.userLoading
                else -> it.otherLoading
            }
            loadingLive.observe(viewLifecycleOwner, object : Observer<Boolean> {
                // The progress view is shown while loading is true and removed from the layout
                // otherwise.
                override fun onChanged(loading: Boolean) {
                    requireView().findViewById<ProgressBar>(ViewIds.progressView).run {
                        visibility = if (loading) View.VISIBLE else View.GONE
                    }
                }
            })
            it.loadLevel(levelType)
        }
    }

    /**
     * This getter and the three after it choose the user-level mapping for USER and the general
     * level mapping for every other type.
     */
    internal fun getBackgroundColor(level: Int): Int {
        return when (levelType) {
            LevelType.USER -> LevelDisplayHelper.getUserLevelBgRes(level)
            else -> LevelDisplayHelper.getBackgroundRes(level)
        }
    }

    /**
     * Text color
     */
    internal fun getTextColor(level: Int): Int {
        return when (levelType) {
            LevelType.USER -> LevelDisplayHelper.getUserLevelColor(level)
            else -> LevelDisplayHelper.getColorRes(level)
        }
    }

    /**
     * Progress bar
     */
    internal fun getProgressDrawable(level: Int): Int {
        return when (levelType) {
            LevelType.USER -> LevelDisplayHelper.getUserLevelTextRes(level)
            else -> LevelDisplayHelper.getProgressRes(level)
        }
    }

    internal fun getGroupName(level: Int): String {
        return when (levelType) {
            LevelType.USER -> LevelDisplayHelper.getUserLevelName(level)
            else -> LevelDisplayHelper.getLevelTitle(level, false)
        }
    }

    internal fun getLevelName(level: Int): String {
        return getString(R.string.liveglobal_mylevels_desc_level, level.toString())
    }

    internal fun startGroupAnimation(level: Int) {
        // Returns early once the fragment is detached, which is what makes the context!! below
        // hold.
        context ?: return

        val asset = when (levelType) {
            LevelType.USER -> LevelDisplayHelper.getUserLevelImagePath(level)
            else -> LevelDisplayHelper.getLevelImagePath(level)
        }

        // Launched in scope, so the animation is cancelled with the job in onDestroy.
        ApngHelper.launchFromUrl(
                scope,
                "EntranceEffectItem", context!!,
                asset, requireView().findViewById<ImageView>(ViewIds.userInfoImage), null
        )
    }

    internal fun updateLevelProgress(level: Int) {
        // The bar and the thumb animate together over 1000 ms from the bar's current progress to
        // the level argument. For example, 30 animates to 70 on both.
        val originalPro = requireView().findViewById<ProgressBar>(ViewIds.userInfoProgress).progress
        AnimatorSet().apply {
            duration = 1000
            val progressBar = ObjectAnimator.ofInt(requireView().findViewById<ProgressBar>(ViewIds.userInfoProgress), "progress", originalPro, level)
            val progressThumb = ObjectAnimator.ofFloat(requireView().findViewById<ProgressThumbContainer>(ViewIds.userInfoSeekBar), "progress", originalPro.toFloat(), level.toFloat())
            playTogether(progressBar, progressThumb)
            start()
        }
    }

    internal fun initTabs() {
        // One tab per adapter item gets the custom layout and is styled at once. The selection
        // listener is added afterwards, so this first styling does not depend on callbacks.
        for (pos in 0 until itemAdapter.itemCount) {
            requireView().findViewById<TabLayout>(ViewIds.benefitTabLayout).getTabAt(pos)?.let {
                it.setCustomView(R.layout.tab_text_level_benefit_item)
                updateTab(it)
            }
        }

        requireView().findViewById<TabLayout>(ViewIds.benefitTabLayout).addOnTabSelectedListener(tabSelectedListener)
        requireView().findViewById<TabLayout>(ViewIds.benefitTabLayout).apply {
            // USER pages use fixed-width tabs. Other types scroll, since they can have more
            // groups.
            tabMode = if (levelType == LevelType.USER) TabLayout.MODE_FIXED else TabLayout.MODE_SCROLLABLE
        }
    }

    private fun updateTab(tab: TabLayout.Tab) {
        // Tabs whose position has no item, or whose item is not a LevelBenefitItem, are left
        // unstyled.
        if (tab.position !in itemAdapter.items.indices || tab.position < 0) {
            return
        }
        val item = itemAdapter.items[tab.position] as? LevelBenefitItem ?: return
        val level = item.benefitSource.minLevel
        // A selected tab uses the colour of its group's minimum level for both text and underline.
        // An unselected tab uses grey text and a transparent underline.
        val cardColor = if (tab.isSelected) {
            getTextColor(level)
        } else {
            ContextCompat.getColor(requireContext(), R.color.grey28)
        }
        val lineColor = if (tab.isSelected) {
            getTextColor(level)
        } else {
            ContextCompat.getColor(requireContext(), R.color.common_transparent)
        }
        tab.customView?.let {
            (it as? ViewGroup)?.let { customView ->
                customView.findViewById<TextView?>(R.id.mainTabName)?.also { tv ->
                    tv.text = item.benefitSource.name
                }?.also { tv ->
                    tv.setTextColor(cardColor)
                }

                // The subtitle shows the group's level range, from minLevel to maxLevel.
                customView.findViewById<TextView?>(R.id.subTabName)?.also { tv ->
                    tv.text = getString(R.string.liveglobal_mylevels_tab_level, item.benefitSource.minLevel.toString(), item.benefitSource.maxLevel.toString())
                }?.also { tv ->
                    tv.setTextColor(cardColor)
                }

                customView.findViewById<View?>(R.id.bottomLine)?.also { tv ->
                    tv.setBackgroundColor(lineColor)
                }
            }
        }
    }

    /**
     * Each row shows three benefits, so rows = ceil(itemCount / 3). Collapsed pages show at most 3
     * rows, plus 40dp of label space when there are more than 3 rows, plus 20dp of padding. For
     * example, 10 items give 4 rows: collapsed is 3·155+40+20 = 525dp and expanded is 4·155+40+20
     * = 680dp. An invalid position yields 0.
     */
    private fun getViewPagerHeight(position: Int): Int {
        if (position !in itemAdapter.items.indices || position < 0) {
            return 0
        }
        val item = itemAdapter.items[position] as? LevelBenefitItem ?: return 0
        Logger.debug("level_pager_log", "getLineNumber adapter.itemCount ${item.adapter.itemCount}")
        val lineCount = item.adapter.itemCount / 3
        val lineNumber = if (item.adapter.itemCount % 3 == 0) lineCount else lineCount + 1
        Logger.debug("level_pager_log", "getLineNumber lineNumber ${lineNumber}")
        val showLineNumber = if (lineNumber > 3) {
            if (item.expanded) {
                lineNumber
            } else {
                3
            }
        } else {
            lineNumber
        }

        // This is the same row count as above but ignores expanded, so the label space stays in
        // both states.
        val showLabel = (item.adapter.itemCount / 3).let {
            if (item.adapter.itemCount % 3 == 0) {
                it
            } else {
                it + 1
            }
        } > 3
        return (155.dipToPixelsInt() * showLineNumber +
                if (showLabel) 40.dipToPixelsInt() else 0) +
                20.dipToPixelsInt()
    }

    private fun updateViewPaperHeight(height: Int) {
        val layoutParams = requireView().findViewById<(ViewPager2)>(ViewIds.benefitViewPager).layoutParams
        layoutParams.height = height
        // Reassigning the layout params requests a new layout, which editing the height field
        // alone would not do.
        requireView().findViewById<(ViewPager2)>(ViewIds.benefitViewPager).layoutParams = layoutParams
    }

    fun resetPosition() {
        // Scrolls the page content back to the top.
        requireView().findViewById<ScrollView>(ViewIds.contentView).scrollTo(0, 0)
    }

    companion object {
        /**
         * The type is stored under the same "LevelType" key that onCreate reads back.
         */
        fun newInstance(levelType: LevelType): LevelFragment {
            return LevelFragment().also {
                it.arguments = Bundle()
                it.arguments?.putSerializable("LevelType", levelType)
            }
        }
    }
}
