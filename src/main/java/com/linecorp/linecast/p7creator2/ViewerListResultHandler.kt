/*
 * Turns a paged viewer list result into rows on the collaboration fragment's adapter. A call with
 * withHeader rebuilds the whole list: header, allow-requests switch, a horizontal row of
 * applicants who are not blocked or an empty notice, a viewers subtitle, and a notice when no
 * viewers came back. Other calls append to the list. Each returned viewer gets a state from the
 * block list, the fragment's invitation map and its applicant map, and invited or accepted viewers
 * are inserted at the guest top position rather than in order. The handler also advances the
 * fragment's index counters and paging cursor, and shows the error view on failure.
 */
package com.linecorp.linecast.p7creator2

import android.graphics.Typeface
import android.text.TextUtils
import android.util.TypedValue
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.linecorp.linecast.apiclient.p7model.GuestStreamInvitationView
import com.linecorp.linecast.apiclient.p7model.PaginationContainer
import com.linecorp.linecast.apiclient.p7model.RankingStreamerView
import com.linecorp.linecast.apiclient.p7model.ResultContainer
import com.linecorp.linecast.apiclient.p7model.enums.GuestCallApplicant
import com.linecorp.linecast.network.error.ErrorMapper
import com.linecorp.linecast.p7chat.ViewerBlockListManager
import com.linecorp.linecast.p7creator.event.QueryItem
import com.linecorp.linecast.ui.common.listing.ItemView
import com.linecorp.linecast.ui.common.listing.itemview.ApplicantGuestItem
import com.linecorp.linecast.ui.common.listing.itemview.CollaboActiveViewerItem
import com.linecorp.linecast.ui.common.listing.itemview.EmptyViewItem
import com.linecorp.linecast.ui.common.listing.itemview.HorizontalRecyclerItem
import com.linecorp.linecast.ui.common.listing.itemview.SimpleSwitchItem
import com.linecorp.linecast.ui.common.listing.itemview.SimpleTextItem
import com.linecorp.linecast.util.DisplayUtil
import com.linecorp.linecast.util.FragmentUtils
import com.linecorp.live.R
import org.greenrobot.eventbus.EventBus

