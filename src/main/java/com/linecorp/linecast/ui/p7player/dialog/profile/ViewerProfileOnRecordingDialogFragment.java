/*
 * Profile popup for a user, with controls to follow, reply, invite as guest, block, unblock,
 * report, set or remove admin, and disconnect. newInstance packs the user, stream and mode flags
 * into the arguments, and each getter reads them back. bindViews fills the views from the loaded
 * StreamerHomeView. Button handlers and the labeled Recording actions lead into the ask methods,
 * which show confirmation dialogs and hand the chosen operation to the Listener found in onAttach.
 * The manage button loads manage info through RecordingManageInfoSubscriber, and those actions
 * reach this fragment through owner.fragment.
 */
package com.linecorp.linecast.ui.p7player.dialog.profile;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7StreamerApi;
import com.linecorp.linecast.apiclient.p7model.BlockRequest;
import com.linecorp.linecast.apiclient.p7model.DebatePollInfoView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.SlotInfoView;
import com.linecorp.linecast.apiclient.p7model.StreamerHomeView;
import com.linecorp.linecast.apiclient.p7model.StreamerView;
import com.linecorp.linecast.apiclient.p7model.enums.LiveMode;
import com.linecorp.linecast.apiclient.p7model.enums.UserType;
import com.linecorp.linecast.apiservice.AuthRequestManager;
import com.linecorp.linecast.p7chat.ViewerBlockListManager;
import com.linecorp.linecast.p7chat.model.data.User;
import com.linecorp.linecast.p7creator.event.QueryItem;
import com.linecorp.linecast.ui.common.LabeledRunnable;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.common.UserInfoViews;
import com.linecorp.linecast.ui.common.component.LevelTextView;
import com.linecorp.linecast.util.ClickableTextUtils;
import com.linecorp.linecast.util.QuantityFormatter;
import com.linecorp.linecast.util.SystemUiUtils;
import com.linecorp.linecast.util.ViewLayoutUtils;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

public class ViewerProfileOnRecordingDialogFragment extends BaseUserProfileDialogFragment {
    /**
     * Bundle keys. newInstance writes each one and a getter reads it back, so changing a key means
     * changing both sides.
     */
    private static final String ARG_BASE = "arg.base";
    private static final String ARG_STREAM_ID = "arg.stream_id";
    private static final String ARG_LIVE_MODE = "arg.live_mode";
    private static final String ARG_USER = "arg.user";
    private static final String ARG_BLOCK_PAYLOAD = "arg.block_payload";
    private static final String ARG_ENBLE_GUESTCALL = "arg.enable_guestcall";
    private static final String ARG_IS_PK_MODE = "arg.is_pk_mode";
    private static final String ARG_MULTI_AUDIO_SLOT_INFO = "arg.multi_audio_slot_info";
    private static final String ARG_FROM_PK_MATCHING = "arg.from_pk_matching";
    private static final String ARG_MULTI_AUDIO_DEBATE_INFO = "arg.multi_audio_debate_info";

