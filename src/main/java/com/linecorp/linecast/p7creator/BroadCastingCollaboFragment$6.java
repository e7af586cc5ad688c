/*
 * Builds the collabo screen's list from one API page of viewers. On success it hides loading
 * first. When includeRequests is set, it then adds an allow-requests switch, a horizontal row of
 * applicants or an empty message, and a viewers subtitle. Every response then adds one viewer item
 * per page entry, with a state taken from the block list, the invitation statuses and the
 * applicants. The fragment's pageToken and hasMore are updated from the page, and the items
 * replace the list or are appended to it. On error it hides loading and shows an error view with a
 * reload action.
 */
package com.linecorp.linecast.p7creator;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.linecorp.linecast.apiclient.callback.ApiCallback3;
import com.linecorp.linecast.apiclient.p7model.GuestStreamApplicantView;
import com.linecorp.linecast.apiclient.p7model.GuestStreamInvitationView;
import com.linecorp.linecast.apiclient.p7model.PaginationContainer;
import com.linecorp.linecast.apiclient.p7model.RankingStreamerView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.enums.GuestCallApplicant;
import com.linecorp.linecast.network.error.ErrorMessages;
import com.linecorp.linecast.p7chat.ChatController;
import com.linecorp.linecast.p7chat.ViewerBlockListManager;
import com.linecorp.linecast.ui.common.listing.ListItem;
import com.linecorp.linecast.ui.common.listing.itemview.ApplicantGuestItem;
import com.linecorp.linecast.ui.common.listing.itemview.CollaboActiveViewerItem;
import com.linecorp.linecast.ui.common.listing.itemview.EmptyViewItem;
import com.linecorp.linecast.ui.common.listing.itemview.HorizontalRecyclerItem;
import com.linecorp.linecast.ui.common.listing.itemview.SimpleSwitchItem;
import com.linecorp.linecast.ui.common.listing.itemview.SimpleTextItem;
import com.linecorp.live.R;

import java.util.ArrayList;
import java.util.List;

final class BroadCastingCollaboFragment$6 extends ApiCallback3 {
    final BroadCastingCollaboFragment fragment;
    /**
     * Decides two things: whether the switch, applicant and subtitle section is built, and whether
     * onSuccess replaces the list items or appends to them.
     */
    final boolean includeRequests;

    BroadCastingCollaboFragment$6(BroadCastingCollaboFragment owner, Fragment host, boolean withRequests) {
        super(host);
        fragment = owner;
        includeRequests = withRequests;
    }

