/*
 * Hosts the chat message board for one room. It reads a serialized Room from its arguments, binds
 * the layout views, connects a MessageInputController to the input, reply and close views, and
 * drives a child MessageListFragment found by tag. Once the activity exists it starts up to four
 * independent loads (block status, user relation, message setting, streamer profile), and the
 * shared resumeAction runs only when both the setting flag and the profile flag are true,
 * whichever request finishes last. Each onResume reloads the setting unless chat was disabled, and
 * can wrap the action so the input regains focus if the keyboard was open at pause. onDestroyView
 * undoes every listener and bus registration made in onCreateView.
 */
package com.linecorp.linecast.messageboard;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7MessageApi;
import com.linecorp.linecast.apiclient.callback.ApiCallback2;
import com.linecorp.linecast.apiclient.callback.ApiCallback3;
import com.linecorp.linecast.apiclient.p7model.BlockRequest;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.StreamerHomeView;
import com.linecorp.linecast.apiservice.MessageService;
import com.linecorp.linecast.apiservice.StreamerService;
import com.linecorp.linecast.apiservice.TokenRefresher;
import com.linecorp.linecast.event.layout.KeyboardHeightEvent;
import com.linecorp.linecast.log.AppLogger;
import com.linecorp.linecast.messageboard.model.MessageSetting;
import com.linecorp.linecast.messageboard.model.MessageSettingView;
import com.linecorp.linecast.messageboard.model.UserPenalty;
import com.linecorp.linecast.messageboard.model.UserRelation;
import com.linecorp.linecast.messageboard.model.UserView;
import com.linecorp.linecast.messageboard.view.MessageInputView;
import com.linecorp.linecast.network.obs.DefaultImageSize;
import com.linecorp.linecast.p7chat.BlockListManager;
import com.linecorp.linecast.p7chat.ViewerBlockListManager;
import com.linecorp.linecast.p7chat.ratelimit.ChatBlockPolicies;
import com.linecorp.linecast.p7chat.ratelimit.ChatBlockPolicy;
import com.linecorp.linecast.p7creator.BaseRecorderFragment;
import com.linecorp.linecast.ui.AppNavigator;
import com.linecorp.linecast.ui.MessageBoardActivity;
import com.linecorp.linecast.ui.PenaltyMessages;
import com.linecorp.linecast.ui.common.DialogAction;
import com.linecorp.linecast.ui.common.DialogHelper;
import com.linecorp.linecast.util.DisplayUtils;
import com.linecorp.linecast.util.KeyboardHeightDetector;
import com.linecorp.linecast.util.KeyboardUtils;
import com.linecorp.linecast.util.ViewUtils;
import com.linecorp.linecast.widget.DetectableSoftKeyboardRelativeLayout;
import com.linecorp.linecast.widget.KeyboardDetectorBindAction;
import com.linecorp.live.R;

import java.io.Serializable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as the reply listener for the input controller, the unblock listener for the input view,
 * and a block listener registered with ViewerBlockListManager; of the block callbacks
 * only onCompletedUnBlock does any work.
 */
