/*
 * A dialog over the player that lists viewers already connected to a guest call and viewers who
 * have applied, and lets the current user apply with a snapshot image or withdraw. show adds a
 * single instance by tag, and onCreateView binds the views and calls loadFirst, which fetches the
 * stream's guest detail and fills both lists and the button states. It may also prompt the user to
 * resume or post an invitation event. apply(Bitmap) uploads the image, sends the apply request and
 * inserts the user's own item, while onRequestCancel reverses that. Item taps arrive on a private
 * EventBus that lives from onCreate to onDestroy, and outgoing events go to the default EventBus.
 */
package com.linecorp.linecast.ui.p7player.guestcall;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.caller.HeaderResponse;
import com.linecorp.linecast.apiclient.api.P7GuestStreamApi;
import com.linecorp.linecast.apiclient.p7model.ApplyInvitationRequest;
import com.linecorp.linecast.apiclient.p7model.GuestStreamApplicantView;
import com.linecorp.linecast.apiclient.p7model.GuestStreamDetailView;
import com.linecorp.linecast.apiclient.p7model.GuestStreamInvitationView;
import com.linecorp.linecast.apiclient.p7model.InvitationRequest;
import com.linecorp.linecast.apiclient.p7model.ObsInfo;
import com.linecorp.linecast.apiclient.p7model.PlayInfoView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.enums.GuestCallApplicant;
import com.linecorp.linecast.apiservice.AuthRequestManager;
import com.linecorp.linecast.apiservice.GuestStreamService;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.network.obs.ObsClient;
import com.linecorp.linecast.p7chat.ActiveViewerManager;
import com.linecorp.linecast.p7chat.ViewerBlockListManager;
import com.linecorp.linecast.ui.common.LoadingViewChanger;
import com.linecorp.linecast.ui.common.LabeledRunnable;
import com.linecorp.linecast.ui.common.listing.itemview.ApplicantGuestItem;
import com.linecorp.linecast.ui.common.listing.itemview.ConnectedGuestItem;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.ListingAdapter2;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.apiclient.p7model.BlockRequest;
import com.linecorp.linecast.ui.p7player.PlayerFragment;
import com.linecorp.linecast.ui.p7player.event.AnalyticsEvent;
import com.linecorp.linecast.ui.p7player.event.StringValue;
import com.linecorp.linecast.util.FragmentUtils;
import com.linecorp.linecast.widget.ErrorView;
import com.linecorp.live.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

public class RequestGuestCallFragment extends DialogFragment implements ErrorView.ReloadListener {

    /**
     * Posted on the default bus from the reconnect dialog: resume is true for the resume button
     * and false for disconnect, and fragment lets receivers tell which dialog sent it.
     */
    public static final class ResumeEvent {
        public RequestGuestCallFragment fragment;
        public boolean resume;

        private ResumeEvent(RequestGuestCallFragment fragment, boolean resume) {
            this.fragment = fragment;
            this.resume = resume;
        }
    }

    /**
     * Posted when the fetched detail holds a pending INVITE invitation addressed to the current
     * user, carrying that invitation.
     */
    public static final class InvitationEvent {
        public RequestGuestCallFragment fragment;
        public GuestStreamInvitationView invitation;

        private InvitationEvent(RequestGuestCallFragment fragment, GuestStreamInvitationView invitation) {
            this.fragment = fragment;
            this.invitation = invitation;
        }
    }

    private static final String TAG = RequestGuestCallFragment.class.getSimpleName();
    /**
     * svc and sid go both to ObsClient for the upload and into the ObsInfo sent with the apply
     * request, so the two must agree.
     */
    private static final String svc = "p7";
    private static final String sid = "gv";
    private static final String ARG_PLAY_INFO = "arg.playInfo";
    private static final String DIALOG_TAG_REQUEST_GUEST_CALL = "dialog_request_guest_call";

