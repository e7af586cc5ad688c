/*
 * Runs the broadcaster's invitation window for a private stream: a sliding panel with three tabbed
 * viewer lists (recent, followers, fans) from which viewers are picked and sent invitations. List
 * items post selection and removal events on this fragment's own EventBus; picks are held as
 * "checked" and are moved to "invited" before the send request returns, and moved back if it
 * fails. Each time the window is shown, the invited set is reloaded from the server, its ids are
 * resolved to profiles, and then the current page and the invite button are refreshed. The host
 * context must implement InvitationListener, which receives action strings, and the host activity
 * is cast to BroadCastingMainActivity for the stream id, invite limit, guest-call lookup and
 * access policy. Panel slide and state callbacks keep the pager's bottom margin in step with the
 * panel's position and the bottom buttons.
 */
package com.linecorp.linecast.p7creator;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.caller.ApiException;
import com.linecorp.linecast.apiclient.p7model.InvitationListView;
import com.linecorp.linecast.apiclient.p7model.InvitationResultView;
import com.linecorp.linecast.apiclient.p7model.KickOutRequest;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.SendInvitationRequest;
import com.linecorp.linecast.apiclient.p7model.StreamerIdList;
import com.linecorp.linecast.apiclient.p7model.StreamerView;
import com.linecorp.linecast.apiclient.p7model.UserView;
import com.linecorp.linecast.apiclient.p7model.enums.AccessPolicy;
import com.linecorp.linecast.apiservice.PrivateStreamService;
import com.linecorp.linecast.apiservice.StreamerService;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.p7creator.event.QueryItem;
import com.linecorp.linecast.p7creator.pk.RecentInviteManager;
import com.linecorp.linecast.ui.common.LabeledRunnable;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.common.listing.itemview.InvitationViewerItem;
import com.linecorp.linecast.ui.common.pager.TabSelectionListeners;
import com.linecorp.linecast.util.ViewLayoutUtils;
import com.linecorp.live.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements PanelSlideListener so that each move and state change of the sliding panel updates
 * the pager margin and the arrow icon.
 */
public class BroadCastingInvitationFragment extends BaseFragment implements SlidingUpPanelLayout.PanelSlideListener {
    private static final String TAG = "BroadCastingInvitationFragment";

    /**
     * Tab ids are passed to each list fragment and are the switch keys used to pick the analytics
     * action for a selection.
     */
    public static final String INVITATION_TYPE_RECENT = "recent";
    public static final String INVITATION_TYPE_FANS = "fans";
    public static final String INVITATION_TYPE_FOLLOWERS = "followers";

    public static final String ARGS_STREAM_ID = "args_stream_id";

    @Bind(R.id.main_content)
    RelativeLayout mainContent;
    @Bind(R.id.drag_direction)
    ImageView dragDirectionButton;

    @Bind(R.id.dragView)
    LinearLayout dragView;

    @Bind(R.id.tab_layout)
    TabLayout tabLayout;

    @Bind(R.id.view_pager)
    ViewPager viewPager;

    @Bind(R.id.cancel_btn)
    Button cancelButton;

    @Bind(R.id.invite_btn)
    Button inviteButton;

    @Bind(R.id.sliding_layout)
    SlidingUpPanelLayout slidingLayout;

    @Bind(R.id.bottom_btns_layout)
    LinearLayout bottomBtnsLayout;

    /**
     * Created in onCreate and unregistered in onDestroy, so it lives as long as the fragment
     * rather than its view; getUiEventBus hands it out so that InvitationEvents can be posted to
     * onViewerItemClick.
     */
    private EventBus uiEventBus;

    /**
     * Built once in init; an entry's index is also its pager position and its TabLayout index, and
     * initViews and the click handlers rely on that match.
     */
    private List<InvitationTab> invitationTabs = new ArrayList<>();

    /**
     * The list keeps selection order and the map gives lookup by user id; every add and remove
     * touches both so they stay in step.
     */
    private ArrayList<String> checkedViewersList = new ArrayList<>();
    private HashMap<String, UserView> checkedViewersMap = new HashMap<>();
    /**
     * Together with checkedViewersMap, this map's size counts against the invitable limit in
     * onViewerItemClick and in the invite button label.
     */
    private ArrayList<String> invitedViewersList = new ArrayList<>(); // 順序維持用
    private HashMap<String, UserView> invitedViewersMap = new HashMap<>(); // 招待済みリスト UI表示用
    /**
     * Non-null only while a cancel confirmation is open, which stops a second dialog from being
     * stacked on top.
     */
    private Dialog cancelInviteConfirmDialog;

