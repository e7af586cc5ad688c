/*
 * Turns the controller's list of direct-message users into list rows and sends the list gestures
 * back to that controller. onCreateView first calls setUpList, which creates the controller,
 * adapter, layout manager and scroll listener, and only then binds them into the layout, so that
 * order matters. Each list the controller posts to messageUserViewLiveData is mapped by
 * loadDMUserItemListData into DmUserItem rows and handed to the adapter. Loads start on onResume,
 * swipe-to-refresh, retry and scrolling near the end. Taps, swipe menus, deletes and the
 * mark-all-read dialog call the controller directly.
 */
package com.linecorp.linecast.ui.dm

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.linecorp.linecast.LineCastApp
import com.linecorp.linecast.apiclient.p7model.DirectMessageUserView
import com.linecorp.linecast.apiclient.p7model.enums.UserType
import com.linecorp.linecast.databinding.DmListBinding2
import com.linecorp.linecast.logging.Logger
import com.linecorp.linecast.ui.common.LabeledRunnable
import com.linecorp.linecast.ui.common.UiUtil
import com.linecorp.linecast.ui.common.listing.ListItem
import com.linecorp.linecast.ui.common.listing.ListingAdapter
import com.linecorp.linecast.ui.dm.callback.DeleteListEventListener
import com.linecorp.linecast.ui.dm.callback.EmptyPageListener
import com.linecorp.linecast.ui.dm.callback.MenuListener
import com.linecorp.linecast.ui.dm.callback.RetryListener
import com.linecorp.linecast.ui.dm.chatlist.ActionBarViewState
import com.linecorp.linecast.ui.dm.chatlist.DmUserItem
import com.linecorp.linecast.ui.dm.chatlist.LoadStateHolder
import com.linecorp.linecast.ui.dm.chatlist.SearchFilterState
import com.linecorp.linecast.ui.dm.repository.DirectMessageUserListController
import com.linecorp.linecast.ui.dm.repository.DirectMessageUserListController.ListMode
import com.linecorp.linecast.ui.dm.repository.DirectMessageUserListController.MessageType
import com.linecorp.live.R

/**
 * Shows the message-request list, built by a controller in UNFOLLOW mode, and answers the list's
 * swipe, retry, empty-page and menu events itself. DMMessageListFragment shows the MAIN list the same way.
 */
open class DMFilteredMessageListFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener, CustomHorizontalRecyclerViewItem.SwipeListener, DeleteListEventListener, EmptyPageListener, RetryListener, MenuListener {

    /**
     * Assigned only in setUpList, yet almost every other method reads it, so any call before
     * onCreateView has run setUpList throws for an uninitialized lateinit property.
     */
    lateinit var dMFilteredMessageListRepository: DirectMessageUserListController
    var layoutManager: LinearLayoutManager? = null
    lateinit var onScrollListener: RecyclerView.OnScrollListener
    // Number of items before the end at which the next page is requested
    val THREAT_SHOT = 5

    var titleBar = ActionBarViewState()

    var loadDataState = LoadStateHolder()

    var emptyPage = SearchFilterState()
    var category: String = ""

