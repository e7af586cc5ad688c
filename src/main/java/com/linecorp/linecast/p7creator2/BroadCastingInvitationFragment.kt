/*
 * Runs a sliding-up panel where a streamer picks viewers from three tabbed lists (recent,
 * followers, fans) and sends them private-stream invitations through the activity's
 * BroadcastingMainViewModel. Each tab's list fragment gets the same private EventBus and the same
 * checked and invited maps, so a selection made on one tab shows on every tab. List items post
 * InvitationEvent on that bus; onViewerItemClick updates the maps and the invite button.
 * inviteRequest moves checked ids into the invited state before the server answers, then rolls
 * them back on failure. Each time the fragment is shown, the invited list is reloaded from the
 * server.
 */
package com.linecorp.linecast.p7creator2

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.linecorp.linecast.AppResources.ViewIds
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.apiclient.p7model.InvitationListView
import com.linecorp.linecast.apiclient.p7model.InvitationResultView
import com.linecorp.linecast.apiclient.p7model.KickOutRequest
import com.linecorp.linecast.apiclient.p7model.SendInvitationRequest
import com.linecorp.linecast.apiclient.p7model.StreamerView
import com.linecorp.linecast.apiclient.p7model.UserView
import com.linecorp.linecast.logging.Logger
import com.linecorp.linecast.network.error.ErrorMapper
import com.linecorp.linecast.p7creator.event.QueryItem
import com.linecorp.linecast.p7creator.pk.RecentInviteManager
import com.linecorp.linecast.ui.P7BaseFragment
import com.linecorp.linecast.ui.common.LabeledRunnable
import com.linecorp.linecast.ui.common.UiUtil
import com.linecorp.linecast.ui.common.listing.itemview.InvitationViewerItem
import com.linecorp.linecast.ui.common.pager.TabSelectionListeners
import com.linecorp.linecast.util.FragmentUtils
import com.linecorp.linecast.util.ViewLayoutUtils
import com.linecorp.live.R
import com.sothree.slidinguppanel.SlidingUpPanelLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Also listens to the panel so the pager's bottom margin can follow the panel while it slides and
 * when it settles.
 */
class BroadCastingInvitationFragment : P7BaseFragment(), SlidingUpPanelLayout.PanelSlideListener {

    /**
     * The tab id is one of the INVITATION_TYPE constants; the position in invitationTabs is the
     * pager page index.
     */
    class InvitationTab(val id: String, val title: String, val fragment: Fragment)

    /**
     * Posted on the default EventBus when a list item asks to remove a viewer; equality uses only
     * type and viewer, so two events for the same viewer compare equal.
     */
    class KickOutEvent(val type: Type, val viewer: UserView) {
        enum class Type {
            KickOut,
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) return true

            if (other !is KickOutEvent) return false

            if (type != other.type) return false
            if (viewer != other.viewer) return false

            return true
        }

        /**
         * Built from the same two fields as equals, with the usual multiplier of 31, so equal
         * events hash alike.
         */
        override fun hashCode(): Int {
            var result = type.hashCode()
            result = 31 * result + viewer.hashCode()
            return result
        }

