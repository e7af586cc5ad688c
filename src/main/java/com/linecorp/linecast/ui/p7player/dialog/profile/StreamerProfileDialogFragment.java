/*
 * Shows a bottom-anchored mini profile dialog for a streamer and routes the user's actions on it
 * to a host listener. newInstance packs the caller's flags into the fragment arguments.
 * onCreateDialog builds the window, reads those flags, works out whether the streamer page may be
 * opened, and requests the profile; a successful reply is stored in streamerView and drawn by
 * bindViews, while a server error shows a toast and closes the dialog. Most click handlers and the
 * block, unblock and report prompts return early until streamerView is set, then call the listener
 * found in onAttach and post analytics events on the default EventBus.
 */
package com.linecorp.linecast.ui.p7player.dialog.profile;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.tracking.constants.ClickLabels;
import com.linecorp.linecast.apiclient.caller.ApiException;
import com.linecorp.linecast.apiclient.callback.BaseContextSubscriber;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.StreamerHomeView;
import com.linecorp.linecast.apiclient.p7model.StreamerView;
import com.linecorp.linecast.apiclient.p7model.enums.UserType;
import com.linecorp.linecast.apiservice.P7UserService;
import com.linecorp.linecast.apiservice.StreamerService;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.network.obs.ImageSize;
import com.linecorp.linecast.p7chat.model.data.User;
import com.linecorp.linecast.p7chat.ViewerBlockListManager;
import com.linecorp.linecast.ui.PageNavigator;
import com.linecorp.linecast.ui.common.LabeledRunnable;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.common.UserInfoViews;
import com.linecorp.linecast.ui.common.component.FrameThumbnail;
import com.linecorp.linecast.ui.common.component.LevelTextView;
import com.linecorp.linecast.ui.p7player.PlayerFragment;
import com.linecorp.linecast.ui.p7player.event.AnalyticsEvent;
import com.linecorp.linecast.ui.userpage.vip.VipSubscriptionActivity;
import com.linecorp.linecast.util.ClickableTextUtils;
import com.linecorp.linecast.util.CpuUtils;
import com.linecorp.linecast.util.LoginHelper;
import com.linecorp.linecast.util.QuantityFormatter;
import com.linecorp.linecast.util.SystemUiUtils;
import com.linecorp.linecast.util.ViewLayoutUtils;
import com.linecorp.linecast.util.image.CircleBorderTransformation;
import com.linecorp.linecast.widget.GemView;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

public class StreamerProfileDialogFragment extends BaseProfileDialogFragment {

    /**
     * Argument keys written by newInstance and read back in onCreateDialog; the two sides must use
     * the same key for each flag.
     */
    private static final String ARG_STREAMER_ID = "arg.streamer_id";
    private static final String ARG_IS_MAIN_STREAMER = "arg.is_main_streamer";
    private static final String ARG_STREAM_ID = "arg.stream_id";
    private static final String ARG_LIVE = "arg.live";
    private static final String ARG_PROGRAM = "arg.program";
    private static final String ARG_WAITING_PROGRAM = "arg.waiting_program";
    private static final String ARG_GUESTCALL_RUNNING = "arg.guestcall_running";
    private static final String ARG_ONLY_FOLLOW = "arg.only_follow";
    private static final String ARG_FROM_PLAYER = "arg.from_player";
    private static final String ARG_IS_PK = "arg.is_pk";
    private static final String ARG_MULTI_AUDIO_AS_GUEST = "arg.multi_audio_as_guest";
    @Bind(R.id.root) View rootView;
    @Bind(R.id.name) TextView titleView;
    @Bind(R.id.description) TextView descriptionView;
    @Bind(R.id.user_image_container) FrameThumbnail userImageContainer;
    @Bind(R.id.follow) TextView followerCountView;
    @Bind(R.id.fan) TextView fanCountView;
    @Bind(R.id.gemCount) GemView gemCount;
    @Bind(R.id.gender) ImageView userGenderView;
    @Bind(R.id.gender_badge) TextView genderBadge;
    @Bind(R.id.country_badge) ImageView countryBadge;
    @Bind(R.id.country_text) TextView countryText;
    @Bind(R.id.streamer_level) LevelTextView streamerLevelView;
    @Bind(R.id.user_level) LevelTextView viewerLevelView;
    @Bind(R.id.btn_follow) TextView followButton;
    @Bind(R.id.vip_icon) ImageView vipIcon;
    @Bind(R.id.manage) View manageView;
    @Bind(R.id.btn_group) View btnGroup;
    @Bind(R.id.btn_reply) View btnReply;
    @Bind(R.id.btn_guestcall) TextView btnGuestCall;
    @Bind(R.id.divider_gender) View dividerGender;
    @Bind(R.id.divider_country) View dividerCountry;
    @Bind(R.id.level_divider) View levelDivider;