    /**
     * Callback into the host, which receives short action strings such as "invite_send" or
     * "invite_cancel".
     */
    interface InvitationListener {
        void onInviteAction(String action);
    }

    private InvitationListener broadCastingInvitationFragmentListener;

    /**
     * Fails with a RuntimeException when the host does not implement InvitationListener, so the
     * listener is set on every successful attach.
     */
    @Override
    protected void onAttachToContext(Context context) {
        super.onAttachToContext(context);

        if (context instanceof InvitationListener) {
            broadCastingInvitationFragmentListener = (InvitationListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement BroadCastingInvitationFragmentListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The bus is registered before init runs, and it is released only in onDestroy, so events
        // can arrive whenever the fragment exists, even while it is hidden.
        uiEventBus = new EventBus();
        uiEventBus.register(this);

        init();
    }

    @Override
    public void onDestroy() {
        // Unregistering before clearing the field stops the bus from calling back into a destroyed
        // fragment.
        uiEventBus.unregister(this);
        uiEventBus = null;
        super.onDestroy();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Needs the bound views from onCreateView and the host activity, both of which are
        // available by this point.
        updateInviteButtonStatus();
    }

    /**
     * The order of the adds fixes the tab order (recent, followers, fans); initViews reads titles
     * by the same index.
     */
    private void init() {
        InvitationTab tab = null;

        tab = new InvitationTab();
        tab.tabId = INVITATION_TYPE_RECENT;
        tab.title = getString(R.string.liveglobal_privateinvite_tab_recent);
        tab.fragment = BroadCastingInvitationListFragment.newInstance(tab.tabId);
        invitationTabs.add(tab);

        tab = new InvitationTab();
        tab.tabId = INVITATION_TYPE_FOLLOWERS;
        tab.title = getString(R.string.mychannel_follower);
        tab.fragment = BroadCastingInvitationListFragment.newInstance(tab.tabId);
        invitationTabs.add(tab);

        tab = new InvitationTab();
        tab.tabId = INVITATION_TYPE_FANS;
        tab.title = getString(R.string.mypage_menu_fans);
        tab.fragment = BroadCastingInvitationListFragment.newInstance(tab.tabId);
        invitationTabs.add(tab);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_broad_casting_invitation, container, false);
        // Binding must come before initViews, which uses every bound field.
        ButterKnife.bind(this, view);
        initViews();

        return view;
    }

    private void initViews() {
        // Only the tab strip acts as the drag handle, so swiping inside a list scrolls it instead
        // of moving the panel.
        slidingLayout.addPanelSlideListener(this);
        slidingLayout.setDragView(R.id.tab_layout);
        slidingLayout.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });
        // A fully transparent fade color leaves the main content undimmed when the panel is
        // raised.
        slidingLayout.setCoveredFadeColor(0x00000000);

        // With three tabs, a limit of 2 keeps every page alive, so the list state and data of each
        // tab survive tab switches.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(new InvitationTabAdapter(getFragmentManager()));

        // The tab count now equals the adapter count, so the loop below can index invitationTabs
        // safely.
        tabLayout.setupWithViewPager(viewPager, true);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        TabSelectionListeners.addTabListeners(tabLayout);

        TextView tab;

