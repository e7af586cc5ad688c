/*
 * Shows the broadcaster a dialog for running guest calls on the current stream. It first fetches
 * the stream's guest details: the applicant setting, each viewer's invitation status, and the
 * applicants. Only after that does it page the viewer list into the inherited adapter, whose first
 * row is a mode-selector header. Rows post events on a private EventBus that this fragment
 * subscribes to, and those handlers invite, cancel an invitation, disconnect a guest, or open a
 * viewer's profile through the Listener, while posting QueryItem events on the default bus. A
 * second panel switches between standard and expanded guest-call mode through an activity-scoped
 * ViewModel whose LiveData drives the icons and header text. setRecorderManager must be called
 * before the dialog is built, or initLoad closes it at once.
 */
package com.linecorp.linecast.p7creator;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import butterknife.Bind;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.GuestStreamApplicantView;
import com.linecorp.linecast.apiclient.p7model.GuestStreamDetailView;
import com.linecorp.linecast.apiclient.p7model.GuestStreamInvitationView;
import com.linecorp.linecast.apiclient.p7model.InvitationMasterRequest;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.UserView;
import com.linecorp.linecast.apiclient.p7model.enums.GuestCallApplicant;
import com.linecorp.linecast.apiclient.p7model.enums.GuestCallModeType;
import com.linecorp.linecast.apiservice.GuestStreamService;
import com.linecorp.linecast.apiservice.OnAirService;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.p7creator.event.QueryItem;
import com.linecorp.linecast.ui.common.ItemLoadDialogFragment;
import com.linecorp.linecast.ui.common.LabeledRunnable;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.itemview.ApplicantGuestItem;
import com.linecorp.linecast.ui.common.listing.itemview.CollaboActiveViewerItem;
import com.linecorp.linecast.ui.common.listing.itemview.CollaboModeSelectorItem;
import com.linecorp.linecast.ui.common.listing.itemview.SimpleSwitchItem;
import com.linecorp.linecast.ui.p7player.guestcall.CollaboViewController;
import com.linecorp.linecast.widget.ErrorView;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Also listens for dialog keys so Back can leave the mode panel before it dismisses the dialog.
 */
public class BroadCastingCollaboFragment extends ItemLoadDialogFragment implements DialogInterface.OnKeyListener {

    public static final String TAG = "BroadCastingCollaboFragment";

    @NonNull
    EventBus uiEventBus;

    @Bind(R.id.progress)
    protected ProgressBar progress;

    /**
     * Starts as DENY and is replaced only when a fetch returns a non-null applicant value, so a
     * null from the server keeps the previous setting.
     */
    @NonNull
    GuestCallApplicant guestCallApplicant = GuestCallApplicant.DENY;
    /**
     * Applicants keyed by viewer id, rebuilt on each fetch; LinkedHashMap keeps the server's
     * order, and only its size is read here, to decide whether turning requests off needs
     * confirmation.
     */
    @NonNull
    Map<String, GuestStreamApplicantView> aplicantViewMap;
    /**
     * Invitation status keyed by viewer id, rebuilt on each fetch; if the server lists one viewer
     * twice, the later status wins.
     */
    @NonNull
    Map<String, GuestStreamInvitationView.Status> invitationStateMap;

    /**
     * Both indices are reset to 0 each time the dialog is created.
     */
    int applyViewerListIdx;
    int allViewerListIdx;

    /**
     * Paging cursor passed to loadViewers; loadFirst clears it so a fresh load starts again from
     * the beginning.
     */
    @Nullable
    String next;
    /**
     * Keeps at most one confirmation dialog open: set when one is shown and cleared by either of
     * its buttons.
     */
    protected boolean isShowPopup = false;

    @Nullable
    private Listener listener;

    @Bind(R.id.error)
    ErrorView errorView;

    /**
     * Supplies the stream id for every request here; initLoad closes the dialog if it or its play
     * info is null.
     */
    private BroadcastingView recorderManager;
    private PKCreatorViewModel viewModel = null;
    /**
     * Stays null when the no-argument constructor is used; the mode clicks then skip the
     * ready-controller check and allow the change.
     */
    private CollaboViewController.ControllerPool collaboViewControllerPool = null;

    /**
     * Callbacks to the host, which receive viewer ids or users after an action succeeds or a
     * profile is chosen.
     */
    interface Listener {
        void onViewerSelected(UserView userView);

        void onInvite(@NonNull String userId);

