/*
 * Turns a page of viewer results into list rows for the guest call panel of
 * BroadCastingCollaboFragment. With showInvites set it rebuilds the whole list: header,
 * allow-requests switch, applicant strip or an empty message, a viewers subtitle, then viewer
 * rows. Without it, only viewer rows are built and appended to what the adapter holds. Each viewer
 * row's state comes from the block list, invitationStateMap and aplicantViewMap, and invited or
 * connected viewers are collected separately and inserted afterwards. The fragment's next cursor,
 * hasNext, running list indexes and isLoading flag are all updated here.
 */
package com.linecorp.linecast.p7creator;

import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.GuestStreamApplicantView;
import com.linecorp.linecast.apiclient.p7model.GuestStreamInvitationView;
import com.linecorp.linecast.apiclient.p7model.PaginationContainer;
import com.linecorp.linecast.apiclient.p7model.RankingStreamerView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.enums.GuestCallApplicant;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.p7chat.ActiveViewerManager;
import com.linecorp.linecast.p7chat.ViewerBlockListManager;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.itemview.ApplicantGuestItem;
import com.linecorp.linecast.ui.common.listing.itemview.CollaboActiveViewerItem;
import com.linecorp.linecast.ui.common.listing.itemview.HorizontalRecyclerItem;
import com.linecorp.linecast.ui.common.listing.itemview.SimpleSwitchItem;
import com.linecorp.linecast.ui.common.listing.itemview.SimpleTextItem;
import com.linecorp.linecast.util.DisplayUtil;
import com.linecorp.live.R;

import java.util.ArrayList;
import java.util.List;

final class GuestCallListCallback extends LifecycleObservedApiSubscriber {
    final BroadCastingCollaboFragment fragment;
    /**
     * Chooses between rebuilding the whole list with the applicant section and appending viewer
     * rows only.
     */
    final boolean showInvites;