internal class ViewerListResultHandler internal constructor(private val fragment: BroadCastingCollaboFragment2, private val withHeader: Boolean) : Function1<Result<ResultContainer<PaginationContainer<RankingStreamerView>>>, Unit> {
    override fun invoke(result: Result<ResultContainer<PaginationContainer<RankingStreamerView>>>) {
        // Results that arrive after the fragment has detached are dropped, because the code below
        // reads strings and the context from it.
        if (!FragmentUtils.isAttached(fragment)) {
            return
        }

        // Cleared before branching, so a success or a failure both let the next load start.
        fragment.isLoading = false
        if (result.isSuccess) {
            // Null when the value or its inner result is null; then no viewers are added and the
            // paging fields stay unchanged.
            val container = result.getOrNull()?.result

            val items = ArrayList<ItemView<*>>()
            if (withHeader) {
                // The header item must already exist on the header path; the !! throws otherwise.
                val headerItem = fragment.collaboHeaderItem!!
                items.add(headerItem)
                val askToOnCollabo = SimpleSwitchItem.create(fragment.getString(R.string.liveglobal_guestinviterequests_option_allowrequests), fragment.uiEventBus)
                // The switch is on only when applicants are set to ALLOW.
                askToOnCollabo.setChecked(fragment.guestCallApplicant === GuestCallApplicant.ALLOW)
                items.add(askToOnCollabo)


                var applicantItemList = ArrayList<ItemView<*>>()
                if (!fragment.aplicantViewMap.isEmpty()) {

                    for (applicant in fragment.aplicantViewMap.values) {
                        // Blocked applicants are skipped and use no index.
                        if (!ViewerBlockListManager.getInstance().isBlocked(applicant.viewer.id)) {
                            val item = ApplicantGuestItem(applicant, false, fragment.uiEventBus,
                                    fragment.applyViewerListIdx, fragment.activeUserListManager
                            )
                            // The counter carries across calls and is not reset here: starting at
                            // 5 with three unblocked applicants, they get 5, 6 and 7 and the
                            // counter ends at 8.
                            ++fragment.applyViewerListIdx
                            applicantItemList.add(item)
                        }

                    }

                }


                if (applicantItemList.isEmpty()) {
                    val emptyViewItem: EmptyViewItem
                    val emptyNoticeMessage: String
                    // The empty notice tells whether requests are allowed and none came in, or
                    // requests are turned off.
                    emptyNoticeMessage = if (fragment.guestCallApplicant === GuestCallApplicant.ALLOW) {
                        fragment.getString(R.string.liveglobal_guestinviterequests_desc_norequests)
                    } else {
                        fragment.getString(R.string.liveglobal_guestinviterequests_desc_disabled)
                    }

                    emptyViewItem = EmptyViewItem.create(emptyNoticeMessage)

                    items.add(emptyViewItem)

                } else {
                    val horizontalRecyclerItem = HorizontalRecyclerItem(applicantItemList, object : RecyclerView.OnScrollListener() {

                        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                            super.onScrollStateChanged(recyclerView, newState)
                            // Only the start of a drag posts the tracking event; settling and idle
                            // states do not.
                            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                                EventBus.getDefault().post(QueryItem(
                                        "GuestCallInviteWindow_Detail",
                                        "ApplyViewerList_Swipe",
                                        null))
                            }
                        }
                    })

                    items.add(horizontalRecyclerItem)
                }

                val allViewerListText = SimpleTextItem.create(fragment.getString(R.string.liveglobal_guestinviterequests_subtitle_viewers), fragment.uiEventBus)
                allViewerListText.textStyleChanger = object : SimpleTextItem.TextStyleChanger {
                    // Black, bold, 14sp text with 3.5dp of left padding.
                    override fun changeTextStyle(textView: TextView) {
                        textView!!.setTextColor(ContextCompat.getColor(fragment.context!!, R.color.black))
                        textView.setTypeface(textView.typeface, Typeface.BOLD)
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                        textView.setPadding(DisplayUtil.dpToPx(3.5f), 0, 0, 0)
                    }
                }
                items.add(allViewerListText)
                // Stays true when the container is null or has no data.
                var isEmpty = true
                if (container != null) {
                    if (container.data.size != 0) {
                        isEmpty = false
                    }
                }
                if (isEmpty) {
                    val emptyViewer = EmptyViewItem.create(fragment.getString(R.string.liveglobal_guestinviterequests_desc_noviewers))
                    emptyViewer.setHeight(199)
                    items.add(emptyViewer)
                }


            }
            val awaitItemList = ArrayList<ItemView<*>>()
            if (container != null) {
                for (streamer in container.data) {

                    // Every returned viewer takes an index, including blocked and awaiting ones.
                    val item = CollaboActiveViewerItem.create(streamer, fragment.uiEventBus, fragment.allViewerListIdx, fragment.activeUserListManager)
                    ++fragment.allViewerListIdx

                    val streamerId = streamer.id

                    // Invited or connected viewers go to the separate list inserted at the guest top position
                    val isAwaitingGuest = if (ViewerBlockListManager.getInstance().isBlocked(streamerId)) {
                        // Blocking wins over any invitation state, and a blocked viewer stays in
                        // the main list.
                        item.setViewerState(CollaboActiveViewerItem.ViewerState.BLOCKED)
                        false
                    } else if (fragment.invitationStateMap.containsKey(streamerId)) {
                        //invite 초대중이 invitview,   accept가 disconnect
                        when (fragment.invitationStateMap.get(streamerId)) {
                            // INVITE and ACCEPT send the viewer to the awaiting list; any other
                            // status leaves it in the main list with no state set.
                            GuestStreamInvitationView.Status.INVITE -> {
                                item.setViewerState(CollaboActiveViewerItem.ViewerState.INVITED)
                                awaitItemList.add(item)
                                true
                            }

                            GuestStreamInvitationView.Status.ACCEPT -> {
                                item.setViewerState(CollaboActiveViewerItem.ViewerState.DISCONNECT)
                                awaitItemList.add(item)
                                true
                            }
                            else -> false
                        }
                    } else {
                        // A viewer with no invitation who is also an applicant is marked ACCEPT
                        // and stays in the main list.
                        if (fragment.aplicantViewMap.containsKey(streamerId)) {
                            item.setViewerState(CollaboActiveViewerItem.ViewerState.ACCEPT)
                        }
                        false
                    }

                    if (!isAwaitingGuest) {
                        items.add(item)
                    }
                }

                fragment.next = container.next
                // No more pages when next is null or empty.
                fragment.hasNext = !TextUtils.isEmpty(fragment.next)
            }

            if (withHeader) {
                // Replaces the whole list, then places awaiting viewers at the guest top position;
                // -1 puts them at the end, so with 10 rows they fill positions 10 onward.
                fragment.adapter.setItems(items)
                if (awaitItemList.size > 0) {
                    val insertPos = fragment.getGuestTopInsertPosition(items)
                    fragment.adapter.insertItems(if (insertPos == -1) fragment.adapter.itemCount else insertPos, awaitItemList)
                }
            } else {
                // This page's rows go after the existing ones; the insert position is worked out
                // from this page's rows only, and -1 again means the end of the adapter.
                fragment.adapter.appendItems(items)
                if (awaitItemList.size > 0) {
                    val insertPos = fragment.getGuestTopInsertPosition(items)
                    fragment.adapter.insertItems(if (insertPos == -1) fragment.adapter.itemCount else insertPos, awaitItemList)
                }
            }

            fragment.showContentView()
        } else {
            val e = result.exceptionOrNull()
            // The icon and message come from the exception, with a reload label on the action.
            fragment.error?.showError(ErrorMapper.iconForError(e),
                    ErrorMapper.messageForError(e),
                    R.string.common_reload)
            fragment.showErrorView()
        }
    }

}