    /**
     * Profile returned by the server; stays null until the request succeeds, and handlers that
     * need it return early while it is null.
     */
    private StreamerHomeView streamerView;

    private boolean guestCallRunning;
    private boolean isVipUser;
    private boolean isLive;
    boolean isProgram;
    private boolean isWaitingProgram;
    private boolean onlyFollow;
    private boolean isMainStreamer;
    private boolean fromPlayer;
    boolean isPK;
    private boolean mMultiAudioAsGuest;

    /**
     * Gates both the VIP icon and the profile image tap. onCreateDialog clears it for the user's
     * own profile outside the player, for a multi-audio guest and for PK outside the player, and
     * bindViews also clears it while a guest call runs.
     */
    protected boolean isPossibleToMoveStreamerPage = true;

    /**
     * Host that receives the user's choices; it can stay null, so every call on it is
     * null-checked.
     */
    private StreamerProfileDialogListener listener;
    /**
     * Only stores the arguments; the dialog reads them in onCreateDialog, so they survive fragment
     * re-creation by the framework.
     */
    public static StreamerProfileDialogFragment newInstance(String streamerId, String streamId, boolean live, boolean isMainStreamer, boolean guestCallRunning,
                                                            boolean program, boolean waitingProgram, boolean onlyFollow, boolean fromPlayer, boolean isPK, boolean multiAudioAsGuest) {

        Bundle args = new Bundle();
        args.putString(ARG_STREAMER_ID, streamerId);
        args.putString(ARG_STREAM_ID, streamId);
        args.putBoolean(ARG_IS_MAIN_STREAMER, isMainStreamer);
        args.putBoolean(ARG_GUESTCALL_RUNNING, guestCallRunning);
        args.putBoolean(ARG_LIVE, live);
        args.putBoolean(ARG_PROGRAM, program);
        args.putBoolean(ARG_WAITING_PROGRAM, waitingProgram);
        args.putBoolean(ARG_ONLY_FOLLOW, onlyFollow);
        args.putBoolean(ARG_FROM_PLAYER, fromPlayer);
        args.putBoolean(ARG_IS_PK, isPK);
        args.putBoolean(ARG_MULTI_AUDIO_AS_GUEST, multiAudioAsGuest);

        StreamerProfileDialogFragment dialog = new StreamerProfileDialogFragment();
        dialog.setArguments(args);

        return dialog;
    }