    @Override
    public final void onSuccess(Object response) {
        ResultContainer container = (ResultContainer) response;
        this.hideLoading();
        // The page may be null; every later use checks for that, and a null page adds no viewer
        // items.
        PaginationContainer page = (PaginationContainer) container.getResult();
        ArrayList<ListItem> items = new ArrayList<>();
        ChatController chatController = null;
        if (includeRequests) {
            SimpleSwitchItem switchItem = new SimpleSwitchItem(
                    fragment.getString(R.string.liveglobal_guestinviterequests_option_allowrequests), fragment.eventBus);
            switchItem.setChecked(false);
            // The switch is checked only when applicantPermission is ALLOW; any other value leaves
            // it unchecked.
            switchItem.setChecked(fragment.applicantPermission == GuestCallApplicant.ALLOW);
            items.add(switchItem);
            ArrayList<ListItem> applicantItems;
            // An empty applicants map leaves applicantItems null, and the null list leads to the
            // empty view below.
            if (fragment.applicants.size() > 0) {
                applicantItems = new ArrayList<>();
                // A chat controller exists only when the host activity is a
                // BroadCastingMainActivity; otherwise null is passed to every applicant item.
                ChatController applicantChatController = fragment.getActivity() instanceof BroadCastingMainActivity
                        ? ((BroadCastingMainActivity) fragment.getActivity()).chatController : null;
                for (GuestStreamApplicantView applicant : fragment.applicants.values()) {
                    // Blocked viewers are not listed as applicants
                    if (!ViewerBlockListManager.getInstance().isBlocked(applicant.getViewer().getId())) {
                        // The current requestCount is passed before it is incremented, so items
                        // get consecutive positions: starting at 0 with three unblocked applicants
                        // gives 0, 1 and 2 and leaves the counter at 3. This method never resets
                        // it.
                        applicantItems.add(new ApplicantGuestItem(applicant, false, fragment.eventBus,
                                fragment.requestCount, applicantChatController));
                        ++fragment.requestCount;
                    }
                }
            } else {
                applicantItems = null;
            }

            // If every applicant is blocked, the list exists but is empty, so the empty message is
            // shown as well. The text reads no requests under ALLOW and disabled otherwise.
            if (applicantItems != null && applicantItems.size() != 0) {
                items.add(new HorizontalRecyclerItem(applicantItems, new BroadCastingCollaboFragment$6$1(this)));
            } else {
                items.add(EmptyViewItem.create(fragment.applicantPermission == GuestCallApplicant.ALLOW
                        ? fragment.getString(R.string.liveglobal_guestinviterequests_desc_norequests)
                        : fragment.getString(R.string.liveglobal_guestinviterequests_desc_disabled)));
            }

            SimpleTextItem titleItem = SimpleTextItem.create(
                    fragment.getString(R.string.liveglobal_guestinviterequests_subtitle_viewers), fragment.eventBus);
            titleItem.styler = new BroadCastingCollaboFragment$6$2(this);
            items.add(titleItem);
            // The no-viewers placeholder is added only in this requests branch; without
            // includeRequests an empty page adds nothing.
            if (page == null || page.getData().size() == 0) {
                EmptyViewItem emptyItem = EmptyViewItem.create(
                        fragment.getString(R.string.liveglobal_guestinviterequests_desc_noviewers));
                // Fixed height given to the no-viewers placeholder.
                emptyItem.height = 199;
                items.add(emptyItem);
            }
        }

        if (page != null) {
            if (fragment.getActivity() instanceof BroadCastingMainActivity) {
                chatController = ((BroadCastingMainActivity) fragment.getActivity()).chatController;
            }

            for (RankingStreamerView viewer : (List<RankingStreamerView>) page.getData()) {
                // pageCount numbers the viewer items in the same pass-then-increment way as
                // requestCount for applicants.
                CollaboActiveViewerItem viewerItem = new CollaboActiveViewerItem(viewer, fragment.eventBus,
                        fragment.pageCount, chatController);
                viewerItem.setState(CollaboActiveViewerItem.State.INVITE);
                ++fragment.pageCount;
                String viewerId = viewer.getId();
                // The checks are ordered: blocked wins over invitation status, and invitation
                // status wins over applicant. A viewer who has ACCEPT in invitationStatuses and is
                // also an applicant gets DISCONNECT. A status other than INVITE or ACCEPT keeps
                // INVITE and skips the applicant check.
                if (ViewerBlockListManager.getInstance().isBlocked(viewerId)) {
                    viewerItem.setState(CollaboActiveViewerItem.State.BLOCKED);
                } else if (fragment.invitationStatuses.containsKey(viewerId)) {
                    switch ((GuestStreamInvitationView.Status) fragment.invitationStatuses.get(viewerId)) {
                        case INVITE:
                            viewerItem.setState(CollaboActiveViewerItem.State.INVITED);
                            break;
                        case ACCEPT:
                            viewerItem.setState(CollaboActiveViewerItem.State.DISCONNECT);
                            break;
                        default:
                            break;
                    }
                } else if (fragment.applicants.containsKey(viewerId)) {
                    viewerItem.setState(CollaboActiveViewerItem.State.ACCEPT);
                }

                items.add(viewerItem);
            }

            // A null or empty next token sets hasMore to false.
            fragment.pageToken = page.getNext();
            fragment.hasMore = !TextUtils.isEmpty(fragment.pageToken);
        }

        // With includeRequests the whole list is rebuilt, so the header section is not repeated;
        // without it the viewer items are appended after the existing ones.
        if (includeRequests) {
            fragment.listModel.setItems(items);
        } else {
            fragment.listModel.addItems(items);
        }

        // Runs only on success, after the list model holds the new items; onError calls
        // access$5100 instead.
        BroadCastingCollaboFragment.access$5200(fragment);
    }

    /**
     * Both callbacks call this before they change the list or error view.
     */
    private void hideLoading() {
        BroadCastingCollaboFragment.access$3500(fragment);
    }

    @Override
    public final void onError(Throwable error) {
        this.hideLoading();
        // The image and message both come from the error, paired with a reload label.
        fragment.errorView.showError(ErrorMessages.imageResForError(error), ErrorMessages.stringResForError(error),
                R.string.common_reload);
        BroadCastingCollaboFragment.access$5100(fragment);
    }
}