        void cancelGuestCall(String userId);

        void onDisconnected(String userId);
    }

    public void setRecorderManager(BroadcastingView recorderManager) {
        this.recorderManager = recorderManager;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Needed for the framework to re-create the fragment; the controller pool is then null.
     */
    public BroadCastingCollaboFragment() {
    }

    public BroadCastingCollaboFragment(CollaboViewController.ControllerPool controllerPool) {
        this.collaboViewControllerPool = controllerPool;
    }

    /**
     * Used by hosts that have a controller pool, so mode changes can be refused while a guest
     * controller is ready.
     */
    public static BroadCastingCollaboFragment newInstance(CollaboViewController.ControllerPool controllerPool) {
        BroadCastingCollaboFragment fragment = new BroadCastingCollaboFragment(controllerPool);
        return fragment;
    }

    /**
     * Consumes only the Back key-down: if the mode panel is visible it returns to the guest list,
     * otherwise the dialog is dismissed; all other keys pass through.
     */
    @Override
    public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (viewModeContainer.getVisibility() == View.VISIBLE) {
                showCollaboView(true);

            } else {
                dismiss();
            }
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        // The maps and the bus are built here, before onCreateDialog uses them, and live until the
        // fragment is destroyed; onDestroyView only empties them.
        super.onCreate(savedInstanceState);

        uiEventBus = new EventBus();
        invitationStateMap = new HashMap<>();
        aplicantViewMap = new LinkedHashMap<>();
    }


    @Bind(R.id.collabo_container)
    ViewGroup collaboContainer;

    @Bind(R.id.view_mode_container)
    ViewGroup viewModeContainer;
    @Bind(R.id.standard_mode_layout)
    ViewGroup standardModeContainer;
    @Bind(R.id.expanded_mode_layout)
    ViewGroup expandedModeContainer;
    @Bind(R.id.back_icon_container)
    ViewGroup viewModeBackIconContainer;

    @Bind(R.id.access_standard_mode)
    ImageView standardIcon;
    @Bind(R.id.access_expanded_mode)
    ImageView expandedIcon;

    @Bind(R.id.empty_view)
    View emptyViewInGuestCallContainer;

    @NonNull
    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Reset on every dialog creation.
        applyViewerListIdx = 0;
        allViewerListIdx = 0;
        // Scoped to the activity, so the guest-call mode is shared with other components of the
        // same activity.
        viewModel = ViewModelProviders.of(getActivity()).get(PKCreatorViewModel.class);

        // The header gets the private bus so its ModeSelectEvent reaches onCollaboHeaderItemEvent;
        // it is placed first, making it row 0 for the notifyItemChanged(0) calls below.
        collaboHeaderItem = new CollaboModeSelectorItem(uiEventBus);
        final ArrayList<ItemView> newItemViews = new ArrayList<ItemView>();
        newItemViews.add(collaboHeaderItem);
        adapter.setItems(newItemViews);

        // initialize
        initLoad();

        // Registration is paired with unregister in onDestroyView; without it none of the
        // @Subscribe handlers receive row events.
        uiEventBus.register(this);

        // Reload repeats the whole sequence: details fetch, then the first viewer page.
        errorView.setListener(new ErrorView.ReloadListener() {
            @Override
            public void onClickReloadButton() {
                initLoad();
            }
        });

        viewModeBackIconContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showCollaboView(true);
            }
        });

        // The mode is locked while the pool has a ready controller, in which case only a toast is
        // shown; otherwise the mode is set and logged only when it actually changes, so tapping
        // the current mode does nothing.
        expandedModeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if(collaboViewControllerPool!=null && collaboViewControllerPool.hasReadyController()) {
                    String alertMessage = getResources().getString(R.string.liveglobal_guestcallsettings_toast_unabletochangeguestcallmode);
                    LineCastApp.getConfig().show(alertMessage, 0, -1);

                } else {
                    GuestCallModeType mode = viewModel.guestCallMode.guestCallModeLiveData.getValue();
                    if (!mode.equals(GuestCallModeType.EXPANDED)) {
                        viewModel.guestCallMode.setGuestCallMode(GuestCallModeType.EXPANDED);

                        EventBus.getDefault().post(new QueryItem("GuestCallInviteWindow_Detail",
                                "Option_Change_Expanded", null));
                    }
                }
            }
        });

        // Mirror of the expanded-mode handler for standard mode.
        standardModeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if(collaboViewControllerPool!=null && collaboViewControllerPool.hasReadyController()) {
                    String alertMessage = getResources().getString(R.string.liveglobal_guestcallsettings_toast_unabletochangeguestcallmode);
                    LineCastApp.getConfig().show(alertMessage, 0, -1);

                } else {
                    GuestCallModeType mode = viewModel.guestCallMode.guestCallModeLiveData.getValue();
                    if (!mode.equals(GuestCallModeType.STANDARD)) {
                        viewModel.guestCallMode.setGuestCallMode(GuestCallModeType.STANDARD);

                        EventBus.getDefault().post(new QueryItem("GuestCallInviteWindow_Detail",
                                "Option_Change_Standard", null));
                    }
                }
            }
        });

        // Bound to this fragment's lifecycle, so later mode changes from any holder of the
        // ViewModel refresh the icons and header text.
        viewModel.guestCallMode.guestCallModeLiveData.observe(this, new Observer<GuestCallModeType>() {
            @Override
            public void onChanged(@Nullable GuestCallModeType mode) {
                updateGuestCallViewMode(mode);
            }
        });

        // Applies the current mode right away as well, so the icons are correct before any change
        // arrives.
        GuestCallModeType mode = viewModel.guestCallMode.guestCallModeLiveData.getValue();
        updateGuestCallViewMode(mode);

        dialog.setOnKeyListener(this);

        // Close this dialog when clicking on the outer area
        emptyViewInGuestCallContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                dismissAllowingStateLoss();
            }
        });

        return dialog;
    }


    @Override
    public void onDestroyView() {
        // Unregister first so no row event reaches handlers whose views are going away; the maps
        // are emptied and refilled by the next fetch.
        uiEventBus.unregister(this);
        aplicantViewMap.clear();
        invitationStateMap.clear();
        super.onDestroyView();
    }

    /**
     * Requires recorderManager with play info, or the dialog closes. It fetches guest details for
     * the stream; a null result or an error shows the error view with a reload button. On success
     * it rebuilds both maps, then calls loadFirst, so the viewer list is always requested after
     * the maps are ready.
     */
    final void initLoad() {
        if (recorderManager == null || recorderManager.getPlayInfo() == null) {
            close();
            return;
        }

        if (adapter.getItemCount() == 0) {
            showProgressView();
        }

        GuestStreamService.fetchInfo(recorderManager.getPlayInfo().getStream().getStreamId(), new LifecycleObservedApiSubscriber(this) {
            @Override
            public void onResult(final Object result) {
                // Unchecked cast: the callback result is assumed to wrap a GuestStreamDetailView.
                ResultContainer<GuestStreamDetailView> view = (ResultContainer)result;
                GuestStreamDetailView guestStreamDetailView = view.getResult();
                if (guestStreamDetailView == null) {
                    errorView.showError(0, ErrorMapper.messageForResultCode(R.string.common_error_unknown), R.string.common_reload);
                    showErrorView();
                    return;
                }

                GuestCallApplicant applicant = guestStreamDetailView.getApplicant();
                if (applicant != null) {
                    guestCallApplicant = applicant;
                }

                // Both maps are cleared before refilling so entries from an earlier fetch do not
                // survive a reload.
                invitationStateMap.clear();
                aplicantViewMap.clear();

                final List<GuestStreamInvitationView> invitationList = guestStreamDetailView.getInvitationList();
                if (invitationList != null && invitationList.size() > 0) {
                    for (final GuestStreamInvitationView i : invitationList) {
                        invitationStateMap.put(i.getViewer().getId(), i.getStatus());
                    }
                }

                final List<GuestStreamApplicantView> applicantViewList = guestStreamDetailView.getApplicantViewList();
                if (applicantViewList != null && applicantViewList.size() > 0) {
                    for (final GuestStreamApplicantView i : applicantViewList) {
                        aplicantViewMap.put(i.getViewer().getId(), i);
                    }
                }

                // Does nothing if a list load is already running, because loadFirst checks
                // isLoading.
                loadFirst();
            }

            @Override
            public void handleUnhandledError(final Throwable t) {
                errorView.showError(0, ErrorMapper.messageForError(t), R.string.common_reload);
                showErrorView();
            }
        });
    }

    /**
     * The three view-state helpers each leave exactly one of progress, error view and list
     * visible.
     */
    final void showContentView() {
        progress.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void showProgressView() {
        progress.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
    }

    final void showErrorView() {
        progress.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Ignored while any load or guest action holds isLoading. Otherwise it drops the cursor and
     * hasNext and asks for a page that replaces the current rows.
     */
    @Override
    public void loadFirst() {
        if (isLoading) {
            return;
        }

        isLoading = true;
        hasNext = false;
        next = null;
        loadViewList(true);
    }

    /**
     * Keeps the current cursor so the next page is appended rather than replacing rows.
     */
    @Override
    public void loadNext() {
        if (isLoading) {
            return;
        }

        isLoading = true;
        loadViewList(false);
    }

    /**
     * The callback gets this fragment twice plus the clear flag; this method itself never resets
     * isLoading.
     */
    private void loadViewList(final boolean clearDataSet) {
        OnAirService.loadViewers(recorderManager.getPlayInfo().getStream().getStreamId(), next,
                new GuestCallListCallback(this, this, clearDataSet));
    }

    /**
     * Returns the index of the first active-viewer row, or -1 if there is none; for rows [header,
     * applicant, applicant, active viewer] it returns 3.
     */
    final int getGuestTopInsertPosition(final ArrayList<ItemView> itemViews) {
        for (int i = 0; i < itemViews.size(); ++i) {
            final ItemView ii = itemViews.get(i);

            if (ii instanceof CollaboActiveViewerItem) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Updates the two check icons and replaces the header's text callback, then rebinds row 0 so
     * the header shows the new label; a mode outside the two cases changes nothing but still
     * rebinds the header.
     */
    private void updateGuestCallViewMode(GuestCallModeType mode) {
        switch (mode) {
            case STANDARD:
                standardIcon.setBackgroundResource(R.drawable.img_view_mode_checking_selected);
                expandedIcon.setBackgroundResource(R.drawable.img_view_mode_checking_unselected);

                collaboHeaderItem.modeChangeListener = (TextView view) -> {
                    if (view != null) {
                        view.setText(R.string.liveglobal_guestcallsettings_button_standardmode);
                    }
                };
                break;

            case EXPANDED:
                standardIcon.setBackgroundResource(R.drawable.img_view_mode_checking_unselected);
                expandedIcon.setBackgroundResource(R.drawable.img_view_mode_checking_selected);

                collaboHeaderItem.modeChangeListener = (TextView view) -> {
                    if (view != null) {
                        view.setText(R.string.liveglobal_guestcallsettings_button_splitscreen);
                    }
                };
                break;

            default:
                break;
        }
        adapter.notifyItemChanged(0);
    }

    /**
     * The argument is a viewer id, handed to the host. isLoading is set and not cleared here,
     * since the dialog is closed right after.
     */
    private void invite(final String userName) {
        if (isLoading) {
            return;
        }

        isLoading = true;

        if (listener != null) {
            listener.onInvite(userName);
        }

        close();
    }

    /**
     * Asks the server to cancel the invitation. Both outcomes clear isLoading; on success the
     * row's shared state holder goes back to INVITE, the whole list is redrawn and the host is
     * told. On failure a toast is shown and the state is unchanged.
     */
    private void cancelInvite(@NonNull final String userName, @NonNull final CollaboActiveViewerItem.ViewerStateHolder state) {
        if (isLoading) {
            return;
        }

        isLoading = true;

        InvitationMasterRequest req = new InvitationMasterRequest(userName, recorderManager.getPlayInfo().getStream().getStreamId());

        GuestStreamService.cancelInvitation(req, new LifecycleObservedApiSubscriber(this) {
            private void resetLoading() {
                isLoading = false;
            }

            @Override
            public void handleUnhandledError(final Throwable t) {
                resetLoading();
                UiUtil.showToastResource(ErrorMapper.messageForError(t));
            }

            @Override
            public void onResult(final Object emptyResult) {
                resetLoading();
                state.state = CollaboActiveViewerItem.ViewerState.INVITE;
                adapter.notifyDataSetChanged();

                if (listener != null) {
                    listener.cancelGuestCall(userName);
                }
            }
        });
    }

    /**
     * Same shape as cancelInvite, but ends a live guest stream, and the host is told before the
     * row state is reset rather than after.
     */
    private void disconnect(@NonNull final String userName, @NonNull final CollaboActiveViewerItem.ViewerStateHolder state) {
        if (isLoading) {
            return;
        }

        isLoading = true;

        InvitationMasterRequest req = new InvitationMasterRequest(userName, recorderManager.getPlayInfo().getStream().getStreamId());
        GuestStreamService.endGuestStream(req, new LifecycleObservedApiSubscriber(this) {
            private void resetLoading() {
                isLoading = false;
            }

            @Override
            public void handleUnhandledError(final Throwable t) {
                resetLoading();
                UiUtil.showToastResource(ErrorMapper.messageForError(t));
            }

            @Override
            public void onResult(final Object emptyResult) {
                if (listener != null) {
                    listener.onDisconnected(userName);
                }

                resetLoading();
                state.state = CollaboActiveViewerItem.ViewerState.INVITE;
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Handles taps on applicant rows. SNAPSHOT invites the applicant and logs the row rank.
     * PROFILE hands the viewer to the host, closes the dialog and logs the click.
     */
    @Subscribe
    public void onCandidateGuestItemEvent(final ApplicantGuestItem.ApplicantEvent event) {
        final GuestStreamApplicantView applicantView = event.applicant;

        if (event.action == ApplicantGuestItem.ApplicantEvent.ActionKind.SNAPSHOT) {
            invite(applicantView.getViewer().getId());
            EventBus.getDefault().post(new QueryItem("GuestCallInviteWindow_Detail", "ApplyViewerList_Click", (long) event.rank));

        } else if (event.action == ApplicantGuestItem.ApplicantEvent.ActionKind.PROFILE) {
            if (listener != null) {
                listener.onViewerSelected(event.applicant.getViewer());
            }
            close();

            // The rank comes from the activity's logger only when hosted by
            // BroadCastingMainActivity, otherwise 0; ranks 1 to 3 count as top sender, so rank 2
            // logs the extra event and rank 0 or 4 does not.
            final int rank = getActivity() instanceof BroadCastingMainActivity ? ((BroadCastingMainActivity) getActivity()).activeLogger.getRank(event.applicant.getViewer().getId()) : 0;
            boolean isTopSender = (rank > 0 && rank <= 3);
            if (isTopSender) {
                EventBus.getDefault().post(new QueryItem("UserPopup_Click", "TopSender_GuestCall_ApplyViewer", null));
            }

            EventBus.getDefault().post(new QueryItem("UserPopup_Click", "GuestCall_ApplyViewer", null));
        }
    }

    ///////////////////////////////////////////////////
    // invite from ALL viewer
    @Subscribe
    public void onCandidateGuestItemEvent(@NonNull final CollaboActiveViewerItem.InviteRequest event) {
        // inviteKind acts on the row's current state; acceptKind only opens the viewer's profile.
        if(event.position == CollaboActiveViewerItem.InviteRequest.ActionKind.inviteKind) {
            switch (event.state.state) {
                // An uninvited viewer is invited immediately, and the log records where the
                // request came from.
                case INVITE:
                    invite(event.user.getId());
                    EventBus.getDefault().post(new QueryItem("GuestCallInviteWindow_Detail", "AllViewerList_Invite", (long) event.sourceType));
                    break;

                case ACCEPT:
                    invite(event.user.getId());
                    EventBus.getDefault().post(new QueryItem("GuestCallInviteWindow_Detail", "AllViewerList_Accept", null));
                    break;

                case INVITED:
                    // Ignores repeat taps while a confirmation is open; the invitation is
                    // cancelled only after "yes".
                    if(isShowPopup == false) {
                        isShowPopup = true;

                        UiUtil.showButtonDialog(getContext(),
                                getString(R.string.liveglobal_cancelguestconfirmpopup_desc_cancelinvite),
                                new LabeledRunnable(getString(R.string.liveglobal_cancelguestconfirmpopup_button_yes)) {
                                    @Override
                                    public void run() {
                                        // The popup flag is cleared even if cancelInvite returned
                                        // early because another action held isLoading.
                                        cancelInvite(event.user.getId(), event.state);
                                        isShowPopup = false;
                                    }
                                },
                                new LabeledRunnable(getString(R.string.liveglobal_cancelguestconfirmpopup_button_no)) {
                                    @Override
                                    public void run() {
                                        isShowPopup = false;
                                    }
                                }
                        );

                        EventBus.getDefault().post(new QueryItem("GuestCallInviteWindow_Detail", "AllViewerList_InviteCancel", null));
                    }
                    break;

                case DISCONNECT:
                    // Disconnecting a current guest also needs confirmation, and uses the same
                    // popup guard.
                    if(isShowPopup == false) {
                        isShowPopup = true;

                        UiUtil.showButtonDialog(getContext(),
                                getString(R.string.liveglobal_removeguestpopup_desc_confirmdisconnect),
                                new LabeledRunnable(getString(R.string.liveglobal_removeguestpopup_button_disconnect)) {
                                    @Override
                                    public void run() {
                                        disconnect(event.user.getId(), event.state);
                                        isShowPopup = false;
                                    }
                                },
                                new LabeledRunnable(getString(R.string.common_cancel)) {
                                    @Override
                                    public void run() {
                                        isShowPopup = false;
                                    }
                                }
                        );

                        EventBus.getDefault().post(new QueryItem("GuestCallInviteWindow_Detail", "AllViewerList_Disconnect", null));
                    }
                    break;

                default:
                    break;
            }
        } else if(event.position == CollaboActiveViewerItem.InviteRequest.ActionKind.acceptKind) {
            // open viewer popup
            if (listener != null) {
                listener.onViewerSelected(event.user);
            }

            close();

            // Same top-sender rule as for applicants: only ranks 1 to 3 post the extra TopSender
            // event.
            final int rank = getActivity() instanceof BroadCastingMainActivity ? ((BroadCastingMainActivity) getActivity()).activeLogger.getRank(event.user.getId()) : 0;
            boolean isTopSender = (rank > 0 && rank <= 3);
            if (isTopSender) {
                EventBus.getDefault().post(new QueryItem("UserPopup_Click", "TopSender_GuestCall_AllViewer", null));
            }

            EventBus.getDefault().post(new QueryItem("UserPopup_Click", "GuestCall_AllViewer", null));
        }
    }




    /**
     * The mode-selector header at row 0; its modeChangeListener is swapped by
     * updateGuestCallViewMode.
     */
    CollaboModeSelectorItem collaboHeaderItem;

    /**
     * Disables the switch until the change is settled. Turning requests on, or turning them off
     * with no applicants, runs the action at once. Turning off with pending applicants asks first;
     * Cancel sets checked back to the opposite of the requested value, so a turn-off request
     * leaves it on, then re-enables the switch and redraws row 0.
     */
    @Subscribe
    public void onChangedOptionItemEvent(final SimpleSwitchItem.SwitchChangeEvent event) {
        event.state.enabled = false;
        final LabeledRunnable yesAction = new AllowRequestsSwitchAction(this, getString(R.string.common_ok), event);

        if (event.checked || aplicantViewMap.size() == 0) {
            yesAction.run();
        } else {
            UiUtil.showButtonDialog(getContext(),
                    getString(R.string.liveglobal_guestinviterequests_desc_disabled),
                    yesAction,
                    new LabeledRunnable(getString(R.string.common_cancel)) {
                        @Override
                        public void run() {
                            event.state.checked = !event.checked;
                            event.state.enabled = true;
                            adapter.notifyItemChanged(0);
                        }
                    }
            );
        }
    }

    /**
     * Tapping the header opens the mode panel and logs the tap.
     */
    @Subscribe
    public void onCollaboHeaderItemEvent(final CollaboModeSelectorItem.ModeSelectEvent event) {

        showCollaboView(false);

        EventBus.getDefault().post(new QueryItem("GuestCallInviteWindow_Detail", "OptionTap_Click", null));
    }

    /**
     * Uses the state-loss-tolerant dismiss so it can be called from async callbacks and row events
     * after state is saved.
     */
    protected void close() {
        dismissAllowingStateLoss();
    }

    /**
     * true returns to the guest list; false shows the mode panel and makes the list INVISIBLE
     * rather than GONE, keeping its layout space, then logs which mode was shown.
     */
    private void showCollaboView(boolean isShow) {
        if(isShow == true) {
            viewModeContainer.setVisibility(View.GONE);

            collaboContainer.setVisibility(View.VISIBLE);
        } else {
            viewModeContainer.setVisibility(View.VISIBLE);

            collaboContainer.setVisibility(View.INVISIBLE);

            GuestCallModeType mode = viewModel.guestCallMode.guestCallModeLiveData.getValue();
            switch (mode) {
                case STANDARD:
                    EventBus.getDefault().post(new QueryItem("GuestCallInviteWindow_Detail", "Option_Default_Standard", null));
                    break;

                case EXPANDED:
                    EventBus.getDefault().post(new QueryItem("GuestCallInviteWindow_Detail", "Option_Default_Expanded", null));
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.new_fragment_broad_casting_collabo;
    }
}