public class MessageBoardFragment extends BaseRecorderFragment implements MessageInputController.ReplyListener,
        MessageInputView.UnblockListener, BlockListManager.BlockListener {

    /**
     * Posted on the EventBus and received by onActionEvent; only ActionType.ONE is acted on, and
     * it reloads the block status.
     */
    public static final class ActionEvent {
        public int action;

        public ActionEvent(int action) {
            this.action = action;
        }

        public static final class ActionType {
            public static final int ONE = 1;
            public static final int TWO = 2;
            public static final int THREE = 3;
            private static final int[] VALUES = {ONE, TWO, THREE};

            protected ActionType() {
            }
        }
    }

    /**
     * Filled by ButterKnife.bind in onCreateView and set back to null by ButterKnife.unbind in
     * onDestroyView, so these views are only usable between those two calls.
     */
    @Bind(R.id.toolbar)
    protected Toolbar toolbar;
    @Bind(R.id.message_disabled_view)
    protected View messageDisabledView;
    @Bind(R.id.message_container)
    protected DetectableSoftKeyboardRelativeLayout messageContainer;
    @Bind(R.id.message_input_view)
    protected MessageInputView messageInputView;
    @Bind(R.id.profile_image)
    protected ImageView messageDisabledProfile;
    @Bind(R.id.reply_info_layout)
    protected View replyInfoLayout;
    @Bind(R.id.reply_name)
    protected TextView replyNameView;
    @Bind(R.id.reply_close)
    protected ImageView replyCloseBtn;
    @Bind(R.id.chat_deactivated_bg)
    protected View chatDeactivatedBgView;

    /**
     * Stays null until the first successful setting load; updateChatVisibility, resumeAction and
     * the menu handler all check for null before using it.
     */
    private MessageSetting messageSetting;
    private MessageListFragment messageList;
    /**
     * Copied from room in onActivityCreated; it stays null when no Room argument was given, and
     * then onResume only updates visibility instead of loading the setting.
     */
    private String roomId = null;
    /**
     * Stops a second loadMessageSetting call while a request is in flight; the second call is
     * dropped together with its callback.
     */
    private boolean settingLoading = false;
    /**
     * Once a load flag is true, loadAll skips that request; settingsLoaded and profileLoaded
     * together decide when the resume callback may run.
     */
    private boolean blockStatusLoaded = false;
    private boolean settingsLoaded = false;
    private boolean relationLoaded = false;
    private boolean profileLoaded = false;
    /**
     * Set from the room setting's activation state; once true, onResume returns before reloading
     * the setting, refreshing the input mode or refreshing the list.
     */
    private boolean chatDisabled = false;
    /**
     * Updated from KeyboardEvent and copied into pendingResume in onPause.
     */
    private boolean keyboardVisible = false;
    private boolean pendingResume = false;
    private Room room;
    /**
     * Created only when the room has an id, and handed to the input controller as its spam
     * checker.
     */
    private ChatBlockPolicy<String> chatSubscriber;
    /**
     * Package-visible because PenaltyApplyAction reads it directly.
     */
    UserPenalty userPenalty;
    MessageBoardPresenter presenter = new MessageBoardPresenter();
    MessageInputController inputController = new MessageInputController(this);

    /**
     * Runs after both the setting and the profile are loaded. It first applies the penalty: an
     * inactive penalty shows the violation popup, and an activated one switches the input to
     * BANNED with the penalty message and drops any reply target. It then loads the list when the
     * room uses chat and there is no inactive penalty.
     */
    private Runnable resumeAction = new Runnable() {
        @Override
        public final void run() {
            if (userPenalty != null) {
                if (!userPenalty.isActivated()) {
                    presenter.showViolationPopup();
                } else {
                    messageInputView.setBannedReason(PenaltyMessages.getPenaltyMessage(userPenalty));
                    messageInputView.setMode(MessageInputView.InputMode.BANNED);
                    presenter.chatEnabled = true;
                    inputController.clearReply();
                }
            }

            if (messageSetting != null && messageSetting.isUseChat() &&
                    (userPenalty == null || userPenalty.isActivated())) {
                // 채팅 사용 가능 유저에 대해서만 초기 진입
                messageList.ensureLoaded();
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments room stays null, so getRoomId, getRoomName and getStreamerName all
        // return null.
        Bundle args = getArguments();

        if (args != null) {
            room = (Room) args.getSerializable("ARGS_ROOM");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_message_board, container, false);
        // Must come before any bound field is touched below.
        ButterKnife.bind(this, root);

        toolbar.setNavigationIcon(R.drawable.live_actionbar_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hidden before navigating back so the soft keyboard does not stay open over the
                // previous screen.
                KeyboardUtils.hideKeyboard(getActivity());
                getActivity().onBackPressed();
            }
        });

        messageInputView.setEditTextHint(R.string.liveglobal_chat_placeholder_enteramessage);
        // Caps a comment at 140 characters.
        messageInputView.setCommentMaxLength(140);
        messageInputView.setUnblockListener(this);
        // The controller's inputView is set before it is dereferenced on the next line, and the
        // reply views are set before the close button listener is attached.
        inputController.inputView = messageInputView;
        inputController.inputView.getEditText().setOnClickListener(inputController.inputClickListener);
        messageInputView.setSendListener(inputController);
        inputController.replyInfoLayout = replyInfoLayout;
        inputController.replyNameView = replyNameView;
        inputController.replyCloseBtn = replyCloseBtn;
        inputController.replyCloseBtn.setOnClickListener(inputController.replyCloseListener);

        // Spam checking is set up only when there is a room id to check against.
        if (getRoomId() != null) {
            chatSubscriber = ChatBlockPolicies.createDefaultPolicy();
            inputController.spamChecker = chatSubscriber;
        }

        inputController.replyListener = this;
        // Both registrations are undone in onDestroyView; without that the bus and the block list
        // manager would keep calling a fragment whose views are gone.
        EventBus.getDefault().register(this);
        ViewerBlockListManager.getInstance().addListener(this);

        // post defers the container's runnable to its message queue, so it runs after the view
        // returned here is attached.
        messageContainer.post(new KeyboardDetectorBindAction(messageContainer));

        return root;
    }

    /**
     * The Room is stored under the same key that onCreate reads back, so it must stay
     * Serializable.
     */
    public static MessageBoardFragment newInstance(Room room) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("ARGS_ROOM", room);

        MessageBoardFragment f = new MessageBoardFragment();
        f.setArguments(bundle);
        return f;
    }

    public final void goToPosition(Room room) {
        AppLogger.debug("message_board_fragment", "goToPosition " + room);

        // messageList is only assigned in onActivityCreated, so this must not be called earlier.
        messageList.goToPosition(room);
    }

    /**
     * With a room id the setting is reloaded on every resume. If the keyboard was open at pause,
     * resumeAction is wrapped in PendingRunnable so the input is focused again after it runs. The
     * list is refreshed only after its initial load, so the first resume does not refresh it
     * twice.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (roomId == null) {
            updateChatVisibility();
        } else {
            if (chatDisabled) return;
            if (pendingResume) {
                loadMessageSetting(new PendingRunnable(resumeAction));
                // Cleared right after use so focus is restored only once per pause.
                pendingResume = false;
            } else {
                loadMessageSetting(resumeAction);
            }
        }

        refreshInputMode();

        if (messageList.initialLoadDone) messageList.refreshAll();
    }

    /**
     * Does nothing until a setting is loaded; after that it shows either the chat container or the
     * disabled view, never both.
     */
    public final void updateChatVisibility() {
        if (messageSetting == null) return;
        if (messageSetting.isUseChat()) {
            messageDisabledView.setVisibility(View.GONE);
            messageContainer.setVisibility(View.VISIBLE);
        } else {
            messageDisabledView.setVisibility(View.VISIBLE);
            messageContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // ADJUST_RESIZE shrinks the window when the keyboard opens so the input stays visible, and
        // STATE_HIDDEN keeps the keyboard closed when the board opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        roomId = getRoomId();

        presenter.fragment = this;
        presenter.roomId = roomId;
        presenter.violationBanner = chatDeactivatedBgView;
        // Found by tag; every later messageList call assumes this lookup succeeded.
        messageList = (MessageListFragment) getChildFragmentManager().findFragmentByTag("message_list");

        // Only the owner of the board gets the settings menu and a fixed title; for others the
        // title comes from loadRoomInfo.
        if (LineCastApp.isCurrentUser(presenter.roomId)) {
            toolbar.inflateMenu(R.menu.message_board_menu);
            toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getItemId() == R.id.menu_more) {
                        // Taps are ignored until the list's first load is done when chat is in
                        // use, so the empty flag passed to the settings screen reflects real
                        // content.
                        if (messageSetting != null && messageSetting.isUseChat() && !messageList.initialLoadDone) {
                            return true;
                        }
                        KeyboardUtils.hideKeyboard(getActivity());
                        boolean empty = messageList.isEmpty();
                        AppNavigator.navigateTo(getActivity(), MessageSettingFragment.newInstance(messageSetting, roomId, empty));
                        return true;
                    }
                    return false;
                }
            });
            toolbar.setTitle(R.string.liveglobal_chat_title_chat);
        }

        DefaultImageSize.ProfileM.load(messageInputView.profileImage, LineCastApp.getSession().getProfileImageUrl(), true);
        messageInputView.setMode(MessageInputView.InputMode.INPUT);

        refreshInputMode();

        DefaultImageSize.ProfileM.load(messageDisabledProfile, LineCastApp.getSession().getProfileImageUrl(), true);

        if (LineCastApp.isCurrentUser(presenter.roomId)) {
            // Own board: the streamer profile does not need to be loaded
            profileLoaded = true;
        }
        // On the owner's board profileLoaded is already true, so resumeAction waits only for the
        // setting.
        loadAll(resumeAction);

        if (LineCastApp.isCurrentUser(presenter.roomId)) {
            LineCastApp.getEventTracker().logPage("MyPage - ChatBoard");
        } else {
            LineCastApp.getEventTracker().logPage("UserPage - ChatBoard");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saved before hiding the keyboard, so the next onResume knows focus should be restored.
        pendingResume = keyboardVisible;
        KeyboardUtils.hideKeyboard(getActivity());
    }

    /**
     * Unregisters from the block list manager and the bus, detaches the input listeners, then
     * tears down the container's keyboard height provider. It clears the provider's listener and
     * activity, removes the provider from both view tree observers and dismisses its popups, so
     * those objects no longer point at the activity.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ViewerBlockListManager.getInstance().removeListener(this);
        messageInputView.setUnblockListener(null);
        inputController.inputView.setSendListener(null);
        inputController.replyListener = null;
        EventBus.getDefault().unregister(this);

        AppLogger.debug("DetectableSoftKeyboardRelativeLayout", "unbind()");
        KeyboardHeightDetector provider = messageContainer.keyboardDetector;
        provider.listener = null;
        provider.activity = null;
        if (provider.resizeContentView != null) {
            // Before API 16 only the older removeGlobalOnLayoutListener name exists.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                provider.resizeContentView.getViewTreeObserver().removeGlobalOnLayoutListener(provider);
            } else {
                provider.resizeContentView.getViewTreeObserver().removeOnGlobalLayoutListener(provider);
            }
            provider.resizeContentView = null;
        }
        if (provider.fixedContentView != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                provider.fixedContentView.getViewTreeObserver().removeGlobalOnLayoutListener(provider);
            } else {
                provider.fixedContentView.getViewTreeObserver().removeOnGlobalLayoutListener(provider);
            }
            provider.fixedContentView = null;
        }
        if (provider.resizePopup != null) {
            provider.resizePopup.setContentView(null);
            provider.resizePopup.dismiss();
            provider.resizePopup = null;
        }
        if (provider.fixedPopup != null) {
            provider.fixedPopup.setContentView(null);
            provider.fixedPopup.dismiss();
            provider.fixedPopup = null;
        }

        // Unbinding comes last because the steps above still read bound fields.
        ButterKnife.unbind(this);
    }

    @Subscribe
    public void onKeyboardEvent(KeyboardHeightEvent event) {
        // The keyboard counts as visible when the event says so, or when its height exceeds the
        // navigation bar plus 10dp; for example, with a 126px bar and 10dp equal to 30px, a 200px
        // height is above 156 and counts as visible, while a null event counts as hidden.
        keyboardVisible = event != null && (event.showing || event.height > DisplayUtils.getNavigationBarHeight(getActivity()) + DisplayUtils.dpToPx(10.0F));
    }

    @Override
    public final void onReplyTargetChanged(final MessageItem targetItem) {
        // Scrolls the list so the message being replied to is on screen.
        messageList.scrollToItem(targetItem);
    }

    @Override
    public final void onMessageSent(final MessageItem newItem, UserView userView, String itemId) {
        // The presenter handles a sent message together with its author view and item id.
        presenter.notifyMessageSubmitted(newItem, userView, itemId);
    }

    public final String getRoomId() {
        return room != null ? room.roomId : null;
    }

    public final String getRoomName() {
        return room != null ? room.roomName : null;
    }

    public final String getStreamerName() {
        return room != null ? room.streamerName : null;
    }

    /**
     * Fetches the streamer profile and sets the toolbar title from the formatted name. If the
     * viewer is blocked by the streamer, or the API reports an error, chat is shown as disabled
     * and profileLoaded stays false, so the callback never runs. On success the callback runs only
     * if the setting has also loaded; otherwise loadMessageSetting runs it later.
     */
    private void loadRoomInfo(Runnable callback) {
        StreamerService.getProfile2(roomId, new ApiCallback2<ResultContainer<StreamerHomeView>>(getContext()) {
            @Override
            public void onSuccess(ResultContainer<StreamerHomeView> resultContainer) {
                if (toolbar == null) return;
                StreamerHomeView result = resultContainer.getResult();

                String broadcastId = ViewUtils.formatName(result.getStreamer().getName());
                presenter.broadcastId = broadcastId;
                toolbar.setTitle(broadcastId);

                if (result.isBlockedByStreamer()) {
                    presenter.showChatDisabled();
                } else {
                    profileLoaded = true;

                    if (callback != null) {
                        if (settingsLoaded && profileLoaded) callback.run();
                    }
                }
            }

            @Override
            public boolean handleApiError() {
                presenter.showChatDisabled();
                return true;
            }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                // The error is shown in the list only while it has nothing loaded yet, so an error
                // does not replace messages that are already shown.
                if (!messageList.initialLoadDone) messageList.showError(error);
            }
        });
    }

    /**
     * Only records that the request succeeded; the response carries no data, and on failure the
     * flag stays false so a later loadAll tries again.
     */
    private void loadBlockStatus(String roomId) {
        MessageService.getReadSetting2(roomId, new ApiCallback2<ResultContainer>(getContext()) {
            @Override
            public void onSuccess(ResultContainer result) {
                blockStatusLoaded = true;
            }
        });
    }

    /**
     * Loads the room setting and the user's penalty, then checks in this order: chat deactivated
     * (hide keyboard, toast), inactive penalty (violation popup), and, for someone who is not the
     * owner, a room that does not use chat. Each check returns before settingsLoaded is set, so
     * resumeAction does not run in those cases.
     */
    final void loadMessageSetting(Runnable callback) {
        if (settingLoading) return;
        settingLoading = true;

        final String accessToken = LineCastApp.getSession().getApiToken();
        MessageService.getMessageSetting2(roomId, accessToken, new ApiCallback3<ResultContainer<MessageSettingView>>(this) {
            @Override
            public void onSuccessWithValidLifecycle(final ResultContainer<MessageSettingView> resultContainer) {
                settingLoading = false;

                if (resultContainer == null || resultContainer.getResult() == null) {
                    AppLogger.error("updateMessageSetting onSuccessWithValidLifecycle " +
                            "resultContainer == null || resultContainer.getResult() == null");
                    return;
                }

                MessageSettingView resultMessageSetting = resultContainer.getResult();

                if (resultMessageSetting == null) {
                    AppLogger.error("updateMessageSetting onSuccessWithValidLifecycle resultMessageSetting == null");
                    return;
                }

                messageSetting = resultMessageSetting.getRoomSetting();
                chatDisabled = !messageSetting.isActivated();
                userPenalty = resultMessageSetting.getUserPenalty();

                if (chatDisabled) {
                    KeyboardUtils.hideKeyboard(presenter.fragment.getActivity());
                    DialogHelper.showToast(presenter.fragment.getContext(),
                            presenter.fragment.getString(R.string.liveglobal_userprofile_toast_chatdisabled),
                            presenter.closeBoardAction);
                    return;
                }

                if(userPenalty != null && !userPenalty.isActivated()) {
                    presenter.showViolationPopup();
                    return;
                }

                updateChatVisibility();

                // The owner goes on even when chat is off, so they can still open the settings and
                // turn it back on.
                if (!LineCastApp.isCurrentUser(presenter.roomId) && !messageSetting.isUseChat()) {
                    presenter.showChatDisabled();
                    return;
                }

                settingsLoaded = true;

                // Runs the callback only if the profile is also loaded; otherwise loadRoomInfo
                // runs it when it finishes.
                if (callback != null) {
                    if (settingsLoaded && profileLoaded) callback.run();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // Reset on failure too, or every later loadMessageSetting call would be dropped.
                settingLoading = false;
                AppLogger.logException(error, "Failed to update notification setting: " + error.getMessage());

                if (!messageList.initialLoadDone) messageList.showError(error);
            }
        });
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onDeleteAllMessageEvent(MessageSettingFragment.SettingEvent event) {
        if (event.succeeded) {
            messageList.clearAll();
        }
    }

    /**
     * Fetches the viewer's relation to the room and keeps the user type when the response has one;
     * relationLoaded is set only when a result arrives, so an empty response is retried by a later
     * loadAll.
     */
    private void loadUserRelation() {
        final String channelId = roomId;
        final String accessToken = LineCastApp.getSession().getApiToken();
        ApiCallback3<ResultContainer<UserRelation>> callback = new ApiCallback3<ResultContainer<UserRelation>>(this) {
            @Override
            public void onSuccessWithValidLifecycle(ResultContainer<UserRelation> resultContainer) {
                if (resultContainer == null || resultContainer.getResult() == null) return;

                UserView.Type type = resultContainer.getResult().getUserType();
                if (type != null) {
                    presenter.userType = type;
                }
                relationLoaded = true;
            }
        };

        TokenRefresher.getInstance().execute(
                LineCastApp.getService(P7MessageApi.class).getUserRelation(channelId, accessToken), callback, false);
    }

    /**
     * Asks for confirmation with the streamer's formatted name in the text; confirming sends an
     * unblock request for this room through ViewerBlockListManager.
     */
    @Override
    public final void onUnblock() {
        final String desc = getString(R.string.liveglobal_unblockpopup_desc_canwatchandcomment,
                ViewUtils.formatName(presenter.broadcastId));
        CharSequence unblockDesc = ViewUtils.toStyledText(desc, DialogHelper.dpToPx(180), getContext());

        DialogHelper.showConfirmDialog(getContext(), unblockDesc,
                new DialogAction(getString(R.string.liveglobal_unblockpopup_button_unblock)) {
                    @Override
                    public void run() {
                        ViewerBlockListManager.getInstance().unblockUser(new BlockRequest(presenter.roomId, null));
                    }
                },
                DialogAction.cancel());
    }

    @Subscribe
    public void onActionEvent(ActionEvent event) {
        // Actions other than ONE are ignored.
        switch (event.action) {
            case ActionEvent.ActionType.ONE:
                loadBlockStatus(roomId);
                break;
        }
    }

    @Override
    public final void onFailedUnBlock(Throwable t) {
    }

    @Override
    public final void onCompletedBlock(String itemId, ResultContainer result) {
    }

    @Override
    public final void onFailedBlock(Throwable e) {
    }

    /**
     * After an unblock completes the input returns to INPUT mode and the list scrolls to the last
     * visible item and refreshes.
     */
    @Override
    public final void onCompletedUnBlock(String itemId, ResultContainer result) {
        messageInputView.setMode(MessageInputView.InputMode.INPUT);
        messageList.scrollToLastVisible();
        messageList.refreshAll();
    }

    /**
     * Starts only the loads that have not completed. Whichever of the setting and profile requests
     * finishes second finds both flags true and runs the callback, so it runs once; if both are
     * already loaded, it runs immediately.
     */
    public final void loadAll(Runnable callback) {
        if (!blockStatusLoaded) loadBlockStatus(roomId);
        if (!relationLoaded) loadUserRelation();
        if (!settingsLoaded) loadMessageSetting(callback);
        if (!profileLoaded) loadRoomInfo(callback);

        if (settingsLoaded && profileLoaded && callback != null) callback.run();
    }

    /**
     * When the presenter reports chat allowed and the input is in INPUT mode, the input is
     * switched to BLOCK, the keyboard is hidden, the list's action menu is dismissed and the reply
     * is cleared; in any other case nothing changes.
     */
    private void refreshInputMode() {
        if (presenter.isChatAllowed() && messageInputView.getMode() == MessageInputView.InputMode.INPUT) {
            messageInputView.setMode(MessageInputView.InputMode.BLOCK);
            KeyboardUtils.hideKeyboard(getActivity());

            messageList.dismissActionMenu();
            inputController.clearReply();
        }
    }

    /**
     * Only acts inside a MessageBoardActivity that is not already finishing: it pops this board
     * when there is a back stack entry and finishes the activity when there is none.
     */
    public final void closeBoard() {
        if (getActivity() instanceof MessageBoardActivity) {
            MessageBoardActivity host = ((MessageBoardActivity) getActivity());
            if (!host.isFinishing()) {
                if (host.getSupportFragmentManager().getBackStackEntryCount() <= 0) {
                    host.finish();
                } else {
                    host.getSupportFragmentManager().popBackStack();
                }
            }
        }
    }

    /**
     * Wraps a resume action and then gives the input focus, but only when the container and the
     * input are visible and the input is in INPUT mode, so a banned or blocked board never opens
     * the keyboard.
     */
    public final class PendingRunnable implements Runnable {

        private Runnable action;

        public PendingRunnable(Runnable action) {
            this.action = action;
        }

        @Override
        public void run() {
            if (action != null) action.run();
            if (messageContainer.getVisibility() == View.VISIBLE &&
                    messageInputView.getVisibility() == View.VISIBLE &&
                    messageInputView.getMode() == MessageInputView.InputMode.INPUT) {
                messageInputView.focusInput();
            }
        }
    }

    /**
     * Carried through the fragment arguments, so its fields must stay serializable.
     */
    public static final class Room implements Serializable {
        public String roomId;
        public String roomName;
        public String streamerName;
        public String extra;

        @Override
        public String toString() {
            return super.toString();
        }
    }
}
