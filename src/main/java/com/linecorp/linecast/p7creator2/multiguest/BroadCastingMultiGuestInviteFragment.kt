/*
 * Shows a bottom dialog for inviting a viewer to one seat of a multi-guest audio broadcast, with
 * one tab for the ranking audience and one for followed users. The outer dialog reads the seat
 * number, styles its window and builds a pager with two InviteListFragment pages from its own
 * arguments. Each page first collects the users already seated, then loads paged users, leaving
 * out blocked and seated users. Tapping a row posts a FragmentEvent on the default EventBus and
 * closes the dialog. Inviting posts the event only after the invite call succeeds; if it fails, a
 * toast is shown instead.
 */
package com.linecorp.linecast.p7creator2.multiguest

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import com.linecorp.live.R
import com.linecorp.linecast.apiclient.caller.HeaderResponse
import com.linecorp.linecast.apiclient.p7model.InviteMultiAudioRequest
import com.linecorp.linecast.apiclient.p7model.MultiAudioInvitationView
import com.linecorp.linecast.apiclient.p7model.PaginationContainer
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.UserView
import com.linecorp.linecast.logging.Logger
import com.linecorp.linecast.network.error.ErrorMapper
import com.linecorp.linecast.p7chat.ViewerBlockListManager
import com.linecorp.linecast.p7creator2.BroadcastingMainViewModel
import com.linecorp.linecast.p7creator2.StringRequestCoroutine
import com.linecorp.linecast.ui.common.ItemLoadFragment
import com.linecorp.linecast.ui.common.UiUtil
import com.linecorp.linecast.ui.common.listing.ItemView
import com.linecorp.linecast.ui.common.listing.itemview.MultiGuestViewerItem
import com.linecorp.linecast.ui.common.pager.TabPagerAdapter
import com.linecorp.linecast.ui.common.pager.TabSelectionListeners
import com.linecorp.linecast.ui.p7player.multiguest.MultiAudioViewModel
import com.linecorp.linecast.util.SystemUiUtils
import com.linecorp.linecast.widget.ErrorView
import kotlinx.android.synthetic.main.fragment_broad_casting_multiguest_invite.*
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class BroadCastingMultiGuestInviteFragment : DialogFragment() {

    /**
     * Seat number used only in the title; it stays 0 when the dialog has no arguments.
     */
    private var slotId: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        slotId = arguments?.getInt(InviteListFragment.ARG_SLOT_ID) ?: 0
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_broad_casting_multiguest_invite, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.attributes?.windowAnimations = R.style.Animation_BottomDialog

        // Disable the default Dialog's title.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The window is styled here rather than in onCreateDialog; it is full screen, anchored to
        // the bottom, full width and content height, with a transparent background so the layout's
        // own shape shows, and the content behind is dimmed to 0.4.
        dialog?.window?.let { window ->
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)

            window.setGravity(Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL)
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.attributes = window.attributes?.apply {
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
                dimAmount = 0.4f
            }
        }
        SystemUiUtils.applyImmersiveToDialog(dialog)

        initTabView()
        bindView()
    }

    private fun bindView() {
        title.text = getString(R.string.liveglobal_audiopanelselectseat_title_inviteusertoseat, slotId.toString())
    }

    private fun initTabView() {
        // Without arguments the pager gets no adapter, so the dialog shows only its title.
        val bundle = arguments ?: return

        val argumentsFactory = InviteArgsFactory(bundle)
        val adapter = TabPagerAdapter(activity, childFragmentManager)
        adapter.addTab(InviteListFragment::class.java, argumentsFactory(UserListType.ALL), getString(R.string.liveglobal_audiopanelselectseat_tab_fromtheaudience))
        adapter.addTab(InviteListFragment::class.java, argumentsFactory(UserListType.FOLLOWING), getString(R.string.liveglobal_audiopanelselectseat_tab_following))

        viewPager.adapter = adapter
        // Limit 2 covers both tabs, so switching tabs keeps each page and its loaded list alive
        // instead of reloading it.
        viewPager.offscreenPageLimit = 2
        tabsLayout.setupWithViewPager(viewPager)

        viewPager.currentItem = 0

        TabSelectionListeners.addTabListeners(tabsLayout)

        // setupWithViewPager creates the tabs from the adapter, so custom tab views can only be
        // attached after it; the loop runs once per tab.
        for (i in 0 until tabsLayout.tabCount) {
            val tab = tabsLayout.getTabAt(i)
            tab?.customView = adapter.createTabView(i)
        }
    }

    /**
     * One tab page, listing the users who can be invited to a seat; each instance handles either
     * the ALL or the FOLLOWING list, as set in its arguments. Paging uses the inherited isLoading
     * and hasNext flags plus the cursor in next; row clicks arrive on a private EventBus that
     * belongs to this page.
     */
    class InviteListFragment: ItemLoadFragment(), ErrorView.ReloadListener {
        companion object {
            const val ARG_STREAM_ID = "arg.streamId"
            const val ARG_SLOT_ID = "arg.slotId"
            const val ARG_MULTI_GUEST_USER_TYPE = "arg.guestUserType"
        }

        private lateinit var userType: UserListType
        private lateinit var streamId: String
        private var slotId: Int = 0

        private lateinit var multiGuestViewModel: MultiAudioViewModel
        private lateinit var broadCastingMainActivityViewModel: BroadcastingMainViewModel

        private var next: String? = null
        /**
         * Bus private to this page, so row actions from this list never reach other subscribers or
         * the other tab.
         */
        private lateinit var uiEventBus: EventBus

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)

            uiEventBus = EventBus()

            arguments?.let { bundle ->
                userType = bundle.getSerializable(ARG_MULTI_GUEST_USER_TYPE) as UserListType
                streamId = bundle.getString(ARG_STREAM_ID) as String
                slotId = bundle.getInt(ARG_SLOT_ID)
            }

            initViewModel()
        }

        override fun getLayoutId(): Int {
            return R.layout.common_tab_fragment
        }

        override fun getZeroTextResourceId() = R.string.liveglobal_guestinviterequests_desc_noviewers

        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
            // Registered here and unregistered in onDestroyView, so row events are handled only
            // while the view exists.
            uiEventBus.register(uiEventListener)
            return super.onCreateView(inflater, container, savedInstanceState)
        }

        override fun onActivityCreated(savedInstanceState: Bundle?) {
            super.onActivityCreated(savedInstanceState)

            // An existing list is kept when the view is recreated; only an empty adapter triggers
            // a fresh load.
            if (adapter.itemCount == 0) {
                loadFirst()
            }

            swipeRefreshLayout?.isEnabled = true
        }

        override fun onDestroyView() {
            uiEventBus.unregister(uiEventListener)
            super.onDestroyView()
        }

        private fun initViewModel() {
            activity?.let {
                broadCastingMainActivityViewModel = ViewModelProvider(it).get(BroadcastingMainViewModel::class.java)
            }

            multiGuestViewModel = ViewModelProvider(this).get(MultiAudioViewModel::class.java)
        }

        /**
         * Restarts paging from the beginning: the cursor and hasNext are cleared, then seated
         * users are fetched before the first page. The spinner is full-screen progress when the
         * list is empty, otherwise the pull-to-refresh indicator.
         */
        override fun loadFirst() {
            if (isLoading) {
                return
            }
            isLoading = true
            hasNext = false
            next = null

            if (adapter.itemCount == 0) {
                loadingViewChanger.showProgress()
            } else if (swipeRefreshLayout?.isRefreshing == false) {
                setRefreshing(true)
            }

            // Cleared before the fetch so a user who has left a seat can show up again after
            // reload.
            guestIdSet.clear()

            multiGuestViewModel.fetchMultiAudioInfo(streamId) { result ->
               if (result.isSuccess) {
                   result.getOrNull()?.result?.let { info ->
                       info.slotInfos?.forEach { slot ->
                           slot.userView?.id?.let { userId ->
                               guestIdSet.add(userId)
                           }
                       }
                   }
               }
                // Runs whether or not the seat fetch succeeded; on failure the set stays empty and
                // no user is filtered as seated.
                load(true)
            }
        }

        /**
         * Continues from the cursor left by the previous page; the isLoading guard keeps a second
         * call from loading the same page twice.
         */
        override fun loadNext() {
            if (this.isLoading) {
                return
            }

            isLoading = true
            loadingViewChanger.showProgress()

            load(false)
        }

        private fun load(firstLoad: Boolean) {
            // ALL pages through ranking streamers with the stored cursor; FOLLOWING runs a
            // coroutine in the activity view model's scope, which is given only the stream id.
            when (userType) {
                UserListType.ALL -> broadCastingMainActivityViewModel.fetchRankingStreamers(streamId, next) {
                    result -> updateView(firstLoad, result)
                }
                UserListType.FOLLOWING -> broadCastingMainActivityViewModel.viewModelScope.launch(
                    block = StringRequestCoroutine(streamId) { result -> updateView(firstLoad, result) }
                )
            }
        }

        // Users already seated as guests; they are left out of the invite list.
        private val guestIdSet = mutableSetOf<String>()

        /**
         * Results for both list types come here; it clears the loading state first so that a
         * failure still allows a retry.
         */
        private fun updateView(firstLoad: Boolean, result: Result<ResultContainer<PaginationContainer<out UserView>>>) {
            isLoading = false
            setRefreshing(false)

            if (result.isSuccess) {
                val items = arrayListOf<ItemView<*>>()
                val paginationContainer = result.getOrNull()?.result
                paginationContainer?.data?.forEach { user ->
                    if (!ViewerBlockListManager.getInstance().isBlocked(user.id) && !guestIdSet.contains(user.id)) {
                        items.add(MultiGuestViewerItem(user, uiEventBus))
                    }
                }
                // An empty page ends paging even if the server sent a cursor: data [] with next
                // "abc" gives next = null and hasNext = false, while data [u1] with next "abc"
                // keeps "abc".
                next = if (paginationContainer?.data?.isEmpty() == true) null else paginationContainer?.next
                hasNext = !TextUtils.isEmpty(next)

                // The first load replaces the list, so a reload drops old rows; later pages are
                // appended only when something survived the filter.
                if (firstLoad) {
                    adapter.setItems(items)
                } else {
                    if (items.size > 0) {
                        adapter.appendItems(items)
                    }
                }

                loadingViewChanger.showContent()
            } else {
                // The error view with its reload button appears only when the failure carries a
                // throwable.
                result.exceptionOrNull()?.let { throwable ->
                    loadingViewChanger.showError(ErrorMapper.iconForError(throwable),
                            ErrorMapper.messageForError(throwable), R.string.common_reload)
                }
            }
        }

        override fun onClickReloadButton() {
            loadFirst()
        }

        /**
         * Handles row actions posted by MultiGuestViewerItem on uiEventBus; this anonymous object
         * is the subscriber registered there.
         */
        private val uiEventListener = object {
            @Subscribe
            fun onItemEvent(action: MultiGuestViewerItem.ViewerAction) {
                Logger.log(TAG, "event=$action")
                when (action.type) {
                    // Profile
                    MultiGuestViewerItem.ViewerAction.ViewerActionType.ITEM -> {
                        // Profile events carry no invitation and no list type; the dialog closes
                        // right away through the activity's fragment manager, which finds it by
                        // tag.
                        EventBus.getDefault().post(
                            FragmentEvent(
                                FragmentEvent.FragmentEventType.Profile,
                                slotId,
                                action.user,
                                null,
                                null
                            )
                        )
                        activity?.let { dismissIfShown(it.supportFragmentManager) }
                    }
                    // Invite
                    MultiGuestViewerItem.ViewerAction.ViewerActionType.INVITE -> {
                        val request = InviteMultiAudioRequest(slotId, streamId, action.user.id)
                        // Dismissal waits for the invite result, so the dialog stays open after a
                        // failure and the user can pick again.
                        multiGuestViewModel.inviteUsers(request) { result ->
                            if (result.isSuccess) {
                                // If the activity is gone when the result arrives, neither the
                                // event nor the dismissal happens.
                                activity?.let {
                                    EventBus.getDefault().post(
                                        FragmentEvent(
                                            FragmentEvent.FragmentEventType.Invite,
                                            slotId,
                                            action.user,
                                            result.getOrNull()?.result,
                                            userType
                                        )
                                    )
                                dismissIfShown(it.supportFragmentManager)
                                }
                            } else {
                                result.exceptionOrNull()?.let { throwable ->
                                    val message = if (throwable is HeaderResponse) {
                                        (throwable as Throwable).message
                                    } else {
                                        getString(ErrorMapper.messageForError(throwable))
                                    }
                                    message?.let { toastMessage -> UiUtil.showToast(toastMessage) }
                                }
                            }
                        }
                        return
                    }
                    else -> {}
                }
            }
        }
    }

    enum class UserListType {
        ALL,
        FOLLOWING,
    }
    /**
     * Posted on the default EventBus when a row is tapped; Profile events leave invitationView and
     * userType null, and Invite events fill both from the invite result and the page's list type.
     */
    data class FragmentEvent(
            val type: FragmentEventType,
            val slotId: Int,
            val user: UserView,
            val invitationView: MultiAudioInvitationView?,
            val userType: UserListType?) {
        enum class FragmentEventType {
            Invite,
            Profile,
        }
    }
    companion object {
        private const val TAG = "BroadCastingMultiGuestInviteFragment"

        /** Opens the page that invites a watching or following viewer to the given seat. */
        fun show(fm: FragmentManager, streamId: String, slotId: Int) {
            // The tag lookup keeps a second call from stacking another dialog while one is
            // attached.
            if (findFragmentByTag(fm) != null) return
            val fragment = BroadCastingMultiGuestInviteFragment()
            fragment.arguments = Bundle().apply {
                putString(InviteListFragment.ARG_STREAM_ID, streamId)
                putInt(InviteListFragment.ARG_SLOT_ID, slotId)
            }
            // The same literal tag is used here and in findFragmentByTag, so changing one breaks
            // both dismissIfShown and the duplicate check.
            fm.beginTransaction().add(fragment, "BroadCastingMultiGuestInviteFragment").commitAllowingStateLoss()
        }

        /**
         * Does nothing when no dialog with the tag is attached.
         */
        fun dismissIfShown(fm: FragmentManager) {
            findFragmentByTag(fm)?.dismissAllowingStateLoss()
        }

        fun findFragmentByTag(fm: FragmentManager) = fm.findFragmentByTag("BroadCastingMultiGuestInviteFragment") as? BroadCastingMultiGuestInviteFragment
    }
}