    /**
     * Prefers the parent fragment as the listener and falls back to the context; if neither
     * implements the interface, listener stays null and the dialog still works without reporting
     * actions.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (getParentFragment() instanceof StreamerProfileDialogListener) {
            listener = (StreamerProfileDialogListener) getParentFragment();
        } else if (getContext() instanceof StreamerProfileDialogListener) {
            listener = (StreamerProfileDialogListener) getContext();
        }
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getContext());
        Window window = dialog.getWindow();
        // The window feature has to be requested before setContentView, which Android requires
        // before content is added.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dialog.setContentView(R.layout.dialog_fragment_mini_profile_streamer);

        // Binding has to come after setContentView so the annotated views exist in the dialog.
        ButterKnife.bind(this, dialog);

        // Keeps the layout hidden until bindViews passes it to startFadeInAnimation, so
        // half-filled views are not shown.
        rootView.setVisibility(View.INVISIBLE);

        String streamerId = getArguments().getString(ARG_STREAMER_ID, null);
        guestCallRunning = getArguments().getBoolean(ARG_GUESTCALL_RUNNING, false);
        isMainStreamer = getArguments().getBoolean(ARG_IS_MAIN_STREAMER, false);
        isLive = getArguments().getBoolean(ARG_LIVE, false);
        isProgram = getArguments().getBoolean(ARG_PROGRAM, false);
        isWaitingProgram = getArguments().getBoolean(ARG_WAITING_PROGRAM, false);
        onlyFollow = getArguments().getBoolean(ARG_ONLY_FOLLOW, false);
        fromPlayer = getArguments().getBoolean(ARG_FROM_PLAYER, false);
        isPK = getArguments().getBoolean(ARG_IS_PK, false);
        // Uses the one-argument getBoolean, which also yields false when the key is absent.
        mMultiAudioAsGuest = getArguments().getBoolean(ARG_MULTI_AUDIO_AS_GUEST);

        String myId = LineCastApp.getSession().getUserId();
        if (!fromPlayer) {
            SystemUiUtils.applyImmersiveToDialog(dialog);
        }
        // Viewing one's own streamer profile: the button group becomes INVISIBLE rather than GONE,
        // so it keeps its space in the layout.
        if (streamerId.equals(myId)) {
            // my streamer profile
            btnGroup.setVisibility(View.INVISIBLE);
            manageView.setVisibility(View.GONE);
            viewerLevelView.setVisibility(View.VISIBLE);
            if (!fromPlayer) {
                isPossibleToMoveStreamerPage = false;
            }
        }
        if (mMultiAudioAsGuest) {
            isPossibleToMoveStreamerPage = false;
        }
        if (isPK && !fromPlayer) {
            isPossibleToMoveStreamerPage = false;
        }
        // The reply arrives asynchronously; until then streamerView is null and the click handlers
        // do nothing useful.
        StreamerService.getProfile2(streamerId, new BaseContextSubscriber<ResultContainer<StreamerHomeView>>(getContext()) {
            @Override
            public void onSuccess(ResultContainer<StreamerHomeView> value) {
                streamerView = value.getResult();
                bindViews();
            }

            @Override
            public boolean onServerError(ApiException e) {
                // On a server error the dialog is closed with dismissAllowingStateLoss, so it can
                // close even after the host's state is saved.
                LineCastApp.getConfig().showRes(ErrorMapper.messageForError(e), Toast.LENGTH_SHORT);
                dismissAllowingStateLoss();
                return true;
            }
        });

        return dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Fills every view from streamerView. With no profile it still fades the empty root in and
     * returns.
     */
    private void bindViews() {

        if (streamerView == null) {

            startFadeInAnimation(rootView);
            return;
        }

        StreamerView streamer = streamerView.getStreamer();

        if (guestCallRunning) {
            isPossibleToMoveStreamerPage = false;
        }
        // Hides the manage entry for streamers whose user type is OA.
        if (streamer.getUserType() == UserType.OA) {
            manageView.setVisibility(View.GONE);
        }
        userImageContainer.imageTarget = new CircleBorderTransformation(getContext(),
                ContextCompat.getColor(getContext(), R.color.white),
                ContextCompat.getColor(getContext(), R.color.black10));
        userImageContainer.showEquipItem(FrameThumbnail.FrameSize.EXTRA_LARGE, ImageSize.ProfileM, streamer.getProfileImageUrl(), streamer.getEquipItem());

        titleView.setText(streamer.getName());
        userGenderView.setVisibility(View.GONE);
        isVipUser = streamer.isVipUser();
        vipIcon.setVisibility(streamer.isVipUser() ? View.VISIBLE : View.GONE);

        // The gem view is only made visible when the count is positive; at zero it keeps the
        // visibility set by the layout.
        if (streamerView.getCurrentGemCount() > 0) {
            gemCount.setVisibility(View.VISIBLE);
            gemCount.setGemCount(streamerView.getCurrentGemCount());
        }

        fanCountView.setText(QuantityFormatter.formatQuantity(R.plurals.player_channel_fan_number, streamer.getFanCount()));
        followerCountView.setText(QuantityFormatter.formatQuantity(R.plurals.player_channel_follower_number,
                streamer.getFollowerCount()));

        followButton.setText(streamerView.isFollowing() ? R.string.profilepopup_unfollow : R.string.profilepopup_follow);

        String description = streamer.getDescription();
        // Newlines become spaces so the description stays on one line; a blank result hides the
        // view rather than showing empty text.
        description = description.replaceAll("\\n", " ");
        if (ClickableTextUtils.isBlank(description)) {
            descriptionView.setVisibility(View.GONE);
        } else {
            descriptionView.setText(description);
        }

        streamerLevelView.setLevel(streamer.isCelebrity() ? LevelTextView.LevelType.CELEB : LevelTextView.LevelType.STREAMER, streamer.getStreamerLevel());

        String myId = LineCastApp.getSession().getUserId();
        // For one's own profile, shows the viewer level, disables guest call and hides reply.
        if (streamer.getId().equals(myId)) {
            viewerLevelView.setLevel(LevelTextView.LevelType.VIEWER, streamer.getUserLevel());
            viewerLevelView.setText(getString(R.string.userpage_userlevel_level) + " " + streamer.getUserLevel());
            viewerLevelView.setVisibility(View.VISIBLE);
            levelDivider.setVisibility(View.VISIBLE);

            btnGuestCall.setEnabled(false);
            btnReply.setVisibility(View.GONE);
        } else {
            // For other streamers the guest call button shows only when the stream is live, the
            // CPU is ARM, PK is on and the dialog did not come from the player. For example, live,
            // ARM, isPK=true and fromPlayer=false gives the invite-guest label; isPK=false,
            // fromPlayer=true or not live hides it.
            if (isLive && CpuUtils.isArmCpu()) {
                if (!isPK || fromPlayer) {
                    btnGuestCall.setVisibility(View.GONE);
                } else {
                    btnGuestCall.setText(R.string.liveglobal_viewerprofile_button_inviteguest);
                    btnGuestCall.setVisibility(View.VISIBLE);
                }
            } else {
                btnGuestCall.setVisibility(View.GONE);
            }
            // A blocked streamer loses guest call, follow and reply, whatever the branch above
            // chose.
            if (ViewerBlockListManager.getInstance().isBlocked(streamer.getId())) {
                btnGuestCall.setVisibility(View.GONE);
                followButton.setVisibility(View.GONE);
                btnReply.setVisibility(View.GONE);
            }
        }

        UserInfoViews.Helpers.bindGender(genderBadge, streamer.getGender(), streamer.getBirthday());
        // Each divider copies its badge's visibility after binding, so a hidden badge takes its
        // divider with it.
        dividerGender.setVisibility(genderBadge.getVisibility());
        UserInfoViews.Helpers.bindFlag(countryBadge, countryText, streamer.getCountry());
        dividerCountry.setVisibility(countryBadge.getVisibility());
        startFadeInAnimation(rootView);
    }