        // Each tab gets a custom text view; tab 0 starts in the selected style because the pager
        // is set to item 0 just below.
        for (int i = 0; i < tabLayout.getTabCount(); ++i) {
            tab = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.tab_text_item, (ViewGroup) null);
            tab.setText(invitationTabs.get(i).title);
            if (i == 0) {
                TextViewCompat.setTextAppearance(tab, R.style.text_tab_btn);
            } else {
                TextViewCompat.setTextAppearance(tab, R.style.text_tab_btn_not_selected);
            }
            tabLayout.getTabAt(i).setCustomView(tab);
        }

        viewPager.setCurrentItem(0);

        dragDirectionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                } else if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
            }
        });

        // A tap on the area outside the panel closes the window only while the panel is collapsed;
        // when it is expanded, the fade click listener collapses it instead.
        mainContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    hideWindow();
                }
            }
        });

        ViewTreeObserver vto = slidingLayout.getViewTreeObserver();
        // Sizes are unknown until layout; the listener waits until dragView has a non-zero height,
        // then removes itself so the collapsed margin and icon are applied exactly once.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (dragView.getHeight() == 0) {
                    return;
                }
                ViewTreeObserver obs = slidingLayout.getViewTreeObserver();
                obs.removeOnGlobalLayoutListener(this);
                updateViewPagerMargin(SlidingUpPanelLayout.PanelState.COLLAPSED);
                updateDragDirectionIcon(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The window is hidden before the host is told, and the current selection is kept
                // for the next time it is shown.
                hideWindow();

                if (broadCastingInvitationFragmentListener != null) {
                    broadCastingInvitationFragmentListener.onInviteAction("invite_close_window");
                }
            }
        });

        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is sent first; the host is notified and the click is posted to the
                // default bus afterwards.
                inviteRequest();

                if (broadCastingInvitationFragmentListener != null) {
                    broadCastingInvitationFragmentListener.onInviteAction("invite_send");
                    EventBus.getDefault().post(new QueryItem("PrivateInviteWindow_Detail", "InviteSend_Click", null));
                }
            }
        });
    }

    /**
     * Sets the pager's bottom margin for a settled panel state. Example: dragView is 600 px, panel
     * height is 100 px and the buttons are visible at 120 px, so COLLAPSED gives 600 - 100 + 120 =
     * 620 and EXPANDED gives 120. Any other state leaves the margin as it was but still requests
     * layout.
     */
    private void updateViewPagerMargin(SlidingUpPanelLayout.PanelState state) {
        int outsideMargin = 0;
        // INVISIBLE buttons still take up space but add no margin here; only VISIBLE adds their
        // height.
        if (bottomBtnsLayout.getVisibility() == View.VISIBLE) {
            outsideMargin = bottomBtnsLayout.getHeight();
        }

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
        if (state == SlidingUpPanelLayout.PanelState.EXPANDED) {
            lp.bottomMargin = outsideMargin;
        } else if (state == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            int margin = dragView.getHeight() - slidingLayout.getPanelHeight() + outsideMargin;
            lp.bottomMargin = margin;
        }
        viewPager.requestLayout();
    }

    private void updateDragDirectionIcon(SlidingUpPanelLayout.PanelState state) {
        if (state == SlidingUpPanelLayout.PanelState.EXPANDED) {
            dragDirectionButton.setImageResource(R.drawable.img_btn_inviteview_arrow_down);
        } else if (state == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            dragDirectionButton.setImageResource(R.drawable.img_btn_inviteview_arrow_up);
        }
    }

    /**
     * Interpolates between the collapsed and expanded margins as the panel moves. With the numbers
     * above and slideOffset 0.4: (1 - 0.4) * (600 - 100) = 300, plus 120 gives 420. The int cast
     * truncates any fraction.
     */
    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        int outsideMargin = 0;
        if (bottomBtnsLayout.getVisibility() == View.VISIBLE) {
            outsideMargin = bottomBtnsLayout.getHeight();
        }

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
        lp.bottomMargin = (int) ((1.0f - slideOffset) * (dragView.getHeight() - slidingLayout.getPanelHeight()));
        lp.bottomMargin += outsideMargin;
        viewPager.requestLayout();
    }

    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
        updateViewPagerMargin(newState);
        updateDragDirectionIcon(newState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Tab listeners are cleared before unbinding, while tabLayout still refers to the view.
        TabSelectionListeners.clearTabListeners(tabLayout);
        ButterKnife.unbind(this);
    }

    /**
     * Receives the selection and removal events from list items on uiEventBus. ADD toggles a user
     * in the checked set, subject to the invitable limit; REMOVE either explains that a guest in a
     * call must be disconnected first or asks to cancel the invite.
     */
    @Subscribe
    public void onViewerItemClick(InvitationViewerItem.InvitationEvent event) {
        if (event == null) {
            Logger.d(TAG, "onViewerItemClick event == null");
            return;
        }

        Logger.d(TAG, "onViewerItemClick " + event);

        switch (event.action) {
            case InvitationViewerItem.Action.ADD:
                if (event.selected) {
                    // 100 is used as the limit when the activity has no privateStreamView.
                    int inviteCount = 100;

                    if (((BroadCastingMainActivity) getActivity()).privateStreamView != null) {
                        inviteCount = ((BroadCastingMainActivity) getActivity()).privateStreamView.getInvitableCount();
                    }

                    // Counted before the new user is added. With a limit of 5, 3 checked plus 2
                    // invited gives 5, so the pick is rejected by the check below.
                    int sumCount = checkedViewersMap.size() + invitedViewersMap.size();

                    // The per-tab action is reported before the limit check, so it is sent even
                    // when the selection is then rejected.
                    if (broadCastingInvitationFragmentListener != null) {
                        int index = viewPager.getCurrentItem();
                        if ((index >= 0) && (index < invitationTabs.size())) {
                            String tabId = invitationTabs.get(index).tabId;
                            switch (tabId) {
                                case INVITATION_TYPE_RECENT:
                                    broadCastingInvitationFragmentListener.onInviteAction("invite_recentlist");
                                    EventBus.getDefault().post(new QueryItem("PrivateInviteWindow_Detail", "InviteRecent", null));
                                    break;
                                case INVITATION_TYPE_FOLLOWERS:
                                    broadCastingInvitationFragmentListener.onInviteAction("invite_followerslist");
                                    EventBus.getDefault().post(new QueryItem("PrivateInviteWindow_Detail", "InviteFollower", null));
                                    break;
                                case INVITATION_TYPE_FANS:
                                    broadCastingInvitationFragmentListener.onInviteAction("invite_fanslist");
                                    EventBus.getDefault().post(new QueryItem("PrivateInviteWindow_Detail", "InviteFan", null));
                                    break;
                            }
                        }
                    }

                    if (sumCount >= inviteCount) {
                        // Quantity 1 selects the plural form, and inviteCount is the format
                        // argument shown in the toast.
                        String text = getResources().getQuantityString(R.plurals.liveglobal_privateinvite_toast_maxinvites, 1, inviteCount);
                        showToast(text);
                        return;
                    }
                }

                // Deselecting is never limited; List.remove(Object) drops the first matching id.
                if (event.selected) {
                    checkedViewersMap.put(event.user.getId(), event.user);
                    checkedViewersList.add(event.user.getId());
                } else {
                    checkedViewersMap.remove(event.user.getId());
                    checkedViewersList.remove(event.user.getId());
                }

                // Only the visible page is refreshed; the other pages pick up the maps when they
                // next update.
                updateCurrentBroadCastingInvitationListFragment();
                break;
            case InvitationViewerItem.Action.REMOVE:
                // A user who is currently a guest in a call cannot have the invite cancelled here;
                // a notice is shown instead of the confirmation.
                if (isCollaboUser(event.user)) {
                    showKickGuestDialog(event.user);
                } else {
                    showCancelInviteConfirmDialog(event.user);

                    if (broadCastingInvitationFragmentListener != null) {
                        broadCastingInvitationFragmentListener.onInviteAction("invite_cancel");
                        EventBus.getDefault().post(new QueryItem("PrivateInviteWindow_Detail", "InviteCancel_Click", null));
                    }
                }
                break;
            default:
                break;
        }

        // Reached after both actions, but skipped on a null event and when the limit rejects a
        // pick.
        updateInviteButtonStatus();
    }

    public EventBus getUiEventBus() {
        return uiEventBus;
    }

    /**
     * Returns the live map, not a copy, so list fragments see and can change this fragment's
     * state.
     */
    public HashMap<String, UserView> getCheckedViewersMap() {
        return checkedViewersMap;
    }

    public HashMap<String, UserView> getInvitedViewersMap() {
        return invitedViewersMap;
    }

    /**
     * Returns null while the fragment is detached.
     */
    private String getStreamId() {
        if (getActivity() == null) {
            return null;
        }

        return ((BroadCastingMainActivity) getActivity()).getCurrentStreamId();
    }

    /**
     * Moves the checked viewers to invited before the server answers, clears the selection,
     * records them as recent invites, sends the request and hides the window at once. The
     * callbacks then drop failed ids, or move everything back to checked on error.
     */
    private void inviteRequest() {
        // A snapshot is taken because checkedViewersList is cleared below, while the callbacks
        // still need the ids of this request.
        final ArrayList<String> inviteList = new ArrayList<>(checkedViewersList);

        invitedViewersMap.putAll(checkedViewersMap);
        invitedViewersList.addAll(checkedViewersList);

        // The count is taken before clearing; it is used for the plural form of the success toast.
        final int count = checkedViewersList.size();

        checkedViewersList.clear();
        checkedViewersMap.clear();

        updateCurrentBroadCastingInvitationListFragment();
        saveInvitedList(inviteList);

        SendInvitationRequest request = new SendInvitationRequest(getStreamId(), inviteList);
        PrivateStreamService.sendInvitation(request, new LifecycleObservedApiSubscriber(this) {
            @Override
            public void onResult(Object result) {
                ResultContainer<InvitationResultView> invitationResultViewResultContainer = (ResultContainer<InvitationResultView>) result;
                if ((invitationResultViewResultContainer == null) || (invitationResultViewResultContainer.getResult() == null)) {
                    Logger.d(TAG, "inviteRequest onSuccessWithValidLifecycle invitationResultViewResultContainer == null || invitationResultViewResultContainer.getResult() == null");
                    return;
                }

                InvitationResultView invitationResultView = invitationResultViewResultContainer.getResult();
                Logger.a(TAG, "inviteRequest onSuccessWithValidLifecycle getInvitationCount " + invitationResultView.getInvitationCount());
                Logger.a(TAG, "inviteRequest onSuccessWithValidLifecycle getFailList "
                        + (invitationResultView.getFailList() != null ? invitationResultView.getFailList().size() : 0));

                List<String> failList = invitationResultView.getFailList();

                // The success toast appears only when nothing failed. For example, 3 sent with an
                // empty fail list shows the plural form for 3.
                if ((failList == null) || (failList.size() == 0)) {
                    String text = getResources().getQuantityString(R.plurals.liveglobal_privateinvite_toast_sentinvites, count, count);
                    showToast(text);
                }

                if (failList == null) {
                    Logger.d(TAG, "inviteRequest onSuccessWithValidLifecycle failList == null");
                    return;
                }

                StringBuilder sb = new StringBuilder();
                // Each failed id is removed from the invited set; the names of those found are
                // joined as "A","B" for the popup. Ids that are no longer in invitedViewersMap are
                // skipped and add no name.
                for (int i = 0; i < failList.size(); ++i) {
                    String userId = failList.get(i);

                    UserView userView = invitedViewersMap.get(userId);

                    if (userView != null) {
                        invitedViewersMap.remove(userId);
                        invitedViewersList.remove(userId);
                    }

                    if (userView == null) {
                        continue;
                    }

                    if (sb.length() > 0) {
                        sb.append(",");
                    }
                    sb.append("\"").append(userView.getName()).append("\"");
                }

                updateCurrentBroadCastingInvitationListFragment();
                updateInviteButtonStatus();

                // The failure popup is shown only when at least one failed id matched a known
                // user.
                if (sb.toString().trim().length() > 0) {
                    String text = getString(R.string.liveglobal_invitefailedpopup_desc_unabletoinvite, sb);
                    UiUtil.showInformWithCallbacks(getContext(), text, (Runnable) null, (Runnable) null);
                }
            }

            @Override
            public void handleUnhandledError(Throwable t) {
                super.handleUnhandledError(t);

                revertInvitation();

                updateCurrentBroadCastingInvitationListFragment();
                updateInviteButtonStatus();

                int errMsg = ErrorMapper.messageForError(t);
                showToast(errMsg);
            }

            // Rolls back like handleUnhandledError but shows a fixed network message, then returns
            // whatever the superclass decides.
            @Override
            public boolean onServerError(ApiException apiError) {
                revertInvitation();

                updateCurrentBroadCastingInvitationListFragment();
                updateInviteButtonStatus();

                showToast(R.string.common_error_network);

                return super.onServerError(apiError);
            }

            // Moves the viewers of this request back from invited to checked.
            private void revertInvitation() {
                for (int i = 0; i < inviteList.size(); ++i) {
                    String userId = inviteList.get(i);
                    UserView userView = invitedViewersMap.get(userId);

                    // Only ids still present in the invited map are moved back; any that were
                    // dropped in the meantime, for example by a reload, stay dropped.
                    if (userView != null) {
                        invitedViewersMap.remove(userId);
                        invitedViewersList.remove(userId);

                        checkedViewersMap.put(userId, userView);
                        checkedViewersList.add(userId);
                    }
                }
            }
        });

        // Runs right after the request is dispatched, so the window closes without waiting for the
        // result.
        hideWindow();
    }

    private void updateCurrentBroadCastingInvitationListFragment() {
        BroadCastingInvitationListFragment fragment = getCurrentBroadCastingInvitationListFragment();
        if (fragment != null) {
            fragment.updateListData();
        }
    }

    /**
     * Returns the fragment of the page now shown, or null when the view is not bound
     * (ButterKnife.unbind clears viewPager) or the index or tab entry is unusable.
     */
    private BroadCastingInvitationListFragment getCurrentBroadCastingInvitationListFragment() {
        if (viewPager == null) {
            Logger.d(TAG, "getCurrentBroadCastingInvitationListFragment viewPager == null");
            return null;
        }

        int index = viewPager.getCurrentItem();
        if ((index < 0) || (index >= invitationTabs.size())) {
            Logger.d(TAG, "getCurrentBroadCastingInvitationListFragment currentItem < 0 || currentItem >= invitationTabs.size()");
            return null;
        }

        InvitationTab invitationTab = invitationTabs.get(index);
        if ((invitationTab == null) || (invitationTab.fragment == null)) {
            Logger.d(TAG, "getCurrentBroadCastingInvitationListFragment invitationTab == null || invitationTab.fragment == null");
            return null;
        }

        return (BroadCastingInvitationListFragment) invitationTab.fragment;
    }

    /**
     * The button is enabled only when at least one viewer is checked. Its label shows used/limit:
     * 2 checked plus 3 invited with a limit of 10 reads "(5/10)". The bottom bar becomes INVISIBLE
     * rather than GONE, and the margin is recomputed afterwards because it depends on that
     * visibility.
     */
    private void updateInviteButtonStatus() {
        boolean enableInvite = (checkedViewersMap.size() > 0);
        inviteButton.setEnabled(enableInvite);

        int sumCount = checkedViewersMap.size() + invitedViewersMap.size();
        int inviteCount = 100;

        if (((BroadCastingMainActivity) getActivity()).privateStreamView != null) {
            inviteCount = ((BroadCastingMainActivity) getActivity()).privateStreamView.getInvitableCount();
        }

        String text = getString(R.string.liveglobal_guestinviterequests_button_invite) + " (" + sumCount + "/" + inviteCount + ")";
        inviteButton.setText(text);

        bottomBtnsLayout.setVisibility(checkedViewersMap.size() > 0 ? View.VISIBLE : View.INVISIBLE);

        updateViewPagerMargin(slidingLayout.getPanelState());
    }

    /**
     * Hides rather than removes, so the selections and loaded lists survive until the next show;
     * commitAllowingStateLoss lets this run even after the activity state has been saved.
     */
    public void hideWindow() {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.hide(BroadCastingInvitationFragment.this);
        transaction.commitAllowingStateLoss();
    }

    public void showWindow() {
        String streamId = getStreamId();

        // The stream id may not be set yet when the window is requested; it is retried every 100
        // ms until an id is present, the fragment is detached or the activity is finishing.
        if ((streamId == null) || "".equals(streamId)) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Stops retrying once the fragment is detached or the activity is finishing.
                    if ((getActivity() == null) || getActivity().isFinishing()) {
                        return;
                    }

                    showWindow();
                }
            }, 100);
        } else {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.show(BroadCastingInvitationFragment.this);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Each time the window becomes visible, the invited set is reloaded from the server, and the
     * page and button are refreshed only after that reload finishes. The list data load is started
     * at once, without waiting for the reload.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (hidden == false) {
            updateInvitationStatus(new Runnable() {
                @Override
                public void run() {
                    updateCurrentBroadCastingInvitationListFragment();
                    updateInviteButtonStatus();
                }
            });

            tryLoadDataIfEmpty();
        }
    }

    /**
     * Asks every tab, not only the current one, to load its data when its list is empty.
     */
    public void tryLoadDataIfEmpty() {
        Logger.a(TAG, "tryLoadDataIfEmpty");

        if ((invitationTabs == null) || (invitationTabs.size() <= 0)) {
            return;
        }

        for (int i = 0; i < invitationTabs.size(); ++i) {
            InvitationTab invitationTab = invitationTabs.get(i);
            if ((invitationTab != null) && (invitationTab.fragment instanceof BroadCastingInvitationListFragment)) {
                ((BroadCastingInvitationListFragment) invitationTab.fragment).tryLoadDataIfEmpty();
            }
        }
    }

    /**
     * When hidden, back handling goes to the superclass; when visible, back first collapses an
     * expanded panel, then hides the window. Both visible cases consume the event.
     */
    @Override
    public boolean processOnBack() {
        if (isHidden()) {
            return super.processOnBack();
        }

        if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            hideWindow();
        }

        return true;
    }

    /**
     * Holds one tab's id, title and the list fragment created for it in init.
     */
    final class InvitationTab {
        String tabId;
        String title;
        Fragment fragment;
    }

    /**
     * Returns the fragments made in init instead of creating new ones. FragmentPagerAdapter calls
     * getItem only for positions whose fragment is not already held by the manager.
     */
    final class InvitationTabAdapter extends FragmentPagerAdapter {
        public InvitationTabAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public Fragment getItem(int position) {
            return invitationTabs.get(position).fragment;
        }

        @Override
        public int getCount() {
            return invitationTabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return invitationTabs.get(position).title;
        }
    }

    /**
     * Loads the server's invitation list for the current stream and passes it to
     * reloadInvitedViewers. When the result or the list is null, or the call fails, onReloaded is
     * not run and the local sets stay as they were; errors only show a toast.
     */
    private void updateInvitationStatus(final Runnable onReloaded) {
        PrivateStreamService.loadInvitationList(getStreamId(), new LifecycleObservedApiSubscriber(this) {
            @Override
            public void onResult(Object result) {
                ResultContainer<InvitationListView> invitationListViewResultContainer = (ResultContainer<InvitationListView>) result;
                if ((invitationListViewResultContainer == null) || (invitationListViewResultContainer.getResult() == null)) {
                    Logger.d(TAG, "getInvitationListRequest onSuccessWithValidLifecycle invitationListViewResultContainer == null || invitationListViewResultContainer.getResult() == null");
                    return;
                }

                InvitationListView invitationListView = invitationListViewResultContainer.getResult();

                Logger.a(TAG, "getInvitationListRequest onSuccessWithValidLifecycle getInvitationList "
                        + (invitationListView.getInvitationList() != null ? invitationListView.getInvitationList().size() : 0));

                List<String> invitationList = invitationListView.getInvitationList();

                if (invitationList != null) {
                    reloadInvitedViewers(invitationList, onReloaded);
                }
            }

            @Override
            public void handleUnhandledError(Throwable t) {
                super.handleUnhandledError(t);

                int errMsg = ErrorMapper.messageForError(t);
                showToast(errMsg);
            }

            @Override
            public boolean onServerError(ApiException apiError) {
                showToast(R.string.common_error_network);
                return super.onServerError(apiError);
            }
        });
    }

    private void reloadInvitedViewers(final List<String> invitationList, final Runnable onDone) {
        // When the server reports no invitations, the local invited lists are cleared and onDone
        // is run without a lookup.
        if ((invitationList == null) || (invitationList.size() == 0)) {
            invitedViewersMap.clear();
            invitedViewersList.clear();
            onDone.run();
            return;
        }

        // The invited ids are resolved to streamer profiles; ids missing from the answer are
        // dropped, and the order follows the server's list.
        StreamerIdList request = new StreamerIdList(invitationList);
        StreamerService.getStreamerListByIds2(request, new LifecycleObservedApiSubscriber(this) {
            @Override
            public void onResult(Object result) {
                ResultContainer<Map<String, StreamerView>> mapResultContainer = (ResultContainer<Map<String, StreamerView>>) result;
                Map<String, StreamerView> streamerListByIdMap = new HashMap<>();

                // With a null result the map stays empty, so the invited set is cleared completely
                // below.
                if ((mapResultContainer != null) && (mapResultContainer.getResult() != null)) {
                    streamerListByIdMap = mapResultContainer.getResult();
                }

                // The sets are cleared only inside the callback, so the previous invited state
                // stays in place until the lookup answers; when no result is delivered, nothing
                // changes and onDone is not run.
                invitedViewersMap.clear();
                invitedViewersList.clear();

                for (String userId : invitationList) {
                    if (streamerListByIdMap.containsKey(userId)) {
                        StreamerView streamerView = streamerListByIdMap.get(userId);
                        // Storing a StreamerView in a map of UserView compiles only because it is
                        // a UserView subtype.
                        invitedViewersMap.put(userId, streamerView);
                        invitedViewersList.add(userId);
                    }
                }

                onDone.run();
            }
        });
    }

    /**
     * Appends the sent ids to the recent invites kept by RecentInviteManager; an empty or null
     * list is only logged.
     */
    private void saveInvitedList(ArrayList<String> list) {
        if ((list == null) || (list.size() == 0)) {
            Logger.a(TAG, "saveInvitedList list == null || list.size() == 0");
            return;
        }

        RecentInviteManager.appendInvites(getActivity(), list);
    }

    /**
     * Shows a notice only; neither button triggers an action.
     */
    private void showKickGuestDialog(UserView user) {
        String text = getString(R.string.liveglobal_kickguestpopup_desc_disconnectfirst, user.getName());
        UiUtil.showInformWithCallbacks(getContext(), text, (Runnable) null, (Runnable) null);
    }

    /**
     * Confirms before cancelling. "Yes" cancels the invite, closes the dialog and reports the
     * action; "No" only closes the dialog. The name is passed through ViewLayoutUtils.wrapLtr
     * before formatting.
     */
    private void showCancelInviteConfirmDialog(final UserView user) {
        if ((cancelInviteConfirmDialog != null) && cancelInviteConfirmDialog.isShowing()) {
            return;
        }

        String text = getString(R.string.liveglobal_confirmkickpopup_desc_kickuser, ViewLayoutUtils.wrapLtr(user.getName()));

        cancelInviteConfirmDialog = UiUtil.showButtonDialog(getContext(), text, new LabeledRunnable(getResources().getString(R.string.common_yes)) {
            @Override
            public void run() {
                cancelInvite(user);

                cancelInviteConfirmDialog.dismiss();
                cancelInviteConfirmDialog = null;

                if (broadCastingInvitationFragmentListener != null) {
                    broadCastingInvitationFragmentListener.onInviteAction("invite_cancel_popup");
                    EventBus.getDefault().post(new QueryItem("PrivateInviteWindow_Detail", "InviteCancel_Popup_Confirm", null));
                }
            }
        }, new LabeledRunnable(getResources().getString(R.string.common_no)) {
            @Override
            public void run() {
                cancelInviteConfirmDialog.dismiss();
                cancelInviteConfirmDialog = null;
            }
        });
    }

    /**
     * Asks the server to kick the user out of the stream. The user is removed from the invited set
     * only after a non-null result, and on errors a toast is shown and the sets stay unchanged.
     */
    private void cancelInvite(final UserView user) {
        KickOutRequest request = new KickOutRequest(getStreamId(), user.getId());
        PrivateStreamService.kickOut(request, new LifecycleObservedApiSubscriber(this) {
            @Override
            public void onResult(Object result) {
                ResultContainer resultContainer = (ResultContainer) result;
                if (resultContainer == null) {
                    return;
                }

                showToast(R.string.liveglobal_error_desc_invitecanceled);

                invitedViewersMap.remove(user.getId());
                invitedViewersList.remove(user.getId());

                updateCurrentBroadCastingInvitationListFragment();
                updateInviteButtonStatus();
            }

            @Override
            public void handleUnhandledError(Throwable t) {
                super.handleUnhandledError(t);

                int errMsg = ErrorMapper.messageForError(t);
                showToast(errMsg);
            }

            @Override
            public boolean onServerError(ApiException apiError) {
                showToast(R.string.common_error_network);
                return super.onServerError(apiError);
            }
        });
    }

    /**
     * Opens the window automatically only when the broadcast's access policy is PRIVATE.
     */
    public void startRecord() {
        if (((BroadCastingMainActivity) getActivity()).broadcastController.getAccessPolicy() == AccessPolicy.PRIVATE) {
            showWindow();
        }
    }

    /**
     * True when the id is non-empty and the activity's guestCallManager finds that user.
     */
    private boolean isCollaboUser(UserView user) {
        BroadCastingMainActivity activity = ((BroadCastingMainActivity) getActivity());
        String guestId = user.getId();
        return (guestId != null) && (!guestId.isEmpty())
                && (activity.guestCallManager.findByUserId(guestId) != null);
    }

    /**
     * Resolves the string resource and shows it through the String overload.
     */
    private void showToast(int resId) {
        String string = getString(resId);
        showToast(string);
    }

    private void showToast(String string) {
        UiUtil.showToast(string);
    }
}
