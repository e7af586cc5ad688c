/*
 * Holds the state and view references for a player screen that shows a live or archived stream,
 * along with chat, gifts, hearts, polls, bookmarks and icons for ongoing pledges and ranking
 * events. The class registers itself as the listener for archive state, chat events, playback,
 * comment input, toggles, profile dialogs, gifts, stream status and the VIP list, so all of these
 * collaborators call back into one shared set of fields. Views are reached through ButterKnife
 * @Bind fields, which are filled only after binding against the inflated layout. Plain boolean and
 * counter fields carry playback, keyboard, gift and chat state from one callback to the next. A
 * page factory turns pledge or ranking-event data into pager pages, and an observer passes
 * Observable updates on to the placard controller.
 */
package com.linecorp.linecast.ui.p7player;

import android.animation.AnimatorSet;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.ViewPager;

import butterknife.Bind;

import com.github.rubensousa.previewseekbar.PreviewSeekBar;
import com.linecorp.linecast.apiclient.p7model.BillingBalance;
import com.linecorp.linecast.apiclient.p7model.OnAirInfoView;
import com.linecorp.linecast.apiclient.p7model.PledgeInfoView;
import com.linecorp.linecast.apiclient.p7model.RankingEventTinyInfoView;
import com.linecorp.linecast.apiclient.p7model.ShareUrl;
import com.linecorp.linecast.apiclient.p7model.UserAppDataView;
import com.linecorp.linecast.apiclient.p7model.ViewerPlayInfoView;
import com.linecorp.linecast.p7chat.ActiveViewerManager;
import com.linecorp.linecast.p7chat.ArchiveHost;
import com.linecorp.linecast.p7chat.ArchiveState;
import com.linecorp.linecast.p7chat.ChatController;
import com.linecorp.linecast.p7chat.ChatEventDispatcher;
import com.linecorp.linecast.p7chat.ChatEventListener;
import com.linecorp.linecast.p7chat.ChatEventListener2;
import com.linecorp.linecast.p7creator.BroadCastingStatusNotificationFragment;
import com.linecorp.linecast.player.CommonPlayerFragment;
import com.linecorp.linecast.ui.BaseFragment;
import com.linecorp.linecast.ui.Checkable2;
import com.linecorp.linecast.ui.channel.UpcomingListFragment;
import com.linecorp.linecast.ui.common.component.TopOneToast;
import com.linecorp.linecast.ui.common.pager.RecyclingPagerAdapter;
import com.linecorp.linecast.ui.common.pager.VerticalLoopViewPager;
import com.linecorp.linecast.ui.common.tooltip.Tooltip;
import com.linecorp.linecast.ui.common.tooltip.TooltipManager;
import com.linecorp.linecast.ui.heartanim.HeartAnimator;
import com.linecorp.linecast.ui.p7player.bookmark.BookmarkBar;
import com.linecorp.linecast.ui.p7player.bookmark.PlayerExtendSeekBar;
import com.linecorp.linecast.ui.p7player.dialog.profile.StreamerProfileDialogFragment;
import com.linecorp.linecast.ui.p7player.dialog.profile.ViewerProfileDialogFragment;
import com.linecorp.linecast.ui.player.gift.GiftContainerFragment;
import com.linecorp.linecast.ui.p7player.pledge.PledgeMilestones;
import com.linecorp.linecast.ui.p7player.pnr.PledgeOngoingIconViewHolder;
import com.linecorp.linecast.ui.p7player.pnr.RankingEventOngoingIconViewHolder;
import com.linecorp.linecast.ui.placard.PlacardManager;
import com.linecorp.linecast.ui.poll.windows.PollController;
import com.linecorp.linecast.ui.vip.VipUserListFragment;
import com.linecorp.linecast.widget.FrameAnimationView;
import com.linecorp.linecast.widget.PlayerVideoTextureView;
import com.linecorp.live.R;
import com.viewpagerindicator.IconPageIndicator;

import java.io.File;
import java.util.Observable;
import java.util.Observer;

import org.greenrobot.eventbus.EventBus;

import jp.quatenex.toybox.drawablefactory.DImageView;

/**
 * Because the fragment implements every one of these listener interfaces, it can pass itself as
 * the listener to each collaborator, so callbacks from chat, playback, dialogs, gifts and stream
 * status all reach this one instance and read and write the same fields.
 */