    @Override
    public void onDestroyView() {
        // Unbinds the views; the profile callback calls bindViews without checking whether the
        // views are still bound.
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    /**
     * Unlike the manage, guest call, reply and follow handlers, a logged-out user here gets the
     * login popup but the dialog stays open.
     */
    @OnClick(R.id.gemCount)
    void onClickGemIcon() {
        if (streamerView == null) return;

        if (!LoginHelper.isLoggedIn()) {
            LoginHelper.showLoginPopup(getContext());
            return;
        }

        // Posts a DETAIL ProfileEvent defined by ViewerProfileDialogFragment for whichever
        // subscriber shows the details.
        EventBus.getDefault().post(new ViewerProfileDialogFragment.ProfileEvent(ViewerProfileDialogFragment.ProfileEvent.EventType.DETAIL));
        EventBus.getDefault().post(new AnalyticsEvent("UserPopup_Detail", "Gems", null));
    }

    /**
     * Passes four gates in order: profile loaded, parent not in bookmark edit mode, streamer page
     * allowed, user logged in. Only then does it notify the listener (during a guest call),
     * dismiss and open the VIP subscription screen.
     */
    @OnClick(R.id.vip_icon)
    void onClickVipIcon() {
        if (streamerView == null) {
            return;
        }

        if (!canShowVipPage()) {
            return;
        }

        if (!isPossibleToMoveStreamerPage) {
            return;
        }

        if (!LoginHelper.isLoggedIn()) {
            LoginHelper.showLoginPopup(getContext());
            return;
        }

        if (guestCallRunning && listener != null) {
            listener.onClickVipBadgeFromStreamer();
        }

        EventBus.getDefault().post(new AnalyticsEvent("UserPopup_Detail", "Vipbadge", null));
        dismissAllowingStateLoss();
        // getActivity() is read after dismissAllowingStateLoss; the dismissal is asynchronous, so
        // the activity is still there to start the new screen.
        getActivity().startActivity(VipSubscriptionActivity.createIntent(getActivity()));

    }

    /**
     * The login check runs before the profile check, so a logged-out user is sent to log in and
     * the dialog closes even if the profile has not loaded.
     */
    @OnClick(R.id.manage)
    void onClickManageButton() {
        if (!LoginHelper.isLoggedIn()) {
            LoginHelper.showLoginPopup(getActivity());

            dismissAllowingStateLoss();
            return;
        }
        if (streamerView == null) {
            return;
        }
        // Inherited flag that ignores taps while a manage request is pending; it is set before the
        // request so a second quick tap returns here.
        if (isLoadingManageData) {
            return;
        }

        isLoadingManageData = true;

        // The stream and streamer ids come straight from the arguments, and the subscriber gets
        // this fragment twice.
        P7UserService.getManageInfo2(getArguments().getString(ARG_STREAM_ID), getArguments().getString(ARG_STREAMER_ID),
                new StreamerManageInfoSubscriber(this, this));
    }

    /**
     * Opens the streamer page when allowed. The dialog is dismissed first; when opened from the
     * player, the parent PlayerFragment's storePlayer is called before leaving.
     */
    @OnClick(R.id.user_image_container)
    void onClickUserImageContainerButton() {
        if (!isPossibleToMoveStreamerPage) {
            return;
        }

        if (streamerView != null) {
            dismissAllowingStateLoss();
            if (fromPlayer) {
                Fragment fragment = getParentFragment();
                if (fragment != null && fragment instanceof PlayerFragment) {
                    ((PlayerFragment) fragment).storePlayer();
                }
            }

            if (listener != null) {
                listener.onClickStreamerProfile();
                // The UserPage analytics event is only posted when a listener exists, but
                // navigation happens either way.
                EventBus.getDefault().post(new AnalyticsEvent("UserPopup_Detail", "UserPage", null));
            }
            PageNavigator.openStreamerPage(getActivity(), streamerView.getStreamer().getId());

        }
    }

    /**
     * Logged-out users get a login popup and the dialog closes. Otherwise the dialog closes and,
     * with a listener, PK mode shows an info popup instead of starting the guest call.
     */
    @OnClick(R.id.btn_guestcall)
    void onClickGuestCallButton() {

        if (!LoginHelper.isLoggedIn()) {
            LoginHelper.showLoginPopup(getActivity());

            dismissAllowingStateLoss();
            return;
        }

        if (streamerView != null) {
            dismissAllowingStateLoss();
            if (listener != null) {
                if (isPK) {
                    // The lambda does nothing, so OK only closes the popup.
                    UiUtil.askOk(getContext(), null, getString(R.string.liveglobal_battlepopup_desc_unabletoinviteguestduringmatch), () -> {});
                } else {
                    listener.onClickGuestCall();
                    EventBus.getDefault().post(new AnalyticsEvent("UserPopup_Detail", "RequestGuest", null));
                }
            }
        }
    }

    /**
     * Logged out: posts the Reply event with the false label now and hands showLoginPopupThen a
     * callback that posts the true label, then closes. Logged in: wraps the streamer's name and id
     * in a chat User and passes it to the listener.
     */
    @OnClick(R.id.btn_reply)
    void onClickReplyButton() {

        if (!LoginHelper.isLoggedIn()) {
            LoginHelper.showLoginPopupThen(getActivity(),
                    () -> EventBus.getDefault().post(new AnalyticsEvent("UserPopup_Detail", ClickLabels.buildUserLabel("Reply", true), null)));

            EventBus.getDefault().post(new AnalyticsEvent("UserPopup_Detail", ClickLabels.buildUserLabel("Reply", false), null));

            dismissAllowingStateLoss();
            return;
        }

        if (listener != null && streamerView != null) {
            User streamerViewer = new User();
            StreamerView streamer = streamerView.getStreamer();
            streamerViewer.setDisplayName(streamer.getName());
            streamerViewer.setHashedId(streamer.getId());
            listener.onClickStreamerReply(streamerViewer);

            EventBus.getDefault().post(new AnalyticsEvent("UserPopup_Detail", "Reply", null));

            dismiss();
        }
    }

    /**
     * Follow toggles straight away, but unfollow needs a yes in a confirmation dialog. The
     * listener learns the new state only after follow is called or unfollow is confirmed.
     */
    @OnClick(R.id.btn_follow)
    void onClickFollowButton() {
        if (streamerView == null) {
            return;
        }

        if (!LoginHelper.isLoggedIn()) {
            LoginHelper.showLoginPopupThen(getActivity(),
                    () -> EventBus.getDefault().post(new AnalyticsEvent("UserPopup_Detail", ClickLabels.buildUserLabel("Follow", true), null)));

            // Same labelling scheme as reply: the false label now, the true label from the
            // callback run by showLoginPopupThen.
            EventBus.getDefault().post(new AnalyticsEvent("UserPopup_Detail", ClickLabels.buildUserLabel("Follow", false), null));
            dismissAllowingStateLoss();
            return;
        }

        if (streamerView.isFollowing()) {

            UiUtil.showButtonDialog(
                    followButton.getContext(),
                    followButton.getResources().getString(R.string.channel_alert_unfollow),
                    new LabeledRunnable(followButton.getResources().getString(R.string.common_yes)) {
                        @Override
                        public void run() {
                            // Reads streamerView again when the button is pressed; it was non-null
                            // when the dialog opened.
                            unfollow(streamerView.getStreamer().getId());

                            if (listener != null) {
                                listener.onClickStreamerFollow(false);
                            }
                        }
                    }, new LabeledRunnable(followButton.getResources().getString(R.string.common_no)) {
                        @Override
                        public void run() {
                            // EMPTY
                        }
                    }
            );

            // The Unfollow event is posted when the confirmation is shown, not when the user
            // confirms.
            EventBus.getDefault().post(new AnalyticsEvent("UserPopup_Detail", "Unfollow", null));
        } else {
            // The follow request is sent even with no listener; only the listener call and the
            // Follow event depend on one.
            follow(streamerView.getStreamer().getId());

            if (listener != null) {
                listener.onClickStreamerFollow(true);
                EventBus.getDefault().post(new AnalyticsEvent("UserPopup_Detail", "Follow", null));
            }
        }
    }

    /**
     * The VIP page is blocked only while a parent PlayerFragment is in bookmark edit mode; any
     * other parent or none allows it.
     */
    private boolean canShowVipPage() {
        if (getParentFragment() instanceof PlayerFragment) {
            return !((PlayerFragment) getParentFragment()).isBookmarkEditMode();
        }

        return true;
    }


    /**
     * Shows the unblock prompt. isGuestCall picks the guest-call or mini-profile wording and is
     * passed to the listener with the streamer id.
     */
    final void askUnBlock(boolean isGuestCall) {
        if (streamerView == null) {
            return;
        }

        StreamerView streamer = streamerView.getStreamer();

        User user = new User();
        user.setHashedId(streamer.getId());
        // The name is wrapped with wrapLtr so it reads left-to-right inside the dialog and the
        // message.
        user.setDisplayName(ViewLayoutUtils.wrapLtr(streamer.getName()));
        user.setProfileImagePath(streamer.getProfileImageUrl());

        // insertLineBreak gets a width of 240 dp converted to pixels for this device.
        String message = isGuestCall ?
                ViewLayoutUtils.insertLineBreak(getString(R.string.liveglobal_usersettings_popupdesc_unblockuser, ViewLayoutUtils.wrapLtr(streamer.getName())), UiUtil.dipToPixelsInt(240), getContext())
                : ViewLayoutUtils.insertLineBreak(getString(R.string.linelivede_miniprofileunblockpopup_desc_confirmunblock, ViewLayoutUtils.wrapLtr(streamer.getName())), UiUtil.dipToPixelsInt(240), getContext());

        UiUtil.showUserBlockDialog(getContext(), "", user, message, new LabeledRunnable(getString(R.string.linelivede_player_profile_unblock_btn)) {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onConfirmUnBlock(streamer.getId(), isGuestCall);
                }

                dismiss();
            }
        });
    }

    /**
     * Shows the block prompt unless blocking is off-limits or already done. In PK outside the
     * player an info popup appears instead; an already-blocked streamer gets a toast.
     */
    final void askBlock() {
        if (streamerView == null) {
            return;
        }

        final StreamerView streamer = streamerView.getStreamer();

        if (isPK && !fromPlayer) {
            UiUtil.askOk(getContext(), "", getString(R.string.liveglobal_blockpopup_desc_gueststreamer), () -> {});
            return;
        }

        if (ViewerBlockListManager.getInstance().isBlocked(streamer.getId())) {
            UiUtil.showToastResource(R.string.player_block_already);
        } else {
            User user = new User();
            user.setHashedId(streamer.getId());
            user.setDisplayName(ViewLayoutUtils.wrapLtr(streamer.getName()));
            user.setProfileImagePath(streamer.getProfileImageUrl());
            // The main streamer and other streamers get different warning texts.
            String message = getString(isMainStreamer ? R.string.player_blockstreamer_msg : R.string.linelivede_blockconfirmpopup_desc_ifyoublock);

            UiUtil.showUserBlockDialog(getContext(), "", user, message, new LabeledRunnable(getString(R.string.player_block)) {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onConfirmBlock(streamer.getId());

                        EventBus.getDefault().post(new AnalyticsEvent("UserPopup_Detail", "Block_Popup_Confirm", null));
                    }

                    dismiss();
                }
            });

            // Block is posted when the prompt is shown; Block_Popup_Confirm is posted only on
            // confirm and only with a listener.
            EventBus.getDefault().post(new AnalyticsEvent("UserPopup_Detail", "Block", null));
        }
    }

    /**
     * Asks before reporting; yes gives the streamer id to the listener, cancel does nothing. The
     * Report event is posted as soon as the prompt is shown.
     */
    final void askReport() {

        UiUtil.showButtonDialog(
                getContext(),
                getString(R.string.player_settings_report_alert),
                new LabeledRunnable(getString(R.string.common_yes)) {
                    @Override
                    public void run() {
                        if (listener != null) {
                            // Reads streamerView when yes is pressed, without the null check used
                            // by askBlock and askUnBlock.
                            listener.onConfirmReport(streamerView.getStreamer().getId());

                            EventBus.getDefault().post(new AnalyticsEvent("UserPopup_Detail", "Report_Popup_Confirm", null));
                        }
                    }
                }, new LabeledRunnable(getString(R.string.common_cancel)) {
                    @Override
                    public void run() {
                        // EMPTY
                    }
                }
        );

        EventBus.getDefault().post(new AnalyticsEvent("UserPopup_Detail", "Report", null));
    }

    /**
     * Called by the base class after a follow succeeds; the button shows the unfollow label but
     * stays disabled, so it can't be toggled again from this dialog.
     */
    @Override
    protected void followSuccess() {
        followButton.setText(R.string.profilepopup_unfollow);
        followButton.setEnabled(false);
    }

    /**
     * The unfollow counterpart: it shows the follow label and also leaves the button disabled.
     */
    @Override
    protected void unFollowSuccess() {
        followButton.setText(R.string.profilepopup_follow);
        followButton.setEnabled(false);
    }

    @Override
    protected String getTrackingScreenName() {
        return "Player - User Popup";
    }

    /**
     * Callbacks the host implements; onAttach takes the parent fragment first, then the context.
     */
    public interface StreamerProfileDialogListener {

        void onClickStreamerReply(User user);

        void onClickStreamerFollow(boolean isFollow);

        void onClickGuestCall();

        void onClickStreamerProfile();

        void onClickVipBadgeFromStreamer();

        void onConfirmUnBlock(String streamerId, boolean isGuestCall);

        void onConfirmBlock(String streamerId);

        void onConfirmReport(String streamerId);

    }
}
