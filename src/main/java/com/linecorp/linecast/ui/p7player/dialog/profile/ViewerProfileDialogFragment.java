/*
 * Profile popup for a viewer inside the player: newInstance packs the user, stream, block payload
 * and multi-audio slot into fragment arguments, and the getters read them back on every call
 * instead of caching them. Once the profile loads, bindViews fills the base dialog's views and
 * hides the follow, reply and manage actions when the profile is the logged-in user's own. Button
 * handlers from the base class forward to a ProfileActionListener found in onAttach and post
 * analytics events on the default EventBus. The manage button fetches manage info through
 * P7UserService into a ViewerManageInfoSubscriber, whose actions call back into askBlock,
 * askUnBlock, askReport, askDisconnect and the mute helpers; the block, unblock and report dialogs
 * are held weakly so closeAllPopup can close them.
 */
package com.linecorp.linecast.ui.p7player.dialog.profile;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.OnClick;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.p7model.BlockRequest;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.SlotInfoView;
import com.linecorp.linecast.apiclient.p7model.StreamerHomeView;
import com.linecorp.linecast.apiclient.p7model.StreamerView;
import com.linecorp.linecast.apiclient.p7model.enums.LiveMode;
import com.linecorp.linecast.apiclient.p7model.enums.UserType;
import com.linecorp.linecast.apiservice.P7UserService;
import com.linecorp.linecast.tracking.constants.ClickLabels;
import com.linecorp.linecast.p7chat.model.data.User;
import com.linecorp.linecast.p7chat.ViewerBlockListManager;
import com.linecorp.linecast.ui.common.component.LevelTextView;
import com.linecorp.linecast.ui.common.UserInfoViews;
import com.linecorp.linecast.ui.common.LabeledRunnable;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.PageNavigator;
import com.linecorp.linecast.ui.p7player.PlayerFragment;
import com.linecorp.linecast.ui.p7player.event.AnalyticsEvent;
import com.linecorp.linecast.ui.userpage.vip.VipSubscriptionActivity;
import com.linecorp.linecast.util.QuantityFormatter;
import com.linecorp.linecast.util.ClickableTextUtils;
import com.linecorp.linecast.util.ViewLayoutUtils;
import com.linecorp.linecast.util.LoginHelper;
import com.linecorp.live.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import jp.quatenex.common.android.notice.util2.DimenUtil;

import org.greenrobot.eventbus.EventBus;

public class ViewerProfileDialogFragment extends BaseUserProfileDialogFragment {
    /**
     * Argument keys; each is written once in newInstance and read by the getters below.
     */
    private static final String ARG_LIVE = "arg.live";
    private static final String ARG_LIVE_MODE = "arg.live_mode";
    private static final String ARG_GUESTCALL_RUNNING = "arg.guestcall_running";
    private static final String ARG_BLOCK_PAYLOAD = "arg.block_payload";
    private static final String ARG_USER = "arg.user";
    private static final String ARG_BASE = "arg.base";
    private static final String ARG_STREAM_ID = "arg.stream_id";
    private static final String ARG_MULTI_AUDIO_SLOT_INFO = "arg.multi_audio_slot_info";
    private static final String ARG_MULTI_AUDIO_AS_GUEST = "arg.multi_audio_as_guest";

    /**
     * Set in onAttach and null when neither the parent fragment nor the context implements the
     * interface; every use checks it for null first.
     */
    ProfileActionListener listener;


    /**
     * Filled in bindViews from the loaded profile and compared with the session user in
     * onClickVipIcon; null before the profile loads.
     */
    private String streamerId;