public class PlayerFragment extends BaseFragment implements
                                                 ArchiveState.ArchiveStateListener,
                                                 ArchiveHost,
                                                 ChatEventDispatcher.ChatEventListener,
                                                 ChatEventListener,
                                                 ChatEventListener2,
                                                 CommonPlayerFragment.PlaybackCallback,
                                                 Checkable2,
                                                 UpcomingListFragment.Listener,
                                                 VerticalLoopViewPager.TouchEventSkipChecker,
                                                 CommentInputView.Listener,
                                                 ToggleController.ToggleListener,
                                                 StreamerProfileDialogFragment.StreamerActionListener,
                                                 ViewerProfileDialogFragment.ProfileActionListener,
                                                 GiftContainerFragment.GiftContainerListener,
                                                 StreamStatusManager.StreamStatusListener,
                                                 VipUserListFragment.OnVipListClosedListener {

    /**
     * The suffix is the instance's hash code in hex, which keeps log lines from two player
     * instances apart; for example, a hash code of 255 gives "PlayerFragment_ff". It is computed
     * once, when the instance is constructed.
     */
    final String logTag = "PlayerFragment_" + Integer.toHexString(hashCode());

    @Bind(R.id.area_my_heart) FrameLayout areaMyHeart;
    private RecyclingPagerAdapter<Object> pager;

    View contentView;

    public ChatController chatController;
    private ActiveViewerManager chatController2;

    @Bind(R.id.chat_input_view) CommentInputView commentInputView;
    CommonPlayerFragment commonPlayer;

    @Bind(R.id.player_gradation_group) View gradationGroup;
    @NonNull
    HeaderViewController headerController;
    @Bind(R.id.player_header) View headerRoot;

    @Bind(R.id.image_watermark) ImageView watermarkView;

    @Bind(R.id.suspended_error_message_container) View suspendedErrorMessageContainer;
    @Bind(R.id.suspended_error_message) View suspendedErrorMessageView;
    @Bind(R.id.text_suspended_error) TextView textSuspendErrorView;
    @Bind(R.id.chat_content) View chatGroup;
    @Bind(R.id.player_extend_seekbar) PlayerExtendSeekBar playerExtendSeekBar;
    @Bind(R.id.player_gradation_edit_bookmark) View playerGradationEditBookmark;
    @Bind(R.id.gift_content) View giftGroup;
    @Bind(R.id.keyboard) View keyboardArea;
    @Bind(R.id.click_guard) View clickGuard;

    private boolean dialogShown = false;
    private Dialog adminDialog = null;
    /**
     * Starts as null; any reader has to check for null before using the balance.
     */
    private BillingBalance billingBalance = null;

    @Bind(R.id.area_heart) FrameLayout areaHeart;
    @Bind(R.id.area_heart_container) View areaHeartContainer;
    @Bind(R.id.function_btn_group) View functionButtonAndLoveGroup;

    @Bind(R.id.pnr_icon_container) View pnrIconContainer;
    @Bind(R.id.pnr_icon_viewpager) ViewPager pnrIconViewPager;
    @Bind(R.id.pnr_icon_viewpager_indicator) IconPageIndicator pnrViewPagerIndicator;

    @Bind(R.id.poll_icon) View pollIcon;
    private PollController pollController;

    // Archive play
    @Bind(R.id.player_controller_container) View playerControllerContainer;
    @Bind(R.id.toggle_fix_landscape) ToggleButton toggleFixLandscape;
    @Bind(R.id.duration) TextView durationView;
    @Bind(R.id.current_position) TextView currentPositionView;
    @Bind(R.id.current_status_pause) ImageButton currentStatusPause;
    @Bind(R.id.current_status_play) ImageButton currentStatusPlay;
    @Bind(R.id.seekbar) PreviewSeekBar seekbar;
    @Bind(R.id.seekbar_thumb_display) View seekbarThumbDisplay;
    @Bind(R.id.previewFrameLayout) FrameLayout previewFrameLayout;
    PlayerContainerFragment.PlayerArguments containerListener;
    private long lastPlayPosition;

    // Ended
    @Bind(R.id.ended_container) FrameLayout endedContainer;

    @Bind(R.id.function_button_container) View functionButtonContainer;
    private TooltipManager actionBinder;
    Tooltip tooltip;
    @Bind(R.id.function_bookmark_button_container) View functionBookmarkButtonContainer;

    private boolean isInvitationChecked;
    @Bind(R.id.guestcall_container) ViewGroup guestCallContainer;

    //function button and bookmark
    @Bind(R.id.start_bookmark) View startBookmarkButton;
    @Bind(R.id.stop_bookmark) View stopBookmarkButton;
    @Bind(R.id.remove_bookmark) View removeBookmarkButton;

    private ViewStub viewStub = null;

    //Capture
    @Bind(R.id.btn_capture) ImageButton captureButton;
    File captureFile = null;
    Bitmap captureBitmap;

    /**
     * Because this flag is static, every instance in the process shares it and it survives the
     * fragment being recreated; setting it from one player affects all players until the process
     * ends.
     */
    private static boolean guestCallWarningShown;
    /**
     * A boxed Boolean defaults to null rather than false, which gives it a third, unset state;
     * unboxing it into a boolean while it is null throws NullPointerException.
     */
    Boolean pendingFlag;

    //Dummy Button
    @Bind(R.id.btn_dummy_1) View dummyButton1;
    @Bind(R.id.btn_dummy_2) View dummyButton2;

    //Gift
    @Bind(R.id.btn_gift) ImageButton giftButton;
    @Bind(R.id.img_gift_sale) ImageView giftSaleImage;

    @Bind(R.id.btn_filter_sticker) View filterStickerButton;

    @Bind(R.id.btn_comment) View commentButton;
    @Bind(R.id.btn_share) ImageButton shareButton;

    @Bind(R.id.btn_love) ImageButton heartButton;

    @Bind(R.id.btn_switch_camera) View switchCameraButton;

    private ShareUrl shareUrl;
    View contentView2;

    @Bind(R.id.btn_guestcall) View guestCallButton;

    @Bind(R.id.player_container) View playerContainer;
    @Bind(R.id.player_image) ImageView playerImageView;
    @Bind(R.id.videoPreviewView) PlayerVideoTextureView videoPreviewView;

    @Bind(R.id.double_tab_viewgroup) ViewGroup doubleTabViewGroup;

    //Notification
    public BroadCastingStatusNotificationFragment broadcastStatusFragment;

    @Bind(R.id.loading_container) View loadingContainerView;
    @Bind(R.id.loading) ProgressBar loadingView;

    StreamStatusManager chatController3;

    @Bind(R.id.click_blocking_view) View clickBlockingView;

    @Bind(R.id.bookmark_bar) BookmarkBar bookmarkBar;

    @Bind(R.id.debug_player_status_view) TextView debugPlayerStatusView;

    @Bind(R.id.loading_image) ImageView loadingImageView;

    @Bind(R.id.profile_image) ImageView profileImageView;

    /**
     * Each archive-play view comes as a left-to-right and a right-to-left variant bound from
     * separate ids, so code that changes one of them for a layout direction must choose the
     * matching variant.
     */
    @Bind(R.id.archive_play_normal) View archivePlayNormal;
    @Bind(R.id.archive_play_normal_rtl) View archivePlayNormalRtl;
    @Bind(R.id.archive_play_highlight_container) View archivePlayHighlightContainerLtr;
    @Bind(R.id.archive_play_highlight_container_rtl) View archivePlayHighlightContainerRtl;
    @Bind(R.id.archive_play_highlight) View archivePlayHighlight;
    @Bind(R.id.archive_play_highlight_rtl) View archivePlayHighlightRtl;

    // Flying message
    @Bind(R.id.flying_msg_bubble_layout) ViewGroup flyingMsgBubbleLayout;
    @Bind(R.id.flying_msg_bubble_text) TextView flyingMsgBubbleText;

    // Fast forward / rewind effects
    @Bind(R.id.play_ff_effect_image) DImageView playFastForwardEffectImage;
    @Bind(R.id.play_ff_effect_text) TextView playFastForwardEffectText;
    @Bind(R.id.play_ff_effect_view) View playFastForwardEffectView;
    @Bind(R.id.play_rewind_effect_image) DImageView playRewindEffectImage;
    @Bind(R.id.play_rewind_effect_text) TextView playRewindEffectText;
    @Bind(R.id.play_rewind_effect_view) View playRewindEffectView;

    @Bind(R.id.vip_list_container) View vipListContainer;

    /**
     * Every playback flag starts false, and playerState and retryCount start at 0, so a new
     * instance reports nothing playing, loaded, paused, ended, seeking or buffering until
     * callbacks change these values.
     */
    private boolean isPlaying = false;
    private boolean isLoaded = false;
    private int retryCount = 0;
    boolean isLandscape = false;
    private boolean isPaused = false;
    private boolean isEnded = false;
    private int playerState = 0;
    private boolean isSeeking = false;
    private boolean isBuffering = false;
    boolean isArchive = false;

    private HeartAnimator adminMenuHelper;

    // Waiting
    @Bind(R.id.waiting_cover_image) ImageView waitingCoverImageView;
    @Bind(R.id.waiting_profile_image) ImageView waitingProfileImageView;
    @Bind(R.id.waiting_text) TextView channelWaitingText;
    @Bind(R.id.waiting_time_text) TextView channelWaitingTime;
    @Bind(R.id.waiting_progress_container) View waitingChannelProgress;
    @Bind(R.id.waiting_container) View waitingChannelContainerView;

    @Bind(R.id.love_image) FrameAnimationView loveAnimationView;
    /**
     * Neither animator set has an initializer, so both are null until one is built and assigned.
     */
    AnimatorSet loveAnimatorSet;
    AnimatorSet animatorSet;

    private boolean pendingRefresh = false;
    private PledgeMilestones pledgeController;
    private String coverUrl;
    private String profileUrl;
    /**
     * Nullable, so callers have to handle a missing message; a new instance holds no message.
     */
    @Nullable
    String lastMessage;
    private Bitmap coverBitmap;
    private Bitmap profileBitmap;
    private TopOneToast componentHolder;

    /**
     * Nullable and not initialized, so any code that reads the play info must check for null.
     */
    @Nullable
    ViewerPlayInfoView viewerPlayInfo;
    private OnAirInfoView onAirInfo;
    private ToggleController toggleController;
    private PlayerHelper playerHelper;

    View.OnLayoutChangeListener layoutChangeListener;
    View.OnLayoutChangeListener playerLayoutChangeListener;

    boolean isGiftShown = false;
    // Creates the page holders for the ongoing pledge and ranking event icons
    private RecyclingPagerAdapter.PageHolderFactory<Object> pnrIconAdapter = new RecyclingPagerAdapter
        .PageHolderFactory<Object>() {
        @Override
        public RecyclingPagerAdapter.PageHolder<Object> createHolder(ViewGroup parent, Object data) {
            if (data instanceof PledgeInfoView) {
                // Inflating with attachToRoot set to false returns the inflated view without
                // attaching it, while still using parent to build its layout params; attaching it
                // is left to whoever receives the returned holder.
                View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_ongoing_icon_pledge, parent, false);
                // The holders get the process-wide default EventBus rather than this fragment's
                // own eventBus field, so anything they publish or subscribe through it goes over
                // the default bus.
                return new PledgeOngoingIconViewHolder(view, EventBus.getDefault());
            } else if (data instanceof RankingEventTinyInfoView) {
                View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_ongoing_icon_ranking_event, parent, false);
                // The stat log is sent every time a ranking-event holder is created; creating
                // pledge holders sends no log here.
                sendPlayerStatLog("LIVE Player(PF) - Event");
                return new RankingEventOngoingIconViewHolder(view, EventBus.getDefault());
            }
            // When data is null, both instanceof checks fail and data.toString() throws
            // NullPointerException, so a null page surfaces as that exception instead of this
            // message.
            throw new RuntimeException("Invalid object:" + data.toString());
        }
    };

    private boolean isKeyboardShown = false;
    private boolean isReleased = false;

    private PlacardManager placardController;
    private UserAppDataView userAppData = null;

    /**
     * Each notification is forwarded with its Observable and argument unchanged to the controller
     * returned by getPlacardController() at the moment of the update, so the controller is looked
     * up again on every update rather than captured when the observer is built.
     */
    private Observer playerObserver = new Observer() {
        @Override
        public void update(Observable o, Object arg) {
            getPlacardController().update(o, arg);
        }
    };

    /**
     * This is a separate bus instance, so subscribers registered on it receive nothing posted to
     * EventBus.getDefault(), and subscribers of the default bus receive nothing posted here.
     */
    private EventBus eventBus = new EventBus();

    /**
     * Chat starts enabled while the visibility flag below starts false, so whether chat is enabled
     * and whether it is visible are tracked separately.
     */
    private boolean isChatEnabled = true;
    private boolean canRestoreForFlowView = false;
    private boolean isChatVisible = false;
    private boolean isPipSwitching = false;
    private PledgeInfoView pledgeInfo = null;
    private boolean giftPending = false;
    private boolean isGiftPanelPending = false;
    /**
     * Starts at 0 for each new instance; since the field is not static, the count is never shared
     * between players.
     */
    private int flyingMessageCount = 0;
    private boolean isCommonPlayerFocused = false;

    /**
     * Starts true, so ranking updates are allowed until some code clears this flag.
     */
    private boolean canUpdateRanking = true;
}
