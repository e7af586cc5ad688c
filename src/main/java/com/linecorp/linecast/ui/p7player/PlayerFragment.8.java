/*
 * Drives the player screen for live and archived streams: it shows and hides the overlay controls,
 * reacts to chat connection and system messages, sends plain and paid flying chat messages,
 * follows the streamer, opens viewer profiles and pre-fills reply mentions. playInfo,
 * commonPlayer, chatOptions, billingBalance and flyingMessageCount are shared by these paths and
 * are read without being reloaded. A connected chat enables the comment and gift buttons, and any
 * system message disables them again and closes the gift panel. When chat finishes, the stream
 * result is fetched if needed, playback is stopped and cleaned up, and then the result dialog
 * opens.
 */
package com.linecorp.linecast.ui.p7player;

import android.animation.AnimatorSet;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.Bind;

import com.github.rubensousa.previewseekbar.PreviewSeekBar;
import com.linecorp.live.R;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.analytics.events.ClickEvents;
import com.linecorp.linecast.apiclient.api.P7PrivateStreamApi;
import com.linecorp.linecast.apiclient.callback.ApiCallback;
import com.linecorp.linecast.apiclient.error.ApiError;
import com.linecorp.linecast.apiclient.error.ApiError2;
import com.linecorp.linecast.apiclient.p7model.BillingBalance;
import com.linecorp.linecast.apiclient.p7model.BlockRequest;
import com.linecorp.linecast.apiclient.p7model.OnAirResultView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.ShareUrl;
import com.linecorp.linecast.apiclient.p7model.StreamerHomeView;
import com.linecorp.linecast.apiclient.p7model.StreamerView;
import com.linecorp.linecast.apiclient.p7model.UserView;
import com.linecorp.linecast.apiclient.p7model.ViewerPlayInfoView;
import com.linecorp.linecast.apiclient.p7model.enums.AccessPolicy;
import com.linecorp.linecast.apiservice.OnAirService;
import com.linecorp.linecast.apiservice.P7UserService;
import com.linecorp.linecast.apiservice.StreamerService;
import com.linecorp.linecast.events.user.FollowEvent;
import com.linecorp.linecast.level.LevelUpManager;
import com.linecorp.linecast.log.AppLogger;
import com.linecorp.linecast.p7chat.ActiveViewerManager;
import com.linecorp.linecast.p7chat.BaseChatFragment;
import com.linecorp.linecast.p7chat.ChatClient;
import com.linecorp.linecast.p7chat.ChatEventDispatcher;
import com.linecorp.linecast.p7chat.ChatEventListener;
import com.linecorp.linecast.p7chat.ChatEventListener2;
import com.linecorp.linecast.p7chat.ChatFragmentHost;
import com.linecorp.linecast.p7chat.ChatSession;
import com.linecorp.linecast.p7chat.LiveChatFragment;
import com.linecorp.linecast.p7chat.model.Payload;
import com.linecorp.linecast.p7chat.model.PayloadType;
import com.linecorp.linecast.p7chat.model.data.MessageData;
import com.linecorp.linecast.p7chat.model.data.SystemMessageData;
import com.linecorp.linecast.p7chat.model.data.User;
import com.linecorp.linecast.p7chat.model.data.request.MessageRequestData;
import com.linecorp.linecast.p7creator.BroadCastingStatusNotificationFragment;
import com.linecorp.linecast.player.CommonPlayerFragment;
import com.linecorp.linecast.player.PlayerStatusListener;
import com.linecorp.linecast.p7chat.ArchiveHost;
import com.linecorp.linecast.ui.BaseFragment;
import com.linecorp.linecast.ui.channel.UpcomingListFragment;
import com.linecorp.linecast.ui.coin.CoinChargeActivity;
import com.linecorp.linecast.ui.common.DialogHelper;
import com.linecorp.linecast.ui.common.pager.VerticalLoopViewPager;
import com.linecorp.linecast.ui.p7player.dialog.RankingDialogs;
import com.linecorp.linecast.ui.p7player.dialog.profile.StreamerProfileDialogFragment;
import com.linecorp.linecast.ui.p7player.dialog.profile.ViewerProfileDialogFragment;
import com.linecorp.linecast.ui.player.gift.GiftContainerFragment;
import com.linecorp.linecast.ui.p7player.guestcall.GuestCallFragment;
import com.linecorp.linecast.ui.p7player.pledge.PledgeOngoingFanListDialogFragment;
import com.linecorp.linecast.ui.vip.VipUserListFragment;
import com.linecorp.linecast.util.ComponentUtils;
import com.linecorp.linecast.util.KeyboardUtils;
import com.linecorp.linecast.util.LoginUtils;
import com.linecorp.linecast.util.ThrottleGate;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Observer;