    /**
     * Passed to the controller's constructor; the observer in setUpList rebuilds the adapter's
     * items from each list posted here.
     */
    val messageUserViewLiveData = MutableLiveData<ArrayList<DirectMessageUserView>>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dm_filtered_message_list_fragment, container, false)
        val b = DataBindingUtil.bind<DmListBinding2>(view)
        titleBar.title.set(this.getString(R.string.liveglobal_messages_button_messagerequests))
        titleBar.visible.set(false)
        // Must run before the bindings below, because it creates the adapter, layout manager and
        // scroll listener that they pass to the layout.
        setUpList(ListMode.UNFOLLOW)
        if (b != null) {
            // The controller gets the RecyclerView and SwipeRefreshLayout only when binding
            // succeeds; with a null binding the view is returned with nothing wired to it.
            dMFilteredMessageListRepository.recyclerView = b.recyclerView
            dMFilteredMessageListRepository.swipeRefreshLayout = b.swipeRefresh
            b.swipeRefresh.setOnRefreshListener(this)
            b.setViewModel(titleBar)
            b.setEventHandler(this)
            b.setAdapter(dMFilteredMessageListRepository.itemAdapter)
            b.setListModel(loadDataState)
            b.setLayoutManager(layoutManager)
            b.setScrollListener(onScrollListener)
            b.setItemHandler(this)
            b.setListItemModel(emptyPage)
            b.setHeaderHandler(this)

        }
        return view
    }

    /**
     * Gives the title bar its mark-all-read icon, hides the empty page until a load, makes the controller of a list in
     * the given mode, its adapter and paging on scroll, and fills the adapter with each list the controller loads.
     */
    protected fun setUpList(listMode: ListMode) {
        titleBar.pressedIcon.set(R.drawable.dm_messagelist_ignore_all)
        emptyPage.categoryEnabled.set(false)
        dMFilteredMessageListRepository = DirectMessageUserListController(loadDataState, activity!!, messageUserViewLiveData, listMode)
        dMFilteredMessageListRepository.itemAdapter = ListingAdapter(context!!)
        dMFilteredMessageListRepository.itemAdapter.listener = this
        layoutManager = LinearLayoutManager(context)
        onScrollListener = object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only vertical movement clears the controller's selection, while swipe enablement
                // is updated on every scroll event, horizontal ones included.
                if (dy != 0) {
                    dMFilteredMessageListRepository.clearSelection()
                }
                dMFilteredMessageListRepository.updateSwipeEnabled()

                val layoutManager = layoutManager ?: return
                // Pages on an exact match: with 20 items, loadMore fires when the last visible
                // position is 15 (20 - 5) or 19 (the end), but not at 16 to 18; three fully
                // visible items trigger through the second test (3 == 2 + 1).
                if (layoutManager.getItemCount() - THREAT_SHOT == layoutManager.findLastVisibleItemPosition()
                        || layoutManager.getItemCount() == layoutManager.findLastVisibleItemPosition() + 1) {
                    dMFilteredMessageListRepository.loadMore()
                }
            }
        }
        // Tied to the view's lifecycle owner, so the observer is removed once the view is
        // destroyed. The empty page is switched on before converting, and loadDMUserItemListData
        // switches it off only when the list has entries, so it stays visible for a null or empty
        // list.
        messageUserViewLiveData.observe(this.viewLifecycleOwner, Observer { listDirectMessageUserView ->

            emptyPage.keyword.set(this.getString(R.string.liveglobal_chat_desc_nomessages))
            emptyPage.categoryEnabled.set(true)
            emptyPage.keywordEnabled.set(false)
            val dmUserListViewAll: ArrayList<ListItem> = loadDMUserItemListData(listDirectMessageUserView)
            dMFilteredMessageListRepository.listItems = dmUserListViewAll
            dMFilteredMessageListRepository.itemAdapter.setItems(dMFilteredMessageListRepository.listItems)
        })
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
        // Refreshes on every resume with retry false, including the return from a chat opened by
        // itemEvent; only retryEvent passes true.
        loadData(false)

    }


    fun loadData(retry: Boolean) {
        dMFilteredMessageListRepository.refresh(retry)
    }

    fun loadDMUserItemListData(listDirectMessageUserView: java.util.ArrayList<DirectMessageUserView>?): ArrayList<ListItem> {
        val listDirectMessageItem: MutableList<ListItem> = ArrayList()
        // A null or empty input returns an empty list and leaves the empty-page flag as the
        // observer just set it.
        if (listDirectMessageUserView == null || listDirectMessageUserView.size == 0) return listDirectMessageItem as ArrayList<ListItem>

        emptyPage.categoryEnabled.set(false)

        for (view in listDirectMessageUserView) {
            val item = DmUserItem()
            var messageType: String? = null

            if (view.lastMessage != null) messageType = view.lastMessage!!.messageType

            // position carries the unread count, 0 when it is null; an expired last message resets
            // it to 0 below.
            item.position.set(view.unreadCount ?: 0)

            item.serverTime.set(if (view.lastMessage != null) view.lastMessage!!.lastMessageTime else null)

            // messageType is compared with enum constant names; a null type leaves description
            // unset, while any unrecognized type gets the update-to-view text.
            if (null != messageType) {
                if (messageType == MessageType.IMAGE.name) {
                    // Photos and gifts sent by the current user get the "you sent" text; otherwise
                    // the text names the peer through userName.
                    val description =
                            if (LineCastApp.isCurrentUser(view.lastMessage!!.lastMessageSender)) this.getString(R.string.liveglobal_notification_desc_yousentaphoto)
                            else this.getString(R.string.liveglobal_messages_desc_usersentaphoto, view.userName)
                    item.description.set(description)
                } else if (messageType == MessageType.PRIVATE_GIFT.name) {
                    val description =
                            if (LineCastApp.isCurrentUser(view.lastMessage!!.lastMessageSender)) this.getString(R.string.liveglobal_messagespreview_desc_yousentagift)
                            else this.getString(R.string.liveglobal_messagespreview_desc_usersentagift, view.userName)
                    item.description.set(description)
                } else if (messageType == MessageType.TEXT.name) {
                    item.description.set(view.lastMessage?.lastMessageBody?.message)
                } else if (messageType == MessageType.DELETE_EXPIRED.name) {
                    item.description.set(this@DMFilteredMessageListFragment.getString(R.string.liveglobal_messages_desc_expiredmessage))
                    item.position.set(0)
                    item.serverTime.set(null)
                } else {
                    item.description.set(this@DMFilteredMessageListFragment.getString(R.string.liveglobal_messages_desc_updatetoviewmessage))
                }
            }

            // A row whose description is null or empty shows no time, for example a TEXT message
            // with a null body or a user with no last message.
            if (TextUtils.isEmpty(item.description.get())) item.serverTime.set(null)

            // The match on "DELETED" is case-sensitive; a null userStatus also compares false and
            // keeps userName.
            if (view.userStatus.equals("DELETED", ignoreCase = false)) item.name.set(this.getString(R.string.settings_profile_unknown))
            else item.name.set(view.userName)

            item.imageUrl.set(view.userProfileImage)
            item.checked = true
            item.listener = this
            // subtitle holds the userId that itemEvent passes to DMMessagePageActivity; index gets
            // the screen width, userId the last message's sn and loading the mute flag.
            item.subtitle.set(view.userId)
            item.index = UiUtil.getScreenWidth()
            item.userId = view.lastMessage?.lastMessageSn
            item.loading.set(view.mute)
            // flagged is true only for a non-null userType equal to UserType.OA.
            item.flagged = if (view.userType != null) view.userType!!.equals(UserType.OA) else false

            // Marked only when there are unread messages
            if (view.unreadCount == null || view.unreadCount == 0) item.selected.set(false)
            else item.selected.set(true)

            listDirectMessageItem.add(item)
        }
        return listDirectMessageItem as ArrayList<ListItem>
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Ends the controller's refreshing when the view goes away, since onResume and onRefresh
        // can start one at any time.
        dMFilteredMessageListRepository.stopRefreshing()
    }

    override fun backEvent(v: View) {
        activity!!.onBackPressed()
    }

    override fun menuItemEvent1(v: View) {
        Logger.log("dragon", "menuItemEvent1")
    }

    /**
     * Logs the click, then asks for confirmation. ignoreAll runs only on OK; Cancel runs
     * CancelDialogAction, which does nothing.
     */
    override fun menuItemEvent2(v: View) {
        LineCastApp.getEventTracker().logAction("MessagesListPage", "Ignore_Click")
        UiUtil.showInformWithCallbacks(context, this.getString(R.string.liveglobal_messages_popupdesc_markasread), object : LabeledRunnable(R.string.common_ok){
            override fun run() {
                dMFilteredMessageListRepository.ignoreAll()
            }
        }, CancelDialogAction())
    }

    public override fun itemEvent(item: DmUserItem) {
        if (item == null) return
        // When removeSelectedUser returns true for the row's name, the tap is consumed and no chat
        // opens.
        if (dMFilteredMessageListRepository.removeSelectedUser(item.name.get())) return

        LineCastApp.getEventTracker().logActionWithTarget("MessagesListPage", "DirectMessage_Click", "Normal")
        // The unread mark is cleared locally first, so a row without a subtitle loses its mark but
        // opens nothing.
        item.selected.set(false)

        if (item.subtitle.get() != null) {
            startActivity(DMMessagePageActivity.createIntent(activity!!, item.subtitle.get()!!, null))
        }
    }

    override fun retryEvent(v: View) {
        loadData(true)
    }

    /**
     * A tap on the empty page opens DMNewMessageActivity.
     */
    override fun emptyPageEvent(v: View) {
        startActivity(Intent(activity, DMNewMessageActivity::class.java))
    }

    override fun profileEvent(v: View) {}


    fun profileEvent(streamerId: String) {
    }

    /**
     * Swipe-to-refresh reloads with retry false, the same as onResume.
     */
    override fun onRefresh() {
        loadData(false)

    }

    /**
     * Opening or closing a row's swipe menu selects or deselects that row in the controller.
     */
    override fun onMenuIsOpen(view: CustomHorizontalRecyclerViewItem) {
        dMFilteredMessageListRepository.selectItem(view)
    }

    override fun onMenuClose(view: CustomHorizontalRecyclerViewItem) {
        dMFilteredMessageListRepository.deselectItem(view)
    }

    override fun deleteItemEvent(item: DmUserItem) {
        // Delete from a row's menu hands the item to the controller's unfriendUser.
        if (item != null) dMFilteredMessageListRepository.unfriendUser(item)
    }

    /**
     * Label for the Cancel button of the mark-all-read dialog; running it does nothing.
     */
    class CancelDialogAction : LabeledRunnable(R.string.common_cancel){
        override fun run() {}
    }
}