    /**
     * Closes any instance already found under the dialog tag before adding a new one, so calls
     * through here leave one dialog. It is not cancelable, so back is handled only by the key
     * listener set in onStart. commitAllowingStateLoss lets this run after the parent's state is
     * saved, at the cost of the transaction being lost on restore.
     */
    public static void show(Fragment parent, PlayInfoView playInfoView) {
        RequestGuestCallFragment previousFragment = getCurrentFragment(parent);
        if (previousFragment != null) {
            Logger.log(TAG, "close previous fragment");
            previousFragment.close();
        }
        Bundle bundle = new Bundle();
        RequestGuestCallFragment fragment = new RequestGuestCallFragment();
        fragment.setCancelable(false);
        bundle.putSerializable(ARG_PLAY_INFO, playInfoView);
        fragment.setArguments(bundle);
        parent.getChildFragmentManager().beginTransaction().add(fragment, DIALOG_TAG_REQUEST_GUEST_CALL).commitAllowingStateLoss();
    }

    /**
     * Returns null when no dialog with the tag is attached to the parent's child manager.
     */
    public static RequestGuestCallFragment getCurrentFragment(Fragment parent) {
        return (RequestGuestCallFragment) parent.getChildFragmentManager().findFragmentByTag(DIALOG_TAG_REQUEST_GUEST_CALL);
    }

    @Bind(R.id.recycler_view_connected_guest)
    protected RecyclerView recyclerViewConnectedGuest;
    /**
     * Both adapters are created in onCreate rather than with the view, so they survive view
     * recreation and are only reattached in onCreateView.
     */
    protected ListingAdapter2 adapterConnectedGuest;

    @Bind(R.id.recycler_view_candidate_guest)
    protected RecyclerView recyclerViewCandidateGuest;
    protected ListingAdapter2 adapterCandidateGuest;

    @Bind(R.id.request_button_container)
    View requestButtonContainer;

    @Bind(R.id.btn_request)
    View requestButton;

    @Bind(R.id.btn_request_cancel)
    View requestCancelButton;

    @Bind(R.id.snapshot_container)
    ViewGroup snapShotContainer;

    @Bind(R.id.connected_guest_container)
    ViewGroup connectedGuestContainer;