        /**
         * Gives text such as FragmentEvent(type=KickOut, viewer=...); the label does not match the
         * class name.
         */
        override fun toString(): String {
            return "FragmentEvent(type=$type, viewer=$viewer)"
        }
    }

    companion object {

        /**
         * These ids choose which list each BroadCastingInvitationListFragment loads, and
         * onViewerItemClick matches on them to pick the tracking label.
         */
        const val INVITATION_TYPE_RECENT = "recent"
        const val INVITATION_TYPE_FOLLOWERS = "followers"
        const val INVITATION_TYPE_FANS = "fans"

        private const val TAG = "BroadCastingInvitationFragment"
    }

    /**
     * Set in initInvitationTabs during onActivityCreated; the adapter, tab setup and every lookup
     * by page index read it after that point.
     */
    private lateinit var invitationTabs: List<InvitationTab>

    /**
     * This is a bus of its own, separate from EventBus.getDefault(). It carries only item clicks
     * from the child list fragments to onViewerItemClick.
     */
    internal val uiEventBus = EventBus()

    /**
     * Ids picked but not yet sent; the list keeps pick order for the request, and every add or
     * remove updates both list and map together.
     */
    private val checkedViewersList: MutableList<String> = ArrayList()
    /**
     * Shared with the list fragments so they can mark rows as checked; keyed by user id.
     */
    internal val checkedViewersMap: HashMap<String, UserView> = HashMap()
    /**
     * Ids already sent or confirmed by the server; kept in step with invitedViewersMap in the same
     * way as the checked pair.
     */
    private val invitedViewersList: MutableList<String> = ArrayList()
    internal val invitedViewersMap: HashMap<String, UserView> = HashMap()

    /**
     * Looked up again on each access from the activity scope, so it is the same instance the
     * hosting activity uses; null while detached.
     */
    private val viewModel: BroadcastingMainViewModel?
        get() {
            val activity = activity
            return if (activity != null) {
                ViewModelProviders.of(activity)[BroadcastingMainViewModel::class.java]
            } else null
        }

    /**
     * Falls back to an empty string when there is no view model or no streaming info yet;
     * showWindow waits until it is non-empty.
     */
    private val streamId: String
        get() {
            val viewModel = viewModel
            return viewModel?.streamingUrlInfo?.streamId ?: ""
        }

    /**
     * Kept so a second tap while the dialog is open does not stack another dialog.
     */
    private var cancelInviteConfirmDialog: Dialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_broad_casting_invitation, container, false)
    }

    /**
     * Setup runs here rather than in onCreateView because it dereferences view!!, which is only
     * set once onCreateView has returned.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        initView()
    }

    /**
     * Undoes the bus registration and tab listeners added in initView and initViews before the
     * view is released.
     */
    override fun onDestroyView() {
        uiEventBus.unregister(this)
        TabSelectionListeners.clearTabListeners(view!!.findViewById(ViewIds.tab_layout))
        super.onDestroyView()
    }

    /**
     * Order matters: the tabs must exist before initViews builds the adapter and tab views, and
     * the button state needs both the view and the maps.
     */
    private fun initView() {
        uiEventBus.register(this)

        initInvitationTabs()
        initViews()

        updateInviteButtonStatus()
    }

    /**
     * Each newInstance call gets the same bus and the same two map objects, which is what keeps
     * selection state consistent across tabs.
     */
    private fun initInvitationTabs() {
        val recentTitle = getString(R.string.liveglobal_privateinvite_tab_recent)
        val recentFragment = BroadCastingInvitationListFragment.newInstance(
                INVITATION_TYPE_RECENT,
                uiEventBus, checkedViewersMap, invitedViewersMap
        )

        val followersTitle = getString(R.string.mychannel_follower)
        val followersFragment = BroadCastingInvitationListFragment.newInstance(
                INVITATION_TYPE_FOLLOWERS,
                uiEventBus, checkedViewersMap, invitedViewersMap
        )

        val fansTitle = getString(R.string.mypage_menu_fans)
        val fansFragment = BroadCastingInvitationListFragment.newInstance(
                INVITATION_TYPE_FANS,
                uiEventBus, checkedViewersMap, invitedViewersMap
        )

        // This order fixes the pages: 0 is recent, 1 is followers, 2 is fans.
        invitationTabs = listOf(
                InvitationTab(
                        INVITATION_TYPE_RECENT, recentTitle,
                        recentFragment
                ),
                InvitationTab(
                        INVITATION_TYPE_FOLLOWERS, followersTitle,
                        followersFragment
                ),
                InvitationTab(
                        INVITATION_TYPE_FANS, fansTitle,
                        fansFragment
                )
        )
    }

    private fun initViews() {
        // Registers this fragment so onPanelSlide and onPanelStateChanged receive panel movement.
        view!!.findViewById<SlidingUpPanelLayout>(ViewIds.sliding_layout).addPanelSlideListener(this@BroadCastingInvitationFragment)
        // Only the tab strip starts a drag, so scrolling inside a list does not move the panel.
        view!!.findViewById<SlidingUpPanelLayout>(ViewIds.sliding_layout).setDragView(R.id.tab_layout)
        // A tap on the faded area above an open panel collapses the panel without hiding the
        // window.
        view!!.findViewById<SlidingUpPanelLayout>(ViewIds.sliding_layout).setFadeOnClickListener {
            view!!.findViewById<SlidingUpPanelLayout>(ViewIds.sliding_layout).panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
        }
        view!!.findViewById<SlidingUpPanelLayout>(ViewIds.sliding_layout).coveredFadeColor = Color.TRANSPARENT

        // Set up ViewPager with the sections adapter.
        view!!.findViewById<ViewPager>(ViewIds.view_pager).offscreenPageLimit = 2
        // Three pages with an off-screen limit of 2 means every page stays created once built. The
        // adapter hands out the fragments prepared in invitationTabs.
        view!!.findViewById<ViewPager>(ViewIds.view_pager).adapter = InvitationPagerAdapter(childFragmentManager)

        // Set up TabLayout
        view!!.findViewById<TabLayout>(ViewIds.tab_layout).setupWithViewPager(view!!.findViewById(ViewIds.view_pager), true)
        // Fixed mode spreads the three tabs evenly instead of letting them scroll.
        view!!.findViewById<TabLayout>(ViewIds.tab_layout).tabMode = TabLayout.MODE_FIXED

        // Removed again in onDestroyView through clearTabListeners.
        TabSelectionListeners.addTabListeners(view!!.findViewById(ViewIds.tab_layout))

        // Each tab gets an inflated TextView as its custom view; only the first tab starts in the
        // selected style, matching currentItem = 0 below.
        invitationTabs.forEachIndexed { index, tab ->
            @SuppressLint("InflateParams")
            val tabTextView = LayoutInflater.from(context).inflate(R.layout.tab_text_item, null) as TextView
            tabTextView.text = tab.title
            if (tab == invitationTabs[0]) {
                TextViewCompat.setTextAppearance(tabTextView, R.style.text_tab_btn)
            } else {
                TextViewCompat.setTextAppearance(tabTextView, R.style.text_tab_btn_not_selected)
            }
            // This tab is the TabLayout.Tab at the same index and shadows the InvitationTab of the
            // lambda.
            val tab = view!!.findViewById<TabLayout>(ViewIds.tab_layout).getTabAt(index)
            tab?.customView = tabTextView
        }

        view!!.findViewById<ViewPager>(ViewIds.view_pager).currentItem = 0

        // Toggles between collapsed and expanded; in any other panel state the tap does nothing.
        view!!.findViewById<ImageView>(ViewIds.drag_direction).setOnClickListener({
            if (view!!.findViewById<SlidingUpPanelLayout>(ViewIds.sliding_layout).panelState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                view!!.findViewById<SlidingUpPanelLayout>(ViewIds.sliding_layout).panelState = SlidingUpPanelLayout.PanelState.EXPANDED
            } else if (view!!.findViewById<SlidingUpPanelLayout>(ViewIds.sliding_layout).panelState == SlidingUpPanelLayout.PanelState.EXPANDED) {
                view!!.findViewById<SlidingUpPanelLayout>(ViewIds.sliding_layout).panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
            }
        })

        // A tap on the main content closes the whole window only while the panel is collapsed;
        // otherwise it is ignored.
        view!!.findViewById<RelativeLayout>(ViewIds.main_content).setOnClickListener({
            if (view!!.findViewById<SlidingUpPanelLayout>(ViewIds.sliding_layout).panelState != SlidingUpPanelLayout.PanelState.COLLAPSED) {
                return@setOnClickListener
            }

            hideWindow()
        })

        // Once the drag view has a height, apply the collapsed margins and stop listening.
        val globalLayListener = object : ViewTreeObserver.OnGlobalLayoutListener {
            // Layout can run before the drag view has been measured, and a zero height would give
            // wrong margins, so it waits for a real height and then removes itself to run once.
            override fun onGlobalLayout() {
                if (view!!.findViewById<LinearLayout>(ViewIds.dragView) == null || view!!.findViewById<LinearLayout>(ViewIds.dragView).height == 0) {
                    return
                }

                view!!.findViewById<SlidingUpPanelLayout>(ViewIds.sliding_layout).viewTreeObserver.removeOnGlobalLayoutListener(this)
                updateViewPagerMargin(SlidingUpPanelLayout.PanelState.COLLAPSED)
                updateDragDirectionIcon(SlidingUpPanelLayout.PanelState.COLLAPSED)
            }
        }

        view!!.findViewById<SlidingUpPanelLayout>(ViewIds.sliding_layout).viewTreeObserver.addOnGlobalLayoutListener(globalLayListener)

        // Closing only hides the fragment; checked selections stay in the maps for the next time
        // the window is shown.
        view!!.findViewById<Button>(ViewIds.cancel_btn).setOnClickListener {
            hideWindow()
            sendClickTsEvent("invite_close_window")
        }
        // Sends the current selection; inviteRequest itself hides the window.
        view!!.findViewById<Button>(ViewIds.invite_btn).setOnClickListener {
            inviteRequest()
            sendClickTsEvent("invite_send")
            EventBus.getDefault().post(QueryItem("PrivateInviteWindow_Detail", "InviteSend_Click", null))
        }
    }

    /**
     * Sets the pager's bottom margin so its content is not hidden under the bottom buttons or
     * under the part of the drag view below the screen. Example: dragView 1200, panelHeight 400,
     * buttons visible at 150 gives 950 when collapsed and 150 when expanded. Other states leave
     * the margin as it is but still request layout.
     */
    private fun updateViewPagerMargin(panelState: SlidingUpPanelLayout.PanelState) {
        var basePadding = 0
        if (view!!.findViewById<LinearLayout>(ViewIds.bottom_btns_layout).visibility == View.VISIBLE) {
            basePadding = view!!.findViewById<LinearLayout>(ViewIds.bottom_btns_layout).height
        }

        val viewParam = view!!.findViewById<ViewPager>(ViewIds.view_pager).layoutParams as LinearLayout.LayoutParams
        if (panelState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            viewParam.bottomMargin = basePadding
        } else if (panelState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            viewParam.bottomMargin = (view!!.findViewById<LinearLayout>(ViewIds.dragView).height - view!!.findViewById<SlidingUpPanelLayout>(ViewIds.sliding_layout).panelHeight) + basePadding
        }
        view!!.findViewById<ViewPager>(ViewIds.view_pager).requestLayout()
    }

    /**
     * Up arrow while collapsed, down arrow while expanded; other states keep the current icon.
     */
    private fun updateDragDirectionIcon(panelState: SlidingUpPanelLayout.PanelState?) {
        if (panelState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            view!!.findViewById<ImageView>(ViewIds.drag_direction).setImageResource(R.drawable.img_btn_inviteview_arrow_down)
        } else if (panelState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            view!!.findViewById<ImageView>(ViewIds.drag_direction).setImageResource(R.drawable.img_btn_inviteview_arrow_up)
        }
    }

    /**
     * Blends between the collapsed and expanded margins as slideOffset goes from 0 to 1. With the
     * numbers above, an offset of 0.5 gives 150 + 800 × 0.5 = 550. At the two ends it matches
     * updateViewPagerMargin.
     */
    override fun onPanelSlide(panel: View, slideOffset: Float) {
        var basePadding = 0
        if (view!!.findViewById<LinearLayout>(ViewIds.bottom_btns_layout).visibility == View.VISIBLE) {
            basePadding = view!!.findViewById<LinearLayout>(ViewIds.bottom_btns_layout).height
        }

        val viewParam = view!!.findViewById<ViewPager>(ViewIds.view_pager).layoutParams as LinearLayout.LayoutParams
        viewParam.bottomMargin = basePadding + ((view!!.findViewById<LinearLayout>(ViewIds.dragView).height - view!!.findViewById<SlidingUpPanelLayout>(ViewIds.sliding_layout).panelHeight) * (1.0f - slideOffset)).toInt()
        view!!.findViewById<ViewPager>(ViewIds.view_pager).requestLayout()
    }

    /**
     * The view parameter shadows the fragment's view property and is not used; both updates key
     * only on newState.
     */
    override fun onPanelStateChanged(view: View, previousState: SlidingUpPanelLayout.PanelState, newState: SlidingUpPanelLayout.PanelState) {
        updateViewPagerMargin(newState)
        updateDragDirectionIcon(newState)
    }

    /**
     * Received on uiEventBus from the list items. ADD with selected checks or unchecks a viewer,
     * and REMOVE hands the viewer off as a KickOutEvent.
     */
    @Subscribe
    fun onViewerItemClick(event: InvitationViewerItem.InvitationEvent) {
        Logger.debug(TAG, "onViewerItemClick $event")

        when (event.action) {
            InvitationViewerItem.Action.ADD -> {
                // The tab's tracking event is sent before the limit check, so it is logged even
                // when the pick is then refused.
                if (event.selected) {
                    // Falls back to a limit of 100 when the stream info has no invitable count.
                    val invitableCount = viewModel?.onAirVerifyInfo?.privateStreamInfo?.invitableCount ?: 100
                    val invitingCount = checkedViewersMap.size + invitedViewersMap.size

                    when (val currentItem = view!!.findViewById<ViewPager>(ViewIds.view_pager).currentItem) {
                        in invitationTabs.indices -> when (invitationTabs[currentItem].id) {
                            INVITATION_TYPE_RECENT -> {
                                sendClickTsEvent("invite_recentlist")
                                EventBus.getDefault().post(QueryItem("PrivateInviteWindow_Detail", "InviteRecent", null))
                            }
                            INVITATION_TYPE_FANS -> {
                                sendClickTsEvent("invite_fanslist")
                                EventBus.getDefault().post(QueryItem("PrivateInviteWindow_Detail", "InviteFan", null))
                            }
                            INVITATION_TYPE_FOLLOWERS -> {
                                sendClickTsEvent("invite_followerslist")
                                EventBus.getDefault().post(QueryItem("PrivateInviteWindow_Detail", "InviteFollower", null))
                            }
                        }
                    }

                    // Checked and invited together count toward the limit. Example: limit 10 with
                    // 3 checked and 7 invited gives 10 >= 10, so a toast is shown and the viewer
                    // is not added. The early return also skips updateInviteButtonStatus.
                    if (invitingCount >= invitableCount) {
                        // Quantity 1 picks the plural form; invitableCount fills the number in the
                        // message.
                        UiUtil.showToast(resources.getQuantityString(R.plurals.liveglobal_privateinvite_toast_maxinvites, 1, invitableCount))
                        return
                    }
                }

                // Checking needs a non-null user id; unchecking removes the id from both the map
                // and the list.
                if (event.selected) {
                    checkedViewersMap[event.user.id!!] = event.user
                    checkedViewersList.add(event.user.id!!)
                } else {
                    checkedViewersMap.remove(event.user.id)
                    checkedViewersList.remove(event.user.id)
                }

                // Only the visible page is refreshed here.
                updateCurrentBroadCastingInvitationListFragment()
            }
            InvitationViewerItem.Action.REMOVE -> {
                // No dialog is opened here; the kick-out is passed to whatever handles
                // KickOutEvent on the default bus.
                EventBus.getDefault().post(KickOutEvent(KickOutEvent.Type.KickOut, event.user))
            }
        }

        updateInviteButtonStatus()
    }

    /**
     * Null or empty lists are skipped; otherwise the ids are appended to RecentInviteManager's
     * store for this activity.
     */
    private fun saveInvitedList(list: ArrayList<String>?) {
        if (list == null || list.size == 0) {
            Logger.debug(TAG, "saveInvitedList list == null || list.size() == 0")
            return
        }
        RecentInviteManager.appendInvites(activity, list)
    }

    /**
     * Updates local state optimistically before sending. The checked ids are copied first because
     * the checked list is cleared before the request goes out, and the window is hidden without
     * waiting for the reply.
     */
    private fun inviteRequest() {
        val invitedIds = ArrayList(checkedViewersList)
        invitedViewersMap.putAll(checkedViewersMap)
        invitedViewersList.addAll(checkedViewersList)

        // Saved before clearing because the success toast needs the number of ids sent.
        val checkedSize = checkedViewersList.size

        checkedViewersList.clear()
        checkedViewersMap.clear()

        updateCurrentBroadCastingInvitationListFragment()

        saveInvitedList(invitedIds)

        val req = SendInvitationRequest(streamId, invitedIds)

        viewModel?.sendInvitation(req) { res ->
            if (!FragmentUtils.isValid(this)) return@sendInvitation
            res.onSuccess {
                // A result of any other type ends the callback without refreshing the list or the
                // button.
                val view = it.result as? InvitationResultView ?: return@onSuccess

                Logger.debug(TAG, "inviteRequest onSuccessWithValidLifecycle getInvitationCount " + view.invitationCount)
                Logger.debug(TAG, "inviteRequest onSuccessWithValidLifecycle getFailList " + view.failList.size)

                val failIdList = view.failList
                if (failIdList.isEmpty()) {
                    // All ids succeeded: the toast uses checkedSize both to pick the plural form
                    // and as the number shown.
                    UiUtil.showToast(resources.getQuantityString(R.plurals.liveglobal_privateinvite_toast_sentinvites, checkedSize, checkedSize))
                } else {
                    val builder = StringBuilder()
                    // Each failed id found in invitedViewersMap is removed from the invited state,
                    // not put back into checked, and its name is added as "A","B". Ids not in the
                    // map are skipped.
                    for (i in failIdList.indices) {
                        val failId = failIdList[i]
                        val failViewer = invitedViewersMap[failId] ?: continue
                        invitedViewersMap.remove(failId)
                        invitedViewersList.remove(failId)

                        if (builder.isNotEmpty()) {
                            builder.append(",")
                        }
                        builder.append("\"").append(failViewer.name).append("\"")
                    }

                    // The failure popup appears only if at least one failed id matched a known
                    // viewer.
                    if (builder.toString().trim().isNotEmpty()) {
                        val informString = getString(R.string.liveglobal_invitefailedpopup_desc_unabletoinvite, builder)
                        UiUtil.showInform(context, informString)
                    }
                }

                updateCurrentBroadCastingInvitationListFragment()
                updateInviteButtonStatus()
            }.onFailure { ex ->
                resetData(invitedIds)

                // resetData has moved every id of the request back to checked, so the user can
                // send again; the list and button are redrawn to show that.
                updateCurrentBroadCastingInvitationListFragment()
                updateInviteButtonStatus()

                UiUtil.showToastResource(ErrorMapper.messageForError(ex))
            }
        }

        // Runs right after the request is queued, before any reply.
        hideWindow()
    }

    /**
     * Moves each id that is still invited back to checked; ids no longer in invitedViewersMap are
     * skipped.
     */
    private fun resetData(copyList: ArrayList<String>) {
        for (id in copyList) {
            val viewer = invitedViewersMap[id]
            if (viewer != null) {
                invitedViewersMap.remove(id)
                invitedViewersList.remove(id)

                checkedViewersMap[id] = viewer
                checkedViewersList.add(id)
            }
        }
    }

    private fun updateCurrentBroadCastingInvitationListFragment() {
        val currentFragment = currentBroadCastingInvitationListFragment
        currentFragment?.updateListData()
    }

    /**
     * Returns null, with a warning, when the pager is missing or its index falls outside
     * invitationTabs; otherwise it casts that tab's fragment.
     */
    private val currentBroadCastingInvitationListFragment: BroadCastingInvitationListFragment?
        get() {
            if (view!!.findViewById<ViewPager>(ViewIds.view_pager) == null) {
                Logger.warn(TAG, "getCurrentBroadCastingInvitationListFragment viewPager == null")
                return null
            }

            val currentItem = view!!.findViewById<ViewPager>(ViewIds.view_pager).currentItem
            if (currentItem < 0 || currentItem >= invitationTabs.size) {
                Logger.warn(TAG, "getCurrentBroadCastingInvitationListFragment currentItem < 0 || currentItem >= invitationTabs.size()")
                return null
            }

            return invitationTabs[currentItem].fragment as BroadCastingInvitationListFragment
        }

    /**
     * The button is enabled only when at least one viewer is checked. Its label ends in
     * "(invited/limit)", so 2 checked plus 5 invited with no limit from the server shows (7/100).
     */
    private fun updateInviteButtonStatus() {
        view!!.findViewById<Button>(ViewIds.invite_btn).isEnabled = checkedViewersMap.size > 0

        val invitedCount = checkedViewersMap.size + invitedViewersMap.size
        val invitableCount = viewModel?.onAirVerifyInfo?.privateStreamInfo?.invitableCount ?: 100
        view!!.findViewById<Button>(ViewIds.invite_btn).text = getString(R.string.liveglobal_guestinviterequests_button_invite) + " (" + invitedCount + "/" + invitableCount + ")"
        // INVISIBLE rather than GONE keeps the buttons' space in the layout.
        view!!.findViewById<LinearLayout>(ViewIds.bottom_btns_layout).visibility = if (checkedViewersMap.size > 0) View.VISIBLE else View.INVISIBLE

        // The margin is recomputed after the visibility change because basePadding depends on
        // whether the buttons are visible.
        val panelState = view!!.findViewById<SlidingUpPanelLayout>(ViewIds.sliding_layout).panelState
        updateViewPagerMargin(panelState)
    }

    /**
     * Hides through the activity's fragment manager and allows state loss so the hide does not
     * throw after the activity state is saved; does nothing while detached.
     */
    fun hideWindow() {
        val activity = activity
        if (activity != null) {
            val ft = activity.supportFragmentManager.beginTransaction()
            ft.hide(this@BroadCastingInvitationFragment)
            ft.commitAllowingStateLoss()
        }
    }

    fun showWindow() {
        if (streamId.isEmpty()) {
            // The window is not shown until the view model has a stream id. It checks again every
            // 100 ms and stops once the fragment is detached or the activity is finishing.
            Handler().postDelayed({
                val activity = activity
                if (activity == null || activity.isFinishing) {
                    return@postDelayed
                }
                showWindow()
            }, 100)
        } else {
            // Showing a hidden fragment calls onHiddenChanged(false), which reloads the invited
            // state and the lists.
            val fm = activity!!.supportFragmentManager
            val ft = fm.beginTransaction()
            ft.show(this@BroadCastingInvitationFragment)
            ft.commitAllowingStateLoss()
        }
    }

    /**
     * On becoming visible, it reloads who is already invited and then redraws the current page and
     * button; it also asks every list to load if it is still empty.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            updateInvitationStatus(Runnable {
                updateCurrentBroadCastingInvitationListFragment()
                updateInviteButtonStatus()
            })
            tryLoadDataIfEmpty()
        }
    }

    /**
     * Delegates to every tab's list fragment; what counts as empty is decided in
     * BroadCastingInvitationListFragment.
     */
    private fun tryLoadDataIfEmpty() {
        Logger.debug(TAG, "tryLoadDataIfEmpty")
        for (invitationTab in invitationTabs) {
            val fragment = invitationTab.fragment
            if (fragment is BroadCastingInvitationListFragment) {
                fragment.tryLoadDataIfEmpty()
            }
        }
    }

    /**
     * Returns true when it consumed the back press: an expanded panel collapses first, otherwise
     * the window hides. A hidden window returns false so the caller handles back.
     */
    fun processOnBack(): Boolean {
        if (isHidden) {
            return false
        }

        if (view!!.findViewById<SlidingUpPanelLayout>(ViewIds.sliding_layout).panelState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            view!!.findViewById<SlidingUpPanelLayout>(ViewIds.sliding_layout).panelState = SlidingUpPanelLayout.PanelState.COLLAPSED
        } else {
            hideWindow()
        }
        return true
    }

    /**
     * onComplete runs only on the success path through reloadInvitedViewers. A failed request
     * shows a toast, and a result that is not an InvitationListView does nothing.
     */
    private fun updateInvitationStatus(onComplete: Runnable) {
        viewModel?.getInvitationListRequest(streamId) { res ->
            if (!FragmentUtils.isValid(this)) return@getInvitationListRequest
            res.onSuccess {
                val listView = it.result as? InvitationListView
                if (listView != null) {
                    // The size in the log assumes invitationList is non-null; reloadInvitedViewers
                    // checks for null itself.
                    Logger.debug(TAG, "getInvitationListRequest onSuccessWithValidLifecycle getInvitationList " + listView.invitationList!!.size)

                    // Turns the invited ids from the server into viewer objects before redrawing.
                    reloadInvitedViewers(listView.invitationList, onComplete)
                }
            }.onFailure { ex ->
                UiUtil.showToastResource(ErrorMapper.messageForError(ex))
            }
        }
    }

    private fun reloadInvitedViewers(invitationList: List<String>?, onComplete: Runnable) {
        // With an empty or null list, the local invited state is cleared and onComplete is run
        // without a lookup.
        if (invitationList == null || invitationList.size == 0) {
            // An empty server list means no one is invited, so local invited state is wiped to
            // match.
            invitedViewersMap.clear()
            invitedViewersList.clear()
            onComplete.run()
            return
        }

        // Only the success path is handled; if the lookup fails or there is no view model, invited
        // state stays as it was and onComplete does not run.
        viewModel?.getInvitationStreamerView(invitationList) { res ->
            if (!FragmentUtils.isValid(this)) return@getInvitationStreamerView
            res.onSuccess {
                // A result that is not a HashMap is treated as an empty map, which clears every
                // invited entry.
                val viewerMap = it.result as? HashMap<String, StreamerView> ?: HashMap()

                invitedViewersMap.clear()
                invitedViewersList.clear()
                // Rebuilt in the server's order; ids the lookup did not return are dropped.
                for (id in invitationList) {
                    if (viewerMap.containsKey(id)) {
                        val viewer = viewerMap[id]
                        invitedViewersMap[id] = viewer!!
                        invitedViewersList.add(id)
                    }
                }
                onComplete.run()
            }
        }
    }

    /**
     * The name is wrapped for left-to-right display before going into the message, and the cancel
     * tracking events are sent when the dialog opens. Yes cancels the invite and closes the
     * dialog; No only closes it.
     */
    fun showCancelInviteConfirmDialog(viewer: UserView) {
        if (cancelInviteConfirmDialog != null && cancelInviteConfirmDialog!!.isShowing) {
            return
        }

        val ltrName = ViewLayoutUtils.wrapLtr(viewer.name)
        val message = getString(R.string.liveglobal_confirmkickpopup_desc_kickuser, ltrName)

        cancelInviteConfirmDialog = UiUtil.askOkCancelWithButtons(
                context,
                message,
                object : LabeledRunnable(resources.getString(R.string.common_yes)) {
                    override fun run() {
                        cancelInvite(viewer)
                        cancelInviteConfirmDialog!!.dismiss()
                        cancelInviteConfirmDialog = null

                        sendClickTsEvent("invite_cancel_popup")
                        EventBus.getDefault().post(QueryItem("PrivateInviteWindow_Detail", "InviteCancel_Popup_Confirm", null))
                    }
                },
                object : LabeledRunnable(resources.getString(R.string.common_no)) {
                    override fun run() {
                        cancelInviteConfirmDialog!!.dismiss()
                        cancelInviteConfirmDialog = null
                    }
                }
        )

        sendClickTsEvent("invite_cancel")
        EventBus.getDefault().post(QueryItem("PrivateInviteWindow_Detail", "InviteCancel_Click", null))
    }

    /**
     * On success the viewer leaves the invited state and the page and button are redrawn; on
     * failure only a toast is shown and state is unchanged.
     */
    private fun cancelInvite(viewer: UserView) {
        val req = KickOutRequest(streamId, viewer.id)
        viewModel?.kickOut(req) { res ->
            if (!FragmentUtils.isValid(this)) return@kickOut
            res.onSuccess {
                UiUtil.showToastResource(R.string.liveglobal_error_desc_invitecanceled)

                invitedViewersMap.remove(viewer.id)
                invitedViewersList.remove(viewer.id)

                updateCurrentBroadCastingInvitationListFragment()
                updateInviteButtonStatus()
            }.onFailure { ex ->
                UiUtil.showToastResource(ErrorMapper.messageForError(ex))
            }
        }
    }

    /**
     * Reads the stream id straight from the view model, so it may be null here, unlike the
     * streamId property that falls back to an empty string.
     */
    private fun sendClickTsEvent(clickTarget: String) {
        val streamId = viewModel?.streamingUrlInfo?.streamId
        val userId = LineCastApp.getSession().userId
        LineCastApp.getEventTracker().logStreamerEvent("Preview Recorder", userId, streamId, clickTarget, viewModel?.getStickerLabel(), viewModel?.filterType)
    }

    /**
     * Positions map one-to-one onto invitationTabs. It returns the fragments built in
     * initInvitationTabs instead of creating new ones.
     */
    internal inner class InvitationPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            return invitationTabs[position].fragment
        }

        override fun getCount(): Int {
            return invitationTabs.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return invitationTabs[position].title
        }
    }
}
