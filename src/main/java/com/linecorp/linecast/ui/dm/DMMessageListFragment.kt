package com.linecorp.linecast.ui.dm

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import com.linecorp.linecast.databinding.DmMessageListBinding
import com.linecorp.linecast.ui.dm.callback.NotiItemListener
import com.linecorp.linecast.ui.dm.chatlist.VisibilityState
import com.linecorp.linecast.ui.dm.repository.DirectMessageUserListController.ListMode
import com.linecorp.live.R

/**
 * The user's conversations (the controller's MAIN list: users they follow, wrote to or accepted), with the row that
 * opens the message requests and the title bar's way to a new message.
 */
class DMMessageListFragment : DMFilteredMessageListFragment(), NotiItemListener {

    // Marks the requests row while a request is unread
    private val newRequest = VisibilityState()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.dm_message_list_fragment, container, false)
        val b = DataBindingUtil.bind<DmMessageListBinding>(view)!!
        titleBar.title.set(getString(R.string.dm_messages_title))
        titleBar.normalIcon.set(R.drawable.dm_messagelist_write)
        setUpList(ListMode.MAIN)
        // Each load also tells whether the user has requests to see and whether one is new.
        messageUserViewLiveData.observe(viewLifecycleOwner, Observer {
            newRequest.visible.set(dMFilteredMessageListRepository.hasNewUnfollowMessage)
            b.errorBinding.root.visibility = if (dMFilteredMessageListRepository.showUnfollowUser) View.VISIBLE else View.GONE
        })
        dMFilteredMessageListRepository.recyclerView = b.recyclerView
        dMFilteredMessageListRepository.swipeRefreshLayout = b.refreshLayout
        b.refreshLayout.setOnRefreshListener(this)
        b.setListItem(titleBar)
        b.setListHandler(this)
        b.setAdapter(dMFilteredMessageListRepository.itemAdapter)
        b.setListRowItem(loadDataState)
        b.setScrollHandler(this)
        b.setLayoutManager(layoutManager)
        b.setScrollListener(onScrollListener)
        b.setHeaderItem(emptyPage)
        b.setFooterHandler(this)
        b.setStateItem(newRequest)
        b.setEmptyHandler(this)
        return view
    }

    override fun menuItemEvent1(v: View) {
        emptyPageEvent(v)
    }

    override fun notiItemEnterEvent(v: View) {
        // The requests list's back returns here.
        activity!!.supportFragmentManager.beginTransaction()
                .replace(R.id.dm_message_list_container, DMFilteredMessageListFragment())
                .addToBackStack(null)
                .commit()
    }
}