    /**
     * slotInfoView may be null, in which case isMultiAudioGuest and isMutedMultiAudio both read
     * false.
     */
    public
    static ViewerProfileDialogFragment newInstance(User user, String base, String streamId, BlockRequest blockRequest,
                                                   boolean isLive, boolean isGuestcallRunning, LiveMode liveMode,
                                                   @Nullable SlotInfoView slotInfoView,
                                                   boolean isMultiAudioAsGuest) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_USER, user);
        args.putString(ARG_BASE, base);
        args.putString(ARG_STREAM_ID, streamId);
        args.putSerializable(ARG_LIVE_MODE, liveMode);
        args.putSerializable(ARG_BLOCK_PAYLOAD, blockRequest);
        args.putBoolean(ARG_LIVE, isLive);
        args.putBoolean(ARG_GUESTCALL_RUNNING, isGuestcallRunning);
        args.putSerializable(ARG_MULTI_AUDIO_SLOT_INFO, slotInfoView);
        args.putBoolean(ARG_MULTI_AUDIO_AS_GUEST, isMultiAudioAsGuest);
        ViewerProfileDialogFragment fragment = new ViewerProfileDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void setupDialog(Dialog dialog) {
        // Nothing to do.
    }

    @Override
    protected void initViews() {

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent fragment is checked first, so when both it and the host context implement the
        // listener, the parent wins.
        if (getParentFragment() instanceof ProfileActionListener) {
            listener = (ProfileActionListener) getParentFragment();
        } else if (getContext() instanceof ProfileActionListener) {
            listener = (ProfileActionListener) getContext();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    protected String getTrackingScreenName() {
        return "Player - User Popup";
    }

    @Override
    protected User getUser() {
        return (User) getArguments().getSerializable(ARG_USER);
    }

    @Override
    protected String getBase() {
        return getArguments().getString(ARG_BASE);
    }

    private String getStreamId() {
        return getArguments().getString(ARG_STREAM_ID);
    }

    private LiveMode getLiveMode() {
        return (LiveMode) getArguments().getSerializable(ARG_LIVE_MODE);
    }

    @Nullable
    final SlotInfoView getSlotInfoView() {
        return (SlotInfoView) getArguments().getSerializable(ARG_MULTI_AUDIO_SLOT_INFO);
    }

    private boolean isMultiAudioAsGuest() {
        return getArguments().getBoolean(ARG_MULTI_AUDIO_AS_GUEST);
    }


    /**
     * True only in MULTI_AUDIO mode with a slot that is on air; for example, MULTI_AUDIO with a
     * null slot gives false.
     */
    final boolean isMultiAudioGuest() {
        SlotInfoView slotInfoView = getSlotInfoView();
        return getLiveMode() == LiveMode.MULTI_AUDIO
                && slotInfoView != null && slotInfoView.isOnAir();
    }

    /**
     * The slot's mute flag counts only in MULTI_AUDIO mode; any other mode or a missing slot reads
     * as not muted, which ViewerMuteAction relies on to decide whether to log a mute.
     */
    final boolean isMutedMultiAudio() {
        SlotInfoView slotInfoView = getSlotInfoView();
        if (getLiveMode() == LiveMode.MULTI_AUDIO && slotInfoView != null) {
            return slotInfoView.getMute();
        }
        return false;
    }

    @Override
    protected void bindViews(StreamerHomeView streamerHomeView) {
        getArguments().getBoolean(ARG_LIVE);
        // Moving to the streamer page is turned off during a guest call or when joined to
        // multi-audio as a guest; onCompletedUnBlock applies the same two checks before turning it
        // back on.
        if (getArguments().getBoolean(ARG_GUESTCALL_RUNNING, false) || isMultiAudioAsGuest()) {
            isPossibleToMoveStreamerPage = false;
        }
        StreamerView streamer = streamerHomeView.getStreamer();
        // Kept so onClickVipIcon can tell whether the profile belongs to the logged-in user.
        streamerId = streamer.getId();

        userGenderView.setVisibility(View.GONE);
        vipIcon.setVisibility(streamer.isVipUser() ? View.VISIBLE : View.GONE);

        // gem 관련
        if (streamerHomeView.getCurrentGemCount() > 0) {
            gemCount.setVisibility(View.VISIBLE);
            gemCount.setGemCount(streamerHomeView.getCurrentGemCount());
        }

        // 팔로우 관련
        fanCountView.setText(QuantityFormatter.formatQuantity(R.plurals.player_channel_fan_number, streamer.getFanCount()));
        followerCountView.setText(QuantityFormatter.formatQuantity(R.plurals.player_channel_follower_number, streamer.getFollowerCount()));

        followButton.setText(streamerHomeView.isFollowing() ?
                R.string.profilepopup_unfollow : R.string.profilepopup_follow);

        // 설명
        String description = streamer.getDescription().replaceAll("\\n", " ");
        if (ClickableTextUtils.isBlank(description)) {
            descriptionView.setVisibility(View.GONE);
        } else {
            descriptionView.setText(description);
        }
        viewerLevelView.setLevel(LevelTextView.LevelType.VIEWER, streamer.getUserLevel());
        // The label and the number are joined with a single space, e.g. the level label followed
        // by " 12" for level 12.
        viewerLevelView.setText(getString(R.string.userpage_userlevel_level) + " " + streamer.getUserLevel());

        String currentUserId = LineCastApp.getSession().getUserId();
        // The user's own profile shows the streamer level (CELEB type for celebrities) and hides
        // manage, follow and reply.
        if (streamer.getId().equals(currentUserId)) {
            LevelTextView.LevelType levelType = streamer.isCelebrity() ? LevelTextView.LevelType.CELEB : LevelTextView.LevelType.STREAMER;
            streamerLevelView.setLevel(levelType, streamer.getStreamerLevel());
            streamerLevelView.setVisibility(View.VISIBLE);
            levelDivider.setVisibility(View.VISIBLE);
            manageButton.setVisibility(View.GONE);
            followButton.setVisibility(View.GONE);
            replyButton.setVisibility(View.GONE);
        } else {
            // Official-account (OA) users get no manage button.
            if (streamer.getUserType() == UserType.OA) {
                manageButton.setVisibility(View.GONE);
            }
            // The block state comes from the local block list and is replayed through the
            // completion callbacks with a null result, so the dialog starts in the matching
            // blocked or unblocked state.
            if (ViewerBlockListManager.getInstance().isBlocked(streamer.getId())) {
                onCompletedBlock(streamer.getId(), null);
            } else {
                onCompletedUnBlock(streamer.getId(), null);
            }

        }
        UserInfoViews.Helpers.bindGender(genderBadge, streamer.getGender(), streamer.getBirthday());
        // Each divider copies its badge's visibility, so a hidden badge also hides its divider.
        dividerGender.setVisibility(genderBadge.getVisibility());
        UserInfoViews.Helpers.bindFlag(countryBadge, countryText, streamer.getCountry());
        dividerCountry.setVisibility(countryBadge.getVisibility());
    }

    @OnClick(R.id.gemCount)
    void onClickGemIcon() {
        // Taps before the profile has loaded do nothing.
        if (streamerView == null) {
            return;
        }
        if (!LoginHelper.isLoggedIn()) {
            LoginHelper.showLoginPopup(getContext());
            return;
        }
        // The DETAIL event is for subscribers elsewhere that open the gem detail; the analytics
        // event follows it.
        EventBus.getDefault().post(new ProfileEvent(ProfileEvent.EventType.DETAIL));
        EventBus.getDefault().post(new AnalyticsEvent("UserPopup_Detail", "Gems", null));
    }

    @OnClick(R.id.vip_icon)
    void onClickVipIcon() {
        // The login check comes before the bookmark-edit check and the page-move check.
        if (!LoginHelper.isLoggedIn()) {
            LoginHelper.showLoginPopup(getContext());
            return;
        }
        if (!canShowVipPage()) {
            return;
        }
        // Taps do nothing while page movement is turned off, e.g. during a guest call.
        if (isPossibleToMoveStreamerPage) {
            if (listener != null) {
                listener.onClickVipBadgeFromViewer();
            }
            EventBus.getDefault().post(new AnalyticsEvent("UserPopup_Detail", "Vipbadge", null));
            // The popup is closed with state loss allowed before the VIP subscription screen
            // starts, so closing does not throw if state has already been saved.
            dismissAllowingStateLoss();
            if (LineCastApp.getSession().getUserId().equals(streamerId)) {
                getActivity().startActivity(VipSubscriptionActivity.createIntent(getActivity()));
            } else {
                getActivity().startActivity(VipSubscriptionActivity.createIntent(getActivity()));
            }
        }
    }

    @Override
    public void onCompletedUnBlock(String hashedId, ResultContainer resultContainer) {
        super.onCompletedUnBlock(hashedId, resultContainer);
        if (!getArguments().getBoolean(ARG_GUESTCALL_RUNNING, false) && !isMultiAudioAsGuest()) {
            isPossibleToMoveStreamerPage = true;
        }
        getArguments().getBoolean(ARG_LIVE, false);
    }

    @Override
    protected void handleGuestCallButtonClickEvent() {
        // no operation for viewer.
    }

    @Override
    protected void handleManageButtonClickEvent() {
        // A logged-out user gets the login popup, and this profile dialog closes.
        if (!LoginHelper.isLoggedIn()) {
            LoginHelper.showLoginPopup(getActivity());
            dismissAllowingStateLoss();
            return;
        }
        // isLoadingManageData is a flag against double taps. It is cleared only when the manage
        // dialog is dismissed, through ViewerManageDismissListener.
        if (isLoadingManageData) {
            return;
        }
        // Set before the asynchronous request so a second tap is ignored while it is pending.
        isLoadingManageData = true;

        // The request is keyed by the stream id and the viewer's hashed id; the subscriber builds
        // the manage menu whose actions call back into this fragment.
        P7UserService.getManageInfo2(getStreamId(), getUser().getHashedId(), new ViewerManageInfoSubscriber(this, this));
    }

    @Override
    protected void handleReplyButtonClickEvent() {

        // When logged out, the event built with false is posted at once, and the one built with
        // true goes in the runnable handed to showLoginPopupThen.
        if (!LoginHelper.isLoggedIn()) {
            LoginHelper.showLoginPopupThen(getActivity(), new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new AnalyticsEvent("UserPopup_Detail", ClickLabels.buildUserLabel("Reply", true), null));
                }
            });
            EventBus.getDefault().post(new AnalyticsEvent("UserPopup_Detail", ClickLabels.buildUserLabel("Reply", false), null));
            dismissAllowingStateLoss();
            return;
        }
        // With no listener, nothing is sent and the dialog stays open.
        if (listener != null) {
            listener.onClickReplyButton(getUser());
            EventBus.getDefault().post(new AnalyticsEvent("UserPopup_Detail", "Reply", null));
            dismiss();
        }
    }

    @Override
    protected void handleChannelButtonClickEvent(String streamerIdPayload) {
        // The popup closes first, the player is stored when the parent is a PlayerFragment, and
        // then the streamer page opens even when there is no listener.
        dismissAllowingStateLoss();
        Fragment playerFragment = getParentFragment();
        if (playerFragment != null && playerFragment instanceof PlayerFragment) {
            ((PlayerFragment) playerFragment).storePlayer();
        }
        if (listener != null) {
            listener.onClickViewerProfile();
            EventBus.getDefault().post(new AnalyticsEvent("UserPopup_Detail", "UserPage", null));
        }
        PageNavigator.openStreamerPage(getActivity(), streamerIdPayload);
    }

    @Override
    protected void handleFollowButtonClickEvent(boolean isFollow) {
        // Only a follow is logged here; an unfollow is logged through
        // handleNotifyUnfollowButtonClickEvent.
        if (listener != null) {
            listener.onClickViewerFollow(isFollow);
            if (isFollow) {
                EventBus.getDefault().post(new AnalyticsEvent("UserPopup_Detail", "Follow", null));
            }
        }
    }

    @Override
    protected void handleNotifyUnfollowButtonClickEvent() {
        EventBus.getDefault().post(new AnalyticsEvent("UserPopup_Detail", "Unfollow", null));
    }

    /**
     * Returns false only when the parent is a PlayerFragment in bookmark edit mode; any other
     * parent allows the VIP page.
     */
    private boolean canShowVipPage() {
        if (getParentFragment() instanceof PlayerFragment) {
            return !((PlayerFragment) getParentFragment()).isBookmarkEditMode();
        }
        return true;
    }

    /**
     * Weak references let closed dialogs be collected; entries are removed only by closeAllPopup.
     */
    List<WeakReference<DialogInterface>> dialogList = new ArrayList<>();


    /**
     * Event posted on the EventBus with an int type; DETAIL is the only type defined.
     */
    public static final class ProfileEvent {
        public static final class EventType {
            public static final int DETAIL = 1;
            private static final int VALUES[] = {DETAIL};

            protected EventType() {
            }
        }

        public final int type;

        ProfileEvent(int eventType) {
            this.type = eventType;
        }
    }

    /**
     * Host callbacks for this popup; in onConfirmUserBlock, blocking is true for a block and false
     * for an unblock.
     */
    public interface ProfileActionListener {
        void onClickVipBadgeFromViewer();

        void onClickViewerProfile();

        void onMuteMultiAudio(SlotInfoView slot);

        void onDisconnectMultiAudio(User viewerInfo);

        void onClickViewerFollow(boolean isFollow);

        void onClickReplyButton(User viewerInfo);

        void onConfirmUserBlock(BlockRequest unDeterminateBlockRequest, boolean blocking, boolean isAdmin);

        void onConfirmUserReport(User viewerInfo, BlockRequest blockRequest);
    }


    /**
     * On confirm, the listener gets the viewer and this profile dialog closes; this dialog is not
     * added to dialogList, so closeAllPopup leaves it open.
     */
    final void askDisconnect() {
        UiUtil.showButtonDialog(getContext(),
                getString(R.string.liveglobal_removeguestpopup_desc_confirmdisconnect),
                new LabeledRunnable(getString(R.string.liveglobal_guestinviterequests_button_disconnect)) {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onDisconnectMultiAudio(getUser());
                        }
                        dismiss();
                    }
                },
                LabeledRunnable.cancelAction());
    }

    final void askBlock(final boolean isAdmin) {
        // The block payload passed to newInstance is read here and forwarded unchanged to the
        // listener on confirm.
        final BlockRequest unDeterminateBlockRequest = (BlockRequest) getArguments().getSerializable(ARG_BLOCK_PAYLOAD);

        String content;
        // Admins see text naming the user, wrapped with a line break at a width of 240 dp; other
        // users see a generic confirmation.
        if (isAdmin) {
            String userDisplayName = getUser().getDisplayName();
            content = getString(R.string.liveglobal_usersettings_popupdesc_blockuser,
                    ViewLayoutUtils.wrapLtr(userDisplayName));
            int difference = DimenUtil.dpToPx(getContext(), 240.0);
            content = ViewLayoutUtils.insertLineBreak(content, difference, getContext());
        } else {
            content = getString(R.string.linelivede_blockconfirmpopup_desc_ifyoublock);
        }

        String blockBtnName = getString(R.string.player_block);
        Dialog dialog = UiUtil.showUserBlockDialog(getContext(), getBase(), getUser(), content,
                new LabeledRunnable(blockBtnName) {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onConfirmUserBlock(unDeterminateBlockRequest, true, isAdmin);
                            EventBus.getDefault().post(new AnalyticsEvent("UserPopup_Detail", "Block_Popup_Confirm", null));
                        }
                        // The profile dialog closes on confirm even when there is no listener.
                        dismiss();
                    }
                });
        // Tracked so closeAllPopup can close it.
        dialogList.add(new WeakReference<>((DialogInterface) dialog));
        // "Block" is logged when the dialog opens, and admins also log "Block_Admin"; the confirm
        // event is posted only when a listener exists.
        EventBus.getDefault().post(new AnalyticsEvent("UserPopup_Detail", "Block", null));
        if (isAdmin) {
            EventBus.getDefault().post(new AnalyticsEvent("UserPopup_Detail", "Block_Admin", null));
        }
    }

    final void askUnBlock(final boolean isAdmin) {
        final BlockRequest unDeterminateBlockRequest = (BlockRequest) getArguments().getSerializable(ARG_BLOCK_PAYLOAD);
        String displayName = getUser().getDisplayName();


        String content;
        // Unlike askBlock, both branches name the user, and both get the 240 dp line break below.
        if (isAdmin) {
            content = getString(R.string.liveglobal_usersettings_popupdesc_unblockuser,
                    ViewLayoutUtils.wrapLtr(displayName));
        } else {
            content = getString(R.string.linelivede_miniprofileunblockpopup_desc_confirmunblock,
                    ViewLayoutUtils.wrapLtr(displayName));
        }

        int difference = DimenUtil.dpToPx(getContext(), 240.0);

        content = ViewLayoutUtils.insertLineBreak(content, difference, getContext());

        String blockBtnName = getString(R.string.linelivede_player_profile_unblock_btn);

        Dialog dialog = UiUtil.showUserBlockDialog(getContext(), getBase(), getUser(), content, new LabeledRunnable(blockBtnName) {
            @Override
            public void run() {
                if (listener != null) {
                    // Nothing is logged on an unblock confirm, unlike a block confirm.
                    listener.onConfirmUserBlock(unDeterminateBlockRequest, false, isAdmin);
                }
                dismiss();
            }
        });
        dialogList.add(new WeakReference<>((DialogInterface) dialog));
    }

    final void askReport() {
        final BlockRequest unDeterminateBlockRequest = (BlockRequest) getArguments().getSerializable(ARG_BLOCK_PAYLOAD);
        final User viewerInfo = getUser();

        // "Yes" notifies the listener but leaves the profile dialog open; cancel does nothing
        // beyond closing the confirmation.
        Dialog dialog = UiUtil.showButtonDialog(getContext(),
                getString(R.string.player_settings_report_viewer),
                new LabeledRunnable(getString(R.string.common_yes)) {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onConfirmUserReport(viewerInfo, unDeterminateBlockRequest);
                            EventBus.getDefault().post(new AnalyticsEvent("UserPopup_Detail", "Report_Popup_Confirm", null));
                        }
                    }
                },
                new LabeledRunnable(getString(R.string.common_cancel)) {
                    @Override
                    public void run() {

                    }
                });
        dialogList.add(new WeakReference<>((DialogInterface) dialog));
        EventBus.getDefault().post(new AnalyticsEvent("UserPopup_Detail", "Report", null));
    }

    public void closeAllPopup() {
        // An empty list returns at once.
        if (dialogList == null || dialogList.size() == 0) return;
        for (WeakReference dialog : dialogList) {
            // Entries whose dialog has already been collected are skipped.
            if (dialog == null || dialog.get() == null) continue;
            ((DialogInterface) dialog.get()).dismiss();
        }
        // The list is emptied after dismissing, so a later call starts with no entries.
        dialogList.clear();
    }
}