    /**
     * Switches the candidate list area between progress, an error or message slot, and the list
     * itself.
     */
    protected LoadingViewChanger loadingViewChanger;
    private PlayInfoView playInfoView;
    private EventBus uiEventBus;
    /**
     * Guards loadFirst against a second fetch while one is running; it is cleared only in that
     * fetch's result and error callbacks.
     */
    protected boolean isLoading = false;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.adapterConnectedGuest = new ListingAdapter2();
        this.adapterCandidateGuest = new ListingAdapter2();
        // The list items are given this bus, so the @Subscribe handlers below receive only taps
        // from this dialog's own items, not app-wide events. It is unregistered in onDestroy.
        this.uiEventBus = new EventBus();
        this.uiEventBus.register(this);
    }

    @Override
    public void onDestroy() {
        this.uiEventBus.unregister(this);
        this.uiEventBus = null;
        super.onDestroy();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Window features must be requested before content is set, which is why this happens here
        // before the view is returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View view = inflater.inflate(R.layout.fragment_request_guest_call, container, false);
        ButterKnife.bind(this, view);
        // Reads the stream info put into the arguments by show; every later request takes its
        // stream id from here.
        playInfoView = (PlayInfoView) getArguments().getSerializable(ARG_PLAY_INFO);
        recyclerViewConnectedGuest.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerViewConnectedGuest.setAdapter(adapterConnectedGuest);
        recyclerViewCandidateGuest.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerViewCandidateGuest.setAdapter(adapterCandidateGuest);

        loadingViewChanger = new LoadingViewChanger();
        // Passing this as the reload listener routes the error view's reload button to
        // onClickReloadButton and thus back into loadFirst.
        loadingViewChanger.bindViews(view, recyclerViewCandidateGuest, this);
        loadFirst();
        return view;
    }

    /**
     * Shows progress, fetches the stream's guest detail and rebuilds both lists from it; returns
     * at once if a fetch is already running.
     */
    private void loadFirst() {
        if (isLoading) {
            return;
        }
        isLoading = true;
        loadingViewChanger.hideError();
        loadingViewChanger.showProgress();
        GuestStreamService.fetchInfo(playInfoView.getStream().getStreamId(), new LifecycleObservedApiSubscriber<ResultContainer<GuestStreamDetailView>>(this) {
            @Override
            public void onResult(ResultContainer<GuestStreamDetailView> result) {
                resetLoading();
                // The request and cancel buttons appear only after a successful fetch; the error
                // path hides them again.
                requestButtonContainer.setVisibility(View.VISIBLE);
                String myUserId = LineCastApp.getSession().getUserId();
                GuestStreamDetailView detailView = result.getResult();
                ActiveViewerManager activeUserListManager = null;
                if (getParentFragment() instanceof PlayerFragment) {
                    activeUserListManager = ((PlayerFragment) getParentFragment()).getActiveUserListManager();
                }
                // Set when the current user already appears as an accepted guest, which leads to
                // the resume-or-disconnect prompt instead of the normal flow.
                boolean outdated = false;
                /* update connected guest list */
                ArrayList<ItemView> connectedList = new ArrayList<>();
                GuestStreamInvitationView inviteProcessing = null;
                // Example: invitations [A ACCEPT, me INVITE] give connectedList [A],
                // inviteProcessing set to my invitation and outdated false. If several INVITE
                // entries name the user, the last one wins.
                for (GuestStreamInvitationView invitation : detailView.getInvitationList()) {
                    if (invitation.getStatus() == GuestStreamInvitationView.Status.ACCEPT) {
                        connectedList.add(new ConnectedGuestItem(invitation.getViewer(), uiEventBus, activeUserListManager));
                        /* there is my id on connected guest list. it is outdated */
                        if (invitation.getViewer().getId().equals(myUserId)) {
                            outdated = true;
                        }
                    } else if (invitation.getStatus() == GuestStreamInvitationView.Status.INVITE) {
                        if (invitation.getViewer().getId().equals(myUserId)) {
                            inviteProcessing = invitation;
                        }
                    }
                }
                adapterConnectedGuest.setItems(connectedList);

                /* update candidates guest list */
                ArrayList<ItemView> applicantList = new ArrayList<>();
                boolean applying = false;
                // A null applicant list leaves applicantList empty, which later shows the disabled
                // or no-requests message.
                if (detailView.getApplicantViewList() != null) {
                    for (GuestStreamApplicantView applicant : detailView.getApplicantViewList()) {
                        // Blocked viewers are skipped, so they count neither toward the list nor
                        // toward its empty state.
                        if (ViewerBlockListManager.getInstance().isBlocked(applicant.getViewer().getId()))
                            continue;
                        // Flags the current user's own entry so the item can render it as the
                        // user's own request.
                        boolean isApply = applicant.getViewer().getId().equals(myUserId);
                        applicantList.add(new ApplicantGuestItem(applicant, isApply, uiEventBus, activeUserListManager));
                        if (applicant.getViewer().getId().equals(myUserId)) {
                            applying = true;
                        }
                    }
                }
                adapterCandidateGuest.setItems(applicantList);

                // If the user already has an entry, the cancel button replaces the request button.
                setRequested(applying);
                // DENY disables applying, but a user who already applied still sees the cancel
                // button.
                if (detailView.getApplicant() == GuestCallApplicant.DENY) {
                    requestButton.setEnabled(false);
                } else {
                    requestButton.setEnabled(true);
                }

                /* set visibility */
                if (adapterConnectedGuest.getItemCount() == 0) {
                    connectedGuestContainer.setVisibility(View.GONE);
                } else {
                    connectedGuestContainer.setVisibility(View.VISIBLE);
                }

                // An empty candidate list reuses the error slot with icon 0 to show a plain
                // message, choosing the text by whether applying is denied.
                if (adapterCandidateGuest.getItemCount() == 0) {
                    if (detailView.getApplicant() == GuestCallApplicant.DENY) {
                        loadingViewChanger.showError(0, R.string.liveglobal_requestguestinvite_desc_disabled);
                    } else {
                        loadingViewChanger.showError(0, R.string.liveglobal_requestguestinvite_desc_norequests);
                    }
                } else {
                    loadingViewChanger.showContent();
                }

                // Returning here means no InvitationEvent is posted for this result, even if a
                // pending invitation was found.
                if (outdated) {
                    reconnectProcess();
                    return;
                }

                if (inviteProcessing != null) {
                    EventBus.getDefault().post(new InvitationEvent(RequestGuestCallFragment.this, inviteProcessing));
                }
            }

            @Override
            public void handleUnhandledError(Throwable e) {
                // Clears the loading flag first so the reload button can start a new fetch.
                resetLoading();
                connectedGuestContainer.setVisibility(View.GONE);
                requestButtonContainer.setVisibility(View.GONE);
                loadingViewChanger.showError(ErrorMapper.iconForError(e),
                        ErrorMapper.messageForError(e),
                        R.string.common_reload);
            }

            private void resetLoading() {
                isLoading = false;
            }
        });
    }

    /**
     * Keeps exactly one of the request and cancel buttons visible.
     */
    private void setRequested(boolean isRequested) {
        if (isRequested) {
            this.requestButton.setVisibility(View.GONE);
            this.requestCancelButton.setVisibility(View.VISIBLE);
        } else {
            this.requestButton.setVisibility(View.VISIBLE);
            this.requestCancelButton.setVisibility(View.GONE);
        }
    }

    /**
     * Both choices post a ResumeEvent, true for resume and false for disconnect, and then close
     * this dialog.
     */
    private void reconnectProcess() {
        UiUtil.showButtonDialog(getContext(), getString(R.string.liveglobal_gueststreampausepopup_desc_resumestream),
                new LabeledRunnable(R.string.liveglobal_gueststreampausepopup_button_resume) {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new ResumeEvent(RequestGuestCallFragment.this, true));
                        close();
                    }
                }, new LabeledRunnable(R.string.liveglobal_gueststreampausepopup_button_disconnect) {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new ResumeEvent(RequestGuestCallFragment.this, false));
                        close();
                    }
                });
    }

    @Override
    public void onDestroyView() {
        // After this the bound view fields are null until the next onCreateView.
        this.loadingViewChanger.release();
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // A zero dim amount and a full-screen window let the layout's own dimmed_view cover the
        // screen, and taps on it close the dialog through onClickDimmedView.
        params.dimAmount = 0.0f;
        window.setAttributes((android.view.WindowManager.LayoutParams) params);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        // Acts only on the back key's ACTION_UP, first hiding an open snapshot view and otherwise
        // closing. The key-down event returns false, and the dialog is not cancelable, so it does
        // not dismiss.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            /* back key */
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                if (getChildFragmentManager().findFragmentByTag("NewRequestGuestCallSnapShotFragment") != null) {
                    hideSnapShotView();
                } else {
                    close();
                }
                return true;
            } else {
                return false;
            }
        });
    }

    /**
     * Opens the snapshot view where the image for the application is taken, then posts the
     * analytics events.
     */
    @OnClick(R.id.btn_request)
    void onRequest() {
        showSnapShotView();
        EventBus.getDefault().post(new AnalyticsEvent(
                "GuestCallRequestWindow_Detail",
                "RequestInvite", null));
        EventBus.getDefault().post(new StringValue("request_guest"));
    }

    /**
     * Sends the cancel request with a token refresh; on success removes the user's own entry, and
     * on failure only logs and toasts. The analytics events are posted at once, whatever the
     * result.
     */
    @OnClick(R.id.btn_request_cancel)
    void onRequestCancel() {
        String streamId = playInfoView.getStream().getStreamId();
        InvitationRequest invitationRequest = new InvitationRequest(streamId);

        LifecycleObservedApiSubscriber<ResultContainer> subscriber = new LifecycleObservedApiSubscriber<ResultContainer>(this) {
            @Override
            public void onResult(ResultContainer result) {
                removeMyRequest();
            }

            @Override
            public void handleUnhandledError(Throwable throwable) {
                Logger.logError(throwable);
                UiUtil.showToast(throwable.getMessage());
            }
        };
        AuthRequestManager.getInstance().requestWithRefresh(LineCastApp.getService(P7GuestStreamApi.class).cancelApplyingInvitation(invitationRequest),
                subscriber, false);
        EventBus.getDefault().post(new AnalyticsEvent(
                "GuestCallRequestWindow_Detail",
                "CancelInvite", null));
        EventBus.getDefault().post(new StringValue("cancel_request"));
    }

    @OnClick(R.id.dimmed_view)
    void onClickDimmedView() {
        close();
    }

    /**
     * replace, rather than add, keeps repeated taps from stacking snapshot fragments. The tag is
     * what the back handler and hideSnapShotView look up.
     */
    private void showSnapShotView() {
        this.snapShotContainer.setVisibility(View.VISIBLE);
        Fragment fragment = new NewRequestGuestCallSnapShotFragment();
        getChildFragmentManager().beginTransaction().replace(R.id.snapshot_container, fragment, "NewRequestGuestCallSnapShotFragment").commitAllowingStateLoss();
    }

    protected void hideSnapShotView() {
        this.snapShotContainer.setVisibility(View.GONE);
        Fragment fragment = getChildFragmentManager().findFragmentByTag("NewRequestGuestCallSnapShotFragment");
        if (fragment != null) {
            getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Chain: upload the bitmap, then on success build ObsInfo from the returned bucket and key and
     * send applyInvitation, then insert the user's item and hide the snapshot view. A forbidden
     * response shows the server's message and closes, other API errors toast and close, and upload
     * failures go to onImageUploadError.
     */
    protected void apply(Bitmap bitmap) {
        Logger.log(TAG, "apply:" + bitmap.getWidth() + "," + bitmap.getHeight());
        ObsClient.UploadCallback callback = new ObsClient.UploadCallback() {
            @Override
            public void onSuccess(String bucket, String key) {
                ObsInfo obsInfo = new ObsInfo(svc, sid, bucket, key, null);
                Logger.log(TAG, "upload success:" + obsInfo);
                String streamId = playInfoView.getStream().getStreamId();
                ApplyInvitationRequest request = new ApplyInvitationRequest(streamId, obsInfo);
                LifecycleObservedApiSubscriber<ResultContainer<GuestStreamApplicantView>> apiSubscriber = new LifecycleObservedApiSubscriber<ResultContainer<GuestStreamApplicantView>>(RequestGuestCallFragment.this) {
                    @Override
                    public void onResult(ResultContainer<GuestStreamApplicantView> result) {
                        Logger.log(TAG, "onSuccess:" + result.getResult());
                        addMyRequest(result.getResult());
                        hideSnapShotView();
                    }

                    @Override
                    public boolean onForbidden(HeaderResponse headerResponse) {
                        UiUtil.showInformWithCallbacks(
                                getContext(),
                                headerResponse.getMessage(),
                                null,
                                null);
                        close();
                        return true;
                    }

                    @Override
                    public void handleUnhandledError(Throwable throwable) {
                        Logger.logError(throwable);
                        UiUtil.showToastResource(ErrorMapper.messageForError(throwable));
                        close();
                    }
                };
                AuthRequestManager.getInstance().requestWithRefresh(
                        LineCastApp.getService(P7GuestStreamApi.class).applyInvitation(request),
                        apiSubscriber, false);
            }

            @Override
            public void onError(Throwable error) {
                Logger.logError(error);
                onImageUploadError();
            }
        };
        upload(bitmap, callback);
    }

    /**
     * Switches back to the request button and removes the first candidate whose viewer id matches
     * the user. The break stops the loop right after removeItemAt shifts the later indexes.
     */
    private void removeMyRequest() {
        ListingAdapter2 adapter = adapterCandidateGuest;
        String myId = LineCastApp.getSession().getUserId();
        setRequested(false);
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // The cast holds because loadFirst and addMyRequest put only ApplicantGuestItem
            // entries in this adapter.
            ApplicantGuestItem item = (ApplicantGuestItem) adapter.items.get(i);
            String userId = item.applicant.getViewer().getId();
            if (userId.equals(myId)) {
                adapter.removeItemAt(i);
                break;
            }
        }
        // Example: a list of just [me] becomes empty here and shows the no-requests message
        // instead of a blank list.
        if (adapter.getItemCount() == 0) {
            loadingViewChanger.showError(0, R.string.liveglobal_requestguestinvite_desc_norequests);
        }
    }

    /**
     * Puts the user's new entry at index 0, switches to the cancel button, and replaces any
     * empty-list message with the list. It does not check whether an entry for the user is already
     * present.
     */
    private void addMyRequest(GuestStreamApplicantView applicantView) {
        ListingAdapter2 adapter = adapterCandidateGuest;
        ActiveViewerManager activeViewerManager = null;
        if (getParentFragment() instanceof PlayerFragment) {
            activeViewerManager = ((PlayerFragment) getParentFragment()).getActiveUserListManager();
        }
        setRequested(true);
        ApplicantGuestItem item = new ApplicantGuestItem(applicantView, true, uiEventBus, activeViewerManager);
        adapter.insertItem(0, item);
        loadingViewChanger.showContent();
    }

    private void upload(Bitmap bitmap, ObsClient.UploadCallback callback) {
        // A fresh random UUID per upload gives each snapshot its own oid alongside the fixed svc
        // and sid.
        String oid = UUID.randomUUID().toString();
        ObsClient client = new ObsClient(svc, sid, oid);
        Logger.log(TAG, "upload:svc:" + svc + " sid:" + sid + " oid:" + oid);
        try {
            client.uploadBitmap(bitmap, callback);
        } catch (IOException e) {
            Logger.logError(e);
            onImageUploadError();
        }
    }


    /**
     * The allowing-state-loss dismissal lets close run from async callbacks that may arrive after
     * the state is saved.
     */
    public void close() {
        dismissAllowingStateLoss();
    }

    private void onImageUploadError() {
        // Skips the popup and close when the fragment is no longer available, because the upload
        // error can arrive late.
        if (!FragmentUtils.isAvailable(this))
            return;
        UiUtil.showInformWithCallbacks(
                getContext(),
                getString(R.string.liveglobal_headshotfailpopup_desc_pleasetryagain),
                null,
                null);
        close();
    }

    @Override
    public void onClickReloadButton() {
        loadFirst();
    }

    /**
     * Closes, then opens the tapped guest's profile through the parent PlayerFragment. Positions 1
     * to 3 add a TopSender analytics event, so position 2 posts two AnalyticsEvents while position
     * 0 or 4 posts one.
     */
    @Subscribe
    public void onConnectedGuestItemEvent(ConnectedGuestItem.GuestSelectEvent event) {
        close();
        ((PlayerFragment) getParentFragment()).loadViewerProfile(event.user.getId(), new BlockRequest(event.user.getId(), null));
        EventBus.getDefault().post(new StringValue("connected_guest"));
        if (event.position > 0 && event.position <= 3) {
            EventBus.getDefault().post(new AnalyticsEvent(
                    "UserPopup_Click",
                    "TopSender_GuestCall_Streamer", null));
        }
        EventBus.getDefault().post(new AnalyticsEvent(
                "UserPopup_Click",
                "GuestCall_Streamer", null));
    }

    /**
     * Same flow as the connected-guest handler, but for an applicant's viewer id and with the
     * request-viewer analytics labels.
     */
    @Subscribe
    public void onCandidateGuestItemEvent(ApplicantGuestItem.ApplicantEvent event) {
        close();
        ((PlayerFragment) getParentFragment()).loadViewerProfile(event.applicant.getViewer().getId(), new BlockRequest(event.applicant.getViewer().getId(), null));
        EventBus.getDefault().post(new StringValue("requestviewer_guest"));
        if (event.position > 0 && event.position <= 3) {
            EventBus.getDefault().post(new AnalyticsEvent(
                    "UserPopup_Click",
                    "TopSender_GuestCall_RequestViewer", null));
        }
        EventBus.getDefault().post(new AnalyticsEvent(
                "UserPopup_Click",
                "GuestCall_RequestViewer", null));
    }
}