    /**
     * Shared re-entry guard for the reply, follow, guest-call, block, unblock, report and
     * set-admin actions. Block, unblock, report and set-admin clear it when their confirm dialog
     * is dismissed; guest call clears it after the PK notice, as the popup stays open. Reply,
     * follow and a sent guest call leave it set, as the popup closes.
     */
    private boolean isExecuteBlockCommend = false;
    /**
     * Package-visible so the labeled Recording actions can read it through owner.fragment. It
     * stays null when neither the parent fragment nor the context implements Listener, and each
     * call site checks for that.
     */
    Listener listener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The parent fragment is preferred over the hosting context when both implement Listener.
        if (getParentFragment() instanceof Listener) {
            listener = (Listener) getParentFragment();

        } else if (getContext() instanceof Listener) {
            listener = (Listener) getContext();
        }
    }

    /**
     * The only place that fills the arguments. Every getter reads getArguments(), which stays null
     * on an instance made with the plain constructor, so such an instance fails on first use.
     * slotInfoView and debatePollInfoView may be null.
     */
    public static ViewerProfileOnRecordingDialogFragment newInstance(
            User user,
            String base,
            String streamId,
            BlockRequest blockRequest,
            boolean isPKMode,
            boolean enableGuestCall,
            LiveMode liveMode,
            @Nullable SlotInfoView slotInfoView,
            boolean isFromPKMatching,
            @Nullable DebatePollInfoView debatePollInfoView) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_USER, user);
        args.putString(ARG_BASE, base);
        args.putString(ARG_STREAM_ID, streamId);
        args.putSerializable(ARG_LIVE_MODE, liveMode);
        args.putSerializable(ARG_BLOCK_PAYLOAD, blockRequest);
        args.putBoolean(ARG_IS_PK_MODE, isPKMode);
        args.putBoolean(ARG_ENBLE_GUESTCALL, enableGuestCall);
        args.putSerializable(ARG_MULTI_AUDIO_SLOT_INFO, slotInfoView);
        args.putBoolean(ARG_FROM_PK_MATCHING, isFromPKMatching);
        args.putSerializable(ARG_MULTI_AUDIO_DEBATE_INFO, debatePollInfoView);

        ViewerProfileOnRecordingDialogFragment dialog = new ViewerProfileOnRecordingDialogFragment();
        dialog.setArguments(args);
        return dialog;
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

    protected boolean getEnableGuestCall() {
        return getArguments().getBoolean(ARG_ENBLE_GUESTCALL);
    }

    private LiveMode getLiveMode() {
        return (LiveMode) getArguments().getSerializable(ARG_LIVE_MODE);
    }

    /**
     * True only in MULTI_AUDIO when no slot info was passed. For example, MULTI_AUDIO with a
     * SlotInfoView gives false, so bindViews then enables guest call only through the single-guest
     * flag.
     */
    private boolean getEnableMultiGuestCall() {
        return getLiveMode() == LiveMode.MULTI_AUDIO && getSlotInfoView() == null;
    }

    @Nullable
    final SlotInfoView getSlotInfoView() {
        return (SlotInfoView) getArguments().getSerializable(ARG_MULTI_AUDIO_SLOT_INFO);
    }

    private boolean isFromPKMatching() {
        return getArguments().getBoolean(ARG_FROM_PK_MATCHING);
    }

    /**
     * True only in MULTI_AUDIO with a non-null slot that is on air; any other live mode gives
     * false even when slot info is present.
     */
    final boolean isMultiAudioGuest() {
        SlotInfoView slotInfoView = getSlotInfoView();
        return getLiveMode() == LiveMode.MULTI_AUDIO && slotInfoView != null && slotInfoView.isOnAir();
    }

    /**
     * Uses the same mode and null checks as isMultiAudioGuest, but reads the slot's mute flag
     * instead of its on-air flag.
     */
    final boolean isMutedMultiAudio() {
        SlotInfoView slotInfoView = getSlotInfoView();
        return getLiveMode() == LiveMode.MULTI_AUDIO && slotInfoView != null && slotInfoView.getMute();
    }

    private boolean isPKMode() {
        return getArguments().getBoolean(ARG_IS_PK_MODE);
    }

    @Nullable
    final DebatePollInfoView getDebatePollInfoView() {
        return (DebatePollInfoView) getArguments().getSerializable(ARG_MULTI_AUDIO_DEBATE_INFO);
    }

    @Override
    protected void setupDialog(Dialog dialog) {
        SystemUiUtils.applyImmersiveToDialog(dialog);
    }

    @Override
    protected void initViews() {
        // INVISIBLE rather than GONE, so the button group keeps its layout space. bindViews also
        // hides the manage button in this case.
        if (isFromPKMatching()) {
            btnGroup.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void bindViews(StreamerHomeView streamerHomeView) {
        StreamerView streamerView = streamerHomeView.getStreamer();

        userGenderView.setVisibility(View.GONE);

        fanCountView.setText(
            QuantityFormatter.formatQuantity(R.plurals.player_channel_fan_number, streamerView.getFanCount())
        );
        followerCountView.setText(
                QuantityFormatter.formatQuantity(R.plurals.player_channel_follower_number, streamerView.getFollowerCount())
        );

        followButton.setText(streamerHomeView.isFollowing() ? R.string.profilepopup_unfollow : R.string.profilepopup_follow);

        // Newlines are replaced with spaces before the blank check and before display.
        String description = streamerView.getDescription().replaceAll("\\n", " ");

        if (ClickableTextUtils.isBlank(description)) {
            descriptionView.setVisibility(View.GONE);
        } else {
            descriptionView.setText(description);
        }

        vipIcon.setVisibility(streamerView.isVipUser() ? View.VISIBLE : View.GONE);
        // The gem view is only ever made visible here and never hidden. With a count of 0 it keeps
        // whatever visibility it already had.
        if (streamerHomeView.getCurrentGemCount() > 0) {
            gemCount.setVisibility(View.VISIBLE);
            gemCount.setGemCount(streamerHomeView.getCurrentGemCount());
        }

        boolean isFromPKMatching = isFromPKMatching();
        // When the popup comes from PK matching, it shows the streamer level instead of the viewer
        // level. The level type is CELEB for celebrities and STREAMER otherwise, and the viewer
        // level and its divider are hidden.
        if (isFromPKMatching) {
            streamerLevelView.setVisibility(View.VISIBLE);
            streamerLevelView.setLevel(
                    streamerView.isCelebrity() ? LevelTextView.LevelType.CELEB : LevelTextView.LevelType.STREAMER,
                    streamerView.getStreamerLevel()
            );

            viewerLevelView.setVisibility(View.GONE);
            levelDivider.setVisibility(View.GONE);
        } else {
            viewerLevelView.setLevel(LevelTextView.LevelType.VIEWER, streamerView.getUserLevel());
            viewerLevelView.setText(getString(R.string.userpage_userlevel_level) + " " + streamerView.getUserLevel());
        }

        // The manage menu is offered for any user type except OA, and never when the popup comes
        // from PK matching.
        if (streamerView.getUserType() != UserType.OA && !isFromPKMatching) {
            manageButton.setVisibility(View.VISIBLE);
        } else {
            manageButton.setVisibility(View.GONE);
        }

        isPossibleToMoveStreamerPage = false;

        // The block and unblock completion handlers are reused with a null result to set the
        // initial block state. Their overrides below also toggle guest call visibility. In PK mode
        // the unblock handler is skipped, and the button stays enabled even when guest call is
        // off, because the click handler then shows the PK notice instead.
        if (ViewerBlockListManager.getInstance().isBlocked(streamerView.getId())) {
            onCompletedBlock(streamerView.getId(), null);
            guestCallButton.setVisibility(View.GONE);
        } else {
            if (isPKMode()) {
                guestCallButton.setVisibility(View.VISIBLE);
                guestCallButton.setEnabled(true);
            } else {
                onCompletedUnBlock(streamerView.getId(), null);

                guestCallButton.setVisibility(View.VISIBLE);
                // Example: a MULTI_AUDIO stream with no slot info and enableGuestCall false still
                // enables the button through getEnableMultiGuestCall.
                guestCallButton.setEnabled(getEnableGuestCall() || getEnableMultiGuestCall());
            }
        }

        UserInfoViews.Helpers.bindGender(genderBadge, streamerView.getGender(), streamerView.getBirthday());
        // Each divider copies its badge's visibility, so a hidden gender or country badge also
        // hides its divider.
        dividerGender.setVisibility(genderBadge.getVisibility());

        UserInfoViews.Helpers.bindFlag(countryBadge, countryText, streamerView.getCountry());
        dividerCountry.setVisibility(countryBadge.getVisibility());
    }

    @Override
    protected void handleManageButtonClickEvent() {
        // isLoadingManageData ignores repeat taps. This method only ever sets it to true.
        if (isLoadingManageData) {
            return;
        }

        isLoadingManageData = true;
        String liveId = getStreamId();
        String hashId = getUser().getHashedId();
        // Loads the manage info of this user in the current stream.
        RecordingManageInfoSubscriber callback = new RecordingManageInfoSubscriber(this, this);

        // The subscriber is built with this fragment, and the labeled actions later read the
        // fragment and its listener through owner.fragment.
        AuthRequestManager.getInstance().requestWithRefresh(
                LineCastApp.getService(P7StreamerApi.class).getManageInfo(liveId, hashId),
                callback,
                false);
    }

    @Override
    protected void handleReplyButtonClickEvent() {
        if (isExecuteBlockCommend) {
            return;
        }

        isExecuteBlockCommend = true;

        if (listener != null) {
            listener.replyToUser(getUser());
            // Tracked taps are posted on the default EventBus as a QueryItem with the screen name
            // UserPopup_Detail and an action label.
            EventBus.getDefault().post(new QueryItem("UserPopup_Detail", "Reply", null));
            dismiss();
        }
    }

    @Override
    protected String getTrackingScreenName() {
        return null;
    }

    @Override
    protected void handleFollowButtonClickEvent(boolean following) {
        // The guard stays set after a follow change: the tap closes the popup, so a second tap on
        // it does nothing.
        if (isExecuteBlockCommend) {
            return;
        }

        isExecuteBlockCommend = true;

        if (listener != null) {
            listener.onFollowChanged(following);
            // Only a follow is tracked here; an unfollow tap is tracked in
            // handleNotifyUnfollowButtonClickEvent.
            if (following) {
                EventBus.getDefault().post(new QueryItem("UserPopup_Detail", "Follow", null));
            }
        }
    }

    @Override
    protected void handleChannelButtonClickEvent(String streamerId) {
    }

    @Override
    protected void handleGuestCallButtonClickEvent() {
        if (isExecuteBlockCommend) {
            return;
        }

        isExecuteBlockCommend = true;

        if (listener != null) {
            // In PK mode the invite is refused with a notice. The popup stays open, so the guard
            // is cleared.
            if (isPKMode()) {
                String title = "";
                String message = getString(R.string.liveglobal_battlepopup_desc_unabletoinviteguestduringmatch);
                UiUtil.askOk(getContext(), title, message, () -> {});
                isExecuteBlockCommend = false;
                return;
            }

            // The single-guest invite wins when both flags hold. If neither holds, no invite is
            // sent, but the tap is still tracked and the popup still closes.
            if (getEnableGuestCall()) {
                listener.inviteGuest(getUser());
            } else if (getEnableMultiGuestCall()) {
                listener.inviteMultiGuest(getUser());
            }
            EventBus.getDefault().post(new QueryItem("UserPopup_Detail", "InviteGuest", null));
            // dismissAllowingStateLoss does not throw if the host's state has already been saved,
            // unlike dismiss.
            dismissAllowingStateLoss();
        }
    }

    @Override
    protected void handleNotifyUnfollowButtonClickEvent() {
        EventBus.getDefault().post(new QueryItem("UserPopup_Detail", "Unfollow", null));
    }

    /**
     * Reached from RecordingBlockAction when the streamer has not blocked the user. The guard is
     * set only after the listener and canBlock checks pass, so a refused block closes the popup
     * without locking the other actions.
     */
    final void askBlock() {
        if (isExecuteBlockCommend) {
            return;
        }

        // Without a listener, or when blocking is not allowed, the popup just closes.
        if (listener == null || !listener.canBlock(getUser())) {
            dismiss();
            return;
        }

        isExecuteBlockCommend = true;
        
        // The block payload from newInstance is read here and captured by the confirm action,
        // which sends it with block set to true.
        BlockRequest request = (BlockRequest) getArguments().getSerializable(ARG_BLOCK_PAYLOAD);
        String desc = getString(R.string.linelivede_blockconfirmpopup_desc_ifyoublock);
        String ok = getString(R.string.player_block);
        LabeledRunnable onSelect = new LabeledRunnable(ok) {
            @Override
            public void run() {
                if (listener != null) {
                    listener.applyBlock(request, true);
                    EventBus.getDefault().post(new QueryItem("UserPopup_Detail", "Block_Popup_Confirm", null));
                }
                // Confirming closes the profile popup along with the block dialog.
                dismiss();
            }
        };

        Dialog blockDialog = UiUtil.showUserBlockDialog(getContext(), getBase(), getUser(), desc, onSelect);

        EventBus.getDefault().post(new QueryItem("UserPopup_Detail", "Block", null));

        // showUserBlockDialog returns the dialog it shows, and this dismiss listener is attached
        // straight after. Confirm and cancel both close that dialog, so either way the guard is
        // cleared.
        blockDialog.setOnDismissListener((dialog) -> isExecuteBlockCommend = false);
    }

    /**
     * Reached from RecordingDisconnectAction after prepareDisconnect. It returns early while
     * another guarded flow is open, but does not set the flag itself.
     */
    final void askDisconnect() {
        if (isExecuteBlockCommend) {
            return;
        }

        String title = getString(R.string.liveglobal_removeguestpopup_desc_confirmdisconnect);
        String ok = getString(R.string.liveglobal_guestinviterequests_button_disconnect);
        LabeledRunnable onSelect = new LabeledRunnable(ok) {
            @Override
            public void run() {
                if (listener != null) {
                    listener.disconnectGuest(getUser());
                }
                // Confirming asks the listener to disconnect the user as guest and closes the
                // popup. Cancel uses the shared cancelAction.
                dismiss();
            }
        };

        Dialog dialog = UiUtil.showButtonDialog(getContext(), title, onSelect, LabeledRunnable.cancelAction());
        dialog.setOnDismissListener((_dialog) -> isExecuteBlockCommend = false);
    }

    /**
     * Mirrors askBlock with block set to false: the same listener and canBlock checks and the same
     * payload, but no tracking events.
     */
    final void askUnBlock() {
        if (isExecuteBlockCommend) {
            return;
        }

        if (listener == null || !listener.canBlock(getUser())) {
            dismiss();
            return;
        }

        isExecuteBlockCommend = true;

        BlockRequest request = (BlockRequest) getArguments().getSerializable(ARG_BLOCK_PAYLOAD);
        String desc = getString(R.string.linelivede_miniprofileunblockpopup_desc_confirmunblock, ViewLayoutUtils.wrapLtr(getUser().getDisplayName()));
        // The text names the user and is line-wrapped by insertLineBreak at 240 dp converted to
        // pixels. askSetAdmin wraps its change-admin text the same way.
        String desc_line = ViewLayoutUtils.insertLineBreak(desc, UiUtil.dipToPixelsInt(240), getContext());
        String ok = getString(R.string.linelivede_player_profile_unblock_btn);
        LabeledRunnable onSelect = new LabeledRunnable(ok) {
            @Override
            public void run() {
                if (listener != null) {
                    listener.applyBlock(request, false);
                }
                dismiss();
            }
        };

        UiUtil.showUserBlockDialog(getContext(), getBase(), getUser(), desc_line, onSelect)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        isExecuteBlockCommend = false;
                    }
                });
    }

    /**
     * Reached from RecordingReportAction. There is no canBlock check, and confirming only calls
     * reportUser and logs the tap. The profile popup stays open, and the guard clears when the
     * yes/cancel dialog closes.
     */
    final void askReport() {
        if (isExecuteBlockCommend) {
            return;
        }

        isExecuteBlockCommend = true;

        BlockRequest request = (BlockRequest) getArguments().getSerializable(ARG_BLOCK_PAYLOAD);
        User user = getUser();

        String title = getString(R.string.player_settings_report_viewer);
        String ok = getString(R.string.common_yes);
        String cancel = getString(R.string.common_cancel);
        Dialog dialog = UiUtil.showButtonDialog(getContext(), title, new LabeledRunnable(ok) {
            @Override
            public void run() {
                if (listener != null) {
                    listener.reportUser(user, request);
                    EventBus.getDefault().post(new QueryItem("UserPopup_Detail", "Report_Popup_Confirm", null));
                }
            }
        }, new LabeledRunnable(cancel) {
            @Override
            public void run() {

            }
        });

        EventBus.getDefault().post(new QueryItem("UserPopup_Detail", "Report", null));

        dialog.setOnDismissListener((_dialog) -> isExecuteBlockCommend = false);
    }

    /**
     * adminCount comes from RecordingSetAdminAction as the admin list size. In PK mode a toast
     * replaces the dialog and the guard is never set. Example: 0 or null shows the plain confirm,
     * while 1 shows the change-admin text naming this user.
     */
    final void askSetAdmin(@Nullable Integer adminCount) {
        if (isExecuteBlockCommend) {
            return;
        }

        if (isPKMode()) {
            UiUtil.showToast(getString(R.string.liveglobal_battle_toast_cantsetuserasadmin));
            return;
        }

        isExecuteBlockCommend = true;

        User user = getUser();

        String title;
        if (adminCount == null || adminCount == 0) {
            title = getString(R.string.liveglobal_usersettings_desc_confirmasadmin);
        } else {
            String desc = getString(R.string.liveglobal_usersettings_popupdesc_changeadmin, ViewLayoutUtils.wrapLtr(user.getDisplayName()));
            title = ViewLayoutUtils.insertLineBreak(desc, UiUtil.dipToPixelsInt(240), getContext());
        }

        String ok = getString(R.string.common_ok);
        String cancel = getString(R.string.common_cancel);
        Dialog dialog = UiUtil.showButtonDialog(getContext(), title, new LabeledRunnable(ok) {
            @Override
            public void run() {
                if (listener != null) {
                    // Confirming grants admin through the listener, and the profile popup stays
                    // open.
                    listener.setAdmin(user, true);
                    EventBus.getDefault().post(new QueryItem("UserPopup_Detail", "SetAsAdmin_Popup_Confirm", null));
                }
            }
        }, new LabeledRunnable(cancel) {
            @Override
            public void run() {

            }
        });

        EventBus.getDefault().post(new QueryItem("UserPopup_Detail", "SetAsAdmin", null));

        dialog.setOnDismissListener((_dialog) -> isExecuteBlockCommend = false);
    }

    /**
     * Revokes admin straight away through the listener, with no confirmation, no guard check and
     * no dismiss.
     */
    final void askRemoveAdmin() {
        User user = getUser();

        if (listener != null) {
            listener.setAdmin(user, false);
        }
    }

    @Override
    public void onCompletedBlock(String streamerId, ResultContainer resultContainer) {
        super.onCompletedBlock(streamerId, resultContainer);
        guestCallButton.setVisibility(View.GONE);
    }

    @Override
    public void onCompletedUnBlock(String streamerId, ResultContainer resultContainer) {
        super.onCompletedUnBlock(streamerId, resultContainer);

        guestCallButton.setVisibility(View.VISIBLE);
    }

    /**
     * Callbacks the host supplies for every operation; this fragment and the labeled actions only
     * decide when to call them. canBlock is checked before both the block and unblock dialogs.
     * applyBlock and reportUser receive the BlockRequest from the arguments. setBlocked and
     * removeGuest are called only from the labeled actions.
     */
    public interface Listener {
        void prepareDisconnect();

        void applyBlock(BlockRequest request, boolean block);

        void reportUser(User user, BlockRequest request);

        void setBlocked(User user, boolean isBlocked);

        void setAdmin(User user, boolean isAdmin);

        void replyToUser(User user);

        void onFollowChanged(boolean follow);

        void inviteGuest(User user);

        void disconnectGuest(User user);

        boolean canBlock(User user);

        void inviteMultiGuest(User user);

        void removeGuest(SlotInfoView slotInfoView);
    }
}
