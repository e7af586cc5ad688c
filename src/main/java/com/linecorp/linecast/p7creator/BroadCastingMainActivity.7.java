package com.linecorp.linecast.p7creator;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LiveData;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.BlockRequest;
import com.linecorp.linecast.apiclient.p7model.GuestStreamPlayInfoView;
import com.linecorp.linecast.apiclient.p7model.MentionUser;
import com.linecorp.linecast.apiclient.p7model.OnAirEndedInfo;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.StreamAdminRequest;
import com.linecorp.linecast.apiclient.p7model.StreamerHomeView;
import com.linecorp.linecast.apiclient.p7model.StreamingUrlInfo;
import com.linecorp.linecast.apiclient.p7model.SubStreamPlayerView;
import com.linecorp.linecast.apiclient.p7model.UserRankingView;
import com.linecorp.linecast.apiclient.p7model.UserView;
import com.linecorp.linecast.apiclient.p7model.enums.GuestCallModeType;
import com.linecorp.linecast.apiservice.GuestStreamService;
import com.linecorp.linecast.apiservice.StreamAdminService;
import com.linecorp.linecast.apiservice.StreamerService;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.p7chat.ActiveViewerManager;
import com.linecorp.linecast.p7chat.ChatConnectionListener;
import com.linecorp.linecast.p7chat.ChatConnectionManager;
import com.linecorp.linecast.p7chat.ChatEventHandler;
import com.linecorp.linecast.p7chat.ChatMessageAdapter;
import com.linecorp.linecast.p7chat.LiveChatFragment;
import com.linecorp.linecast.p7chat.ViewerBlockListManager;
import com.linecorp.linecast.p7chat.model.Payload;
import com.linecorp.linecast.p7chat.model.data.AdminBlockInfoData;
import com.linecorp.linecast.p7chat.model.data.AdminUnblockInfoData;
import com.linecorp.linecast.p7chat.model.data.RankingUser;
import com.linecorp.linecast.p7chat.model.data.SystemMessageData;
import com.linecorp.linecast.p7chat.model.data.User;
import com.linecorp.linecast.p7creator.pk.ActivityStateChecker;
import com.linecorp.linecast.p7creator.pk.TimeUpdater;
import com.linecorp.linecast.p7creator.filtersticker.FilterStickerPack;
import com.linecorp.linecast.p7creator.ui.TouchableWrapperView;
import com.linecorp.linecast.p7creator2.MarkerInterface;
import com.linecorp.linecast.prototype.TypedPayload;
import com.linecorp.linecast.prototype.VoiceEffectListFragment;
import com.linecorp.linecast.ui.channel.UpcomingListFragment;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.common.component.TopOneToast;
import com.linecorp.linecast.ui.p7player.CommentInputView;
import com.linecorp.linecast.ui.p7player.dialog.PlayerDialogHelper;
import com.linecorp.linecast.ui.p7player.dialog.profile.StreamerProfileDialogFragment;
import com.linecorp.linecast.ui.p7player.dialog.profile.ViewerProfileOnRecordingDialogFragment;
import com.linecorp.linecast.ui.p7player.guestcall.CollaboViewController;
import com.linecorp.linecast.ui.p7player.guestcall.ResourceFrameBitmaps;
import com.linecorp.linecast.ui.player.pk.PkGameManager;
import com.linecorp.linecast.ui.p7player.pledge.PledgeOngoingFanListDialogFragment;
import com.linecorp.linecast.ui.p7player.pledge.PledgeRegisterFragment;
import com.linecorp.linecast.ui.poll.windows.PollWindowManager;
import com.linecorp.linecast.util.KeyboardDetector;
import com.linecorp.live.R;
import com.linecorp.yuki.camera.effect.android.model.StickerItem;
import com.linecorp.yuki.live.android.YukiLiveService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

/**
 * Broadcaster-side screen: it owns the live stream controller, chat fragment, guest-call
 * controllers and PK manager, and it receives the callbacks of the fragments and dialogs listed
 * here.
 */