    GuestCallListCallback(BroadCastingCollaboFragment fragment, Fragment lifecycleOwner, boolean showInvites) {
        super(lifecycleOwner);
        this.fragment = fragment;
        this.showInvites = showInvites;
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void onResult(Object result) {
        // The unchecked cast assumes the result is a paginated RankingStreamerView container; any
        // other result type fails here with a ClassCastException.
        ResultContainer<PaginationContainer<RankingStreamerView>> container = (ResultContainer<PaginationContainer<RankingStreamerView>>) result;
        isLifecycleValid();
        PaginationContainer<RankingStreamerView> fetchResult = container.getResult();
        ArrayList<ItemView> aplliedGuestItemList = new ArrayList<>();
        ArrayList<ItemView> invitedItemList = new ArrayList<>();
        if (this.showInvites) {
            aplliedGuestItemList.add(this.fragment.collaboHeaderItem);
            SimpleSwitchItem allowSwitch = SimpleSwitchItem.create(this.fragment.getString(R.string.liveglobal_guestinviterequests_option_allowrequests), this.fragment.uiEventBus);
            // The switch mirrors the fragment's current guestCallApplicant and is checked only for
            // ALLOW.
            allowSwitch.setChecked(this.fragment.guestCallApplicant == GuestCallApplicant.ALLOW);
            aplliedGuestItemList.add(allowSwitch);
            ArrayList<ItemView> requestApplicantItemList = null;
            // requestApplicantItemList stays null when the map is empty, and the check below
            // treats null like an empty list.
            if (this.fragment.aplicantViewMap.size() > 0) {
                requestApplicantItemList = new ArrayList<>();
                // Rows get the activity's activeLogger only when the host is
                // BroadCastingMainActivity; any other host passes null.
                ActiveViewerManager activeViewerManager = this.fragment.getActivity() instanceof BroadCastingMainActivity ? ((BroadCastingMainActivity) this.fragment.getActivity()).activeLogger : null;
                for (GuestStreamApplicantView guestStreamApplicantView : this.fragment.aplicantViewMap.values()) {
                    // Blocked applicants are skipped and use no index, so applyViewerListIdx
                    // counts only shown rows. It keeps rising across calls because it lives on the
                    // fragment.
                    if (!ViewerBlockListManager.getInstance().isBlocked(guestStreamApplicantView.getViewer().getId())) {
                        requestApplicantItemList.add(new ApplicantGuestItem(guestStreamApplicantView, false, this.fragment.uiEventBus, this.fragment.applyViewerListIdx, activeViewerManager));
                        this.fragment.applyViewerListIdx++;
                    }
                }
            }
            if (requestApplicantItemList == null || requestApplicantItemList.size() == 0) {
                // With no visible applicants, the message depends on the setting: the no-requests
                // text for ALLOW and the requests-disabled text otherwise.
                String message = this.fragment.guestCallApplicant == GuestCallApplicant.ALLOW ? this.fragment.getString(R.string.liveglobal_guestinviterequests_desc_norequests) : this.fragment.getString(R.string.liveglobal_guestinviterequests_desc_disabled);
                SimpleTextItem noTextItem = SimpleTextItem.Companion.create(message, this.fragment.uiEventBus);
                noTextItem.textStyleChanger = textView -> styleCenteredDescription(textView);
                aplliedGuestItemList.add(noTextItem);
            } else {
                aplliedGuestItemList.add(new HorizontalRecyclerItem(requestApplicantItemList, new ApplicantListScrollListener(this)));
            }
            SimpleTextItem inviteTitleItem = SimpleTextItem.Companion.create(this.fragment.getString(R.string.liveglobal_guestinviterequests_subtitle_viewers), this.fragment.uiEventBus);
            inviteTitleItem.textStyleChanger = textView -> styleViewerSubtitle(textView);
            aplliedGuestItemList.add(inviteTitleItem);
            if (fetchResult == null || fetchResult.getData().size() == 0) {
                SimpleTextItem noResultTextItem = SimpleTextItem.Companion.create(this.fragment.getString(R.string.liveglobal_guestinviterequests_desc_noviewers), this.fragment.uiEventBus);
                noResultTextItem.textStyleChanger = textView -> styleSectionHeader(textView);
                aplliedGuestItemList.add(noResultTextItem);
            }
        }
        if (fetchResult != null) {
            ActiveViewerManager activeViewerManagerLocal = this.fragment.getActivity() instanceof BroadCastingMainActivity ? ((BroadCastingMainActivity) this.fragment.getActivity()).activeLogger : null;
            for (RankingStreamerView rankingStreamerView : fetchResult.getData()) {
                // Every viewer uses an allViewerListIdx value, blocked ones included, unlike the
                // applicant index above.
                CollaboActiveViewerItem item = CollaboActiveViewerItem.create(rankingStreamerView, this.fragment.uiEventBus, this.fragment.allViewerListIdx, activeViewerManagerLocal);
                this.fragment.allViewerListIdx++;
                boolean hasSet = false;
                String id = rankingStreamerView.getId();
                // Block status wins over invitation and applicant state, and a blocked viewer
                // stays in the main list with the BLOCKED state.
                if (ViewerBlockListManager.getInstance().isBlocked(id)) {
                    item.setViewerState(CollaboActiveViewerItem.ViewerState.BLOCKED);
                } else if (this.fragment.invitationStateMap.containsKey(id)) {
                    // Only INVITE and ACCEPT move the row to invitedItemList, as INVITED or
                    // DISCONNECT. Any other status leaves hasSet false, and the row stays in the
                    // main list with its default state.
                    switch ((GuestStreamInvitationView.Status) this.fragment.invitationStateMap.get(id)) {
                        case INVITE:
                            hasSet = true;
                            item.setViewerState(CollaboActiveViewerItem.ViewerState.INVITED);
                            invitedItemList.add(item);
                            break;
                        case ACCEPT:
                            hasSet = true;
                            item.setViewerState(CollaboActiveViewerItem.ViewerState.DISCONNECT);
                            invitedItemList.add(item);
                            break;
                    }
                } else if (this.fragment.aplicantViewMap.containsKey(id)) {
                    // An applicant who is not blocked and not in invitationStateMap is shown in
                    // the main list with the ACCEPT state.
                    item.setViewerState(CollaboActiveViewerItem.ViewerState.ACCEPT);
                }
                if (!hasSet) {
                    aplliedGuestItemList.add(item);
                }
            }
            // A null or empty next cursor marks the last page through hasNext.
            this.fragment.next = fetchResult.getNext();
            this.fragment.hasNext = !TextUtils.isEmpty(this.fragment.next);
        }
        // Invited and connected viewers are inserted at the guest top position, or appended if there is none.
        if (this.showInvites) {
            // setItems replaces the adapter contents, so the insert position is searched in the
            // new list only.
            this.fragment.adapter.setItems(aplliedGuestItemList);
            if (invitedItemList.size() > 0) {
                int startInsertIdx = this.fragment.getGuestTopInsertPosition(aplliedGuestItemList);
                // When no guest top position is found, the invited rows go at the end; for
                // example, if the adapter then holds six rows, startInsertIdx becomes 6.
                if (startInsertIdx == -1) {
                    startInsertIdx = this.fragment.adapter.getItemCount();
                }
                this.fragment.adapter.insertItems(startInsertIdx, invitedItemList);
            }
        } else {
            // Appending keeps the earlier pages, so the insert position is searched in the
            // adapter's whole item list rather than in this page alone.
            this.fragment.adapter.appendItems(aplliedGuestItemList);
            if (invitedItemList.size() > 0) {
                int startInsertIdx2 = this.fragment.getGuestTopInsertPosition(this.fragment.adapter.items);
                if (startInsertIdx2 == -1) {
                    startInsertIdx2 = this.fragment.adapter.getItemCount();
                }
                this.fragment.adapter.insertItems(startInsertIdx2, invitedItemList);
            }
        }
        this.fragment.showContentView();
    }

    private void isLifecycleValid() {
        this.fragment.isLoading = false;
    }

    private void styleCenteredDescription(TextView tv) {
        // The text wraps its content both ways, and rule 14 is RelativeLayout.CENTER_HORIZONTAL,
        // which centers the view in its parent.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
        params.addRule(14);
        tv.setLayoutParams(params);
        tv.setTextColor(ContextCompat.getColor(getContext(), R.color.grey_02));
        // Style 0 is Typeface.NORMAL, text size unit 2 is sp, and gravity 1 is
        // Gravity.CENTER_HORIZONTAL.
        tv.setTypeface(tv.getTypeface(), 0);
        tv.setTextSize(2, 13.0f);
        tv.setGravity(1);
        tv.setPadding(DisplayUtil.dpToPx(20.0f), DisplayUtil.dpToPx(37.5f), DisplayUtil.dpToPx(20.0f), DisplayUtil.dpToPx(43.0f));
    }

    private void styleViewerSubtitle(TextView tv) {
        tv.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        // Style 1 is Typeface.BOLD. Only horizontal padding is set, and top and bottom stay zero.
        tv.setTypeface(tv.getTypeface(), 1);
        tv.setTextSize(2, 15.0f);
        tv.setPadding(DisplayUtil.dpToPx(5.5f), 0, DisplayUtil.dpToPx(5.5f), 0);
    }

    private void styleSectionHeader(TextView tv) {
        // This uses the same centering and normal 13sp grey text as the centered description, but
        // sets no text gravity and has a top-only vertical inset.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
        params.addRule(14);
        tv.setLayoutParams(params);
        tv.setTextColor(ContextCompat.getColor(getContext(), R.color.grey_02));
        tv.setTypeface(tv.getTypeface(), 0);
        tv.setTextSize(2, 13.0f);
        tv.setPadding(DisplayUtil.dpToPx(5.5f), DisplayUtil.dpToPx(42.0f), DisplayUtil.dpToPx(5.5f), 0);
    }

    @Override
    public final void handleUnhandledError(Throwable throwable) {
        // Clears isLoading as onResult does, then fills the error view with the icon and message
        // ErrorMapper picks for this throwable and a reload label, and switches to that view.
        isLifecycleValid();
        this.fragment.errorView.showError(ErrorMapper.iconForError(throwable), ErrorMapper.messageForError(throwable), R.string.common_reload);
        this.fragment.showErrorView();
    }
}