public class PlayerFragment extends BaseFragment implements
        ChatEventDispatcher.ChatEventListener, ChatEventListener2,
        ChatSession.Listener, ChatEventListener, ChatFragmentHost,
        CommonPlayerFragment.Callback, ArchiveHost,
        UpcomingListFragment.Listener,
        VerticalLoopViewPager.TouchEventSkipChecker,
        CommentInputView.Listener,
        ToggleController.Listener,
        StreamerProfileDialogFragment.StreamerActionListener,
        ViewerProfileDialogFragment.ViewerActionListener,
        GiftContainerFragment.GiftContainerListener,
        StreamStatusManager.Listener,
        VipUserListFragment.Listener {

    @Bind(R.id.chat_input_view) CommentInputView commentInputView;
    @Bind(R.id.btn_comment) View commentButton;
    @Bind(R.id.btn_gift) ImageButton giftButton;
    @Bind(R.id.function_btn_group) View functionButtonAndLoveGroup;
    @Bind(R.id.player_gradation_group) View gradationGroup;
    @Bind(R.id.gift_content) View giftGroup;
    @Bind(R.id.player_controller_container) View playerControllerContainer;
    @Bind(R.id.seekbar) PreviewSeekBar seekbar;
    @Bind(R.id.flying_msg_bubble_layout) ViewGroup flyingMsgBubbleLayout;

    @Nullable ViewerPlayInfoView playInfo;
    @NonNull HeaderViewController headerController;
    private ToggleController chatOptions;
    CommonPlayerFragment commonPlayer;

    public BroadCastingStatusNotificationFragment broadcastStatusFragment;

    View contentView2;

    Bitmap thumbnail;
    PlayerContainerFragment.PlayerArguments containerListener;

    private ShareUrl shareUrl;
    private boolean isInvitationChecked;
    private boolean forcePlayUrl = false;
    boolean chatEnabled = false;

    private boolean isLoading = false;
    AnimatorSet animatorSet;

    private PromptlyStatsManager watchLogger;
    private boolean guestCallTracked = false;

    boolean isPrepared = false;
    private boolean bufferingErrorShown = false;
    /**
     * Forwards every update from the observed player straight to the placard manager, so placards
     * follow player state without this fragment reading it.
     */
    private Observer playerObserver = (observable, o) -> getPlacardManager().update(observable, o);

    Boolean pendingFlag;

    /**
     * Stays null until a balance fetch completes; onSendComment refuses to send a flying message
     * while it is null and starts a fetch instead.
     */
    private BillingBalance billingBalance = null;
    private boolean isChatVisible = false;
    /**
     * Number of flying messages the viewer can still send without paying; they are used before any
     * coins and the count is lowered once per sent flying message.
     */
    private int flyingMessageCount = 0;
    private boolean isPendingGiftShow = false;

    /**
     * Set for a 300 ms window in onGiftContainerClosed, right after the gift panel closes.
     */
    private final ThrottleGate<Boolean> clickDebouncer = new ThrottleGate<>();

    File cachedImageFile = null;
    File cacheFile = null;

    StreamStatusManager chatController;
    public ActiveViewerManager chatController2;
    /**
     * The hex hash suffix tells instances apart in logs, so two player pages alive at once write
     * under different tags.
     */
    final String logTag = "PlayerFragment_" + Integer.toHexString(this.hashCode());

    /**
     * Needs playInfo: without it nothing is stopped and the error is only logged and reported.
     * Otherwise playback is halted and cleaned up before the result dialog opens, whether the
     * result was passed in or has to be fetched.
     */
    private void showFinishedStreamDialog(OnAirResultView onAirResultView) {
        if (playInfo == null) {
            AppLogger.warn("Can't showFinishedStreamDialog. playInfoView is null.");
            reportPlayerError("Can't showFinishedStreamDialog. playInfoView is null.");
            return;
        }
        if (commonPlayer != null) {
            commonPlayer.stop();
        }
        cleanUpPlayback();
        if (onAirResultView != null) {
            openStreamResultDialog(playInfo, onAirResultView, shareUrl);
        } else {
            // With no result passed in, it is requested by stream id and the dialog opens from the
            // callback; on an unexpected error no dialog appears at all, and the failure is only
            // logged and reported.
            OnAirService.requestResult(playInfo.getStream().getStreamId(), new ApiCallback<ResultContainer<OnAirResultView>>(getActivity()) {
                @Override
                public void onSuccess(ResultContainer<OnAirResultView> result) {
                    PlayerFragment.this.openStreamResultDialog(playInfo, result.getResult(), shareUrl);
                }

                @Override
                public void onUnexpectedError(Throwable e) {
                    super.onUnexpectedError(e);
                    AppLogger.error(logTag, "showFinishedStreamDialog::onUnexpectedError" + e);
                    reportPlayerError("requestResult error" + e);
                }
            });
        }
    }

    @Override
    public final void hideControls() {
        // The guard keeps the view fields from being touched after the fragment has left its host.
        if (!ComponentUtils.isFragmentAlive(this)) {
            return;
        }

        // paused archives keep their controls on screen
        if (isOnAir3() || !isPlayerPaused()) {
            hideChatArea();
            hideSideButtons();
            hideBottomViews();

            HeaderViewController header = headerController;
            ViewFadeUtil.setVisibilityAnimated(header.headerInfoGroup, View.GONE);
            ViewFadeUtil.setVisibilityAnimated(header.headerButtonGroup, View.GONE);

            getPollController().hideWindows(2);
            setOverlayButtonsVisible(false);

            getPlacardManager().hide();

            ViewFadeUtil.setVisibilityAnimated(gradationGroup, View.GONE);

            boolean isOnAir = isOnAir3();
            // Assumes the parent is a PlayerContainerFragment; any other parent makes this cast
            // throw.
            boolean hasProgram = ((PlayerContainerFragment) getParentFragment()).hasProgramId();

            // Live and program streams never show the playback controller, so it is hidden at once
            // there; only archives fade it out.
            if (isOnAir || hasProgram) {
                playerControllerContainer.setVisibility(View.GONE);
            } else {
                ViewFadeUtil.setVisibilityAnimated(playerControllerContainer, View.GONE);
            }

            // The menu toggle is logged only while the flow view is not on screen.
            if (!isFlowViewVisible()) {
                logClickEvent("DisplayMenu_Click", ClickEvents.DisplayMenu.label(false));
            }
        }
    }

    @Override
    public final void showControls() {
        if (!ComponentUtils.isFragmentAlive(this)) {
            return;
        }

        showChatArea();
        showSideButtons();
        showBottomViews();

        ViewFadeUtil.fadeIn(functionButtonAndLoveGroup);
        ViewFadeUtil.fadeIn(gradationGroup);

        boolean isOnAir = isOnAir3();
        boolean hasProgram = ((PlayerContainerFragment) getParentFragment()).hasProgramId();

        // With a program id but no playInfo loaded yet, there is nothing to show in the header, so
        // it stays hidden.
        if (hasProgram && playInfo == null) {
            headerController.hideHeader();
        } else {
            headerController.showHeader();
        }

        getPollController().showWindows(2);
        setOverlayButtonsVisible(true);

        getPlacardManager().show();

        // Same rule as in hideControls: the seek controller only fades in for archives that are
        // neither live nor program streams.
        if (isOnAir || hasProgram) {
            playerControllerContainer.setVisibility(View.GONE);
        } else {
            ViewFadeUtil.fadeIn(playerControllerContainer);
        }

        if (!isFlowViewVisible()) {
            logClickEvent("DisplayMenu_Click", ClickEvents.DisplayMenu.label(true));
        }
    }

    private void showChatArea() {
        Fragment fragment = getChatFragment();
        if (fragment != null) {
            BaseChatFragment baseChatFragment = (BaseChatFragment) fragment;
            View hidableChatArea = baseChatFragment.hidableChatArea;
            ViewFadeUtil.fadeIn(hidableChatArea);
        }
    }

    private void hideChatArea() {
        Fragment fragment = getChatFragment();
        if (fragment != null) {
            BaseChatFragment baseChatFragment = (BaseChatFragment) fragment;
            View hidableChatArea = baseChatFragment.hidableChatArea;
            // INVISIBLE rather than GONE keeps the chat area's space in the layout, so nothing
            // around it shifts while controls are hidden.
            ViewFadeUtil.setVisibilityAnimated(hidableChatArea, View.INVISIBLE);
        }
    }

    /**
     * Needs playInfo to be non-null, since the streamer id is read from it. Returns early when the
     * viewer has no hash id or is the streamer.
     */
    private void followStreamer() {
        String hashId = LineCastApp.getAppSettings().getUserHashId();

        if (TextUtils.isEmpty(hashId) || hashId.equals(playInfo.getStream().getStreamer().getId())) {
            return;
        }

        // Unauthorized and server errors just hide the follow button, a network error shows the
        // network dialog and an API error shows its message. Each handler returns true.
        P7UserService.followStreamer(playInfo.getStream().getStreamer().getId(), new ApiCallback<ResultContainer<?>>(getActivity()) {
            @Override
            public boolean onUnauthorized() {
                headerController.setFollowVisible(false);
                return true;
            }

            @Override
            public boolean onNetworkError(ApiError2 e) {
                AppLogger.error(logTag, "onClickFollow::onNetworkError");
                showNetworkErrorDialog();
                return true;
            }

            @Override
            public boolean onApiError(ApiError apiError) {
                DialogHelper.showErrorDialog(getCallbackContext(), apiError.getMessage());
                return true;
            }

            @Override
            public boolean onServerError() {
                headerController.setFollowVisible(false);
                return true;
            }

            @Override
            public void onSuccess(ResultContainer<?> followResultContainer) {
                // On success a FollowEvent with the streamer id is posted and the follow button is
                // hidden, so the header does not offer a second follow.
                org.greenrobot.eventbus.c_2.a()
                        .e(new FollowEvent(playInfo.getStream().getStreamer().getId(), true, false));
                headerController.setFollowVisible(false);
            }
        });
    }

    @Override
    public final void onChatConnected() {
        if (!ComponentUtils.isFragmentAlive(this)) {
            return;
        }

        // The comment button always comes back on connect, but the gift button only does when the
        // stream has no program id.
        commentButton.setEnabled(true);

        if (!((PlayerContainerFragment) getParentFragment()).hasProgramId()) {
            giftButton.setEnabled(true);
        }
        // Gift state from an earlier session is dropped whenever chat connects.
        LineCastApp.getGiftManager().clear();

        // Player state and chat history are reset only when a chat fragment exists, so a reconnect
        // starts with an empty list.
        BaseChatFragment baseChatFragment = (LiveChatFragment) getChatFragment();
        if (baseChatFragment != null) {
            resetPlayerState();

            baseChatFragment.chatAdapter.clear();
            // Leaves the chat rule notice as the first item of the empty list.
            if (baseChatFragment.chatAdapter.getItemCount() == 0) {
                baseChatFragment.chatAdapter.addPayload(new Payload(PayloadType.INFORMATION, getString(R.string.player_chat_rule)));
            }

            View hidableChatArea = baseChatFragment.hidableChatArea;
            if (hidableChatArea != null && chatOptions != null) {
                // The chat area shows only when the chat option is on and the gift panel is
                // closed; if the view or chatOptions is missing, its visibility is left as it was.
                if (!chatOptions.enabled || isGiftShowing()) {
                    hidableChatArea.setVisibility(View.INVISIBLE);
                } else {
                    hidableChatArea.setVisibility(View.VISIBLE);
                }
            }
        }

        // A running guest call is told chat is ready, and so is the placard manager.
        GuestCallFragment fragment = GuestCallFragment.findGuestCall(this);
        if (fragment != null) {
            fragment.onChatReady();
        }

        getPlacardManager().onChatConnected();
    }

    @Override
    public final void onSystemMessage(SystemMessageData data) {
        if (!ComponentUtils.isFragmentAlive(this)) {
            return;
        }

        // Every system message, whatever its type, first disables commenting and gifting, closes
        // an open gift panel and clears gift state.
        hideCommentInput();

        commentButton.setEnabled(false);
        giftButton.setEnabled(false);

        if (isGiftShowing()) {
            GiftContainerFragment fragment = findGiftFragment();
            if (fragment != null) {
                fragment.closeGiftPanel();
            }
        }

        LineCastApp.getGiftManager().clear();

        if (data.getEventType() == SystemMessageData.EventType.CHAT_FINISHED) {

            // A finished chat with no stored result fetches the status by live id and shows the
            // finished dialog from the callback. When a result is already stored, nothing more
            // happens here.
            if (chatController.onAirResult == null) {
                final String liveId = getLiveId();
                OnAirService.fetchStatus(liveId, new ApiCallback<ResultContainer<OnAirResultView>>(this) {
                    @Override
                    public void onSuccess(ResultContainer<OnAirResultView> result) {
                        showFinishedStreamDialog(result.getResult());
                    }
                });
                return;
            }

        } else if (data != null && data.getEventType() == SystemMessageData.EventType.AUTH_ERROR &&
                data.getCode() == SystemMessageData.Code.AUTH_ERROR_INVALID_TOKEN) {
            this.chatEnabled = true;

            if (!this.chatEnabled) {
                AppLogger.debug("checkCancelInvited not request check!!");
                return;
            } else if (this.playInfo != null && this.playInfo.getStream() != null) {
                // The invitation check runs only for private streams with a non-empty stream id;
                // every other case just logs and returns.
                if (this.playInfo.getStream().getAccessPolicy() != AccessPolicy.PRIVATE) {
                    AppLogger.debug("checkCancelInvited stream is not private!!");
                    return;
                }

                String streamId = this.playInfo.getStream().getStreamId();
                if (streamId != null && streamId.length() > 0) {
                    // Boolean.TRUE.equals turns a null result into false, so isInvitationChecked
                    // is true only on an explicit true.
                    ApiCallback<ResultContainer<Boolean>> callback = new ApiCallback<ResultContainer<Boolean>>(getActivity()) {
                        @Override
                        public void onSuccess(ResultContainer<Boolean> result) {
                            PlayerFragment.this.isInvitationChecked = Boolean.TRUE.equals(result.getResult());
                        }
                    };

                    LineCastApp.getService(P7PrivateStreamApi.class).checkInvitation(streamId).b(rx.h.a_2.b()).a(rx.a.b.a_2.a()).a(callback);
                    return;
                }

                AppLogger.debug("checkCancelInvited streamId == null || streamId.length() <= 0!!");
                return;
            } else {
                AppLogger.debug("checkCancelInvited playInfoView == null || playInfoView.getStream() == null");
            }
        }
    }

    @Override
    public final void onChatRestored() {
        if (!ComponentUtils.isFragmentAlive(this)) {
            return;
        }

        hideCommentInput();

        // Only the comment button is re-enabled here; the gift button keeps whatever state the
        // last system message left it in.
        commentButton.setEnabled(true);
    }

    /**
     * Returns 0 when there is no player or no known position. A reported 0 is replaced by the
     * seekbar progress while progress is below max, e.g. player 0, max 60000, progress 12000 gives
     * 12000; at progress equal to max it stays 0.
     */
    @Override
    public final long getCurrentPosition() {
        if (commonPlayer == null) {
            return 0;
        }

        Long tmpPosition = commonPlayer.getPlaybackPosition();
        if (tmpPosition == null) {
            return 0;
        }

        if (tmpPosition == 0 && seekbar != null && seekbar.getMax() > seekbar.getProgress()) {
            return seekbar.getProgress();
        }

        return tmpPosition;
    }

    @Override
    public final boolean isPlaying() {
        if (commonPlayer == null) {
            return false;
        }

        return commonPlayer.isPlaying();
    }

    /**
     * True only for a non-live stream whose player listener reports PAUSED; a missing player or
     * listener counts as not paused.
     */
    @Override
    public final boolean isArchivePaused() {
        boolean isOnAir = isOnAir3();
        CommonPlayerFragment videoContent = commonPlayer;

        return !isOnAir &&
                videoContent != null && videoContent.listener != null &&
                videoContent.listener.status == PlayerStatusListener.PlayerStatus.PLAYER_STATUS_PAUSED;
    }

    @Override
    public final void onGiftContainerClosed() {
        clickDebouncer.setTemporarily(Boolean.TRUE, Boolean.FALSE, 300L);

        ViewFadeUtil.setVisibilityAnimated(giftGroup, View.GONE);
        functionButtonAndLoveGroup.setVisibility(View.VISIBLE);

        // chatOptions must be set by now, since it is read without a null check. The chat area
        // comes back only when the chat option is on, and the gift button only for live streams.
        if (chatOptions.enabled) {
            Fragment fragment = getChatFragment();
            if (fragment != null) {
                BaseChatFragment baseChatFragment = (BaseChatFragment) fragment;
                baseChatFragment.hidableChatArea.setVisibility(View.VISIBLE);
            }
        }

        setGiftButtonVisible(isOnAir3());
    }

    @Override
    public final void onEnterPipRequested() {
        // Picture-in-picture is refused while a guest call fragment is present.
        if (GuestCallFragment.findGuestCall(this) != null) {
            return;
        }
        storePlayerForPip();
    }

    @Override
    public final void onSendComment(final EditText input, CommentInputView.InputMode mode) {
        if (!ComponentUtils.isFragmentAlive(this)) {
            return;
        }

        // Sends only when the chat fragment is a LiveChatFragment; otherwise nothing is sent, but
        // the send event is still logged below.
        Fragment fragment = getChatFragment();
        if (fragment instanceof LiveChatFragment) {
            if (mode == CommentInputView.InputMode.FLYINGMESSAGE && playInfo != null && playInfo.getStream() != null) {
                BillingBalance balance = billingBalance;
                // Without a known balance the send is refused with an unknown-error toast while a
                // fetch starts, so the viewer's next attempt can go through.
                if (balance == null) {
                    fetchBillingBalance();
                    LineCastApp.getConfig().show(getString(R.string.common_error_unknown), 0, -1);
                    return;
                }
                // The balance object itself is the lock. Sending is blocked only when the price
                // exceeds the total and no free messages remain: price 10, total 5, free count 0
                // gives the shortage dialog, while a free count of 1 lets it through.
                synchronized (balance) {
                    // not enough coins and no free flying messages left
                    if (getFlyingMessagePrice() > balance.getTotal() && flyingMessageCount <= 0) {
                        if (commentInputView == null) {
                            AppLogger.warn("PlayerFragment", "showNotEnoughCoinDialog commentInputView == null");
                        } else {
                            // The keyboard is hidden so the dialog is visible, and cancelling
                            // brings the keyboard back on the same field.
                            final EditText editText = commentInputView.getEditText();
                            KeyboardUtils.hideKeyboard(getContext(), editText);
                            DialogHelper.showConfirmDialog(getContext(), getString(R.string.player_gift_shortage),
                                    new DialogHelper.Button(getString(R.string.settings_livecoin_charge)) {
                                        @Override
                                        public void onClick() {
                                            startActivity(CoinChargeActivity.createIntent(getContext()));
                                        }
                                    },
                                    new DialogHelper.Button(getString(R.string.common_cancel)) {
                                        @Override
                                        public void onClick() {
                                            KeyboardUtils.showKeyboard(getContext(), editText);
                                        }
                                    });
                        }
                        return;
                    }
                }
                // Runs after the flying message is sent. A free message is used first; only when
                // none remain is the local total lowered by the price, e.g. 50 minus 10 leaves 40,
                // without fetching a new balance.
                Runnable onSent = new Runnable() {
                    @Override
                    public void run() {
                        if (flyingMessageCount > 0) {
                            flyingMessageCount--;
                            updateFlyingMessageBubble(flyingMsgBubbleLayout.getVisibility() == View.VISIBLE);
                            updateFlyingMessageInput(commentInputView);
                        } else if (billingBalance != null) {
                            billingBalance.setTotal(billingBalance.getTotal() - getFlyingMessagePrice());
                        }
                        logClickEvent("Chat_Click", "FlyingChat_Send");
                    }
                };
                ((LiveChatFragment) fragment).sendFlyingMessage(input, playInfo.getStream().getStreamId(),
                        input.getText().toString(), flyingMessageCount > 0, onSent);
            } else {
                // Plain messages are sent only while the chat client is connected; when it is not,
                // the text is still cleared below without being sent.
                LiveChatFragment liveChatFragment = (LiveChatFragment) fragment;
                String message = input.getText().toString();
                ChatClient chatClient = liveChatFragment.chatClient;
                if (chatClient.isConnected()) {
                    if (chatClient.wordFilter != null && chatClient.wordFilter.matches(message)) {
                        // filtered messages are only shown locally
                        if (LoginUtils.isLoggedIn()) {
                            // The local echo is built from the stored user settings with an empty
                            // key and sentAt 0, and only for logged-in viewers. A filtered message
                            // from a viewer who is not logged in is dropped without notice.
                            User user = new User();
                            user.setHashedId(LineCastApp.getAppSettings().getUserHashId());
                            user.setDisplayName(LineCastApp.getSession().getUserName());
                            user.setProfileImagePath(LineCastApp.getAppSettings().getProfileImagePath());
                            user.setLevel(LevelUpManager.getCurrentLevel());
                            MessageData data = new MessageData();
                            data.setKey("");
                            data.setMessage(message);
                            data.setRoomId(chatClient.roomId);
                            data.setSender(user);
                            data.setSentAt(0L);
                            data.setFlyingMessage(false);
                            data.setPlayFlyingMessage(false);
                            Payload payload = new Payload<>(PayloadType.MESSAGE, data);
                            if (chatClient.messageListener != null) {
                                chatClient.messageListener.onMessage(payload);
                            }
                        }
                    } else {
                        // Unfiltered text is wrapped as a MESSAGE payload with an empty list and
                        // written straight to the connection as JSON.
                        String json = Payload.toJson(new Payload<>(PayloadType.MESSAGE,
                                new MessageRequestData(message, Collections.emptyList())));
                        chatClient.connection.send(json);
                    }
                }
                // The field is cleared after 200 ms on this path only; the flying-message path
                // leaves clearing to sendFlyingMessage.
                input.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        input.setText("");
                    }
                }, 200L);
            }
        }
        logEvent(getScreenName(), "chat_send");
    }

    @Override
    public final void onInputModeSelected(CommentInputView.InputMode mode) {
        // Choosing flying mode refreshes the balance ahead of time, so the check in onSendComment
        // usually finds it loaded.
        if (mode == CommentInputView.InputMode.FLYINGMESSAGE) {
            fetchBillingBalance();
            logClickEvent("Chat_Click", "FlyingChat_Click");
        }
    }

    public final void onUserClicked(UserView userView) {
        loadViewerProfile(userView.getId(), new BlockRequest(userView.getId(), null));
    }

    public final void loadViewerProfile(final String userFmid, final BlockRequest request) {
        // The dialog tag makes this a no-op while a viewer profile dialog is already shown.
        if (getChildFragmentManager().findFragmentByTag("dialog_tag_viewer_profile") != null) {
            return;
        }

        StreamerService.fetchProfile(userFmid, new ApiCallback<ResultContainer<StreamerHomeView>>(this) {
            @Override
            public void onSuccess(ResultContainer<StreamerHomeView> result) {
                StreamerHomeView viewerDetailView = result.getResult();
                UserView userView = viewerDetailView.getStreamer();

                User user = new User();

                user.setHashedId(userView.getId());
                user.setDisplayName(userView.getName());
                user.setProfileImagePath(userView.getProfileImageUrl());
                // Assumes the returned streamer is a StreamerView, since the cast would otherwise
                // throw; only the frame item id is copied into the equip item map.
                user.setVipUser(((StreamerView) userView).isVipUser());

                Map<String, Long> map = new HashMap<>();
                map.put("frameItemId", userView.getEquipItem().getFrameItemId());
                user.setEquipItem(map);

                showViewerProfile(user, request);
            }

            @Override
            public boolean onNotFound() {
                DialogHelper.showToast(R.string.linelivede_chat_toast_deleteduser);
                return true;
            }
        });
    }

    private void dismissRankingDialogs() {
        RankingDialogs.dismissRankingDialog(this);
        PledgeOngoingFanListDialogFragment.dismissFanList(getChildFragmentManager());
    }

    @Override
    public final void onReplyToUser(final String userName) {
        // Ranking and fan-list dialogs are closed first; the input is filled 500 ms later, and
        // only if the fragment is still alive and chat is visible.
        dismissRankingDialogs();

        new Handler().postDelayed(() -> {

            if (!ComponentUtils.isFragmentAlive(this) || !isChatVisible) {
                return;
            }

            EditText editText = commentInputView.getEditText();
            String userWithReply = "@" + userName;
            // The whole "@name" text is covered by one image span when a mention bitmap can be
            // made, so it behaves as a single chip; otherwise plain text is used.
            Bitmap bitmap = createMentionBitmap(userWithReply);

            if (bitmap == null) {
                editText.setText(userWithReply);
            } else {
                ImageSpan imageSpan = new ImageSpan(getContext(), bitmap);
                SpannableString spannableString = new SpannableString(userWithReply);
                spannableString.setSpan(imageSpan, 0, userWithReply.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                editText.setText(spannableString);
            }

            // The trailing space and the caret at the end let typing continue after the mention:
            // for name abc the field holds "@abc " with the caret at 5.
            editText.append(" ");
            commentInputView.showKeyboard();
            editText.setSelection(editText.getText().toString().length());

        }, 500L);

        logEvent("LIVE Player(PF)", "reply");
    }

}