public class BroadCastingMainActivity extends AppCompatActivity implements GestureDetector.OnGestureListener,
        ChatEventHandler, ChatConnectionListener,
        BaseFragment.InteractionListener, BroadCastingCollaboFragment.Listener,
        BroadCastingDecorateMenuFragment.DecorateMenuPageListener,
        BroadCastingEndViewFragment.OnEndViewFragmentInteractionListener,
        BroadCastingFilterStickerFragment.FilterStickerListener,
        BroadCastingInvitationFragment.InvitationListener,
        BroadCastingReadyToStartFragment.ReadyToStartListener,
        BroadCastingSelectChannelFragment.SelectChannelListener,
        BroadCastingStatusFragment.StatusInteractionListener,
        TimeUpdater.TimeUpdateListener, MarkerInterface,
        UpcomingListFragment.OnUpcomingEventListener, CommentInputView.CommentInputListener,
        StreamerProfileDialogFragment.StreamerProfileDialogListener,
        ViewerProfileOnRecordingDialogFragment.Listener {
    PKCreatorViewModel viewModel;
    PkGameManager pkManager;
    public boolean autoStart = true;
    public boolean isAudioOnly = false;
    OnAirEndedInfo onAirEndedInfo;
    CollaboViewController.ControllerPool guestCallManager;
    ActiveViewerManager activeLogger;
    RecorderState broadcastSettings;
    Fragment currentFragment = null;
    FragmentManager fragmentManager;
    String currentTitle = "";
    /*
     * 각 프래그먼트 들의 참조
     */
    private TouchableWrapperView touchWrapper = null;
    FrameLayout overlayContainer = null;
    private FrameLayout placardContainer = null;
    LiveChatFragment chatFragment = null;
    BroadCastingStatusFragment statusFragment = null;
    private BroadCastingInvitationFragment invitationFragment;

    FrameLayout categoryFrame;
    public CommentInputView commentInput;
    FrameLayout bottomContainer;
    private PollWindowManager pollWindow;
    private TopOneToast dialogComponent;


    BroadCastingFilterStickerFragment filterStickerFragment = null;
    BroadCastingStatusNotificationFragment statusNotificationFragment = null;


    private View clickBlockingView;
    private View headerView = null;
    private RelativeLayout bottomArea;


    boolean hasShownGuide = false;

    // BroadCasting AV 컨트롤러
    BroadcastStreamController broadcastController = null;

    private boolean isCameraReady = false;

    private String pendingMessage;

    final static String TAG;

    Handler mainHandler2 = new Handler(Looper.getMainLooper());
    TimeUpdater[] guestStreamSlots = new TimeUpdater[2];


    CollaboViewController.ChannelBitmapSource guestCallCallback =
            new ResourceFrameBitmaps(LineCastApp.getInstance().getBaseContext());
    private RelativeLayout contentLayout = null;


    private static boolean sPendingFlag = false;

    private MentionUser mentionUser = null;


    // 게스트 스트림 수신 시작
    private void startGuestStreamReceiving(User user) {
        // The broadcaster's own hashed id is skipped so that it never starts receiving its own
        // stream as a guest channel.
        String myUserId = LineCastApp.getAccount().getHashedUserId();
        // A null user passes this check but then fails on the next line's getHashedId call, so
        // callers must pass a non-null user.
        if (user != null && myUserId.equalsIgnoreCase(user.getHashedId())) {
            return;
        }
        // Only users who already have a guest slot controller get a stream; anyone else is ignored
        // without a request.
        CollaboViewController controller = guestCallManager.findByUserId(user.getHashedId());
        if (controller == null) {
            return;
        }
        // The play list is fetched per call instead of cached, so each guest join reads the
        // current player list and view mode from the server.
        GuestStreamService.getGuestPlayInfo(broadcastController.getPlayInfo().getStream().getStreamId(),
                new LifecycleObservedApiSubscriber(this) {
            @Override
            public final void onResult(Object response) {
                ResultContainer container = (ResultContainer) response;
                GuestStreamPlayInfoView playInfo = (GuestStreamPlayInfoView) container.getResult();
                // An empty or null player list leaves the view mode and every controller
                // unchanged.
                if (playInfo.getPlayerList() != null && playInfo.getPlayerList().size() > 0) {
                    // A missing recorder entry falls back to STANDARD view mode.
                    viewModel.guestCallState.setViewMode(((GuestStreamPlayInfoView) container.getResult()).getRecorder()
                            != null ? ((GuestStreamPlayInfoView) container.getResult()).getRecorder().getViewMode()
                            : GuestCallModeType.STANDARD);
                    for (SubStreamPlayerView player : playInfo.getPlayerList()) {
                        // Only the entry whose streamer id matches the joining user, compared
                        // ignoring case, is handled; the other guests' channels are left alone.
                        if (!player.getStreamer().getId().equalsIgnoreCase(user.getHashedId())) {
                            continue;
                        }
                        // The controller is reset before any channel work so that a stale binding
                        // is not shown if the restart fails.
                        controller.reset();
                        boolean started = false;
                        int channelKey = controller.channelKey;
                        // An existing channel key, one that is zero or above, is reused by
                        // restarting it with the new URL; a negative key means no channel has been
                        // opened yet.
                        if (channelKey >= 0 && broadcastController.restartChannelReceiving("startChannelReceiving",
                                channelKey, player.getRtmpPlayUrl())) {
                            controller.bindStreamer(player.getStreamer());
                            started = true;
                        }
                        // When the restart fails or there was no key, a new receiving channel is
                        // opened; a negative key returned from that call means it failed, and the
                        // controller stays reset.
                        if (!started) {
                            int newChannelKey = broadcastController.startChannelReceiving("startChannelReceiving",
                                    player.getRtmpPlayUrl());
                            if (newChannelKey >= 0) {
                                YukiLiveService liveService = broadcastController.liveService;
                                GuestCallModeType modeType = GuestCallModeType.EXPANDED;
                                ((LiveData) viewModel.guestCallState.viewMode).getValue();
                                controller.attach(liveService, newChannelKey, guestCallCallback, player.getStreamer());
                            }
                            // This return ends the handler once the matching player has been
                            // handled through the new-channel path.
                            return;
                        }
                        break;
                    }
                }
            }
        });
    }

    /**
     * Keeps the local block list in step with admin block and unblock events sent through chat;
     * block selects which payload data type is cast.
     */
    @Override
    public void onAdminBlockEvent(Payload payload, boolean block) {
        if (block) {
            AdminBlockInfoData data = (AdminBlockInfoData)payload.getData();
            ViewerBlockListManager.getInstance().markBlocked(data.getBlockedUser().getHashedId());
        } else {
            AdminUnblockInfoData data = (AdminUnblockInfoData)payload.getData();
            ViewerBlockListManager.getInstance().markUnblocked(data.getUnblockedUser().getHashedId());
        }
    }

    @Override
    public void onClickNewButtonEvent() {
        sendRecorderGa("OnAir Recorder", "chat_new");
        sendRecorderEvent("Chat_New_Click", null, null);
    }


    @Override
    public void onCustomChatPayload(ChatConnectionManager connectionManager, TypedPayload payload) {
        Logger.debug(TAG, "onCustomChatPayload:" + payload.name);
    }

    @Override
    public boolean canBlock(final User user) {
        // Users with no guest slot may be blocked; guest users may not, and the broadcaster gets
        // an explanatory popup instead.
        CollaboViewController controller = guestCallManager.findByUserId(user.getHashedId());
        if (controller == null ) {
            return true;
        }
        // A channel key of -1 means the guest was invited but is not streaming yet, so the
        // invited-guest message is shown; otherwise the guest-streamer message is shown.
        if (controller.channelKey == -1) {
            UiUtil.askOk(this, "", getString(R.string.liveglobal_blockpopup_desc_invitedguest), new Runnable() {
                @Override
                public void run() {
                }
            });
        } else {
            UiUtil.askOk(this, "", getString(R.string.liveglobal_blockpopup_desc_gueststreamer), new Runnable() {
                @Override
                public void run() {
                }
            });
        }
        return false;
    }

    /**
     * Only one profile dialog at a time: if one is already attached under the shared tag, the
     * request is dropped before any network call is made.
     */
    public final void showUserProfile(String userId, BlockRequest blockRequest) {

        FragmentManager fm = getSupportFragmentManager();
        Fragment f = fm.findFragmentByTag("dialog_tag_user_profile");
        if (f != null) {

            return;
        }

        StreamerService.getProfile2(userId, new LifecycleObservedApiSubscriber(this) {

            @Override
            public final void onResult(Object response) {

                StreamerHomeView view = (StreamerHomeView) ((ResultContainer) response).getResult();

                UserView streamer = view.getStreamer();

                // A chat User is built from the profile response so that the same dialog can be
                // used for both chat users and profile lookups.
                User dummyUser = new User();
                dummyUser.setHashedId(streamer.getId());
                dummyUser.setDisplayName(streamer.getName());
                dummyUser.setProfileImagePath(streamer.getProfileImageUrl());

                Map<String, Long> equipMap = new HashMap<>();

                // Only the frame item is copied into the equip map; getEquipItem must not be null
                // here.
                equipMap.put(User.Companion.getFrameItemId(), streamer.getEquipItem().getFrameItemId());

                dummyUser.setEquipItem(equipMap);
                showUserProfileDialog(dummyUser, blockRequest);
            }

            @Override
            public final boolean onNotFound() {
                UiUtil.showToastResource(R.string.linelivede_chat_toast_deleteduser);
                return true;
            }
        });
    }

    public final void dismissUserProfile() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment f = fm.findFragmentByTag("dialog_tag_user_profile");
        if (f != null) {
            // State loss is allowed so that dismissing still works after onSaveInstanceState, for
            // example while a dialog closes during backgrounding.
            fm.beginTransaction().remove(f).commitAllowingStateLoss();
        }
    }

    private void closePkDialogs() {
        dismissPendingDialogs();
        BroadCastingPKInviteFragment.close(fragmentManager);
        BroadCastingPKAcceptFragment.close(fragmentManager);
        BroadCastingPKUserFragment.close(fragmentManager);
    }

    private void removeCollaboFragment() {
        FragmentManager fm = getSupportFragmentManager();
        Fragment f = fm.findFragmentByTag("BroadCastingCollaboFragment");
        if (f != null) {
            fm.beginTransaction().remove(f).commitAllowingStateLoss();
        }
    }

    /**
     * Every profile-dialog action below calls this first so that the ranking and pledge dialogs do
     * not remain stacked over the result.
     */
    final void closeDialogs() {
        PlayerDialogHelper.dismissRankingDialog(statusFragment);
        PledgeOngoingFanListDialogFragment.close(getSupportFragmentManager());
    }

    @Override
    public final void reportUser(User user, BlockRequest blockRequest) {
        closeDialogs();
        StreamingUrlInfo playInfo = broadcastController.getStreamingUrlInfo();
        PlayerDialogHelper.showReportDialog(statusFragment,
                user.getHashedId(), playInfo.getStreamId(), blockRequest);
        sendRecorderGa("OnAir Recorder", "report");
    }

    @Override
    public final void applyBlock(BlockRequest blockRequest, boolean apply) {
        closeDialogs();

        if (apply) {
            ViewerBlockListManager.getInstance().blockUser(this, blockRequest);
            sendRecorderGa("OnAir Recorder", "block");
        } else {
            ViewerBlockListManager.getInstance().unblockUser(blockRequest);
        }
    }

    @Override
    public final void setAdmin(final User user, boolean add) {
        closeDialogs();
        if (add) {
            // Both admin calls report failure only through a toast; success is only logged, and no
            // local state changes.
            StreamAdminService.register2(new StreamAdminRequest(getStreamId2(), user.getHashedId()), new LifecycleObservedApiSubscriber(this) {
                @Override
                public final void onResult(Object result) {
                    Logger.debug(TAG, "Admin Register Success, UserId : " + user.getHashedId());
                }

                @Override
                public final void handleUnhandledError(Throwable e) {
                    UiUtil.showToast(ErrorMapper.messageForError(e));
                }
            });
        } else {
            StreamAdminService.remove2(new StreamAdminRequest(getStreamId2(), user.getHashedId()), new LifecycleObservedApiSubscriber(this) {
                @Override
                public final void onResult(Object result) {
                    Logger.debug(TAG, "Admin Remove Success, UserId : " + user.getHashedId());
                }

                @Override
                public final void handleUnhandledError(Throwable e) {
                    UiUtil.showToast(ErrorMapper.messageForError(e));
                }
            });
        }
    }

    @Override
    public final void inviteGuest(User user) {
        closeDialogs();
        sendGuestInvitation(user.getHashedId());
    }

    @Override
    public final void onFollowChanged(boolean followed) {
        closeDialogs();
        sendRecorderGa("OnAir Recorder",
                followed ? "follow" : "unfollow");
    }

    @Override
    public final void replyToUser(final User user) {
        closeDialogs();
        // The mention is inserted after a 500 ms delay, which lets the dialogs closed just above
        // go away before the keyboard and input take focus; the activity may have died in that
        // time, hence the check.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Activity dead check
                if (!ActivityStateChecker.isAlive(BroadCastingMainActivity.this)) {
                    return;
                }

                EditText editText = commentInput.getEditText();
                // NORMAL mode is forced so that a reply never goes out as a flying message or a
                // placard.
                commentInput.setMode(CommentInputView.MessageMode.NORMAL, "");
                // 멘션 처리
                String userName = "@" + user.getDisplayName();
                // The name is wrapped in the Unicode LRE/PDF marks U+202A and U+202C so that it
                // renders left to right inside right-to-left text.
                String userNameStr = '\u202a' + userName + '\u202c';

                Bitmap bitmap = createMentionBitmap(userNameStr);
                // If no bitmap can be made, the plain text is used; otherwise one ImageSpan covers
                // the whole wrapped name, so the mention shows as a single chip.
                if (bitmap == null) {
                    editText.setText(userNameStr);
                } else {
                    ImageSpan span = new ImageSpan(BroadCastingMainActivity.this, bitmap);
                    SpannableString spanText = new SpannableString(userNameStr);
                    spanText.setSpan(span, 0, userNameStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    editText.setText(spanText);
                }
                editText.append(" ");
                // Only one mention is kept; a later reply replaces it, and sending clears it.
                mentionUser = new MentionUser(user.getHashedId(), user.getDisplayName());
                hideInvitationWindow();
                // The caret goes after the trailing space so that typing continues after the
                // mention.
                editText.setSelection(editText.getText().toString().length());
                sendRecorderGa("OnAir Recorder", "reply");
            }
        }, 500L);
    }

    @Override
    public void onConfirmReport(String targetId) {
        if (!ActivityStateChecker.isAlive(BroadCastingMainActivity.this)) {
            return;
        }

        if (TextUtils.isEmpty(targetId)) {
            return;
        }

        // A report is only shown when the target is the current PK opponent, because the stream id
        // comes from the PK info; any other id is ignored.
        String streamId = "";
        if (pkManager.pkInfoView != null && targetId.equals(pkManager.pkInfoView.getPkStream().getStreamer().getId())) {
            streamId = pkManager.pkInfoView.getPkStream().getStreamId();
        }
        if (TextUtils.isEmpty(streamId)) {
            return;
        }
        PlayerDialogHelper.showReportDialog(statusFragment, targetId, streamId, null);
    }

    public final void hideInvitationWindow() {
        if (invitationFragment != null && !invitationFragment.isHidden()) {
            invitationFragment.hideWindow();
        }
        commentInput.showKeyboard();
    }

    public final boolean tryToConnectChat() {
        // While a PK match exists but its info has not loaded yet, the chat connection is held
        // back and false tells the caller that it did not connect.
        if (pkManager.hasPkMatch() && pkManager.pkInfoView == null) {
            Logger.debug(TAG, "tryToConnectChat - getPKInfo running");
            return false;
        }

        // 채팅 연결 시도
        if (chatFragment != null && !chatFragment.isChatConnected()) {
            chatFragment.reload(false);
            return true;
        }
        return false;
    }

    @Override
    public void onChatConnected(ChatConnectionManager connectionManager) {
        String chatRoomId = connectionManager.chatRoomId;
        // Events from a chat room that is not this stream are ignored; a null room id is treated
        // as this stream.
        if (chatRoomId != null && !chatRoomId.equals(getStreamId2()))
            return;

        ViewerBlockListManager.getInstance().stopRefreshTimer();
        ViewerBlockListManager.getInstance().refresh(true);

        ChatMessageAdapter adapter = chatFragment.getChatAdapter();
        // View types 1 and 2 are removed from the adapter on every (re)connect before the guide
        // may be added again.
        adapter.items.removeViewType(1);
        adapter.items.removeViewType(2);
        chatFragment.getChatAdapter().notifyDataSetChanged();
        // 방송 시작/재연결시 최초 1회 스트리머 가이드 출력
        if (!hasShownGuide) {
            chatFragment.addStreamerGuideMessagesIfNecessary(broadcastController.getAccessPolicy());
        }

        // A selected voice effect is announced again after a reconnect so that viewers who joined
        // meanwhile learn of it.
        if (filterStickerFragment != null && !filterStickerFragment.getLastVoiceType().equals(VoiceEffectListFragment.NONE_SELECT_EFFECT)) {
            filterStickerFragment.sendVoiceNotify(broadcastController.getPlayInfo().getStream().getStreamId(), true);
        }

        getPlacardManager().requestSyncInfo();

        // PK state is recovered only while the broadcast is running.
        if (viewModel.isRunning) {
            pkManager.recoverPkInfo2(getStreamId2());
        }
    }

    @Override
    public void onChatDisconnected(ChatConnectionManager connectionManager, final SystemMessageData systemMessage) {
        String chatRoomId = connectionManager.chatRoomId;
        if (chatRoomId != null && !chatRoomId.equals(getStreamId2()))
            return;

        commentInput.hideKeyboard();
    }

    @Override
    public void onPollEvent(Payload payload, Runnable unlockTask) {
        getPollWindow().onChatPollPayload(payload, unlockTask);
    }

    @Override
    public void onDecorationEvent(Payload payload) {
        Logger.debug(TAG, "onDecorationEvent ");
    }
    // 키보드 이벤트
    @Subscribe
    public void onKeyboardEvent(KeyboardDetector.SoftKeyboardState keyboardState) {
        // Despite its name, isCameraReady mirrors whether the soft keyboard is showing.
        if (keyboardState.showing) {
            isCameraReady = true;
        } else {
            isCameraReady = false;
        }

        // While a poll window is open, a keyboard that is showing belongs to the poll, so the
        // broadcast layout is left alone.
        if (pollWindow != null && pollWindow.isWindowShowing()) {
            if (isCameraReady) {
                return;
            }
        }

        // Activity dead check
        if (!ActivityStateChecker.isAlive(BroadCastingMainActivity.this)) {
            return;
        }

        // Before the stream has play info, only the channel-select screen reacts to the keyboard,
        // and only when no pledge registration is open.
        if (broadcastController == null || broadcastController.getPlayInfo() == null) {
            // 아직 방송이 시작하지 않은 상태
            if (PledgeRegisterFragment.getCurrent(getSupportFragmentManager()) == null
            && currentFragment instanceof BroadCastingSelectChannelFragment) {
                ((BroadCastingSelectChannelFragment) currentFragment).onKeyboardHeightChanged(keyboardState.showing);
            }

            return;
        }
        // Keyboard hidden: the normal broadcast chrome returns; the placard and pager show only
        // when a placard exists.
        if (keyboardState != null && !keyboardState.showing) {
            commentInput.setVisibility(View.GONE);
            clickBlockingView.setVisibility(View.GONE);
            bottomArea.setVisibility(View.VISIBLE);
            statusFragment.setHeaderVisibility(View.VISIBLE, viewModel.isRunning);
            getPollWindow().showPollIcon(View.INVISIBLE);

            // When placard input is closing, chat is kept out of view so that the placard stays as
            // the focus.
            if (commentInput.messageMode.equals(CommentInputView.MessageMode.PLACARD)) {
                updateChatVisibility(false);
            } else {
                if (hasPlacard()) {
                    getPlacardManager().show();
                }
            }
            if (hasPlacard()) {
                setPagerVisible(true);
                showOverlayContent();
                refreshChatLayout();
            } else {
                setChatAreaVisible(false);
                setPagerVisible( false);
                hidePlacardLayout();
            }

            if (dialogComponent != null) {
                dialogComponent.setVisible(true);
            }
        } else {
            commentInput.setVisibility(View.VISIBLE);
            commentInput.requestFocus();
            clickBlockingView.setVisibility(View.VISIBLE);
            bottomArea.setVisibility(View.INVISIBLE);
            statusFragment.setHeaderVisibility(View.GONE, viewModel.isRunning);

            if (commentInput.messageMode.equals(CommentInputView.MessageMode.PLACARD)) {
                setChatAreaVisible(false);
                hidePlacardLayout();
            } else {
                setChatAreaVisible(true);
                getPlacardManager().hide();
                refreshChatLayout();
            }
            getPollWindow().closePollIcon(View.INVISIBLE);
            setPagerVisible( false);
            updateCommentLayout();

            if (dialogComponent != null) {
                dialogComponent.setVisible(false);
            }
        }
        // The placard container is sized to the keyboard height while the keyboard is up and to
        // MATCH_PARENT when it is down; params are reassigned only on change so that no layout
        // pass runs otherwise.
        ViewGroup.LayoutParams params = placardContainer.getLayoutParams();
        if (params != null) {
            int layoutHeight = keyboardState.showing ? keyboardState.height : ViewGroup.LayoutParams.MATCH_PARENT;
            if (layoutHeight != params.height) {
                params.height = layoutHeight;
                placardContainer.setLayoutParams(params);
            }
        }

        if (chatFragment != null) {
            chatFragment.onKeyboardEvent(keyboardState.showing);
        }
    }
    // 채팅창의 SendButton 클릭 이벤트 처리 리스너 (공통)
    @Override
    public void onClickSendButton(EditText text, CommentInputView.MessageMode messageType) {
        // Activity dead check
        if (!ActivityStateChecker.isAlive(BroadCastingMainActivity.this)) {
            return;
        }

        // Any mode other than FLYINGMESSAGE or NORMAL is sent as a placard, trimmed; mentions
        // apply only to chat modes.
        if (chatFragment != null) {
            List<MentionUser> mentionIds = null;
            if (mentionUser != null) {
                mentionIds = new ArrayList<>();
                mentionIds.add(mentionUser);
            }
            if (messageType == CommentInputView.MessageMode.FLYINGMESSAGE) {
                chatFragment.sendFlyingMessage(text, getStreamId2(), text.getText().toString(), mentionIds);
            } else if (messageType == CommentInputView.MessageMode.NORMAL) {
                chatFragment.sendStreamerChatMessage(getStreamId2(), text.getText().toString(), mentionIds);
            } else {
                getPlacardManager().sendMessage(text.getText().toString().trim());
            }
        }
        // The input and the pending mention are cleared even when the chat fragment is null and
        // nothing was sent.
        text.setText("");
        mentionUser = null;
        sendRecorderGa("OnAir Recorder", "chat_send");
    }

    // 랭킹 정보를 업데이트 시켜줌
    protected final void setRankingUsers(List<UserRankingView> users) {
        // A null list leaves the ranking unchanged; an empty list clears it to no entries.
        if (users != null) {
            ArrayList<RankingUser> viewers = new ArrayList<>();
            for (UserRankingView viewer : users) {
                RankingUser vip = new RankingUser();
                vip.setHashedId(viewer.getId());
                vip.setDisplayName(viewer.getName());
                vip.setProfileImagePath(viewer.getProfileImageUrl());
                vip.setRankingScore(viewer.getRankingScore());

                Map<String, Long> equipMap = new HashMap<>();
                equipMap.put(User.Companion.getFrameItemId(), viewer.getEquipItem().getFrameItemId());

                vip.setEquipItem(equipMap);

                viewers.add(vip);
            }
            activeLogger.updateRankingUsers(viewers);
        }
    }
    @Subscribe
    public void onChangedFaceSticker(@Nullable StickerItem stickerItem) {
        // A null sticker maps to id -1, meaning no sticker.
        int id = stickerItem == null ? -1 : stickerItem.stickerId;
        // Ids that belong to filter sticker packs are handled elsewhere and are not saved or
        // logged here.
        if (FilterStickerPack.FilterStickerPackLookup.containsId(id)) {
            return;
        }
        broadcastSettings.stickerId = id;
        // Settings are saved only while streaming; in preview the id is kept only in memory.
        if (broadcastController.isStreaming()) {
            broadcastSettings.save(this);
        }

        pendingMessage = id == -1 ? "No Sticker" : String.valueOf(id);

        sendGaEventWithStream(broadcastController.isStreaming() ? "OnAir Recorder" : "Preview Recorder",
                "sticker");

        // The selected-index lookup is given the possibly null item, so filterStickerFragment must
        // exist whenever this event arrives.
        sendRecorderEvent("Sticker_Select",
                id == -1 ? "No Sticker" : stickerItem.sticker.getName(),
                Long.valueOf(filterStickerFragment.getSelectedStickerIdx(stickerItem)));
    }
}
