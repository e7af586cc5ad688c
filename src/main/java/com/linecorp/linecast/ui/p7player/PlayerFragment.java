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

import com.linecorp.linecast.apiclient.p7model.SlotInfoView;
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
import com.linecorp.linecast.apiclient.p7model.GuestStreamInvitingUserView;
import com.linecorp.linecast.p7chat.ActiveViewerManager;
import com.linecorp.linecast.p7chat.ArchiveLogManager;
import com.linecorp.linecast.p7chat.ChatConnectionListener;
import com.linecorp.linecast.p7chat.ChatEventHandler;
import com.linecorp.linecast.p7creator.BroadCastingStatusNotificationFragment;
import com.linecorp.linecast.player.CommonPlayerFragment;
import com.linecorp.linecast.ui.BaseFragment;
import com.linecorp.linecast.ui.Checkable2;
import com.linecorp.linecast.ui.channel.UpcomingListFragment;
import com.linecorp.linecast.ui.common.component.TopOneToast;
import com.linecorp.linecast.ui.common.pager.RecyclePagerAdapter;
import com.linecorp.linecast.ui.common.pager.VerticalLoopViewPager;
import com.linecorp.linecast.ui.common.tooltip.TooltipPopup;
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
import com.linecorp.linecast.ui.poll.windows.PollWindowManager;
import com.linecorp.linecast.ui.poll.windows.PollHostType;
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
import androidx.fragment.app.Fragment;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.tracking.constants.ClickLabels;
import com.linecorp.linecast.apiclient.callback.ApiCallback3;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.BlockRequest;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.StreamFollowingView;
import com.linecorp.linecast.apiclient.p7model.StreamerFollowingView;
import com.linecorp.linecast.apiclient.p7model.StreamerHomeView;
import com.linecorp.linecast.apiclient.p7model.enums.SnsType;
import com.linecorp.linecast.apiservice.InventoryService;
import com.linecorp.linecast.apiservice.StreamerService;
import com.linecorp.linecast.config2.UserAppDataRevisionUpdater;
import com.linecorp.linecast.events.LoginEvent;
import com.linecorp.linecast.event.app.OutsideClickEvent;
import com.linecorp.linecast.log.AppLogger;
import com.linecorp.linecast.p7chat.LiveChatFragment;
import com.linecorp.linecast.p7chat.BlockListManager;
import com.linecorp.linecast.p7chat.ViewerBlockListManager;
import com.linecorp.linecast.p7chat.model.data.User;
import com.linecorp.linecast.ui.AppNavigator;
import com.linecorp.linecast.ui.common.DialogAction;
import com.linecorp.linecast.ui.common.DialogHelper;
import com.linecorp.linecast.ui.common.listing.itemview.ActiveViewerItem;
import com.linecorp.linecast.ui.common.listing.itemview.FanRankingItem;
import com.linecorp.linecast.ui.common.listing.itemview.PledgeOngoingFanItem;
import com.linecorp.linecast.ui.p7player.dialog.RankingDialogs;
import com.linecorp.linecast.ui.p7player.dialog.profile.BaseProfileDialogFragment;
import com.linecorp.linecast.ui.p7player.event.ClosePlayerEvent;
import com.linecorp.linecast.ui.p7player.event.ReloadPlayerEvent;
import com.linecorp.linecast.ui.p7player.event.UserPopupEvent;
import com.linecorp.linecast.ui.player.gift.PremiumGiftInputFragment;
import com.linecorp.linecast.ui.p7player.guestcall.GuestCallFragment;
import com.linecorp.linecast.util.BitmapUtils;
import com.linecorp.linecast.util.ComponentUtils;
import com.linecorp.linecast.util.KeyboardDetector;
import com.linecorp.linecast.util.LoginUtils;
import com.linecorp.linecast.util.ThrottleGate;
import com.linecorp.linecast.util.TimeFormatter;
import org.greenrobot.eventbus.Subscribe;
import rx.SingleSubscriber;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import com.linecorp.linecast.apiclient.callback.FragmentApiCallback;
import com.linecorp.linecast.apiclient.p7model.BookmarkView;
import com.linecorp.linecast.apiclient.p7model.ChannelProgramCurrentInfoView;
import com.linecorp.linecast.apiclient.p7model.GuestStreamPlayInfoView;
import com.linecorp.linecast.apiclient.p7model.InvitationMasterRequest;
import com.linecorp.linecast.apiclient.p7model.UserRankingView;
import com.linecorp.linecast.apiclient.p7model.enums.StreamerType;
import com.linecorp.linecast.apiservice.GuestStreamService;
import com.linecorp.linecast.events.FollowStatusEvent;
import com.linecorp.linecast.level.LevelUpManager;
import com.linecorp.linecast.level.LevelDisplayHelper;
import com.linecorp.linecast.p7chat.ChatConnectionManager;
import com.linecorp.linecast.p7chat.VipActiveUserManager;
import com.linecorp.linecast.p7chat.model.Payload;
import com.linecorp.linecast.p7chat.model.PayloadType;
import com.linecorp.linecast.prototype.preview.PreviewPlayer;
import com.linecorp.linecast.ui.p7player.dialog.PlayerDialogMarker;
import com.linecorp.linecast.ui.p7player.event.ActionEvent;
import com.linecorp.linecast.ui.p7player.event.ChoiceSet;
import com.linecorp.linecast.ui.p7player.guestcall.AcceptGuestCallFragment;
import com.linecorp.linecast.ui.p7player.guestcall.RequestGuestCallFragment;
import com.linecorp.linecast.ui.p7player.pledge.PledgeFloatingLayer;
import com.linecorp.linecast.util.AppRestarter;
import java.util.ArrayList;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MotionEvent;
import butterknife.ButterKnife;
import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.linecast.config.FeatureFlags;
import com.linecorp.linecast.ui.common.tooltip.condition.Condition;
import com.linecorp.linecast.ui.common.tooltip.condition.TooltipCondition;
import com.linecorp.linecast.ui.common.tooltip.condition.ViewVisibleCondition;
import com.linecorp.linecast.ui.common.tooltip.handler.BookmarkHandler;
import com.linecorp.linecast.ui.common.tooltip.handler.DoubleTapHandler;
import com.linecorp.linecast.ui.common.tooltip.handler.FollowHandler;
import com.linecorp.linecast.ui.common.tooltip.handler.GiftHandler;
import com.linecorp.linecast.ui.common.tooltip.handler.GuestCallHandler;
import com.linecorp.linecast.ui.common.tooltip.handler.SeekBarHandler;
import com.linecorp.linecast.ui.p7player.pip.PlayerRestorer;
import com.linecorp.linecast.ui.p7player.pip.RestorePlayerFilter;
import com.linecorp.linecast.ui.p7player.pip.StorePlayerData;
import com.linecorp.linecast.util.AppPrefs;
import com.linecorp.linecast.util.ViewUtils;
import com.linecorp.linecast.util.state.ViewState;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.linecorp.linecast.apiclient.api.P7ChannelApi;
import com.linecorp.linecast.apiclient.api.P7PlayerApi;
import com.linecorp.linecast.apiclient.callback.ApiCallback;
import com.linecorp.linecast.apiclient.p7model.ProgramIdRequest;
import com.linecorp.linecast.apiclient.p7model.StreamIdRequest;
import com.linecorp.linecast.apiclient.p7model.enums.AccessPolicy;
import com.linecorp.linecast.apiclient.p7model.enums.StreamStatus;
import com.linecorp.linecast.apiclient.p7model.enums.LiveMode;
import com.linecorp.linecast.ui.p7player.multiguest.MultiGuestFragment;
import com.linecorp.linecast.ui.p7player.multiguest.MultiGuestSlotView;
import com.linecorp.linecast.ui.p7player.dialog.PlayerDialogHelper;
import com.linecorp.linecast.ui.p7player.dialog.PlayerPKItemBoxDialogFragment;
import com.linecorp.linecast.apiclient.p7model.PKGameInfoView;
import com.linecorp.linecast.apiclient.p7model.PKInfoView;
import com.linecorp.linecast.p7chat.model.data.EndPKGameData;
import com.linecorp.linecast.p7chat.model.data.StartPKGameData;
import com.linecorp.linecast.apiservice.ChannelService2;
import com.linecorp.linecast.apiservice.PkService;
import com.linecorp.linecast.apiservice.PlayerService;
import com.linecorp.linecast.apiservice.TokenRefresher;
import com.linecorp.linecast.network.obs.DefaultImageSize;
import com.linecorp.linecast.p7chat.ArchiveChatFragment;
import com.linecorp.linecast.util.CpuArchUtils;
import com.linecorp.linecast.util.DisplayUtils;
import com.linecorp.linecast.util.image.ImageLoader;
import android.content.Intent;
import butterknife.OnClick;
import com.linecorp.linecast.apiclient.p7model.BookmarkListRequest;
import com.linecorp.linecast.apiclient.p7model.MiscConfigView;
import com.linecorp.linecast.p7chat.ArchiveVideoPlayer;
import com.linecorp.linecast.p7chat.ArchiveVideoPlayerListener;
import com.linecorp.linecast.p7chat.BaseChatFragment;
import com.linecorp.linecast.p7chat.model.data.RankingUser;
import com.linecorp.linecast.player.PlayerStatusListener;
import java.util.Collections;
import java.util.List;
import android.graphics.Rect;
import android.widget.Toast;
import com.google.android.material.tabs.TabLayout;
import com.linecorp.linecast.apiclient.callback.ActivityApiCallback;
import com.linecorp.linecast.apiclient.p7model.PlayInfoView;
import com.linecorp.linecast.apiservice.StreamService;
import com.linecorp.linecast.p7chat.ChatModeConstants;
import com.linecorp.linecast.p7chat.model.data.SystemMessageData;
import com.linecorp.linecast.p7chat.model.data.request.LoveRequestData;
import com.linecorp.linecast.ui.common.CountAnimator;
import com.linecorp.linecast.ui.p7player.dialog.screenshot.ScreenshotSavedDialog;
import com.linecorp.linecast.util.DeviceSpecChecker;
import com.linecorp.linecast.util.ShareHelper;
import com.linecorp.linecast.util.review.ReviewEvents;
import java.util.Date;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;
import com.linecorp.linecast.apiclient.api.P7PrivateStreamApi;
import com.linecorp.linecast.apiclient.error.ApiError;
import com.linecorp.linecast.apiclient.error.ApiError2;
import com.linecorp.linecast.apiclient.p7model.OnAirResultView;
import com.linecorp.linecast.apiclient.p7model.StreamerView;
import com.linecorp.linecast.apiclient.p7model.UserView;
import com.linecorp.linecast.apiservice.OnAirService;
import com.linecorp.linecast.apiservice.P7UserService;
import com.linecorp.linecast.p7chat.model.data.MessageData;
import com.linecorp.linecast.p7chat.model.data.request.MessageRequestData;
import com.linecorp.linecast.ui.billing.BillingCoinListActivity;
import com.linecorp.linecast.ui.dm.DMMessagePageActivity;
import com.linecorp.linecast.ui.p7player.pledge.PledgeOngoingFanListDialogFragment;
import com.linecorp.linecast.util.KeyboardUtils;
import java.util.HashMap;
import java.util.Map;
import com.linecorp.linecast.apiclient.api.P7AdminApi;
import com.linecorp.linecast.apiclient.p7model.DecorationInfoView;
import com.linecorp.linecast.apiclient.p7model.DecorationResourceInfoView;
import com.linecorp.linecast.apiclient.p7model.InvitationRejectRequest;
import com.linecorp.linecast.apiclient.p7model.RankingEventStatView;
import com.linecorp.linecast.apiclient.p7model.ServerTime;
import com.linecorp.linecast.apiclient.p7model.StreamAdminRequest;
import com.linecorp.linecast.filedownloader.DecorationFileManager;
import com.linecorp.linecast.network.error.ErrorMessages;
import com.linecorp.linecast.p7chat.model.data.AdminAppointmentData;
import com.linecorp.linecast.p7chat.model.data.DecorationData;
import com.linecorp.linecast.p7chat.model.data.EndGuestStreamData;
import com.linecorp.linecast.p7chat.model.data.GiftDataBase;
import com.linecorp.linecast.p7chat.model.data.PollData;
import com.linecorp.linecast.p7chat.model.data.ResumeGuestStreamData;
import com.linecorp.linecast.p7chat.model.data.SendGuestStreamInvitationData;
import com.linecorp.linecast.p7chat.model.data.StartGuestStreamData;
import com.linecorp.linecast.p7chat.model.data.StreamerRankingEventResultMessageData;
import com.linecorp.linecast.p7chat.model.data.VIPUserActivityData;
import com.linecorp.linecast.prototype.CustomPayloadContainer;
import com.linecorp.linecast.prototype.TypedPayload;
import com.linecorp.linecast.ui.p7player.pnr.RankingEventOngoingResultDialogFragment;
import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import androidx.core.text.BidiFormatter;
import androidx.core.text.TextDirectionHeuristicsCompat;
import com.linecorp.linecast.apiclient.error.NetworkError;
import com.linecorp.linecast.apiclient.p7model.ChannelProgramCountView;
import com.linecorp.linecast.apiclient.p7model.ChannelProgramPlayInfoView;
import com.linecorp.linecast.apiclient.p7model.ChannelView;
import com.linecorp.linecast.apiclient.p7model.OnAirStatusView;
import com.linecorp.linecast.apiclient.p7model.P7Stream;
import com.linecorp.linecast.apiclient.p7model.ProgramScheduleView;
import com.linecorp.linecast.apiclient.p7model.StreamerBannedView;
import com.linecorp.linecast.p7chat.ChatConnectionListener;
import com.linecorp.linecast.p7chat.model.data.VIPUserListData;
import com.linecorp.linecast.p7creator.util.DateFormatUtil;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.p7player.dialog.BannedFragment;
import com.linecorp.linecast.widget.CenteredImageSpan;
import java.util.Locale;
import java.util.Random;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import com.linecorp.linecast.apiclient.p7model.StreamView;
import com.linecorp.linecast.ui.p7player.dialog.EndWithMessageFragment;
import com.linecorp.linecast.ui.p7player.dialog.FinishedBroadcastDialogFragment;
import com.linecorp.linecast.util.CpuAbiUtils;
import com.linecorp.linecast.util.DeviceUtils;
import com.linecorp.linecast.util.image.CircleTransformation;
import com.linecorp.videoplayer.VideoPlayer;
import com.linecorp.yuki.live.android.YukiLiveLogService;
import android.content.DialogInterface;
import androidx.fragment.app.FragmentTransaction;
import com.linecorp.linecast.apiclient.p7model.FlyingMessageView;
import com.linecorp.linecast.apiclient.p7model.GiftListView;
import com.linecorp.linecast.p7creator.BroadCastingFilterStickerFragment;
import com.linecorp.linecast.ui.poll.windows.PollRole;
import com.linecorp.linecast.ui.p7player.event.PlayerCancelEvent;
import com.linecorp.linecast.ui.p7player.event.PlayerRetryEvent;
import com.linecorp.yuki.camera.android.CameraFacing;
import com.linecorp.yuki.camera.android.CameraUtils;
import android.content.pm.ActivityInfo;
import androidx.core.util.Pair;
import butterknife.OnCheckedChanged;
import com.google.common.base.Predicate;
import com.linecorp.linecast.apiclient.p7model.enums.PledgeStatus;
import com.linecorp.linecast.apiservice.BillingService;
import com.linecorp.linecast.p7chat.model.data.PledgeMessageData;
import com.linecorp.linecast.p7chat.model.data.ChangeBestSpeakerData;
import com.linecorp.linecast.p7chat.model.data.CloseDebatePollData;
import com.linecorp.linecast.p7chat.model.data.ChangeMultiAudioSlotModeData;
import com.linecorp.linecast.p7chat.model.data.ChangeMultiAudioTalkTypeData;
import com.linecorp.linecast.p7chat.model.data.CreateDebatePollData;
import com.linecorp.linecast.p7chat.model.data.SubmitDebatePollData;
import com.linecorp.linecast.p7chat.model.data.JoinMultiAudioData;
import com.linecorp.linecast.p7chat.model.data.KickoutMultiAudioData;
import com.linecorp.linecast.p7chat.model.data.LeaveMultiAudioData;
import com.linecorp.linecast.ui.p7player.pnr.RankingEventOngoingDialogFragment;
import android.widget.RelativeLayout;
import androidx.core.widget.TextViewCompat;
import butterknife.OnLongClick;
import com.linecorp.linecast.apiclient.api.P7GuestStreamApi;
import com.linecorp.linecast.apiclient.api.P7StreamApi;
import com.linecorp.linecast.apiclient.p7model.AcceptGuestcallInvitationRequest;
import com.linecorp.linecast.apiservice.AuthRequestManager;
import com.linecorp.linecast.apiservice.VipService;
import com.linecorp.linecast.apiclient.p7model.ChannelProfileView;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.player.StatusTrackingListener;
import com.linecorp.linecast.ui.p7player.dialog.profile.ChannelProfileDialogFragment;
import com.linecorp.linecast.ui.p7player.pledge.PledgeCompletedFragment;
import com.linecorp.linecast.util.FragmentUtils;
import com.linecorp.linecast.util.TooltipPreferences;
import com.linecorp.yuki.live.android.YukiLiveService;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Because the fragment implements every one of these listener interfaces, it can pass itself as
 * the listener to each collaborator, so callbacks from chat, playback, dialogs, gifts and stream
 * status all reach this one instance and read and write the same fields.
 */
public class PlayerFragment extends BaseFragment implements
                                                 ArchiveLogManager.ArchiveLogListener,
                                                 ArchiveVideoPlayer,
                                                 BlockListManager.BlockListener,
                                                 ChatEventHandler,
                                                 ChatConnectionListener,
                                                 CommonPlayerFragment.PlayerControllerEventListener,
                                                 Checkable2,
                                                 UpcomingListFragment.OnUpcomingEventListener,
                                                 VerticalLoopViewPager.TouchEventSkipChecker,
                                                 CommentInputView.CommentInputListener,
                                                 ToggleController.ToggleListener,
                                                 StreamerProfileDialogFragment.StreamerProfileDialogListener,
                                                 ViewerProfileDialogFragment.ProfileActionListener,
                                                 GiftContainerFragment.GiftContainerListener,
                                                 StreamStatusManager.StreamStatusListener {

    /**
     * The suffix is the instance's hash code in hex, which keeps log lines from two player
     * instances apart; for example, a hash code of 255 gives "PlayerFragment_ff". It is computed
     * once, when the instance is constructed.
     */
    final String logTag = "PlayerFragment_" + Integer.toHexString(hashCode());

    @Bind(R.id.area_my_heart) FrameLayout areaMyHeart;
    private RecyclePagerAdapter<Object> pager;

    View contentView;
    /**
     * Created in onAttach with this fragment as listener; deselect releases it but keeps the
     * reference, while onDetach releases and nulls it.
     */
    StreamStatusManager chatController;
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
    private PollWindowManager pollController;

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
    PlayerContainerFragment.PlayArguments containerListener;
    private long lastPlayPosition;

    // Ended
    @Bind(R.id.ended_container) FrameLayout endedContainer;

    @Bind(R.id.function_button_container) View functionButtonContainer;
    private TooltipManager actionBinder;
    TooltipPopup tooltip;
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

    // Views that PlayerFragment$$ViewBinder binds from the player layout.
    View archiveButtonContainer;
    View onairButtonContainer;
    View audioSelectorGroup;
    View audioSelectorGroupCompetitor;
    View containerMain;
    View containerCompetitor;
    View decorateMenuButton;
    View decorateMenuContainer;
    View decorateMenuItemReddot;
    View floatIconGroup;
    View landscapeBottomGroup;
    View landscapeHeaderViewStub;
    View loadingCompetitor;
    View multiGuestFragmentContainer;
    View overlayLayer;
    View pkItemBoxImage;
    View pkItemBoxPanel;
    /** The PK game running on the watched stream (from the chat's startPKGame), or null. */
    PKInfoView pkInfo;
    /** The PK match whose info is being loaded for a battle that ran before this player came, or null. */
    private String pkMatchLoading;
    View pkOverlayLayer;
    View playerCoverImageView;
    View playerImageCompetitor;
    View screenSwitchButton;
    View suspendedMessageCompetitor;
    View suspendedMessageMainPK;
    View videoArea;
    View videoAreaParent;
    View videoCompetitor;
    View videoMain;
    View videoSizeGuideLine;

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
     * Neither animator set has an initializer, so both are null until the container's first
     * fast-forward or rewind double tap builds and assigns it.
     */
    AnimatorSet fastForwardAnimatorSet;
    AnimatorSet rewindAnimatorSet;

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
    private RecyclePagerAdapter.HolderFactory<Object> pnrIconAdapter = new RecyclePagerAdapter
        .HolderFactory<Object>() {
        @Override
        public RecyclePagerAdapter.PageHolder<Object> create(ViewGroup parent, Object data, int cacheKey) {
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
    /**
     * Null until play info is loaded; the streamer icon, follow and login handlers check it before
     * reading the stream.
     */
    @Nullable
    ViewerPlayInfoView playInfo;
    Bitmap thumbnail;

    private boolean guestCallTracked = false;
    /**
     * Read only in the fallback branch of onLoginEvent, where it decides whether join requests
     * still go out.
     */
    boolean waitingForLogin = false;
    /**
     * True while the keyboard shows and false once it hides; the value is later copied to set the
     * premium gift text cursor.
     */
    private boolean bufferingErrorShown = false;
    private boolean focusCommentOnResume = false;
    @Nullable
    String downloadBasePath;

    /**
     * One gate shared by the bookmark edit and bookmark save taps, so a tap on either blocks both
     * while its value is TRUE.
     */
    final ThrottleGate<Boolean> booleanSubject = new ThrottleGate<>();

    File cacheFile = null;
    private PromptlyStatsManager watchLogger;

    /**
     * Holds the keyboard, player and list item subscriber methods; the bus calls them only once
     * this object is registered.
     */
    private Object keyboardEventHandler = new Object() {
        // Set when a seek starts and cleared after playback resumes, so it is true only between a
        // START and a STOP event.
        private boolean wasPlayingBeforeSeek = false;

        @Subscribe
        public final void onKeyboardEvent(final KeyboardDetector.SoftKeyboardState event) {
            // These visibility changes run before the active and alive checks, so every instance
            // hides or restores its overlays; hidden flag 4 is added here and removed on hide.
            if (event.showing) {
                bufferingErrorShown = true;
                getPollWindow().closePollIcon(4);
                setPnrIconVisible(false);
                getPlacardController().hide();
                hideEntranceMessages();
                onKeyboardShown();
                showFlyingLayout();
            } else {
                bufferingErrorShown = false;
                getPollWindow().showPollIcon(4);
                // The icon comes back only when the header is visible and pledge or ranking info
                // exists; a visible header with neither leaves the icon as it was.
                if (isHeaderVisible()) {
                    if (getPledgeInfo() != null || getRankingEventInfo() != null) {
                        setPnrIconVisible(true);
                    }
                } else {
                    setPnrIconVisible(false);
                }
                // Without the header the flying layout is hidden instead of restoring the placard
                // and entrance messages.
                if (headerController.isInfoVisible()) {
                    getPlacardController().show();
                    showEntranceMessages();
                } else {
                    hideFlyingLayout();
                }
                onKeyboardHidden();
            }
            // Steps below change shared layout and focus, so they run only for the active, alive
            // instance while no gift panel shows.
            if (!isActivePlayer()) {
                return;
            }
            if (!ComponentUtils.isFragmentAlive(PlayerFragment.this)) {
                return;
            }

            if (isGiftShowing()) {
                return;
            }
            // With a premium gift input open, the keyboard only toggles that input's cursor and
            // returns before any layout is resized.
            GiftContainerFragment giftFragment = findGiftFragment();
            if (giftFragment != null) {
                PremiumGiftInputFragment giftInputFragment = PremiumGiftInputFragment.findFragment(giftFragment.getChildFragmentManager());
                if (giftInputFragment != null) {
                    boolean keyboardShown = bufferingErrorShown;
                    if (ComponentUtils.isFragmentAlive(giftInputFragment)) {
                        giftInputFragment.giftText.setCursorVisible(keyboardShown);
                    }
                    return;
                }
            }

            applyKeyboardState(event.showing);

            // Gift messages in live chat stay hidden for as long as the keyboard is showing.
            if (getChatFragment() instanceof LiveChatFragment) {
                ((LiveChatFragment) getChatFragment()).onKeyboardEvent(event.showing);
            }
            // Takes event.height while the keyboard shows and MATCH_PARENT otherwise; with height
            // 800 the layer becomes 800. setLayoutParams is called even when the height is
            // unchanged.
            ViewGroup.LayoutParams layoutParams = gradationGroup.getLayoutParams();
            if (layoutParams != null) {
                final int newHeight = event.showing ? event.height : ViewGroup.LayoutParams.MATCH_PARENT;
                if (newHeight != layoutParams.height) {
                    layoutParams.height = newHeight;
                }
                gradationGroup.setLayoutParams(layoutParams);
            }

            // Same sizing rule as the gradation layer, so chat and gradation always keep the same
            // height.
            layoutParams = chatGroup.getLayoutParams();
            if (layoutParams != null) {
                final int newHeight = event.showing ? event.height : ViewGroup.LayoutParams.MATCH_PARENT;
                if (newHeight != layoutParams.height) {
                    layoutParams.height = newHeight;
                }
                chatGroup.setLayoutParams(layoutParams);
            }
        }


        @Subscribe
        public final void onClosePlayerEvent(ClosePlayerEvent event) {
            if (!isActivePlayer()) {
                return;
            }
            // With skipLeave set, no leave requests go out and no refresh is posted; otherwise the
            // refresh follows after 100L, unlike the header close, which posts with 0L.
            if (!event.skipLeave) {
                sendLeaveRequests();

                postDelayedRefresh(100L);
            }
        }

        @Subscribe
        public final void onReloadPlayerEvent(ReloadPlayerEvent event) {
            if (!isActivePlayer()) {
                return;
            }
            // The chat client reconnects only if it is disconnected, and the preview player is set
            // up again afterwards.
            resumePlay();

            Fragment fragment = getChatFragment();
            if (fragment != null && fragment instanceof LiveChatFragment) {
                LiveChatFragment chatFragment = (LiveChatFragment) fragment;
                if (!chatFragment.isChatConnected()) {
                    chatFragment.reload(false);
                }
            }

            initPreviewPlayer();
        }

        @Subscribe
        public final void onChatBackgroundClickEvent(OutsideClickEvent event) {
            if (!isActivePlayer()) {
                return;
            }
            toggleControls();
        }

        @Subscribe
        public final void onAcviveViewerItemEvent(ActiveViewerItem.ClickEvent event) {
            if (!isActivePlayer()) {
                return;
            }

            // Opens the profile by hashed id with a BlockRequest that has no second value.
            User clickedUser = event.user;
            AppLogger.debug(logTag, "onAcviveViewerItemEvent:" + event.user.getDisplayName());
            loadViewerProfile(clickedUser.getHashedId(), new BlockRequest(clickedUser.getHashedId(), null));
            logEvent(getLogLabel(), "active_user_icon");

            // A positive rank goes straight to the launch tracker with the TopSender label; rank 0
            // or below uses trackClick with the Viewer label.
            if (event.rank > 0) {
                String screenName = getScreenName();
                LineCastApp.getEventTracker().logActionWithTarget(screenName, "UserPopup_Click", "TopSender_ActiveViewer");
            } else {
                logScreenEvent("UserPopup_Click", "Viewer_ActiveViewer");
            }
        }

        @Subscribe
        public final void onBaseProfileDialogFragmentEvent(BaseProfileDialogFragment.ProfileEvent profileEvent) {
            if (!isActivePlayer()) {
                return;
            }
            // Only OPENED profile events close the comment input; other types are ignored.
            if (profileEvent.type == BaseProfileDialogFragment.ProfileEvent.EventType.OPENED) {
                hideCommentInput();
            }
        }

        @Subscribe
        public final void onLoginEvent(final LoginEvent loginEvent) {
            // Covers a missing playInfo, an inactive player or a failed login. Even then, when
            // waitingForLogin is set it joins, reconnects chat with true, fetches the block list
            // and reloads the flying message count, and it returns in both cases.
            if (playInfo == null || !isActivePlayer() || !loginEvent.isLoginSuccess()) {
                if (waitingForLogin) {
                    sendJoinRequests();
                    Fragment fragment = getChatFragment();
                    if (fragment != null && fragment instanceof LiveChatFragment) {
                        ((LiveChatFragment) fragment).reload(true);
                        ViewerBlockListManager.getInstance().refresh(false);
                    }
                    // The Object overload casts the response to ResultContainer and its result to
                    // Integer; the Throwable overload is empty, so errors keep the previous count.
                    SingleSubscriber responseCallback = new SingleSubscriber() {
                        @Override
                        public final void onSuccess(final Object apiResult) {
                            ResultContainer response = (ResultContainer) apiResult;
                            flyingMessageCount = (Integer) response.getResult();
                        }

                        @Override
                        public final void onError(Throwable throwable) {
                        }
                    };
                    InventoryService.loadFlyingMessageCount(responseCallback);
                }
                return;
            }

            // Reached only for a successful login on the active player with play info loaded.
            sendJoinRequests();

            StreamFollowingView stream = playInfo.getStream();
            StreamerFollowingView streamer = stream.getStreamer();
            // Viewers who own the stream get an error dialog that closes the screen while it is on
            // air; for an ended stream only the follow button is hidden.
            if (LineCastApp.isCurrentUser(streamer.getId())) {
                if (stream.isOnAir()) {
                    DialogHelper.showMessage(getContext(),
                            getString(R.string.player_error_watch_myself),
                            (Runnable) () -> AppNavigator.closeScreen(getActivity()));
                } else {
                    headerController.setFollowVisible(false);
                }
            } else {
                Fragment fragment_ = getChatFragment();

                if (fragment_ != null && fragment_ instanceof LiveChatFragment) {
                    ((LiveChatFragment) fragment_).reload(true);
                    ViewerBlockListManager.getInstance().refresh(false);
                }
                // The follow button is shown only when the viewer does not already follow, and the
                // same flag is copied into the streamer model.
                StreamerService.getProfile2(streamer.getId(), new ApiCallback3(PlayerFragment.this) {
                    @Override
                    public final void onSuccess(final Object response) {
                        boolean following = ((StreamerHomeView) ((ResultContainer) response).getResult()).isFollowing();
                        headerController.setFollowVisible(!following);
                        streamer.setFollowing(following);
                    }
                });

                SingleSubscriber responseCallback = new SingleSubscriber() {
                    @Override
                    public final void onSuccess(final Object apiResult) {
                        ResultContainer response = (ResultContainer) apiResult;
                        flyingMessageCount = (Integer) response.getResult();
                    }

                    @Override
                    public final void onError(Throwable throwable) {
                    }
                };
                InventoryService.loadFlyingMessageCount(responseCallback);
                // After a Facebook login the player's prepared flag is cleared, provided the
                // player exists.
                if (loginEvent != null && loginEvent.getSnsType() == SnsType.FACEBOOK) {
                    if (commonPlayer != null) {
                        commonPlayer.setPrepareExecuted(false);
                    }
                }
            }
        }

        @Subscribe
        public final void onFanRankingItemEvent(FanRankingItem.RankingSelection event) {
            if (!isActivePlayer()) {
                return;
            }
            loadViewerProfile(event.ranking.getId(), new BlockRequest(event.ranking.getId(), null));
        }

        @Subscribe
        public final void onPledgeOngoingFanItemEvent(PledgeOngoingFanItem.PledgeFanItemEvent event) {
            if (!isActivePlayer()) {
                return;
            }
            String userId = event.fanInfo.getUserId();
            loadViewerProfile(userId, new BlockRequest(userId, null));
        }

        @Subscribe
        public final void onPlayerExtendSeekBarEvent(PlayerExtendSeekBar.ScrollEvent event) {
            if (!isActivePlayer()) {
                return;
            }
            // START records whether playback was running and pauses it. STOP casts the position to
            // int, updates the label, seek bar and player, and then resumes only if playback had
            // been running.
            if (event.type == PlayerExtendSeekBar.ScrollEvent.ScrollType.START) {
                wasPlayingBeforeSeek = commonPlayer.isPlaying();
                if (wasPlayingBeforeSeek) {
                    commonPlayer.pausePlayer();
                }
                onSeekStarted();
            } else if (event.type == PlayerExtendSeekBar.ScrollEvent.ScrollType.END) {
                int progress = (int) event.position;
                currentPositionView.setText(TimeFormatter.format(progress));
                seekbar.setProgress(progress);
                PlayerFragment.this.onPlayerSeek(progress);
                if (wasPlayingBeforeSeek) {
                    commonPlayer.resumePlayer();
                    wasPlayingBeforeSeek = false;
                }
            }
        }
    };

    /**
     * Turns header taps into actions on the active player; every case returns from the switch.
     */
    private Object headerEventHandler = new Object() {
        @Subscribe
        public final void onHeaderEvent(HeaderViewController.HeaderEvent headerEvent) {
            if (!isActivePlayer()) {
                return;
            }
            // Starts true and becomes false only when leaving radio mode; only RADIO_SWITCH passes
            // it on to setControlsEnabled2.
            boolean disableControl = true;
            switch (headerEvent.type) {
                case STREAMER_PROFILE:
                    // The profile opens only with play info loaded and no fragment tagged
                    // dialog_tag_channel_profile present, so repeated taps never stack dialogs.
                    if (!(playInfo == null || getChildFragmentManager().findFragmentByTag("dialog_tag_channel_profile") != null)) {
                        PlayerFragment.this.showStreamerProfile(playInfo.getStream().getStreamer().getId());
                        logEvent(getLogLabel(), "streamer_icon");
                        logScreenEvent("UserPopup_Click", "Streamer");
                        return;
                    }
                    return;
                case CHANNEL:
                    showChannelProfile(PlayerFragment.this);
                    logScreenEvent("UserPopup_Click", "Channel");
                    return;
                case VIEWER_CLOSE:
                    // During a guest call, close asks to stop the call; in bookmark edit mode it
                    // asks before leaving unsaved edits; otherwise it posts a refresh with no
                    // delay and stores the player for picture-in-picture.
                    GuestCallFragment guestCall = GuestCallFragment.findGuestCall(PlayerFragment.this);
                    if (guestCall != null) {
                        showStopGuestDialog();
                    } else if (!isBookmarkEditMode()) {
                        postDelayedRefresh(0L);
                        leaveSeat();
                        storePlayer();
                    } else {
                        confirmLeaveWithoutSaving();
                    }
                    return;
                case EARN:
                    // Ranking opens only while the stream is on air; this case reads playInfo
                    // without the null check that other cases use.
                    if (!playInfo.getStream().isOnAir()) {
                        return;
                    }
                    AppLogger.debug(logTag, "onClickEarnContainer");
                    // a multi-guest room ranks the contributors to its seats
                    if (getChildFragmentManager().findFragmentByTag("multi_guest_fragment") != null) {
                        PlayerDialogHelper.showMultiGuestContributorRanking(PlayerFragment.this, playInfo.getStream().getStreamId());
                    } else {
                        RankingDialogs.showRankingDialog(PlayerFragment.this, playInfo.getStream().getStreamId(), false);
                    }
                    logEvent(getLogLabel(), "ruby_heart");
                    logScreenEvent("FanRanking_Click", (String) null);
                    return;
                case FOLLOW:
                    // The parent is cast to PlayerContainerFragment, and a program id makes the
                    // tap follow the channel instead of the streamer.
                    boolean isChannel = ((PlayerContainerFragment) getParentFragment()).hasProgramId();
                    if (LoginUtils.isLoggedIn()) {
                        if (isChannel) {
                            followChannel();
                            logScreenEvent("Channel_Follow_Click", (String) null);
                            return;
                        }
                        if (playInfo == null) {
                            AppLogger.error("Can't follow streamer. playInfoView is null.");
                            return;
                        }
                        AppLogger.debug(logTag, "onClickFollow");
                        followStreamer();
                        logScreenEvent("Streamer_Follow_Click", (String) null);
                        return;
                    }
                    // Without login, the Runnable given to showLogin logs with buildLabel(null,
                    // true), while the trackClick right after uses buildLabel(null, false).
                    LoginUtils.showLogin(getActivity(),
                            (Runnable) () -> {
                                if (isChannel) {
                                    sendPlayerLog("Channel_Follow_Click", ClickLabels.buildUserLabel(null, true), null, true);
                                } else {
                                    sendPlayerLog("Streamer_Follow_Click", ClickLabels.buildUserLabel(null, true), null, true);
                                }
                            });
                    if (isChannel) {
                        logScreenEvent("Channel_Follow_Click",
                                ClickLabels.buildUserLabel(null, false));
                        return;
                    } else {
                        logScreenEvent("Streamer_Follow_Click", ClickLabels.buildUserLabel(null, false));
                        return;
                    }
                case RADIO_MODE:
                    GuestCallFragment guestCall2 = GuestCallFragment.findGuestCall(PlayerFragment.this);
                    if (guestCall2 != null) {
                        // Works only during a guest call. Leaving radio mode posts
                        // VideoMode_Click. Entering it hides the face and mouth overlays with
                        // View.INVISIBLE, hides the sticker panel and posts AudioMode_Click.
                        if (guestCall2.yukiLiveService.isRadioMode()) {
                            guestCall2.yukiLiveService.setRadioMode(false, null);
                            EventBus.getDefault().post(new UserPopupEvent("VideoMode_Click", null, null));
                            disableControl = false;
                        } else {
                            guestCall2.faceDetectView.setVisibility(View.INVISIBLE);
                            guestCall2.mouthOpenView.setVisibility(View.INVISIBLE);
                            guestCall2.filterStickerFragment.hideFilterStickerLayout();
                            guestCall2.setRadioModeViews(true);
                            // A cover bitmap is captured from the image container and cropped to
                            // 16:9 only when none exists, so later switches reuse the first
                            // capture.
                            if (guestCall2.coverBitmap == null) {
                                AppLogger.warn("GuestCallFragment", "coverBitmap == null");
                                guestCall2.coverBitmap = GuestCallFragment.cropToAspect16x9(BitmapUtils.fromView(guestCall2.guestCallImageViewContainer));
                                guestCall2.guestCallImageViewContainer.setVisibility(View.INVISIBLE);
                            }
                            guestCall2.yukiLiveService.setRadioMode(true, guestCall2.coverBitmap);
                            EventBus.getDefault().post(new UserPopupEvent("AudioMode_Click", null, null));
                        }
                        PlayerFragment.this.setControlsEnabled2(disableControl);
                        logEvent(getLogLabel(), "radio_switch");
                        return;
                    }
                    return;
                case GUEST_CALL_CLOSE:
                    showStopGuestDialog();
                    return;
                case EDIT_BOOKMARK: {
                    PlayerFragment fragment = PlayerFragment.this;
                    // Ignores repeated taps while the gate is held.
                    if (!Boolean.TRUE.equals(fragment.booleanSubject.value)) {
                        // Bookmark edit hides the playback controls before turning edit mode on.
                        fragment.booleanSubject.setTemporarily(Boolean.TRUE, Boolean.FALSE, 300L);
                        fragment.setPlayerControlsVisible(false);
                        fragment.setBookmarkEditMode(true);
                    }
                    return;
                }
                case END_EDIT_BOOKMARK: {
                    PlayerFragment fragment = PlayerFragment.this;
                    if (!Boolean.TRUE.equals(fragment.booleanSubject.value)) {
                        fragment.booleanSubject.setTemporarily(Boolean.TRUE, Boolean.FALSE, 300L);
                        // Without an end time, playback pauses and saving waits for the confirm
                        // dialog's Runnable; otherwise the bookmark is saved at once.
                        if (fragment.isEditingBookmark()) {
                            fragment.commonPlayer.pausePlayer();
                            DialogHelper.showConfirm(fragment.getContext(),
                                    fragment.getString(R.string.liveglobal_createhighlights_popupdesc_createwithnoendtime),
                                    (Runnable) () -> fragment.saveBookmarks(), DialogAction.defaultAction());
                            return;
                        }
                        fragment.saveBookmarks();
                    }
                    return;
                }
                // The header's VIP (and the guest call's) opens the stream's VIP viewers.
                case VIP:
                case GUEST_CALL_VIP:
                    showVipUserList(PlayerFragment.this, true);
                    return;
                // Close and open both go through togglePledgeFanList, which takes false and true
                // respectively.
                case PLEDGE_FAN_LIST_CLOSE:
                    togglePledgeFanList(false);
                    return;
                case PLEDGE_FAN_LIST_OPEN:
                    togglePledgeFanList(true);
                    return;
                default:
                    return;
            }
        }
    };

    /**
     * Refreshes play info and the gift button when the observed data changes, but only on the
     * active, alive instance.
     */
    private Observer giftListObserver = new Observer() {
        @Override
        public final void update(Observable observable, Object data) {
            AppLogger.debug(logTag, "giftItemListUpdate");
            if (!ComponentUtils.isFragmentAlive(PlayerFragment.this)) {
                AppLogger.debug(logTag, "giftItemListUpdate isValidLifecycle false");
                return;
            }
            if (!isActivePlayer()) {
                AppLogger.debug(logTag, "giftItemListUpdate isSelected false");
                return;
            }
            // For UserAppDataView updates, it goes on only for the first value or a change in VIP
            // status: stored false and new false stores the value and returns, while new true
            // stores it and goes on. Other observables skip this filter.
            if (observable instanceof UserAppDataRevisionUpdater.UserAppDataObservable && data != null && data instanceof UserAppDataView) {
                UserAppDataView userAppDataView = (UserAppDataView) data;
                if (userAppData == null || userAppDataView.isVipUser() != userAppData.isVipUser()) {
                    userAppData = userAppDataView;
                } else {
                    userAppData = userAppDataView;
                    return;
                }
            }
            // While the gift panel shows, the current playInfo is reapplied in place; otherwise
            // play info is refreshed.
            if (isGiftShowing()) {
                updatePlayInfo(playInfo, false);
            } else {
                PlayerFragment.this.refreshPlayInfo();
            }

            // In program mode with no play info yet, the gift button is left as it is; otherwise
            // its visibility follows isOnAir3.
            if (((PlayerContainerFragment) getParentFragment()).hasProgramId() && playInfo == null) {
                return;
            }
            setGiftButtonVisible(isOnAir());
        }
    };

	private VipActiveUserManager chatSession;
	private boolean forcePlayUrl = false;
	private int guestStreamCount = 0;
	boolean acceptGuestCallRunning = false;

	private boolean isLoading = false;

	boolean restoreOnResume = false;

	private Object eventBusSubscriber = new Object() {
		@Subscribe
		public final void onFollowingEvent(FollowStatusEvent event) {
			if (!isActivePlayer()) {
				return;
			}
			// If the parent container has a program id and the event targets its channel, only the
			// channel follow button changes; otherwise the event is matched against the streamer
			// of the loaded stream.
			if (((PlayerContainerFragment) getParentFragment()).hasProgramId()
					&& event.getTargetId().equals(((PlayerContainerFragment) getParentFragment()).getChannelId())) {
				// Follow button hides once following is true and reappears after an unfollow.
				headerController.setChannelFollowVisible(!event.getFollowing());
			} else {
				if (playInfo == null) {
					return;
				}
				if (event.getTargetId().equals(playInfo.getStream().getStreamer().getId())) {
					headerController.setFollowVisible(!event.getFollowing());
					// The cached streamer is updated too, so later reads of playInfo agree with
					// the header.
					playInfo.getStream().getStreamer().setFollowing(event.getFollowing());

					// Only a new follow is announced, not an unfollow, and only over a connected
					// chat socket; following while chat is disconnected sends nothing.
					if (event.getFollowing()) {
						Fragment fragment = getChatFragment();
						if (fragment instanceof LiveChatFragment) {
							final ChatConnectionManager chatConnectionManager = ((LiveChatFragment) fragment).getChatConnectionManager();
							if (chatConnectionManager.isSocketConnected()) {
								// The payload body is an empty object; only the FOLLOW_START type
								// carries meaning.
								Payload<Object> payload = new Payload<>(PayloadType.FOLLOW_START, new Object());
								String jsonPayload = Payload.toJson(payload);
								chatConnectionManager.getSocket().sendText(jsonPayload);
							}
						}
					}
				}
			}
		}

		@Subscribe
		public final void onAcceptGuestCallEvent(AcceptGuestCallFragment.GuestCallResult event) {
			// An answer from an AcceptGuestCallFragment owned by another fragment is ignored.
			if (AcceptGuestCallFragment.getCurrentFragment(PlayerFragment.this) == null) {
				return;
			}

			if (event.action == AcceptGuestCallFragment.GuestCallResult.ResultAction.ACCEPT) {
				showGuestCall(event.playInfo);
			} else {
				declineGuestCall();
			}
		}

		@Subscribe
		public final void onAcceptGuestCallEvent(RequestGuestCallFragment.InvitationEvent event) {
			if (event.fragment.getParentFragment() != PlayerFragment.this) {
				return;
			}

			showAcceptGuestCall(event.invitation.isApplicant(), event.invitation.getTimeInfo());
		}

		@Subscribe
		public final void onReconnectGuestCallEvent(RequestGuestCallFragment.ResumeEvent event) {
			if (event.fragment.getParentFragment() != PlayerFragment.this) {
				return;
			}

			// Read before branching but only used to end the guest stream.
			final String userId = LineCastApp.getSession().getUserId();

			// resume true fetches fresh guest play info and shows the guest call from it; false
			// ends the guest stream for this user and live id, and both the success and the error
			// callback do nothing.
			if (event.resume) {
				GuestStreamService.fetchPlayInfo(getLiveId(), new FragmentApiCallback<ResultContainer<GuestStreamPlayInfoView>>(PlayerFragment.this) {
					@Override
					public final void onSuccess(ResultContainer<GuestStreamPlayInfoView> v) {
						showGuestCall(v.getResult());
					}
				});
			} else {
				GuestStreamService.endGuestStream(
						new InvitationMasterRequest(userId, getLiveId()),
						new FragmentApiCallback(PlayerFragment.this) {
							@Override
							public final void onSuccess(Object v) {
							}

							@Override
							public final void onError(Throwable t) {
							}
						});
			}
		}

		@Subscribe
		public final void onClickTargetTsEvent(ActionEvent event) {
			if (isActivePlayer()) {
				logEvent(getLogLabel(), event.targetTs);
			}
		}

		@Subscribe
		public final void onSendPlayerGaEvent(UserPopupEvent event) {
			if (isActivePlayer()) {
				LineCastApp.getEventTracker().logActionWithTarget(event.category, event.action, event.label);
			}
		}

		@Subscribe
		public final void onNewSendPlayerGaEvent(ChoiceSet event) {
			if (isActivePlayer()) {
				// Unlike the UserPopupEvent handler, this sends the current screen name as the
				// target, no value, and the event's numbered pairs as custom dimensions.
				String currentScreenName = getScreenName();
				LineCastApp.getEventTracker().logActionFull(event.name, event.description, currentScreenName, null, event.options);
			}
		}

		@Subscribe
		public final void onPledgeFloatingLayerEvent(PledgeFloatingLayer.PledgeEffectEvent event) {
			int eventType = PledgeFloatingLayer.PledgeEffectEvent.EffectType.COMPLETED;
		}

		@Subscribe
		public final void onPledgeOngoingIconItemEvent(PledgeOngoingIconViewHolder.PledgeEvent event) {
			// Any pledge icon action opens the fan list with false, whatever the event holds.
			showPledgeFanList(false);
		}

		/** The item box's "charge" opens the coin store. */
		@Subscribe
		public final void onOpenCoinPageEvent(PlayerPKItemBoxDialogFragment.OpenCoinPageEvent event) {
			if (isActivePlayer()) {
				startActivity(BillingCoinListActivity.createIntent(getContext()));
			}
		}

		/** A refused item box purchase (the game is over) ends the box on this page. */
		@Subscribe
		public final void onPKItemPurchaseEvent(PlayerPKItemBoxDialogFragment.PKItemPurchaseEvent event) {
			if (isActivePlayer() && !event.isWaitSuccess()) {
				pkItemBoxImage.setVisibility(View.GONE);
			}
		}

		/**
		 * A seat of this player's multi-guest room, tapped: an empty seat is joined, the viewer's own seat may be
		 * given up, another taken one opens its user's profile.
		 */
		@Subscribe
		public final void onMultiGuestSlotViewEvent(MultiGuestSlotView.ViewEvent event) {
			MultiGuestFragment room = (MultiGuestFragment) getChildFragmentManager().findFragmentByTag("multi_guest_fragment");
			if (room == null || event.getSlotInfo() == null || event.getType() == MultiGuestSlotView.ViewEvent.ViewEventType.ProfileLongClick) {
				return;
			}
			UserView user = event.getSlotInfo().getSlotInfo().getUserView();
			if (user == null) {
				if (LoginUtils.isLoggedIn()) {
					room.join(event.getSlotInfo().getSlotId(), getLiveId());
				}
			} else if (user.getId().equals(LineCastApp.getSession().getUserId())) {
				askLeaveSeat(room);
			} else if (playInfo != null && user.getId().equals(playInfo.getStream().getStreamer().getId())) {
				showStreamerProfile(user.getId());
			} else {
				loadViewerProfile(user.getId(), new BlockRequest(user.getId(), null));
			}
		}

		@Subscribe
		public final void onRankingEventOngoingIconItemEvent(RankingEventOngoingIconViewHolder.RankingEventAction event) {
			// Only CLICK is handled; other action types fall through and do nothing.
			switch (event.type) {
				case RankingEventOngoingIconViewHolder.RankingEventAction.RankingEventActionType.CLICK:
					showRankingEvent(event.info.getId());
					break;
			}
		}
	};

	/**
	 * Wraps initPreviewPlayer so it can be handed to code that expects a Runnable.
	 */
	private Runnable refreshRunnable = new Runnable() {
		@Override
		public final void run() {
			initPreviewPlayer();
		}
	};
	ArrayList<BookmarkView> bookmarks = null;

	/**
	 * Receives periodic stats: onOnAirInfoUpdated for live streams, onChannelInfoUpdated for
	 * channel programs, and onTick and onPromptlyInterval, which refresh the fan ranking.
	 */
	private final PromptlyStatsManager.StatsListener promptlyStatsListener = new PromptlyStatsManager.StatsListener() {

		@Override
		public final void onOnAirInfo(OnAirInfoView currentInfo) {
			onAirInfo = currentInfo;
			loadRunningPk(currentInfo.getPkMatchId());

			long viewCount = currentInfo.getViewerCount();
			long heartCount = currentInfo.getHeartCount();
			long rubyCount = currentInfo.getRubyCount();
			int pn = currentInfo.getRetryPeriodSec();
			updatePromptlyStatsViews(PlayerFragment.this, viewCount, heartCount, rubyCount, pn);

			// Retry period goes from seconds to milliseconds for the header, e.g. 5 becomes 5000.
			long p7sn = pn * 1000;
			headerController.updateCounters(p7sn);
			updateRankingUsers(PlayerFragment.this, currentInfo.getViewers());
			updatePollCounts(PlayerFragment.this, currentInfo.getPollId(), currentInfo.getPollCreatedTime(), currentInfo.getPollCreatedTime());

			// A level that differs from the cached playInfo level counts as a streamer level-up;
			// the cached value is then overwritten, so one change shows one popup. playInfo must
			// be loaded here because it is read without a null check.
			if ((currentInfo.getStreamerLevel() != playInfo.getStream().getStreamer().getStreamerLevel())) {
				AppLogger.debug(logTag, "onUpdatePromptlyStats streamerLevelUp "
						+ "(currentInfo:" + currentInfo.getStreamerLevel()
						+ ", playInfo:" + playInfo.getStream().getStreamer().getStreamerLevel() + ")");

				playInfo.getStream().getStreamer().setStreamerLevel(currentInfo.getStreamerLevel());
				boolean isCeleb = currentInfo.getStreamerType() == StreamerType.CELEB;
				// Celebrity streamers get a celeb label instead of a numbered level.
				String levelText = isCeleb ? LevelDisplayHelper.getCelebTitle() : LevelDisplayHelper.getLevelTitle(currentInfo.getStreamerLevel(), true);
				headerController.setStreamerLevel(levelText);
				// The popup is skipped for celebrities, judged by the cached streamer flag and not
				// by the reported type.
				if (!playInfo.getStream().getStreamer().isCelebrity()) {
					LevelUpManager.toastStreamerLevelUp2(getActivity(), currentInfo.getStreamerLevel(), playInfo.getStream().getStreamer().getName());
				}
			} else {
				// A viewer level-up is only checked when the streamer level did not change, so
				// both popups never show in one update; if a viewer level-up was shown, the
				// profile is resynced through the live chat.
				boolean levelUped = LevelUpManager.getInstance().showPendingViewerLevelUp(getActivity());
				if (levelUped) {
					Fragment fragment = getChatFragment();
					if (fragment instanceof LiveChatFragment) {
						LiveChatFragment liveChatFragment = (LiveChatFragment) fragment;
						liveChatFragment.sendSyncProfile();
					}
				}
			}

			guestStreamCount = currentInfo.getGuestStreamCount();
			scrollChatToIndex();
			MultiGuestFragment room = (MultiGuestFragment) getChildFragmentManager().findFragmentByTag("multi_guest_fragment");
			if (room != null && currentInfo.getTalkStat() != null) {
				room.updateDebateTalkState(currentInfo.getTalkStat());
			}

			onAirInfoChanged(currentInfo, null);
		}

		@Override
		public final void onChannelInfoUpdated(ChannelProgramCurrentInfoView currentInfo) {
			int viewCount = currentInfo.getViewerCount();
			int heartCount = currentInfo.getHeartCount();
			int rubyCount = currentInfo.getRubyCount();
			int pn = currentInfo.getRetryPeriodSec();
			ArrayList<UserRankingView> viewers = currentInfo.getViewers();
			int streamerLevel = currentInfo.getStreamerLevel();

			// While no play info is loaded, the ruby count is forced to 0; e.g. 120 viewers, 40
			// hearts and 7 rubies show as 120, 40 and 0.
			if (playInfo == null) {
				updatePromptlyStatsViews(PlayerFragment.this, viewCount, heartCount, 0, pn);
			} else {
				updatePromptlyStatsViews(PlayerFragment.this, viewCount, heartCount, rubyCount, pn);
			}
			long p7sn = pn * 1000;
			headerController.updateCounters(p7sn);
			updateRankingEventStat(currentInfo.getEventStat());

			// Program status drives teardown: ING with no loaded stream disconnects chat,
			// stops playback, marks the program stopped and reloads the parent; WAIT always
			// disconnects, stops and reloads; FINISHED ends the program in place without
			// reloading.
			switch (currentInfo.getProgramStatus()) {
				case ING:
					if (playInfo == null) {
						LiveChatFragment liveChatFragment = (LiveChatFragment) getChatFragment();
						if (liveChatFragment != null) {
							liveChatFragment.disconnectChat();
						}
						stopPlayback();
						onProgramStopped();
						((PlayerContainerFragment) getParentFragment()).reload();
					} else {
						// Stats for a different stream id are ignored, so they never change the
						// current stream's viewers, poll or level.
						if (currentInfo.getStreamId().equals(playInfo.getStream().getStreamId())) {
							updateRankingUsers(PlayerFragment.this, viewers);
							updatePollCounts(PlayerFragment.this, currentInfo.getPollId(), currentInfo.getPollCreatedTime(),
									currentInfo.getPollCreatedTime());

							StreamerFollowingView streamer = playInfo.getStream().getStreamer();
							if (streamerLevel != streamer.getStreamerLevel()) {
								AppLogger.debug(logTag, "onUpdatePromptlyStats streamerLevelUp(channel) "
										+ "(currentInfo:" + streamerLevel
										+ ", playInfo:" + streamer.getStreamerLevel() + ")");

								streamer.setStreamerLevel(streamerLevel);
								String levelText = LevelDisplayHelper.getLevelTitle(streamerLevel, true);
								headerController.setStreamerLevel(levelText);
								if (!streamer.isCelebrity()) {
									LevelUpManager.toastStreamerLevelUp2(getActivity(), streamerLevel, streamer.getName());
								}
							} else {
								boolean levelUped = LevelUpManager.getInstance().showPendingViewerLevelUp(getActivity());
								if (levelUped) {
									Fragment fragment = getChatFragment();
									if (fragment instanceof LiveChatFragment) {
										LiveChatFragment liveChatFragment = (LiveChatFragment) fragment;
										liveChatFragment.sendSyncProfile();
									}
								}
							}

							guestStreamCount = currentInfo.getGuestStreamCount();
							scrollChatToIndex();

							// The close button shows live_actionbar_close_player while a guest
							// call exists and the img_live_pip drawable otherwise.
							GuestCallFragment guestCall = GuestCallFragment.findGuestCall(PlayerFragment.this);
							if (guestCall != null) {
								headerController.setChannelCloseBackground(R.drawable.live_actionbar_close_player);
							} else {
								headerController.setChannelCloseBackground(R.drawable.img_live_pip);
							}
						}
					}
					break;
				case WAIT:
					LiveChatFragment liveChatFragment = (LiveChatFragment) getChatFragment();
					if (liveChatFragment != null) {
						liveChatFragment.disconnectChat();
					}
					stopPlayback();
					((PlayerContainerFragment) getParentFragment()).reload();
					break;
				case FINISHED:
					// Chat disconnect and the guest-call result only apply once a stream was
					// loaded; a present guest call gets onStreamFinished(aManager, null).
					if (playInfo != null) {
						LiveChatFragment chatFragment = (LiveChatFragment) getChatFragment();
						if (chatFragment != null) {
							chatFragment.disconnectChat();
						}

						if (GuestCallFragment.findGuestCall(PlayerFragment.this) != null) {
							onStreamFinished(chatController, null);
						}
					}

					// If the loading spinner is still visible, player state is reset before the
					// program is marked stopped.
					if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
						resetPlayerState();
					}

					getPollWindow().reset();

					onProgramStopped();
					headerController.setChannelCloseBackground(R.drawable.live_actionbar_close_player);
					break;
			}
		}

		// A failed stats request is handled as an auth failure: show the message, log out, then
		// restart the app, in that order.
		@Override
		public final void onStopped() {
			DialogHelper.showMessage(R.string.common_error_auth_fail);
			LoginUtils.logout();
			AppRestarter.restart(getActivity());
		}

		// Each tick calls onAirInfoChanged with no new info, so it can refresh time-based state.
		@Override
		public final void onTick() {
			onAirInfoChanged(null, null);
			if (giftPending) {
				updateVodFanRanking();
				giftPending = false;
			}
		}

		@Override
		public final void onPeriodElapsed() {
			updateVodFanRanking();
		}
	};
	/**
	 * When true, resumeRunnable returns after dismissing dialogs and leaves the screen open.
	 */
	private boolean isPendingGiftShow = false;

	/**
	 * Closes the screen unless a ranking dialog is open. The order matters: the guest call is
	 * disconnected and child dialogs are dismissed before the pending-gift check, so with a gift
	 * pending the dialogs still close but the screen stays.
	 */
	private Runnable resumeRunnable = new Runnable() {
		@Override
		public final void run() {
			// The runnable may run after the fragment is gone, so it returns early in that case.
			if (!ComponentUtils.isFragmentAlive(PlayerFragment.this)) {
				return;
			}

			boolean isRankingDialogShowing = false;

			PlayerFragment fm = PlayerFragment.this;
			if (fm.getChildFragmentManager() != null && fm.getChildFragmentManager().getFragments() != null) {
				for (Fragment f : fm.getChildFragmentManager().getFragments()) {
					// Only a child that is both a DialogFragment and a ranking dialog (marked
					// PlayerDialogMarker) blocks closing.
					if (f instanceof DialogFragment && f instanceof PlayerDialogMarker) {
						isRankingDialogShowing = true;
						break;
					}
				}
			}

			if (isRankingDialogShowing) {
				return;
			}

			GuestCallFragment guestCall = GuestCallFragment.findGuestCall(PlayerFragment.this);
			if (guestCall != null) {
				disconnectGuest();
			}

			dismissChildDialogs();
			if (isPendingGiftShow) {
				return;
			}
			// The watch log stops and the screen closes only while the fragment is resumed;
			// otherwise nothing more happens.
			if (isResumed()) {
				pauseWatchLog();
				AppNavigator.closeScreen(getActivity());
			}
		}
	};
	private final ThrottleGate<Boolean> clickDebouncer = new ThrottleGate<>();
	File cachedImageFile = null;

	PreviewPlayer previewLoader = new PreviewPlayer();

	/**
	 * True from the listener's a() call until its b(int) call.
	 */
	private boolean bookmarkEditFlag = false;

	/**
	 * Seek bar listener: a() sets bookmarkEditFlag, b(int) clears it and seeks to the given
	 * position, and the three-argument a() updates the time label and the thumb display as the
	 * position changes.
	 */
	com.github.rubensousa.previewseekbar.PreviewBar.OnScrubListener previewSeekListener = new com.github.rubensousa.previewseekbar.PreviewBar.OnScrubListener() {

		@Override
		public final void onScrubStart(com.github.rubensousa.previewseekbar.PreviewBar previewBar) {
			AppLogger.debug(logTag, "onStartPreview");
			bookmarkEditFlag = true;
		}

		@Override
		public final void onScrubStop(com.github.rubensousa.previewseekbar.PreviewBar previewBar) {
			int pos = previewBar.getProgress();
			AppLogger.debug(logTag, "onStopPreview");
			bookmarkEditFlag = false;

			if (commonPlayer == null) {
				return;
			}

			// In archive play normal mode, a position covered by no bookmark's contains() leaves
			// that mode through setArchivePlayMode(false); playInfo is read here without a null
			// check.
			if (isArchivePlayNormalShown()) {
				boolean bookmarkExisted = false;
				for (BookmarkView bookmarkView : playInfo.getBookmarks()) {
					if (bookmarkView.contains(pos)) {
						bookmarkExisted = true;
						break;
					}
				}

				if (!bookmarkExisted) {
					setArchivePlayMode(false);
				}
			}

			// Seek and its log happen whether or not the bookmark check ran.
			onPlayerSeek(pos);
			logScreenEvent("Player_Click", "Seek");
		}

		@Override
		public final void onScrubMove(com.github.rubensousa.previewseekbar.PreviewBar pf, int pos, boolean isUserTracking) {
			currentPositionView.setText(TimeFormatter.format(pos));

			ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) seekbarThumbDisplay.getLayoutParams();
			// The bias is the position's fraction of the seek bar max, e.g. 30000 of 120000 gives
			// 0.25; the float cast avoids integer division, which would give 0.
			lp.horizontalBias = (float) pos / seekbar.getMax();
			seekbarThumbDisplay.setLayoutParams(lp);
		}
	};
	boolean isTracking = false;
	private Dialog errorDialog = null;
	private Dialog confirmDialog = null;
	private final PlayerDebugStatusInfo playbackStats = new PlayerDebugStatusInfo();

    /**
     * Set from outside; deselect clears it only when non-null.
     */
    public ActiveViewerManager activeViewerManager;
    // Points to the LTR or RTL highlight container, depending on layout direction
    View archivePlayHighlightContainer;

    boolean chatEnabled = false;
    private boolean hasPlayerAttached = false;

    private ViewStub placardStub = null;
    private ToggleController chatOptions;

    private boolean chatVisible = false;

    /**
     * The status manager is created here so it exists before any view; onDetach is the matching
     * release.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        AppLogger.debug(logTag, "onAttach");

        chatController = new StreamStatusManager(this);
    }

    @Override
    public void onDetach() {
        AppLogger.debug(logTag, "onDetach");

        // The callback is cleared only while it still points at this fragment, so a callback that
        // another fragment has since set is left alone.
        CommonPlayerFragment player = commonPlayer;
        if (player != null && player.getPlayerControllerEventListener() == this) {
            player.setPlayerControllerEventListener(null);
        }

        if (chatController != null) {
            chatController.release();
            chatController = null;
        }

        // Marks that no player is attached, as deselect does.
        hasPlayerAttached = false;

        super.onDetach();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppLogger.debug(logTag, "onCreate");

        // Each object passed to a here is passed to c in onDestroy; keeping these calls paired
        // stops the global bus from holding on to this fragment.
        EventBus.getDefault().register(eventBusSubscriber);
        EventBus.getDefault().register(headerEventHandler);

        eventBus.register(this);

        // Adds this fragment as a listener of the shared block list manager (removed in onDestroy)
        // and sets the manager disabled.
        ViewerBlockListManager.getInstance().addListener(this);
        ViewerBlockListManager.getInstance().loaded = false;

        // containerListener may still be null here, in which case no image URLs are stored.
        if (containerListener != null) {
            storeImageUrls(containerListener.stream);
        }

        // The same observer watches both gifts and items, so a change to either list reaches it;
        // onDestroy removes it from both.
        GlobalConfigManager.getInstance().revisionUpdator.giftRevisionUpdator.changeNotifier.addObserver(giftListObserver);
        GlobalConfigManager.getInstance().revisionUpdator.userDataRevisionUpdater.observable.addObserver(giftListObserver);
    }

    @Override
    public void onDestroy() {
        AppLogger.debug(logTag, "onDestroy");

        ViewerBlockListManager.getInstance().removeListener(this);

        EventBus.getDefault().unregister(eventBusSubscriber);
        EventBus.getDefault().unregister(headerEventHandler);

        eventBus.unregister(this);

        // The non-short-circuit | evaluates every pending-change check, and preferences are saved
        // once if any guide key has a pending change or a tooltip is showing.
        if (actionBinder != null) {
            if (AppPrefs.hasPendingChange("Follow") | AppPrefs.hasPendingChange(GiftHandler.name)
                    | AppPrefs.hasPendingChange(GuestCallHandler.name) | actionBinder.isShowing()) {
                AppPrefs.save();
            }
        }

        releaseGradationHelper();

        recycleSuspendImage();

        GlobalConfigManager.getInstance().revisionUpdator.giftRevisionUpdator.changeNotifier.deleteObserver(giftListObserver);
        GlobalConfigManager.getInstance().revisionUpdator.userDataRevisionUpdater.observable.deleteObserver(giftListObserver);

        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Pages that are not the active player ignore rotation.
        if (!isActivePlayer()) {
            return;
        }

        updateFixLandscapeToggle();
    }

    /**
     * Hides the fix-landscape toggle in portrait and shows it in every other orientation;
     * onCreateView also calls it so the first state matches the screen.
     */
    private void updateFixLandscapeToggle() {
        final Configuration config = getResources().getConfiguration();
        AppLogger.debug(logTag, "onConfigurationChanged:" + config.orientation);
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {
            toggleFixLandscape.setVisibility(View.GONE);
        } else {
            toggleFixLandscape.setVisibility(View.VISIBLE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        AppLogger.debug(logTag, "onCreateView: " + getLiveId());

        View view = inflater.inflate(R.layout.fragment_player, container, false);
        this.contentView = view;
        ButterKnife.bind(this, view);

        // The parent is assumed to be a PlayerContainerFragment; the channel header stub is used
        // when it has a program id, otherwise the viewer header stub.
        if (((PlayerContainerFragment) getParentFragment()).hasProgramId()) {
            headerController = new HeaderViewController((ViewStub) view.findViewById(R.id.channel_header_stub));
        } else {
            headerController = new HeaderViewController((ViewStub) view.findViewById(R.id.viewer_header_stub));
        }
        // The highlight container has to be picked before the bookmark and seek bar steps below
        // use it.
        if (ViewUtils.isLayoutRtl(functionButtonContainer)) {
            this.archivePlayHighlightContainer = archivePlayHighlightContainerRtl;
        } else {
            this.archivePlayHighlightContainer = archivePlayHighlightContainerLtr;
        }

        PlayerContainerFragment parent = (PlayerContainerFragment) getParentFragment();
        // The first-page condition comes from the parent, so every step here also depends on the
        // parent's page state.
        Condition firstPageChecker = parent.firstPageChecker;

        // Each condition is created once and shared, so every step checks the same instance.
        final TooltipCondition activePlayerChecker = () -> isActivePlayer();
        final NotOnAirCondition videoOnNowChecker = new NotOnAirCondition(this);
        final ViewerOnAirCondition videoArchiveChecker = new ViewerOnAirCondition(this);
        final NotEndedCondition doubleTapChecker = new NotEndedCondition(this);
        final PlayerTooltipCondition permissionChecker = new PlayerTooltipCondition(this);

        // The follow guide needs the header info visible, the first page, the active player, the
        // archive check and the permission check.
        FollowHandler followStep = new FollowHandler(headerController.followButton, contentView);
        followStep.addCondition(new ViewVisibleCondition(headerController.headerInfoGroup));
        followStep.addCondition(firstPageChecker::isVisible);
        followStep.addCondition(activePlayerChecker);
        followStep.addCondition(videoArchiveChecker::isVisible);
        followStep.addCondition(permissionChecker::isVisible);

        // The gift and guest call guides use the follow guide's conditions plus visibility of both
        // function button groups.
        GiftHandler giftStep = new GiftHandler(giftButton, contentView);
        giftStep.addCondition(new ViewVisibleCondition(functionButtonAndLoveGroup));
        giftStep.addCondition(new ViewVisibleCondition(functionButtonContainer));
        giftStep.addCondition(firstPageChecker::isVisible);
        giftStep.addCondition(activePlayerChecker);
        giftStep.addCondition(videoArchiveChecker::isVisible);
        giftStep.addCondition(permissionChecker::isVisible);

        GuestCallHandler guestCallStep = new GuestCallHandler(guestCallButton, contentView);
        guestCallStep.addCondition(new ViewVisibleCondition(functionButtonAndLoveGroup));
        guestCallStep.addCondition(new ViewVisibleCondition(functionButtonContainer));
        guestCallStep.addCondition(firstPageChecker::isVisible);
        guestCallStep.addCondition(activePlayerChecker);
        guestCallStep.addCondition(videoArchiveChecker::isVisible);
        guestCallStep.addCondition(permissionChecker::isVisible);

        // The bookmark and seek bar guides use the on-now check instead of the archive and
        // permission checks, and both require the highlight container to be visible.
        BookmarkHandler bookMarkStep = new BookmarkHandler(archivePlayHighlightContainer, contentView);
        bookMarkStep.addCondition(new ViewVisibleCondition(archivePlayHighlightContainer));
        bookMarkStep.addCondition(videoOnNowChecker::isVisible);
        bookMarkStep.addCondition(firstPageChecker::isVisible);
        bookMarkStep.addCondition(activePlayerChecker);

        SeekBarHandler seekBarStep = new SeekBarHandler(playerControllerContainer, contentView);
        seekBarStep.addCondition(new ViewVisibleCondition(archivePlayHighlightContainer));
        seekBarStep.addCondition(videoOnNowChecker::isVisible);
        seekBarStep.addCondition(firstPageChecker::isVisible);
        seekBarStep.addCondition(activePlayerChecker);

        // The double-tap guide also has its own DoubleTapCondition and no visibility check.
        DoubleTapHandler doubleTapStep = new DoubleTapHandler(doubleTabViewGroup, contentView);
        doubleTapStep.addCondition(videoOnNowChecker::isVisible);
        doubleTapStep.addCondition(firstPageChecker::isVisible);
        doubleTapStep.addCondition(activePlayerChecker);
        doubleTapStep.addCondition(doubleTapChecker::isVisible);

        // The steps are appended in a different order from their construction: guest call comes
        // before gift.
        actionBinder = new TooltipManager(getContext());
        actionBinder.add(followStep);
        actionBinder.add(guestCallStep);
        actionBinder.add(giftStep);
        actionBinder.add(doubleTapStep);
        actionBinder.add(seekBarStep);
        actionBinder.add(bookMarkStep);

        // The pager adapter wraps pnrIconAdapter and is given R.drawable.indicator_player_gift.
        pager = new RecyclePagerAdapter<>(pnrIconAdapter, R.drawable.indicator_player_gift);
        pnrIconViewPager.setAdapter(pager);
        // This handler is passed to the default bus's a here in onCreateView, not in onCreate.
        EventBus.getDefault().register(keyboardEventHandler);
        // Resets the views before the listeners and the player are attached.
        resetPlayerState();

        loadingContainerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public final boolean onTouch(View v, MotionEvent event) {
                // Swallows touches so they do not reach the views below while loading
                return true;
            }
        });

        setHasOptionsMenu(false);

        chatOptions = new ToggleController(this);

        adminMenuHelper = new HeartAnimator();
        adminMenuHelper.attach(areaHeart, areaMyHeart);
        // Comment and gift buttons start disabled.
        commentButton.setEnabled(false);
        giftButton.setEnabled(false);

        seekbar.addOnScrubListener(previewSeekListener);

        // Ordinary comments are limited to 140 characters.
        commentInputView.setCommonCommentMaxLength(140);
        commentInputView.setListener(this);

        // The debug status is visible only while its setting is enabled.
        setDebugStatusVisibility(FeatureFlags.playerStatusInfoVisible.getValue() ? View.VISIBLE : View.GONE);

        // A child with the tag "common_player_fragment" must exist, or the next line throws a
        // NullPointerException.
        commonPlayer = (CommonPlayerFragment) getChildFragmentManager().findFragmentByTag("common_player_fragment");
        commonPlayer.setPlayerControllerEventListener(this);

        // select runs only after the views are bound and the player callback is set, so its early
        // return does not trigger.
        if (isActivePlayer()) {
            select();
        }

        updateFixLandscapeToggle();

        broadcastStatusFragment = (BroadCastingStatusNotificationFragment) getChildFragmentManager().findFragmentByTag("status_notification_fragment");

        // The sender returns the live chat's presenter, or null when there is no live chat
        // fragment.
        componentHolder = new TopOneToast(EventBus.getDefault(), (ViewStub) view.findViewById(R.id.top_one_view_stub), new TopOneToast.TopOneSender() {
            @Override
            public final ChatConnectionManager getConnection() {
                if (getLiveChatFragment() != null) {
                    return getLiveChatFragment().getChatConnectionManager();
                }
                return null;
            }
        });

        placardStub = (ViewStub) view.findViewById(R.id.placard_containers);

        // Lets a showing tooltip follow layout changes of the player
        layoutChangeListener = new View.OnLayoutChangeListener() {
            @Override
            public final void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                             int oldRight, int oldBottom) {
                // Only a tooltip that is showing is resumed after a layout change, so it follows
                // the new layout.
                if (actionBinder != null) {
                    TooltipManager manager = actionBinder;
                    if (manager.isShowing()) {
                        manager.refresh();
                    }
                }
            }
        };

        contentView.addOnLayoutChangeListener(layoutChangeListener);

        return view;
    }

    /**
     * Undoes select: stops playback, returns the views to their default state and releases
     * per-stream state; it does nothing before onCreateView has bound the views.
     */
    public final void deselect() {
        if (loadingContainerView == null) {
            return;
        }

        AppLogger.debug(logTag, "deSelect() " + getLiveId());

        // Playback is stopped before the views and components are reset.
        if (commonPlayer != null) {
            commonPlayer.stopPlayer();
        }

        recycleSuspendImage();

        forcePlayUrl = false;
        resetPlayerState();
        pauseComponents();
        // Released but not nulled, so a later select can use the same manager.
        chatController.release();
        hasPlayerAttached = false;

        if (activeViewerManager != null) {
            activeViewerManager.clear();
        }

        if (watermarkView != null) {
            watermarkView.setVisibility(View.GONE);
        }

        // Returns the page to its default look: controller hidden, function buttons shown, gift
        // and ended views hidden.
        if (playerControllerContainer != null) {
            playerControllerContainer.setVisibility(View.GONE);
        }
        if (functionButtonAndLoveGroup != null) {
            functionButtonAndLoveGroup.setVisibility(View.VISIBLE);
        }
        if (giftGroup != null) {
            giftGroup.setVisibility(View.GONE);
        }
        if (endedContainer != null) {
            endedContainer.setVisibility(View.GONE);
        }

        // Clears running heart animations
        if (adminMenuHelper != null) {
            // Removes heart views and the pending heart runnable and zeroes the count, so the next
            // stream starts with no hearts.
            HeartAnimator animator = adminMenuHelper;
            animator.container.removeAllViews();
            animator.targetLayout.removeAllViews();
            animator.handler.removeCallbacks(animator.emitter);
            animator.pendingHearts = 0;
        }

        if (headerController != null) {
            headerController.cancelAnimator();
        }

        destroyWatchLogger();
        removeChildFragments();

        LiveChatFragment fragment = getLiveChatFragment();

        if (fragment != null) {
            fragment.clearFlyingMessage();
        }

        // Runs while playInfo is still set.
        sendLeaveRequests();

        // Checks each step of the chain before removing the streamer id from
        // PlayingStreamerManager.
        if (playInfo != null && playInfo.getStream() != null && playInfo.getStream().getStreamer() != null) {
            PlayingStreamerManager.getInstance().removeStreamer(playInfo.getStream().getStreamer().getId());
        }
        playInfo = null;

        if (componentHolder != null) {
            TopOneToast toast = componentHolder;
            AppLogger.debug("TopOneToast", "deselect ".concat(String.valueOf(toast)));
            toast.selected = false;
        }

        // Unlike componentHolder, the placard controller is used without a null check.
        PlacardManager placardManager = getPlacardController();
        AppLogger.debug("PlacardManager", "deselect ".concat(String.valueOf(placardManager)));
        placardManager.selected = false;
    }

    /**
     * Prepares the page for playback: resets the landscape state and playInfo, selects the toast
     * and placards, then either restores a stored player or starts a fresh load.
     */
    public final void select() {
        if (loadingContainerView == null) {
            return;
        }

        setLandscapeStream(false);

        AppLogger.debug(logTag, "select() " + getLiveId());

        playInfo = null;

        if (componentHolder != null) {
            componentHolder.select();
        }

        final PlacardManager controller = getPlacardController();
        controller.select();
        controller.requestSyncInfo();

        // The filter accepts stored data only when canRestorePlayer passes and then rebuilds the
        // state from it; a successful restore returns early and skips the fresh load below.
        if (LineCastApp.getInstance().getPipPlayer().restoreVideoPlayer(new PlayerRestorer() {
            @Override
            public final boolean restorePlayer(StorePlayerData playerData) {
                if (!checkRestorePlayerParameter(PlayerFragment.this, playerData)) {
                    AppLogger.info("restoreVideoPlayer check parameter failed!!");
                    return false;
                }

                hideFlowView2();
                resetPlayerState();

                commonPlayer.initPlayer(playerData);
                // Bookmarks are set only for archived viewer streams, using the duration of the
                // player that was just restored.
                if (playerData.playInfo != null && playerData.playInfo.getStream() != null && !playerData.playInfo.getStream().isOnAir() && playerData.playInfo instanceof ViewerPlayInfoView) {
                    ViewerPlayInfoView viewerInfo = (ViewerPlayInfoView) playerData.playInfo;
                    bookmarkBar.updateBookmarks(commonPlayer.getPlayer().getDuration(), viewerInfo.getBookmarks());
                    playerExtendSeekBar.setDurationAndBookmarks(commonPlayer.getPlayer().getDuration(), viewerInfo.getBookmarks());
                }

                // The restore path passes false here, while the fresh load path passes true.
                loadViewerData(containerListener.streamId, false);

                if (playerData.playInfo != null && playerData.playInfo instanceof ViewerPlayInfoView) {
                    if (playerData.onAirInfo != null && onAirInfo == null) {
                        onAirInfo = playerData.onAirInfo;
                    }
                    setViewerPlayInfo((ViewerPlayInfoView) playerData.playInfo);
                    // Both bookmark bars restart from position 0 after a restore.
                    bookmarkBar.lastPosition = 0L;
                    playerExtendSeekBar.bookmarkBar.lastPosition = 0L;
                }

                // The stored playHighlight is copied only when the stream is not on air.
                if (!isOnAir()) {
                    if (playerData.containerState != null) {
                        containerListener.playHighlight = playerData.containerState.playHighlight;
                    }
                }

                // A parent with a program id forces chat to be visible.
                if (getParentFragment() != null && ((PlayerContainerFragment) getParentFragment()).hasProgramId()) {
                    isChatVisible = true;
                }

                return true;
            }
        })) {
            AppLogger.info("restore mini play+++++++++++++++");
            canRestoreForFlowView = true;
            return;
        }

        resetPlayerState();

        if (commonPlayer != null) {
            isCommonPlayerFocused = true;
            // The container's start position is handed to the player before channel info is
            // requested.
            commonPlayer.setBeforePlayingPosition(containerListener.startPosition);
        }

        loadViewerData(containerListener.streamId, true);

        // The preview player starts only when a stream object is present.
        if (containerListener.stream != null) {
            initPreviewPlayer();
        }
    }

    boolean pendingOnAir = false;
    /**
     * Gates only the program-level leave request; the program-level join ignores it.
     */
    private boolean forceShowFlow = false;
    /**
     * Sends up to two fire-and-forget leave calls whose responses are ignored: one for the stream
     * when it is on air, and one for the program when the parent has a program id and
     * forceShowFlow is set. It requires the parent fragment to be a PlayerContainerFragment; any
     * other parent makes the cast throw ClassCastException.
     */
    private void sendLeaveRequests() {
        if ( isPipSwitching ) {
            AppLogger.info("break leave api when switch to pip window.");
            return;
        }

        if (playInfo != null && playInfo.getStream().isOnAir()) {
            PlayerService.leave(new StreamIdRequest(playInfo.getStream().getStreamId()), new ApiCallback() {
                @Override
                public void onResponse(Object o) {

                }
            });
            // Marks that a leave was sent; sendJoinRequests sets it back to false.
            isLoading = true;
        }
        if (((PlayerContainerFragment) getParentFragment()).hasProgramId() && forceShowFlow) {
            ChannelService2.leave(new ProgramIdRequest(((PlayerContainerFragment) getParentFragment()).programId), new ApiCallback() {
                @Override
                public void onResponse(Object o) {

                }
            });
            isLoading = true;
        }
    }
    /**
     * Mirrors sendLeaveRequests, but routes both join calls through TokenRefresher with the player
     * and channel API services, passing false as its third argument. Responses are ignored, and
     * isLoading is cleared after either request.
     */
    private void sendJoinRequests() {
        if (playInfo != null && playInfo.getStream().isOnAir()) {
            StreamIdRequest request = new StreamIdRequest(playInfo.getStream().getStreamId());
            ApiCallback callback = new ApiCallback() {
                @Override
                public void onResponse(Object o) {
                }
            };

            TokenRefresher.getInstance().execute(LineCastApp.getService(P7PlayerApi.class).join(request), callback, false);

            isLoading = false;
        }
        // Unlike the program leave, this join does not check forceShowFlow, so it is sent whenever
        // the parent has a program id.
        if (((PlayerContainerFragment) getParentFragment()).hasProgramId()) {
            ProgramIdRequest request = new ProgramIdRequest(((PlayerContainerFragment) getParentFragment()).programId);
            ApiCallback callback = new ApiCallback() {
                @Override
                public void onResponse(Object o) {
                }
            };

            TokenRefresher.getInstance().execute(LineCastApp.getService(P7ChannelApi.class).join(request), callback, false);

            isLoading = false;
        }
    }

    /**
     * Rebuilds the screen for a new play info; null info hides the function group and resets the
     * header. When isArchivedState is false it attaches and binds the matching chat fragment; when
     * true it disables ranking updates and replays the stored onAirInfo to promptlyStatsListener.
     * The steps run in order because later ones read playInfo and chatController2, which earlier
     * steps set.
     */
    private void updatePlayInfo(ViewerPlayInfoView info, boolean isArchivedState) {

        if (info != null) {
            downloadBasePath = info.getDownloadBasePath();
        }
        playInfo = info;
        // Runs before the null check, so it also receives a null info.
        updateArchivedPledge(info);
        if (info != null && info.getStatus() == StreamStatus.ON_AIR) {
            loadRunningPk(info.getPkMatchId());
        }

        /**
         * Load Player Contoller(Seekbar) content if need
         */
        if ( !isOnAir() && isPlaying() && info != null) {

           // Bookmark marks are placed against the loaded player's duration, so they are skipped
           // until commonPlayer has a video player.
           if (commonPlayer.getPlayer() != null) {
               bookmarkBar.updateBookmarks(commonPlayer.getPlayer().getDuration(), info.getBookmarks());
               playerExtendSeekBar.setDurationAndBookmarks(commonPlayer.getPlayer().getDuration(), info.getBookmarks());
           }
        }

        // isShowing is checked both before posting and again when the delayed runnable runs,
        // because the tooltip may have been shown during the 200 ms wait.
        if (info != null  && !actionBinder.isShowing()) {
            /**
             *  Show stream tooltips after 200 ms
             */
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!actionBinder.isShowing()) {
                        actionBinder.show();
                    }
                }
            }, 200L);
        }

        // Called on every update; resumeWatchLog near the end of this method runs after it.
        createWatchLogger();

        if (info == null) {
            functionButtonAndLoveGroup.setVisibility(View.GONE);
        } else {
            // A live stream's buttons or a recording's (its highlights, share and capture).
            onairButtonContainer.setVisibility(info.getStatus() == StreamStatus.ON_AIR ? View.VISIBLE : View.GONE);
            archiveButtonContainer.setVisibility(info.getStatus() == StreamStatus.ON_AIR ? View.GONE : View.VISIBLE);
            // Only ON_AIR shows the gift, comment and spacer buttons. The guest-call button also
            // requires an ARM device; every other status hides all four.
            if (info.getStatus() == StreamStatus.ON_AIR) {
                setGiftButtonVisible(true);
                setCommentButtonVisible(true);
                setDummyButtonsVisible(true);

                if (!CpuArchUtils.isArmDevice()) {
                    this.setGuestCallVisible(false);
                } else {
                    this.setGuestCallVisible(true);
                }

                // With no chat room URL the comment and gift buttons stay visible but disabled;
                // this branch never re-enables them.
                if (info.getChatRoomUrl() == null) {
                    commentButton.setEnabled(false);
                    giftButton.setEnabled(false);
                }
                // Sharing is enabled only for PUBLIC access policy; any other policy disables it.
                if (info.getStream().getAccessPolicy() == AccessPolicy.PUBLIC) {
                    shareButton.setEnabled(true);
                } else {
                    shareButton.setEnabled(false);
                }

            } else {
                setGiftButtonVisible(false);
                setCommentButtonVisible(false);
                setGuestCallVisible(false);
                setDummyButtonsVisible(false);

            }
            // updateAreaHeartPosition returns at once for on-air streams, so it only affects other
            // statuses.
            updateAreaHeartPosition();
        }

        setControlsEnabled(false);

        // Guarded so the layout manager, adapter and scroll listener are attached only once, even
        // across repeated updates.
        if (chatController2 == null) {
            chatController2 = new ActiveViewerManager(EventBus.getDefault());
            // When isOnAir() is false at creation the manager starts disabled, and the scroll
            // listener then ignores every scroll.
            if (!isOnAir())  chatController2.enabled = false;

            final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            RecyclerView activeUserRecyclerView = headerController.activeUserRecyclerView;
            activeUserRecyclerView.setLayoutManager(layoutManager);
            activeUserRecyclerView.setHasFixedSize(true);
            activeUserRecyclerView.setAdapter(chatController2.getListing());
            activeUserRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView rv, int dx, int dy) {
                    if (chatController2 == null || !chatController2.enabled) {
                        return;
                    }

                    int last = layoutManager.findLastVisibleItemPosition();

                    // Requests more viewers near the end of the list while the user drags or a
                    // fling settles. With 20 items and last visible position 17, 18 >= 18 triggers
                    // requestAppend; an idle scroll state never does.
                    if (last != RecyclerView.NO_POSITION
                            && (last + 1) >= chatController2.getListing().getItemCount() - 2
                            && (rv.getScrollState() == RecyclerView.SCROLL_STATE_DRAGGING || rv.getScrollState() == RecyclerView.SCROLL_STATE_SETTLING)) {
                        chatController2.requestAppend();
                    }
                }
            });

            // In RTL layouts the horizontal fading edge is turned off.
            if (ViewUtils.isLayoutRtl(activeUserRecyclerView)) {
                activeUserRecyclerView.setHorizontalFadingEdgeEnabled(false);
            }
        }
        // Called on every update, not only when the manager is first created.
        chatController2.startUpdater();

        if (info == null) {
            headerController.reset();
        } else {
            StreamerFollowingView streamer = info.getStream().getStreamer();
            StreamFollowingView stream = info.getStream();

            // Holds the stream's on-air flag for this method: it feeds the header counts, selects
            // the seek-controller branch and gates the watermark.
            isInvitationChecked = stream.isOnAir();
            // A celebrity streamer gets the celebrity label instead of a level label.
            String level = streamer.isCelebrity() ? LevelDisplayHelper.getCelebTitle()
                    : LevelDisplayHelper.getLevelTitle(streamer.getStreamerLevel(), true);
            headerController.titleView.setText(streamer.getName());
            if (headerController.streamerLevelView != null) {
                headerController.streamerLevelView.setText(level);
            }
            DefaultImageSize.ProfileS.load(headerController.profileIcon, streamer.getProfileImageUrl(), true);

            if (headerController.closeButton != null) {
                // When picture-in-picture is enabled, the close button shows the PIP icon;
                // otherwise its background is left unchanged.
                if (LineCastApp.getInstance().getPipPlayer().isEnabled()) {
                    headerController.closeButton.setBackgroundResource(R.drawable.img_live_pip);
                }
            }
            headerController.updateCounts(isInvitationChecked, stream.getViewerCount(), stream.getChatCount(), stream.getHeartCount(), info.getRubyCount());
            // Reads playInfo, which equals info at this point because it was assigned above.
            String imageUrl = playInfo.getStream().getCoverImageUrl();
            AppLogger.debug(logTag , "initSuspendImage default imageUrl: " + imageUrl);
           // A null or empty cover URL leaves the current player image in place.
           if (!TextUtils.isEmpty(imageUrl))  DefaultImageSize.CoverL.loadWithCallback(playerImageView, imageUrl, false, DiskCacheStrategy.SOURCE);

            // For streams not on air, this shows the seek controller and the channel title when
            // present. The bookmark edit container is shown only when the streamer's id equals the
            // signed-in user id.
            if (!isInvitationChecked) {
                playerControllerContainer.setVisibility(View.VISIBLE);
                if (info.getChannelWithFollowing() != null) {
                    headerController.setChannelTitle(info.getChannelWithFollowing().getChannel().getName());
                }

                String channelId = LineCastApp.getSession().getUserId();
                boolean isMe = false;
                if (info.getStream().getStreamer().getId().equals(channelId)) {
                    isMe = true;
                }
                View bookmarkEditContainer = headerController.myEditBookmarkContainer;
                if (bookmarkEditContainer != null) {
                    bookmarkEditContainer.setVisibility(isMe ? View.VISIBLE : View.GONE);
                }
            }

            // With a program id, the channel-follow control is shown unless the user already
            // follows the channel. Otherwise the streamer-follow control is shown unless the user
            // follows the streamer or is the streamer. This branch calls getChannelWithFollowing()
            // without the null check used above.
            if (((PlayerContainerFragment)getParentFragment()).hasProgramId()) {
                boolean isFollowing = info.getChannelWithFollowing().isFollowing();
                headerController.setChannelFollowVisible(!isFollowing);
            } else {
                boolean isFollowing = streamer.getFollowing() || LineCastApp.isCurrentUser(streamer.getId());
                headerController.setFollowVisible(!isFollowing);
            }

            if (!isArchivedState) {
                if (info != null) {
                    // A chat fragment tagged "chat_fragment" is created only if none exists and is
                    // reused afterwards. commitAllowingStateLoss lets the replace go through even
                    // after state is saved. The cast requires the existing fragment's type to
                    // match the current status, live or archived.
                    Fragment fragment = getChatFragment();
                    if (info.getStatus() != StreamStatus.ARCHIVED) {
                        if (fragment == null) {
                            fragment = Fragment.instantiate(getActivity(), LiveChatFragment.class.getName());
                            getChildFragmentManager().beginTransaction().replace(R.id.chat_content, fragment, "chat_fragment").commitAllowingStateLoss();
                        }
                        LiveChatFragment chatFragment  = (LiveChatFragment) fragment;
                        chatFragment.setPlayInfoView(info);
                        chatFragment.setChatEventManager(this);
                        // the chat's connection turns commenting and gifting on (and off)
                        chatFragment.setChatStateChangeListener(this);

                        // Carries over the hearts this viewer has already sent, so the chat
                        // presenter's count continues from the server value.
                        int resumedHeartCount = info.getViewerSentHeartCount();
                        chatFragment.setSendLoveCount(resumedHeartCount);
                        chatFragment.setActiveUserListManager(chatController2);
                        if (info.getStream().getLiveMode() == LiveMode.MULTI_AUDIO) {
                            MultiGuestFragment multiGuest = (MultiGuestFragment) getChildFragmentManager().findFragmentByTag("multi_guest_fragment");
                            if (multiGuest == null) {
                                multiGuest = new MultiGuestFragment();
                                getChildFragmentManager().beginTransaction().replace(R.id.multiGuestFragmentContainer, multiGuest, "multi_guest_fragment").commitNow();
                            }
                            multiGuest.updateInfo(getLiveId(), null);
                        }
                    } else { // for Archive chat
                        if (fragment == null) {
                            fragment = Fragment.instantiate(getActivity(), ArchiveChatFragment.class.getName());
                            getChildFragmentManager().beginTransaction().replace(R.id.chat_content, fragment, "chat_fragment").commitAllowingStateLoss();
                        }
                        ArchiveChatFragment chatFragment  = (ArchiveChatFragment) fragment;
                        chatFragment.setPlayInfoView(info);
                    }
                    // An empty path never overwrites one the manager already holds.
                    if (!android.text.TextUtils.isEmpty(downloadBasePath)) {
                        chatController2.downloadBasePath = downloadBasePath;
                    }
                }

                // Runs only for streams that are not on air and while no archived-state update has
                // cleared canUpdateRanking.
                if (canUpdateRanking && !isOnAir()) {
                    updatePledge(null, null, false, true);
                    canUpdateRanking = true;
                }
            } else {

                canUpdateRanking = false;
                // Replays the last on-air info to the listener, but only when both the info and
                // the listener exist.
                if (onAirInfo != null && promptlyStatsListener != null) {
                    promptlyStatsListener.onOnAirInfo(onAirInfo);
                }
            }

            // The watermark is shown only for on-air streams; otherwise its visibility is left as
            // it was.
            if (this.isInvitationChecked) {
                watermarkView.setVisibility(View.VISIBLE);
                ImageLoader.load(info.getWaterMarkUrl(), watermarkView);
            }

            // Fills the pager only while it is empty, pledge first and then the ranking event.
            // With both present, the count is 2 and the indicator is VISIBLE; with one, it is
            // INVISIBLE but keeps its space; with neither, the pager stays untouched.
            if (pager.getCount() <= 0) {
                ArrayList<Object> dataSource = new ArrayList<>();
                PledgeInfoView pledge = getPledgeInfo();
                if (pledge != null) {
                    dataSource.add(pledge);
                }

                RankingEventTinyInfoView pnrEvent = playInfo.getRankingEvent();
                if (pnrEvent != null) {
                    dataSource.add(pnrEvent);
                }

                if (!dataSource.isEmpty()) {
                    pager.setItems(dataSource);

                    AppLogger.debug(logTag , "pnrViewPagerAdapter.getCount():" + pager.getCount());

                    pnrViewPagerIndicator.setVisibility(pager.getCount() > 1 ? View.VISIBLE : View.INVISIBLE);
                    pnrViewPagerIndicator.setViewPager(pnrIconViewPager);
                    setPnrIconVisible(dataSource.size() > 0);
                }
            }
        }

        // Without a program id, the counters are set from the stream's viewer and heart counts and
        // the ruby count.
        if (info != null && !((PlayerContainerFragment)getParentFragment()).hasProgramId()) {
            headerController.setCountersText(info.getStream().getViewerCount(), info.getStream().getHeartCount(), info.getRubyCount());
        }

        resumeWatchLog();

        // The parent's hasStarted flag decides the poll windows, pager and chat options; a null
        // value is treated the same as true.
        if (chatOptions != null) {
            Boolean shouldStart = ((PlayerContainerFragment)getParentFragment()).hasStarted;
            if (shouldStart == null || shouldStart) {
                getPollWindow().showPollIcon(4);
                getPollWindow().showPollIcon(2);
                setPnrViewPagerVisible(true);

                chatOptions.enable();
            } else {
                getPollWindow().closePollIcon(2);
                setPnrViewPagerVisible(false);

                chatOptions.disable();
            }
        }
    }

    private void setSwitchCameraVisible(boolean enabled) {
        switchCameraButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }
    public final void setFunctionButtonsVisible(boolean enabled) {
        functionButtonContainer.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    }
    private void setFunctionBookmarkVisible(boolean enabled) {
        functionBookmarkButtonContainer.setVisibility(enabled ? View.VISIBLE : View.INVISIBLE);
    }
    private void setFilterStickerVisible(boolean enabled) {
        filterStickerButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * When enabled the spacers are INVISIBLE, so they keep their layout space without being drawn;
     * otherwise they are GONE.
     */
    private void setDummyButtonsVisible(boolean enabled) {
        dummyButton1.setVisibility(enabled ? View.INVISIBLE : View.GONE);
        dummyButton2.setVisibility(enabled ? View.INVISIBLE : View.GONE);
    }
    private void setCaptureButtonVisible(boolean enabled) {
        captureButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }
    private void setGuestCallVisible(boolean enabled) {
        guestCallButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    private void setCommentButtonVisible(boolean enabled) {
        commentButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * The sale badge is shown only while the button is shown and the configured sale event is
     * active. In every other case it is INVISIBLE, so it keeps its space.
     */
    private void setGiftButtonVisible(boolean enabled) {
        giftButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
        if (enabled && GlobalConfigManager.getInstance().revisionUpdator.giftRevisionUpdator.hasSaleItem()) {
            giftSaleImage.setVisibility(View.VISIBLE);
            return;
        }
        giftSaleImage.setVisibility(View.INVISIBLE);
    }

    /**
     * functionButtonContainer is the function bar toggled by updateAreaHeartPosition.
     */
    private void setFunctionBarVisible(boolean enabled) {
        functionButtonContainer.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * For streams that are not on air, shows the function bar when there are bookmarks
     * and shifts the heart area above it.
     */
    public final void updateAreaHeartPosition() {
        // The heart area moves up 40dp only when bookmarks exist and the function container is
        // laid out RTL; at density 2.0 that is -80px. Every other non-on-air case resets the
        // translation to 0.
        if(playInfo == null) {
            return;
        }
        boolean onAir3 = playInfo.getStream().isOnAir();
        if (onAir3) {
            return;
        }

        boolean populatedBookmarks = !hasNoBookmarks();
        setFunctionBarVisible(populatedBookmarks);
        if (populatedBookmarks && ViewUtils.isLayoutRtl(functionButtonContainer)) {

            View heartContainer = areaHeartContainer;
            float heightInDip = 40.0F;
            float heightInPx = DisplayUtils.dpToPx(heightInDip);
            heartContainer.setTranslationY(-heightInPx);

        } else {
            View heartContainer = areaHeartContainer;
            heartContainer.setTranslationY(0.0F);
        }
    }

    @Override
    public void onDestroyView() {
        AppLogger.debug(logTag, "onDestroyView:" + getLiveId());

        // The seek preview listener and loader are detached before the views are unbound.
        seekbar.removeOnScrubListener(previewSeekListener);
        seekbar.setPreviewLoader(null);

        if (chatController2 != null) {
            chatController2 = null;
        }

        if (adminMenuHelper != null) {
            EventBus.getDefault().unregister(adminMenuHelper);
            adminMenuHelper.handler.removeCallbacks(adminMenuHelper.emitter);
            adminMenuHelper = null;
        }

        // The header's animation, scroll listeners and adapter are cleared before its views are
        // unbound; the adapter belongs to chatController2, which was already dropped above.
        headerController.cancelAnimator();
        headerController.activeUserRecyclerView.clearOnScrollListeners();
        headerController.activeUserRecyclerView.setAdapter(null);
        ButterKnife.unbind(headerController);

        // The watch log is stopped before the logger is destroyed, ending the run started in
        // updatePlayInfo.
        pauseWatchLog();
        destroyWatchLogger();
        commentInputView.setListener(null);

        // ButterKnife.unbind resets the bound view fields to null, so nothing after this line may
        // touch them; only the unbound contentView is used later.
        ButterKnife.unbind(this);

        EventBus.getDefault().unregister(keyboardEventHandler);

        // Sent while playInfo is still set, because both leave requests read it.
        sendLeaveRequests();

        if (playInfo != null && playInfo.getStream() != null && playInfo.getStream().getStreamer() != null) {
            // The streamer is removed from PlayingStreamerManager only when the full info chain is
            // non-null.
            PlayingStreamerManager.getInstance().removeStreamer(playInfo.getStream().getStreamer().getId());
        }
        playInfo = null;

        // Detaching the callback stops the shared player from calling back into this destroyed
        // view.
        commonPlayer.setPlayerControllerEventListener(null);

        contentView.removeOnLayoutChangeListener(layoutChangeListener);
        super.onDestroyView();
    }
    View rootView;
    View overlayView;
    Boolean savedVisibleState;
    private boolean statusPolled = false;
    boolean pipRequested = false;

    @Override
    public void onResume() {
        AppLogger.debug(logTag, "onResume");
        super.onResume();
        // On an active player with no program id and a blocked streamer, a refresh is posted after
        // 100 ms and the method returns early. Nothing below then runs, including
        // componentHolder.onResume and the downloader observer registration.
        if (isActivePlayer()) {
            if (playInfo != null && !((PlayerContainerFragment) getParentFragment()).hasProgramId() && ViewerBlockListManager.getInstance().isBlocked(playInfo.getStream().getStreamer().getId())) {
                postDelayedRefresh(100);
                return;
            }
            setLandscapeStream(dialogShown);
        }
        if (chatController2 != null) {
            chatController2.startUpdater();
        }
        resumeWatchLog();
        // Playback resumes only when the ended view is hidden, no guest call fragment is present
        // and play info has been loaded.
        final boolean reumePlayer = !isEndedVisible() && (GuestCallFragment.findGuestCall(this) == null) && playInfo != null;
        AppLogger.debug(logTag, "reumePlayer " + reumePlayer);
        AppLogger.debug(logTag, "playInfoView " + playInfo);
        if (reumePlayer) {
            resumePlay();
        }

        // An open accept-call screen may belong to an invitation that was canceled while paused,
        // so the guest status is fetched again.
        AcceptGuestCallFragment acceptCall = AcceptGuestCallFragment.getCurrentFragment(this);
        if (acceptCall != null) {
            String liveId = getLiveId();
            if (!TextUtils.isEmpty(liveId)) {
                AppLogger.debug(logTag, "checkGuestCallInvitedCancelled");
                GuestStreamService.fetchPlayInfo(liveId, new ApiCallback3<ResultContainer<GuestStreamPlayInfoView>>(this) {
                    @Override
                    public void onSuccess(ResultContainer<GuestStreamPlayInfoView> result) {
                        GuestStreamPlayInfoView guestStreamPlayInfoView = result.getResult();
                        // The reply can arrive after the fragment is gone, so it is dropped unless
                        // the fragment is still alive.
                        if (!ComponentUtils.isFragmentAlive(PlayerFragment.this)) {
                            return;
                        }

                        // Only an invitation the viewer no longer holds closes the call screen.
                        if (isInvitationCanceled(guestStreamPlayInfoView)) {
                            onInvitationCanceled();
                        }
                    }
                });
            }
        }

        // A join still in progress when the fragment paused is sent again.
        if (isLoading) {
            sendJoinRequests();
        }

        LiveChatFragment liveChat = getLiveChatFragment();
        // A kick recorded by the live chat is handled 500 ms later through the same
        // onInvitationCanceled path.
        if (liveChat != null && liveChat.isKickout()) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    onInvitationCanceled();
                }
            }, 500);
        }
        if (isActivePlayer() && focusCommentOnResume) {
            // This Handler binds to the calling thread's looper, which is the main one in
            // onResume. After 200 ms the keyboard opens only if the input view and the fragment
            // still exist.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (commentInputView != null && ComponentUtils.isFragmentAlive(PlayerFragment.this)) {
                        commentInputView.showKeyboard();
                    }
                }
            }, 200);
        }

        componentHolder.onResume();
        DecorationFileManager.getInstance().addObserver(playerObserver);
    }

    @Override
    public void onPause() {
        AppLogger.debug(logTag, "onPause");
        // Captured here so onResume reopens the comment keyboard only when the buffering error was
        // showing at pause time.
        focusCommentOnResume = bufferingErrorShown;
        pauseComponents();
        super.onPause();
        componentHolder.onPause();
        DecorationFileManager.getInstance().deleteObserver(playerObserver);
    }

    /**
     * Stops the viewer update loop and status polling that run while resumed, then hides the
     * keyboard.
     */
    private void pauseComponents() {
        if (chatController2 != null) {
            chatController2.stopUpdater();
        }
        chatController.stopPolling();
        pauseWatchLog();
        hideCommentInput();
    }

    /**
     * Back-press hook that checks the gift panel, VIP list, guest call and highlight edit mode in
     * that order, and the first match decides the result. true means the press was taken here;
     * false is returned only after storePlayer.
     */
    @Override
    public final boolean isReady() {
        final GiftContainerFragment fragment = findGiftFragment();
        // The gift panel decides only while it is visible and its fragment exists.
        if (isGiftShowing() && fragment != null) {
            return ((Checkable2) fragment).isReady();
        }
        final VipUserListFragment vipUserListFragment = getVipUserListFragment();
        if (vipUserListFragment != null) {
            return vipUserListFragment.handleOnBackPressed();
        }

        final GuestCallFragment fragment1 = GuestCallFragment.findGuestCall(this);
        if (fragment1 != null) {
            // If the guest call does not take the press itself, its parent shows the stop-guest
            // dialog; either way the press counts as handled.
            if (!fragment1.handleBackPress()) {
                ((PlayerFragment) fragment1.getParentFragment()).showStopGuestDialog();
            }
            return true;
        }

        // With the prototype pip setting on, the activity result carries the stream id and play
        // URL. It is set before the edit-mode check, so it is in place even when that check takes
        // the press.
        if (FeatureFlags.enablePrototypePip.getValue() && playInfo != null) {
            final Intent result = new Intent();
            result.putExtra("RESULT_KEY_STREAM_ID", playInfo.getStream().getStreamId());
            result.putExtra("RESULT_KEY_STREAM_URL", playInfo.getPlayUrl());
            getActivity().setResult(2, result);
        }

        // Leaving edit mode goes through confirmation and never reaches storePlayer.
        if (isBookmarkEditMode()) {
            confirmLeaveWithoutSaving();
            return true;
        }

        leaveSeat();
        storePlayer();
        return false;
    }

    /** A seated guest asks to stop as a guest call's guest does; Disconnect gives the seat up. */
    private void askLeaveSeat(final MultiGuestFragment room) {
        DialogHelper.showDialog(getContext(), getString(R.string.liveglobal_stopconfirmpopup_desc_stopgueststream),
            new DialogAction(R.string.liveglobal_removeguestpopup_button_disconnect) {
                @Override
                public void run() {
                    room.leave();
                }
            },
            DialogAction.empty());
    }

    /** The player closes: a viewer seated in its multi-guest room gives the seat up. */
    private void leaveSeat() {
        MultiGuestFragment room = (MultiGuestFragment) getChildFragmentManager().findFragmentByTag("multi_guest_fragment");
        if (room != null && room.getSlotInfo(LineCastApp.getSession().getUserId()) != null) {
            room.leave();
        }
    }

    private boolean isGiftShowing() {
        return giftGroup.getVisibility() == View.VISIBLE;
    }

    public final void hideCommentInput() {
        if (commentInputView != null) {
            commentInputView.hideKeyboard();
        }
    }

    private void updateHeaderStats(String channelTitle, long viewCount, long likeCount, boolean isArchive) {
        headerController.setChannelTitle(channelTitle);
        HeaderViewController.setCountTextMillions(headerController.playerLiveViewerCountView, viewCount);
        HeaderViewController.setCountText(headerController.playerLikeCountView, likeCount);
        // The follow button is shown only when the stream is not an archive.
        headerController.setChannelFollowVisible(!isArchive);
    }

    /**
     * While the fragment is not alive, retries itself every 500 ms through refreshRunnable on the
     * main looper. Once alive, it prepares the common player with the play URL. When isOnAir3 is
     * false and the preview loader setting is on, it also wires the scrub preview into the seek
     * bar.
     */
    final void initPreviewPlayer() {
        if (!ComponentUtils.isFragmentAlive(this)) {
            new Handler(Looper.getMainLooper()).postDelayed(refreshRunnable, 500);
            return;
        }

        if (commonPlayer != null) {
            commonPlayer.preparePlayer(getPlayUrl());
        }
        if (!isOnAir() && FeatureFlags.enablePreviewLoader.getValue()) {
            previewLoader.prepare(videoPreviewView, getPlayUrl());
            seekbar.setPreviewLoader(previewLoader);
            seekbar.attachPreviewView(previewFrameLayout);
        }
    }

    /**
     * Every chat lookup uses this tag and returns null while the fragment is not alive, so callers
     * must handle null.
     */
    private Fragment getChatFragment() {
        if (!ComponentUtils.isFragmentAlive(this)) {
            return null;
        }
        return getChildFragmentManager().findFragmentByTag("chat_fragment");
    }

    private BaseChatFragment getBaseChatFragment() {
        final Fragment chatFragment = getChatFragment();
        // The instanceof test already rejects null; a chat fragment of another type also yields
        // null.
        return (chatFragment != null && chatFragment instanceof BaseChatFragment) ? (BaseChatFragment) chatFragment : null;
    }

    public final LiveChatFragment getLiveChatFragment() {
        final Fragment chatFragment = getChatFragment();
        return (chatFragment != null && chatFragment instanceof LiveChatFragment) ? (LiveChatFragment) chatFragment : null;
    }

    /**
     * Same lookup narrowed to the archive chat, whose archiveState supplies the rankings used by
     * updateVodFanRanking.
     */
    private ArchiveChatFragment getRankingChatFragment() {
        final Fragment chatFragment = getChatFragment();
        return (chatFragment != null && chatFragment instanceof ArchiveChatFragment) ? (ArchiveChatFragment) chatFragment : null;
    }

    private boolean hasBookmarkChanges() {
        // Change detection is list equality against playInfo's highlights, so both order and
        // BookmarkView.equals matter; it is false outside edit mode or without play info.
        return bookmarks != null && playInfo != null && !bookmarks.equals(playInfo.getBookmarks());
    }

    /**
     * Marks the start of a new highlight at the current position, after checking the per-stream
     * limit and the free room around that position.
     */
    @OnClick(R.id.start_bookmark)
    void onClickStartBookmark() {
        if (Boolean.TRUE.equals(booleanSubject.value)) {
            return;
        }
        booleanSubject.setTemporarily(true, false, 300);
        MiscConfigView miscConfigView = (MiscConfigView) GlobalConfigManager.getInstance().revisionUpdator.miscConfigRevisionUpdator.getData();
        // Falls back to a limit of 10 when the misc config has not been loaded.
        int maxBookmarkSize = miscConfigView != null ? miscConfigView.getMaxBookmarkCount() : 10;
        if (bookmarks.size() >= maxBookmarkSize) {
            DialogHelper.showToast(R.string.liveglobal_createhighlights_toast_limitperstream);
            return;
        }

        long startBookmark = getCurrentPosition();

        boolean isAvailable = true;
        // The scan needs bookmarks sorted. leftNearStartTime becomes the end of the last highlight
        // starting at or before the position, and rightNearStartTime the start of the first one
        // after it; they default to 0 and the seek bar maximum.
        long leftNearStartTime = 0;
        long rightNearStartTime = seekbar.getMax();
        // 이미 하이라이트 내부
        for (BookmarkView bookmark : bookmarks) {
            if (bookmark.contains(startBookmark)) {
                isAvailable = false;
                break;
            }

            if (bookmark.getStartPosition() <= startBookmark) {
                leftNearStartTime = bookmark.getEndPosition();
                continue;
            }

            rightNearStartTime = bookmark.getStartPosition();
            break;
        }

        // enough room on at least one side of the position
        isAvailable = isAvailable && (Math.abs(rightNearStartTime - startBookmark) >= 15000 || Math.abs(startBookmark - leftNearStartTime) >= 15000);
        // Example with highlights 10000–30000 and 50000–70000: at 40000 both gaps are 10000, so
        // the start is refused. With the second highlight at 60000 instead, the right gap is 20000
        // and the start is accepted, because one side with at least 15000 is enough.
        if (!isAvailable) {
            DialogHelper.showToast(R.string.liveglobal_createhighlights_toast_highlightlength);
            return;
        }

        // Both bars get the same edit so they stay in step. Nothing is added to bookmarks yet; the
        // highlight is created only in onClickStopBookmark.
        bookmarkBar.beginEditing(startBookmark);
        playerExtendSeekBar.getBookmarkBar().beginEditing(startBookmark);
        showRemoveBookmarkButton();
    }

    /**
     * Finishes the highlight started by onClickStartBookmark, ending it at the current position.
     */
    @OnClick(R.id.stop_bookmark)
    void onClickStopBookmark() {
        if (Boolean.TRUE.equals(booleanSubject.value)) {
            return;
        }
        booleanSubject.setTemporarily(true, false, 300);
        long startBookMark = bookmarkBar.getCurrentEditingBookMarkStart();
        long endBookMark = getCurrentPosition();

        // The 15000 ms minimum holds in both directions, because after seeking back the end may
        // lie before the start.
        if (Math.abs(endBookMark - startBookMark) < 15000) {
            DialogHelper.showToast(R.string.liveglobal_createhighlights_toast_highlightlength);
            return;
        }

        // Example: a start of 90000 and an end of 70000 give a highlight of 70000–90000.
        BookmarkView newBookMarkView = new BookmarkView(Math.min(startBookMark, endBookMark), Math.max(startBookMark, endBookMark));

        // Any overlap with an existing highlight refuses the new one, and the pending start mark
        // stays in place.
        for (BookmarkView bookmark : bookmarks) {
            if (bookmark.intersect(newBookMarkView)) {
                DialogHelper.showToast(R.string.liveglobal_createhighlights_toast_nohighlightwithinhighlight);
                return;
            }
        }

        bookmarks.add(newBookMarkView);
        // Re-sorting keeps the order that the gap scan in onClickStartBookmark and the equality
        // check in hasBookmarkChanges depend on.
        Collections.sort(bookmarks);

        bookmarkBar.confirmBookmark(endBookMark);
        playerExtendSeekBar.getBookmarkBar().confirmBookmark(endBookMark);
        showStartBookmarkButton();
    }

    @OnClick(R.id.remove_bookmark)
    void onClickRemoveBookmark() {
        if (Boolean.TRUE.equals(booleanSubject.value)) {
            return;
        }
        booleanSubject.setTemporarily(true, false, 300);
        // Playback pauses while the dialog is open, and the position is read only when the user
        // confirms.
        commonPlayer.pausePlayer();
        DialogHelper.showConfirmDialog(getContext(), getString(isEditingBookmark() ? R.string.liveglobal_createhighlights_popupdesc_deletetimemarker :
                        R.string.liveglobal_createhighlights_popupdesc_deletehighlight),
                new DialogAction(R.string.settings_profile_icon_edit_delete) {
                    @Override
                    public void run() {
                        long currentPos = getCurrentPosition();
                        // A pending start mark is dropped from both bars. Otherwise the highlight
                        // under the position is removed from both bars and the working copy; if no
                        // highlight contains the position, nothing is removed.
                        if (isEditingBookmark()) {
                            bookmarkBar.cancelEditing();
                            playerExtendSeekBar.getBookmarkBar().cancelEditing();
                        } else {
                            BookmarkView bookmarkView = findBookmarkAt(currentPos);
                            if (bookmarkView != null) {
                                bookmarkBar.removeOverlappingBookmark(bookmarkView);
                                playerExtendSeekBar.getBookmarkBar().removeOverlappingBookmark(bookmarkView);
                                bookmarks.remove(bookmarkView);
                            }
                        }
                        showStartBookmarkButton();
                    }
                }, DialogAction.cancelAction());
    }

    final boolean isEditingBookmark() {
        // A non-null editing start on bookmarkBar means a start mark is set but has no end yet.
        return bookmarkBar.getCurrentEditingBookMarkStart() != null;
    }

    final BookmarkView findBookmarkAt(long position) {
        // Edit mode searches the unsaved working copy, otherwise the saved list in playInfo.
        // Returns the first highlight that contains the position, or null.
        final List<BookmarkView> bookmarks = isBookmarkEditMode() ? this.bookmarks : playInfo.getBookmarks();
        if (bookmarks != null) {
            for (BookmarkView bookmark : bookmarks) {
                if (bookmark.contains(position)) {
                    return bookmark;
                }
            }
        }
        return null;
    }

    private void checkBookmarkAt(long position) {
        boolean isBookmarkIn = false;
        // While a start mark is pending, positions within 15000 ms of it count as on the mark and
        // show the remove button. Example: with a start of 40000, 52000 is on the mark and 56000
        // is not.
        if (isEditingBookmark()) {
            isBookmarkIn = Math.abs(position - bookmarkBar.getCurrentEditingBookMarkStart()) < 15000;
        } else {
            isBookmarkIn = findBookmarkAt(position) != null;
        }

        if (!isBookmarkIn) {
            showStartBookmarkButton();
        } else {
            showRemoveBookmarkButton();
        }
    }

    private void showRemoveBookmarkButton() {
        startBookmarkButton.setVisibility(View.GONE);
        stopBookmarkButton.setVisibility(View.GONE);
        removeBookmarkButton.setVisibility(View.VISIBLE);
    }

    /**
     * While a start mark is pending, the stop button takes the place of the start button.
     */
    private void showStartBookmarkButton() {
        if (isEditingBookmark()) {
            startBookmarkButton.setVisibility(View.GONE);
            stopBookmarkButton.setVisibility(View.VISIBLE);
            removeBookmarkButton.setVisibility(View.GONE);
        } else {
            startBookmarkButton.setVisibility(View.VISIBLE);
            stopBookmarkButton.setVisibility(View.GONE);
            removeBookmarkButton.setVisibility(View.GONE);
        }
    }

    /**
     * An unchanged list leaves edit mode without a request. Otherwise the working copy is sent
     * with the live id, and only in the callback are playInfo and both bars updated and edit mode
     * left. setBookmarkEditMode then nulls the field, while playInfo keeps the same list object.
     */
    final void saveBookmarks() {
        if (!hasBookmarkChanges()) {
            setBookmarkEditMode(false);
        } else {
            BookmarkListRequest request = new BookmarkListRequest(getLiveId(), bookmarks);
            ApiCallback3<ResultContainer> callback = new ApiCallback3<ResultContainer>(this) {
                @Override
                public void onSuccess(ResultContainer result) {
                    playInfo.setBookmarks(bookmarks);
                    bookmarkBar.setBookmarks(bookmarks);
                    playerExtendSeekBar.setBookmarks(bookmarks);
                    setBookmarkEditMode(false);
                }
            };

            TokenRefresher.getInstance().execute(LineCastApp.getService(P7PlayerApi.class).bookmark(request), callback, false);
        }
    }

    public final boolean isBookmarkEditMode() {
        return bookmarks != null;
    }

    private void confirmLeaveWithoutSaving() {
        // Leaves edit mode at once when there are no unsaved changes and no pending start mark.
        // Otherwise it pauses playback and asks before discarding.
        if (Boolean.TRUE.equals(booleanSubject.value)) {
            return;
        }
        booleanSubject.setTemporarily(true, false, 300);
        if (!hasBookmarkChanges() && !isEditingBookmark()) {
            setBookmarkEditMode(false);
            return;
        }
        commonPlayer.pausePlayer();
        DialogHelper.showConfirmDialog(getContext(),
                getString(R.string.liveglobal_createhighlights_popupdesc_continuewithoutsaving),
                new DialogAction(R.string.liveglobal_createhighlights_button_continue) {
                    @Override
                    public void run() {
                        setBookmarkEditMode(false);
                    }
                }, DialogAction.cancelAction());
    }

    /**
     * Switches the header, gradient, bookmark controls and function buttons between the two modes.
     * Entering copies playInfo's highlights into a new sorted list, so edits never touch playInfo
     * until saveBookmarks; this branch expects playInfo to be set. Leaving nulls the working copy
     * and resets both bars to the saved list.
     */
    final void setBookmarkEditMode(boolean isEditing) {
        View headerRootBookmarkEditMode = headerController.headerRootBookmarkEditMode;
        View headerRootView = headerController.headerRoot;
        if (headerRootBookmarkEditMode != null) {
            headerRootBookmarkEditMode.setVisibility(isEditing ? View.VISIBLE : View.GONE);
        }

        if (headerRootView != null) {
            headerRootView.setVisibility(isEditing ? View.GONE : View.VISIBLE);
        }

        if (playerGradationEditBookmark != null) {
            playerGradationEditBookmark.setVisibility(isEditing ? View.VISIBLE : View.GONE);
        }

        setFunctionBookmarkVisible(isEditing);
        setFunctionButtonsVisible(!isEditing);

        if (!isEditing) {
            bookmarks = null;
            if (playInfo != null) {
                bookmarkBar.setBookmarks(playInfo.getBookmarks());
                playerExtendSeekBar.setBookmarks(playInfo.getBookmarks());
            }
        } else {
            if (playInfo.getBookmarks() != null) {
                bookmarks = new ArrayList<>(playInfo.getBookmarks());
                Collections.sort(bookmarks);
            } else {
                bookmarks = new ArrayList<>();
            }
        }

        if (isEditing) {
            isChatEnabled = false;
            headerController.setCloseBackground(R.drawable.live_actionbar_close_player);
        } else {
            // Chat and the pip close icon come back only when the player has a listener whose
            // status is not completion; after completion they stay as edit mode left them.
            if (commonPlayer != null && commonPlayer.getTrackPlayerStatusVideoPlayerListener() != null && commonPlayer.getTrackPlayerStatusVideoPlayerListener().status != StatusTrackingListener.PlayerStatus.PLAYER_STATUS_COMPLETION) {
                isChatEnabled = true;
                headerController.setCloseBackground(R.drawable.img_live_pip);
            }
        }
    }

    /**
     * The seek runs first and isCommonPlayerFocused is set just before updateVodFanRanking, so the
     * ranking reads the position after the seek and the pledge update is marked as following a
     * seek.
     */
    final void onPlayerSeek(int progress) {
        commonPlayer.seekTo(progress);
        ArchiveVideoPlayerListener lifeLifeControl = commonPlayer.getArchiveVideoPlayerListener();
        // The lifecycle handler is cast to ArchiveChatFragment to read isLoaded, and the
        // archive is restarted only while that flag is set.
        if (lifeLifeControl != null && ((ArchiveChatFragment) lifeLifeControl).isLoaded()) {
            lifeLifeControl.onSeekBarChanged();
        }
        if (chatController2 != null) {
            // Rankings from the old position are cleared before updateVodFanRanking recomputes
            // them.
            chatController2.clear();
        }
        pledgeController = null;
        isCommonPlayerFocused = true;
        updateVodFanRanking();
        updateHeaderSeekProgress();

        if (isBookmarkEditMode()) {
            // In edit mode, the action button is updated for the new position.
            checkBookmarkAt(progress);
        }
    }

    private void updateVodFanRanking() {
        // Runs only when isOnAir3 is false. Rankings are looked up by whole seconds: a position of
        // 65400 ms queries second 65.
        if(!isOnAir()){
            AppLogger.debug(logTag, "updateVodFanRanking Archive ");
            ArchiveChatFragment archiveChatFragment = getRankingChatFragment();
            if (archiveChatFragment != null) {
                long currTime = getCurrentPosition();
                // A negative position falls back to the last good one; a valid position replaces
                // the stored one.
                if (currTime < 0) {
                    currTime = lastPlayPosition;
                } else {
                    lastPlayPosition = currTime;
                }
                List<RankingUser> userList = archiveChatFragment.getArchiveLogManager().getRankingUsers(currTime / 1000);
                if (userList != null) {
                    RankingUser allUser = null;
                    // The first entry is removed from the list itself, so the later size check and
                    // the top three leave it out.
                    if (userList.size() > 0) {
                        allUser = userList.remove(0); // 1위 전체유저 Ruby
                    }
                    AppLogger.debug(logTag, "updateVodFanRanking Archive all user ruby " + (allUser != null? allUser.getRankingScore() : 0));

                    PledgeInfoView pledge = getPledgeInfo();
                    if (pledge != null && pledgeInfo != null) {
                        // The pledge view is reset from the saved pledgeInfo, then the first
                        // entry's score is added, capped at the amount still missing. With final
                        // 1000, current 700 and score 500, 300 is passed; the result is cast to
                        // int.
                        pledge.reset(pledgeInfo);
                        long amount = 0;
                        if (allUser != null) {
                            amount = allUser.getRankingScore();
                            if(amount > pledgeInfo.getFinalAmount() - pledgeInfo.getCurrentAmount()){
                                amount = pledgeInfo.getFinalAmount() - pledgeInfo.getCurrentAmount();
                            }
                        }
                        updatePledge(null, (int) amount, isCommonPlayerFocused, false);
                        isCommonPlayerFocused = false;
                    }

                    AppLogger.debug(logTag, "updateVodFanRanking Archive size " + userList.size());
                    AppLogger.debug(logTag, "updateVodFanRanking Archive activeUserListManager "+ chatController2);
                    if (userList.size() > 0 && chatController2 != null) {
                        // subList returns a view of the same list holding at most three entries.
                        List<RankingUser> topThreeUser = userList.size() > 3 ? userList.subList(0,  3) : userList;
                        chatController2.updateFanRankings(topThreeUser);
                    }

                }
            } else {
                AppLogger.debug(logTag, "updateVodFanRanking Archive archiveChatFragment is null");
            }
        }
    }

    private void scrollChatToIndex() {
        // Hands the current guest stream count to the chat fragment, cast to BaseChatFragment.
        if (getChatFragment() != null) {
            ((BaseChatFragment) getChatFragment()).updateGuestAreaVisible(guestStreamCount);
        }
    }

    /**
     * Chooses the love timestamp source in onClickLoveButton: wall-clock time since the stream was
     * created when true, player position when false.
     */
    private boolean isLivePlayback;

    PlayerContainerFragment.Callback containerCallback;

    Boolean pendingState;

    boolean playerReady = false;

    TooltipPopup bottomSheetHandle;
    View.OnLayoutChangeListener gradationLayoutListener;

    /**
     * The error toast shows only when the fragment is alive and resumed, so pages that are not in
     * front stay silent; the 300 ms delayed refresh is posted either way.
     */
    private void handleErrorAndClosePlayer(String source) {
        if (ComponentUtils.isFragmentAlive(this) && isResumed()) {
            AppLogger.debug(logTag, "handleErrorAndClosePlayer: " + source);
            LineCastApp.getConfig().showRes(R.string.common_error_unknown, Toast.LENGTH_SHORT);
        }

        postDelayedRefresh(300L);
    }

    /**
     * Dismisses only DialogFragment children and leaves other children in place;
     * dismissAllowingStateLoss lets this run even after the instance state has been saved.
     */
    private void dismissChildDialogs() {
        if (getChildFragmentManager() != null) {
            final List<Fragment> fragmentList = getChildFragmentManager().getFragments();
            if (fragmentList != null) {
                for (Fragment f : fragmentList) {
                    if (f instanceof DialogFragment) {
                        ((DialogFragment) f).dismissAllowingStateLoss();
                    }
                }
            }
        }
    }

    /**
     * A Handler on the main looper makes the runnable run on the UI thread whatever thread calls
     * this; nothing here removes the posted callback, so it cannot be cancelled through this
     * method.
     */
    private void postDelayedRefresh(long ms) {
        new Handler(Looper.getMainLooper()).postDelayed(resumeRunnable, ms);
    }

    /**
     * Can be called again and again: the tooltip is hidden only if it is showing, then the
     * reference is cleared, and the gradation layout listener is removed once and nulled, so a
     * second call does nothing.
     */
    final void releaseGradationHelper() {
        if (bottomSheetHandle == null) {
            return;
        }
        if (!bottomSheetHandle.showing) {
            bottomSheetHandle = null;
        }

        if (bottomSheetHandle != null) {
            bottomSheetHandle.dismiss();
        }
        bottomSheetHandle = null;

        if (gradationLayoutListener != null) {
            gradationGroup.removeOnLayoutChangeListener(gradationLayoutListener);
            gradationLayoutListener = null;
        }
    }

    // The call sites use the two names the other way round (pauseWatchLog after play info and on
    // resume, resumeWatchLog on pause and at the end), so pauseWatchLog starts the stats timer and
    // resumeWatchLog stops it.
    private void pauseWatchLog() {
        if (watchLogger != null) {
            watchLogger.stop2();
        }
    }

    protected final void resumeWatchLog() {
        if (watchLogger != null) {
            watchLogger.resume();
        }
    }

    /**
     * Creates the logger only when none exists, so repeated calls keep the same instance and its
     * listener registration.
     */
    private void createWatchLogger() {
        if (watchLogger == null) {
            // Starts from the parent's program-id state; when playInfo is present its status
            // overrides this, and any status other than ARCHIVED counts as on air.
            boolean isOnAir = ((PlayerContainerFragment) getParentFragment()).hasProgramId();
            String programId = ((PlayerContainerFragment) getParentFragment()).programId;
            String streamId = null;
            List<Long> watchLogTransmissionIntervalSecs = null;
            if (playInfo != null) {
                streamId = playInfo.getStream().getStreamId();
                isOnAir = playInfo.getStatus() != StreamStatus.ARCHIVED;
                watchLogTransmissionIntervalSecs = playInfo.getWatchLogTransmissionIntervalSecs();
            }

            watchLogger = new PromptlyStatsManager(
                    this,
                    streamId,
                    false,
                    isOnAir,
                    watchLogTransmissionIntervalSecs);
            watchLogger.programId = programId;

            // destroyWatchLogger removes this same listener before dropping the reference, so the
            // pair must stay matched.
            watchLogger.listeners.add(promptlyStatsListener);
        }
    }

    private void destroyWatchLogger() {
        if (watchLogger != null) {
            watchLogger.listeners.remove(promptlyStatsListener);
            watchLogger = null;
            return;
        }
    }

    /**
     * Limits a seek to the span from the first bookmark's start to the last bookmark's end, which
     * assumes the bookmarks are in order; gaps between bookmarks are not skipped. With bookmarks
     * 10000–20000 and 50000–60000, a seek to 70000 becomes 60000 and 30000 stays 30000. With a
     * null or empty list the position comes back unchanged.
     */
    final long clampToBookmarks(long seekPosition) {
        if (playInfo == null || playInfo.getBookmarks() == null || playInfo.getBookmarks().size() == 0) {
            return seekPosition;
        }

        long minPosition = playInfo.getBookmarks().get(0).getStartPosition();
        long maxPosition = playInfo.getBookmarks()
                .get(playInfo.getBookmarks().size() - 1)
                .getEndPosition();

        long clampedPosition = Math.min(seekPosition, maxPosition);
        clampedPosition = Math.max(clampedPosition, minPosition);
        return clampedPosition;
    }

    @OnClick(R.id.share_btn)
    void onClickShareButton() {
        // A program page shares program info, not this fragment's playInfo; with no current play
        // info it falls back to the next schedule's streamer name and title.
        if (((PlayerContainerFragment) getParentFragment()).hasProgramId()) {
            PlayerContainerFragment parentFragment = (PlayerContainerFragment) getParentFragment();
            if (parentFragment.programPlayInfo != null) {
                String author = null;
                String title = null;

                ViewerPlayInfoView playInfo = parentFragment.programPlayInfo.getPlayInfo();
                if (playInfo == null) {
                    author = parentFragment.programPlayInfo.getNextSchedule().getStreamer().getName();
                    title = parentFragment.programPlayInfo.getNextSchedule().getTitle();
                } else {
                    author = playInfo.getStream().getStreamer().getName();
                    title = playInfo.getStream().getTitle();
                }

                // With no cached URL, the callback gets the author and title so it can share once
                // the fetch finishes; with a cached URL the share happens at once.
                if (parentFragment.urlInfo == null) {
                    String programId = parentFragment.programId;
                    PlayerContainerFragment.ShareUrlCallback shareUrlCallback = new PlayerContainerFragment.ShareUrlCallback(
                            parentFragment, parentFragment.getActivity(), author, title);
                    TokenRefresher.getInstance().execute(
                            LineCastApp.getService(P7ChannelApi.class).getProgramShareUrl(programId),
                            shareUrlCallback,
                            false);
                } else {
                    ShareHelper.share(parentFragment.getContext(), author, title, parentFragment.urlInfo.getUrl());
                }
            }

            // The program path returns here, so it logs only the Share_Click screen event and
            // skips the generic "share" event at the end.
            logScreenEvent("Share_Click", null);
            return;
        }

        if (playInfo == null) {
            return;
        }

        // An archived stream with bookmarks offers a choice between sharing the stream and its
        // highlights; the "Bookmark" label tells the highlight share apart in logs.
        if (!isOnAir() && !hasNoBookmarks()) {
            DialogHelper.showActions(getContext(),
                    new DialogAction(R.string.liveglobal_stream_button_sharestream) {
                        @Override
                        public void run() {
                            logScreenEvent("Share_Click", null);
                            shareStream();
                        }
                    },
                    new DialogAction(R.string.liveglobal_stream_button_sharehighlights) {
                        @Override
                        public void run() {
                            logScreenEvent("Share_Click", "Bookmark");
                            shareBookmark(PlayerFragment.this);
                        }
                    }, DialogAction.cancelAction());
        } else {
            logScreenEvent("Share_Click", null);
            shareStream();
        }

        logEvent(getLogLabel(), "share");
    }

    /**
     * With a cached URL the share is immediate and the URL is fetched again with no callback;
     * otherwise the share waits for a successful fetch, which also fills the cache. A failed fetch
     * is ignored, so the user sees nothing.
     */
    private void shareStream() {
        if (shareUrl != null) {
            String author = playInfo.getStream().getStreamer().getName();
            String title = playInfo.getStream().getTitle();
            ShareHelper.share(getContext(), author, title, shareUrl.getUrl());
            StreamService.getShareUrl2(playInfo.getStream().getStreamId(), null);
        } else {
            StreamService.getShareUrl2(playInfo.getStream().getStreamId(), new ActivityApiCallback<ResultContainer<ShareUrl>>(getActivity()) {
                @Override
                public void onFailure(Throwable e) {
                }

                @Override
                public void onSuccess(ResultContainer<ShareUrl> data) {
                    shareUrl = data.getResult();

                    String author = playInfo.getStream().getStreamer().getName();
                    String title = playInfo.getStream().getTitle();
                    ShareHelper.share(getActivity(), author, title, shareUrl.getUrl());
                }
            });
        }
    }

    /**
     * Restricted means the live chat's connection manager holds non-null restriction data; with no
     * live chat fragment the user counts as unrestricted.
     */
    private boolean isCommentRestricted() {
        return getCommentRestriction() != null;
    }

    private LiveChatFragment.BlockedByAdminInfo getCommentRestriction() {
        LiveChatFragment fragment = getLiveChatFragment();
        if (fragment == null) {
            return null;
        }

        return fragment.getChatConnectionManager().getRestrictionInfo();
    }

    /**
     * Checks run in this order: the debounce window, an active player container (which only closes
     * comment input), then a guest call that takes the back press and shows the chat area again if
     * options are on; only after all of these does the chat toggle flip.
     */
    public final void toggleControls() {
        if (Boolean.TRUE.equals(clickDebouncer.value)) {
            return;
        }

        clickDebouncer.hold(Boolean.TRUE, Boolean.FALSE, 300L);
        if (isPlayerContainerActive()) {
            hideCommentInput();
            return;
        }

        GuestCallFragment guestCallFragment = GuestCallFragment.findGuestCall(this);
        if (guestCallFragment != null && guestCallFragment.handleBackPress()) {
            if (chatOptions.enabled) {
                showChatArea();
            }
            return;
        }

        if (chatOptions.enabled) {
            chatOptions.disable();
        } else {
            chatOptions.enable();
        }

        ((PlayerContainerFragment) getParentFragment()).hasStarted = chatOptions.enabled;
    }

    /**
     * Holding the debouncer first keeps the same tap from also toggling the controls; the overlay
     * is then hidden along with the comment input.
     */
    @OnClick(R.id.click_blocking_view)
    void onClickBlockingView() {
        clickDebouncer.hold(Boolean.TRUE, Boolean.FALSE, 300L);
        hideCommentInput();
        clickBlockingView.setVisibility(View.GONE);
    }

    @OnClick(R.id.love_btn)
    void onClickLoveButton() {
        LineCastApp.getReviewController().incrementCounters(ReviewEvents.LOVE);
        // Before login the click is logged at once with label false, and again with label true
        // from the callback passed to requestLogin.
        if (!LoginUtils.isLoggedIn()) {
            LoginUtils.requestLogin(getActivity(), () -> sendPlayerLog("Heart_Click", ClickLabels.buildUserLabel(null, true), null, true));
            logScreenEvent("Heart_Click", ClickLabels.buildUserLabel(null, false));
            return;
        }

        // The heart animation event is posted on the default EventBus before the counters and chat
        // are updated.
        EventBus.getDefault().post(new HeartAnimator.HeartEvent(true, 1, 0));
        long playTimestamp = 0;
        // Live uses the time since the stream was created and archive uses the playhead; a
        // negative value, for example when the device clock is behind createdTime, is not
        // recorded. Division by 1000 truncates to seconds, so 12345 ms becomes 12.
        if (isLivePlayback) {
            if (isLivePlayback && playInfo != null) {
                playTimestamp = System.currentTimeMillis() - playInfo.getStream().getCreatedTime();
            }
        } else {
            playTimestamp = getCurrentPosition();
        }

        if (playTimestamp >= 0) {
            watchLogger.queueLove(playTimestamp / 1000);
        }

        // The count always goes up, but display is called only when the counter is not animating.
        CountAnimator loveCounter = headerController.counters.getLikeUpdater();
        loveCounter.value += 1;
        if (!loveCounter.animating) {
            loveCounter.display(loveCounter.value);
        }

        // Add to chat
        Fragment chatFragment = getChatFragment();
        if (chatFragment instanceof LiveChatFragment && playInfo != null) {
            ChatConnectionManager chatManager = ((LiveChatFragment) chatFragment).getChatConnectionManager();
            chatManager.setPendingCount(chatManager.getPendingCount() + 1);

            // The cumulative count is sent only at taps 1, 100, 500 and 1000, and only while
            // connected; if a milestone tap happens while disconnected, nothing is sent until the
            // next milestone.
            final int count = chatManager.getPendingCount();
            final boolean shouldSync = (count == 1) || (count == 100) || (count == 500) || (count == 1000);
            if (shouldSync && chatManager.isSocketConnected()) {
                String json = Payload.toJson(new Payload<>(PayloadType.LOVE, new LoveRequestData(chatManager.getPendingCount())));
                chatManager.getSocket().sendText(json);
            }
        }

        logEvent(getLogLabel(), "heart");
    }

    @OnClick({R.id.play_icon, R.id.pause_icon})
    void onClickPlayPause() {
        if (commonPlayer == null) {
            return;
        }

        CommonPlayerFragment player = this.commonPlayer;
        if (player.isPlaying()) {
            player.pausePlayer();
        } else {
            // If the playhead is at or past the end, the player seeks back to the start before
            // playing. End is the seekbar max, or in normal archive mode the last bookmark's end,
            // with start the first bookmark's start: at 60000 with bookmarks spanning 10000–60000
            // it seeks to 10000.
            long playheadPosition = getCurrentPosition();
            long startPosition = 0;
            long endPosition = seekbar.getMax();
            if (isArchivePlayNormalShown()) {
                ArrayList<BookmarkView> bookmarks = playInfo.getBookmarks();
                startPosition = bookmarks.get(0).getStartPosition();
                endPosition = bookmarks.get(bookmarks.size() - 1).getEndPosition();
            }

            if (playheadPosition >= endPosition) {
                onPlayerSeek((int) startPosition);
            }

            player.resumePlayer();
        }

        logScreenEvent("Player_Click", "PlayPause");
    }

    @OnClick(R.id.comment_btn)
    void onClickCommentButton() {
        if (!LoginUtils.isLoggedIn()) {
            LoginUtils.requestLogin(getActivity(), () -> sendPlayerLog("Chat_Click", ClickLabels.buildUserLabel(null, true), null, true));
            logScreenEvent("Chat_Click", ClickLabels.buildUserLabel(null, false));
            return;
        }

        // violationType is fixed to CHAT here, so the description is always the chat help text,
        // under the chat-violated title.
        if (isCommentRestricted()) {
            LiveChatFragment.BlockedByAdminInfo restriction = getCommentRestriction();
            int violationType = ChatModeConstants.MODE_ONE;
            Long restrictedUntil = restriction.expiredTime;
            SystemMessageData.CommentRestrictedReason reason = restriction.reason;
            new Date(restrictedUntil.longValue() * 1000L);
            if (reason != null) {
                switch (reason) {
                    default:
                        break;
                }
            }
            int resTitle = R.string.player_chat_violated;
            int resDesc = violationType == ChatModeConstants.MODE_ONE ?
                    R.string.player_chat_violated_help : R.string.player_gift_violated_help;
            DialogHelper.showMessage(getContext(), getString(resTitle),
                    new RankingDialogs.ViolationHelpAction(getString(resDesc), this), DialogAction.closeAction());

            return;
        }

        // Hold the debouncer before the keyboard opens so that the tap is not also handled as a
        // controls toggle.
        clickDebouncer.hold(Boolean.TRUE, Boolean.FALSE, 300L);
        commentInputView.showKeyboard();

        logEvent(getLogLabel(), "chat");
        logScreenEvent("Chat_Click", null);
    }

    @Nullable
    @OnClick(R.id.screenshotShareBtn)
    void onClickScreenshotShare() {
        // Needs either play info or a program id; with neither, only an error toast is shown.
        if (playInfo == null && !((PlayerContainerFragment) getParentFragment()).hasProgramId()) {
            LineCastApp.getConfig().showRes(R.string.common_error_unknown, Toast.LENGTH_SHORT);
            return;
        }

        // Tell the live chat that a screenshot was taken
        Fragment chatFragment = getChatFragment();
        // Sends a SCREEN_CAPTURE payload with an empty body to the live chat, only while the
        // socket is connected.
        if (chatFragment instanceof LiveChatFragment) {
            ChatConnectionManager chatManager = ((LiveChatFragment) chatFragment).getChatConnectionManager();
            if (chatManager.isSocketConnected()) {
                Payload payload = new Payload<>(PayloadType.SCREEN_CAPTURE, new Object());
                String json = Payload.toJson(payload);
                chatManager.getSocket().sendText(json);
            }
        }

        // Passes the fragment view's visible area in screen coordinates to the saved-screenshot
        // dialog.
        Rect screenRect = new Rect();
        getView().getGlobalVisibleRect(screenRect);

        // && binds tighter than ||, so this is on air if the parent has a program id, or if
        // playInfo is non-null and its stream is on air.
        final boolean isOnAir = ((PlayerContainerFragment) getParentFragment()).hasProgramId() || playInfo != null && playInfo.getStream().isOnAir();
        final String dialogTag = "dialog_screenshot_saved";
        // The tag check keeps repeated taps from stacking dialogs; committing with state loss
        // allowed lets the add go through even after state has been saved.
        if (!RankingDialogs.isDialogShown(this, dialogTag)) {
            DialogFragment dialog = ScreenshotSavedDialog.newInstance(screenRect, isLandscape, isOnAir);
            getChildFragmentManager().beginTransaction().add(dialog, dialogTag).commitAllowingStateLoss();
        }

        logEvent(getLogLabel(), "capture");
        logScreenEvent("Screenshot_Click", null);
    }

    @OnClick(R.id.gift_btn)
    void onClickGiftButton() {
        if (playInfo == null) {
            return;
        }

        if (!LoginUtils.isLoggedIn()) {
            LoginUtils.requestLogin(getActivity(), () -> sendPlayerLog("Gift_Click", ClickLabels.buildUserLabel(null, true), null, true));
            logScreenEvent("Gift_Click", ClickLabels.buildUserLabel(null, false));
            return;
        }

        // A missing fragment, or a pending flag, builds a new panel; otherwise the existing one is
        // shown, reset, loaded again only if it needs gifts, and moved to the basic tab.
        GiftContainerFragment giftFragment = findGiftFragment();
        if (giftFragment == null || isGiftPanelPending) {
            // Show gift panel
            showGiftFragment(playInfo);
            isGiftPanelPending = false;
        } else { // already added
            giftFragment.show();

            giftFragment.reset();

            if (giftFragment.needsGiftLoad) {
                giftFragment.loadGifts();
            }

            // select basic gift tab
            if (giftFragment.tabLayout != null) {
                // The tab constant minus one is used as getTabAt's zero-based index.
                final TabLayout.Tab basicTab = giftFragment.tabLayout
                        .getTabAt(GiftContainerFragment.GiftTab.BASIC - 1);

                if (basicTab != null) {
                    basicTab.select();
                    if (giftFragment.basicGiftList != null) {
                        giftFragment.basicGiftList.refresh();
                    }
                }
            }
        }

        // Takes the current user app data from the global config store each time the panel opens.
        userAppData = GlobalConfigManager.getInstance().revisionUpdator.userDataRevisionUpdater.getData();

        ViewFadeUtil.fadeIn(giftGroup);

        // Hides the function buttons and love while the gift panel shows; the chat area uses
        // INVISIBLE, so it keeps its layout space.
        functionButtonAndLoveGroup.setVisibility(View.GONE);
        if (chatOptions.enabled) {
            Fragment chatFragment = getChatFragment();
            if (chatFragment != null) {
                ((BaseChatFragment) chatFragment).getHidableChatArea().setVisibility(View.INVISIBLE);
            }
        }

        // The gift button stays visible only while the stream is on air.
        setGiftButtonVisible(isOnAir());

        logEvent(getLogLabel(), "gift_icon");
        logScreenEvent("Gift_Click", null);
    }

    /**
     * Does nothing unless the stream and its streamer are present; replace swaps out whatever is
     * in the gift container for a panel keyed by stream id and streamer id.
     */
    private void showGiftFragment(PlayInfoView playInfo) {
        if (playInfo == null || playInfo.getStream() == null || playInfo.getStream().getStreamer() == null) {
            return;
        }

        getChildFragmentManager().beginTransaction().replace(R.id.gift_content,
                GiftContainerFragment.newInstance(
                        playInfo.getStream().getStreamId(),
                        playInfo.getStream().getStreamer().getId()))
                .commitAllowingStateLoss();
    }

    /**
     * Returns null when the container is empty or holds a different fragment type.
     */
    private GiftContainerFragment findGiftFragment() {
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.gift_content);
        if (fragment instanceof GiftContainerFragment) {
            return (GiftContainerFragment) fragment;
        }
        return null;
    }

    //region Guest call

    @OnClick(R.id.guest_btn)
    void onClickGuestCallButton() {
        if (!LoginUtils.isLoggedIn()) {
            LoginUtils.requestLogin(getActivity(), () -> sendPlayerLog("GuestCallRequest_Click", ClickLabels.buildUserLabel(null, true), null, true));
            logScreenEvent("GuestCallRequest_Click", ClickLabels.buildUserLabel(null, false));
            return;
        }

        // Ignores the tap while an accept is in progress or a guest call fragment is already
        // attached, so only one guest call flow can start.
        if (acceptGuestCallRunning) {
            AppLogger.log(logTag, "onClickGuestCallButton: acceptGuestcallRunning == true");
            return;
        }

        if (GuestCallFragment.findGuestCall(this) != null) {
            AppLogger.log(logTag, "onClickGuestCallButton: guestCallFragment != null");
            return;
        }

        if (playInfo != null) {
            // The flag is set before the spec check, so devices that are not low spec never see
            // the warning. On a low-spec device, confirming calls this method again; the flag is
            // now set, so that call goes on to the request. The first call returns before logging,
            // so only the call after confirming logs the click.
            if (!guestCallWarningShown) {
                guestCallWarningShown = true;
                if (DeviceSpecChecker.getInstance().isLowSpec()) {
                    DialogHelper.showConfirm(getContext(), null,
                            getString(R.string.liveglobal_lowspecguestpopup_desc_guestperformance),
                            () -> onClickGuestCallButton());

                    return;
                }
            }

            RequestGuestCallFragment.show(this, playInfo);
        }

        // Also reached when playInfo is null, so the click is logged even though no request is
        // shown.
        logScreenEvent("GuestCallRequest_Click", null);
        logEvent(getLogLabel(), "guest_call");
    }

    boolean isPrepared = false;

    /**
     * Needs playInfo: without it nothing is stopped and the error is only logged and reported.
     * Otherwise playback is halted and cleaned up before the result dialog opens, whether the
     * result was passed in or has to be fetched.
     */
    void showFinishedStreamDialog(OnAirResultView onAirResultView) {
        if (playInfo == null) {
            AppLogger.warn("Can't showFinishedStreamDialog. playInfoView is null.");
            reportPlayerError("Can't showFinishedStreamDialog. playInfoView is null.");
            return;
        }
        if (commonPlayer != null) {
            commonPlayer.stopPlayer();
        }
        cleanUpPlayback();
        if (onAirResultView != null) {
            showFinishedBroadcast(playInfo, onAirResultView, shareUrl);
        } else {
            // With no result passed in, it is requested by stream id and the dialog opens from the
            // callback; on an unexpected error no dialog appears at all, and the failure is only
            // logged and reported.
            OnAirService.loadResult(playInfo.getStream().getStreamId(), new ApiCallback<ResultContainer<OnAirResultView>>(getActivity()) {
                @Override
                public void onSuccess(ResultContainer<OnAirResultView> result) {
                    PlayerFragment.this.showFinishedBroadcast(playInfo, result.getResult(), shareUrl);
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
    public final void onDisabled() {
        // The guard keeps the view fields from being touched after the fragment has left its host.
        if (!ComponentUtils.isFragmentAlive(this)) {
            return;
        }

        // paused archives keep their controls on screen
        if (isOnAir() || !isPlayerPaused()) {
            hideChatArea();
            hideSideButtons();
            hideBottomViews();

            HeaderViewController header = headerController;
            ViewFadeUtil.setVisibilityAnimated(header.headerInfoGroup, View.GONE);
            ViewFadeUtil.setVisibilityAnimated(header.headerButtonGroup, View.GONE);

            getPollWindow().closePollIcon(2);
            setOverlayButtonsVisible(false);

            getPlacardController().hide();

            ViewFadeUtil.setVisibilityAnimated(gradationGroup, View.GONE);

            boolean isOnAir = isOnAir();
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
                logScreenEvent("DisplayMenu_Click", ClickLabels.GaParams.visibilityLabel(false));
            }
        }
    }

    @Override
    public final void onEnabled() {
        if (!ComponentUtils.isFragmentAlive(this)) {
            return;
        }

        showChatArea();
        showSideButtons();
        showBottomViews();

        ViewFadeUtil.fadeIn(functionButtonAndLoveGroup);
        ViewFadeUtil.fadeIn(gradationGroup);

        boolean isOnAir = isOnAir();
        boolean hasProgram = ((PlayerContainerFragment) getParentFragment()).hasProgramId();

        // With a program id but no playInfo loaded yet, there is nothing to show in the header, so
        // it stays hidden.
        if (hasProgram && playInfo == null) {
            headerController.hideHeader();
        } else {
            headerController.showHeader();
        }

        getPollWindow().showPollIcon(2);
        setOverlayButtonsVisible(true);

        getPlacardController().show();

        // Same rule as in hideControls: the seek controller only fades in for archives that are
        // neither live nor program streams.
        if (isOnAir || hasProgram) {
            playerControllerContainer.setVisibility(View.GONE);
        } else {
            ViewFadeUtil.fadeIn(playerControllerContainer);
        }

        if (!isFlowViewVisible()) {
            logScreenEvent("DisplayMenu_Click", ClickLabels.GaParams.visibilityLabel(true));
        }
    }

    private void showChatArea() {
        Fragment fragment = getChatFragment();
        if (fragment != null) {
            BaseChatFragment baseChatFragment = (BaseChatFragment) fragment;
            View hidableChatArea = baseChatFragment.getHidableChatArea();
            ViewFadeUtil.fadeIn(hidableChatArea);
        }
    }

    private void hideChatArea() {
        Fragment fragment = getChatFragment();
        if (fragment != null) {
            BaseChatFragment baseChatFragment = (BaseChatFragment) fragment;
            View hidableChatArea = baseChatFragment.getHidableChatArea();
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
        String hashId = LineCastApp.getSession().getUserId();

        if (TextUtils.isEmpty(hashId) || hashId.equals(playInfo.getStream().getStreamer().getId())) {
            return;
        }

        // Unauthorized and server errors just hide the follow button, a network error shows the
        // network dialog and an API error shows its message. Each handler returns true.
        P7UserService.follow2(playInfo.getStream().getStreamer().getId(), new ApiCallback<ResultContainer<StreamerView>>(getActivity()) {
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
                DialogHelper.showErrorDialog(getActivity(), apiError.getMessage());
                return true;
            }

            @Override
            public boolean onServerError() {
                headerController.setFollowVisible(false);
                return true;
            }

            @Override
            public void onSuccess(ResultContainer<StreamerView> followResultContainer) {
                // On success a FollowEvent with the streamer id is posted and the follow button is
                // hidden, so the header does not offer a second follow.
                org.greenrobot.eventbus.EventBus.getDefault()
                        .postSticky(new FollowStatusEvent(playInfo.getStream().getStreamer().getId(), true, false));
                headerController.setFollowVisible(false);
            }
        });
    }

    @Override
    public final void onChatConnected(ChatConnectionManager manager) {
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
        LineCastApp.getGiftManager().clearDisplayCounts();

        // Player state and chat history are reset only when a chat fragment exists, so a reconnect
        // starts with an empty list.
        BaseChatFragment baseChatFragment = (LiveChatFragment) getChatFragment();
        if (baseChatFragment != null) {
            resetPlayerState();

            baseChatFragment.clearLog();
            // Leaves the chat rule notice as the first item of the empty list.
            if (baseChatFragment.getChatAdapter().getItemCount() == 0) {
                baseChatFragment.addLogs(null, Collections.<Payload<?>>singletonList(new Payload(PayloadType.INFORMATION, getString(R.string.player_chat_rule))));
            }

            View hidableChatArea = baseChatFragment.getHidableChatArea();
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

        getPlacardController().requestSyncInfo();
    }

    @Override
    public final void onChatDisconnected(ChatConnectionManager manager, SystemMessageData data) {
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

        LineCastApp.getGiftManager().clearDisplayCounts();

        if (data.getEventType() == SystemMessageData.EventType.CHAT_FINISHED) {

            // A finished chat with no stored result fetches the status by live id and shows the
            // finished dialog from the callback. When a result is already stored, nothing more
            // happens here.
            if (chatController.onAirResult == null) {
                final String liveId = getLiveId();
                OnAirService.loadResult(liveId, new ApiCallback<ResultContainer<OnAirResultView>>(this) {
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

                    LineCastApp.getService(P7PrivateStreamApi.class).checkInvitation(streamId).subscribeOn(rx.schedulers.Schedulers.io()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread()).subscribe(callback);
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
    public final void onBlockedByAdmin(ChatConnectionManager manager, Long expireDate, SystemMessageData.CommentRestrictedReason reason) {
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

        Long tmpPosition = commonPlayer.getCurrentPosition();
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
    public final boolean needInitChat() {
        boolean isOnAir = isOnAir();
        CommonPlayerFragment videoContent = commonPlayer;

        return !isOnAir &&
                videoContent != null && videoContent.getTrackPlayerStatusVideoPlayerListener() != null &&
                videoContent.getTrackPlayerStatusVideoPlayerListener().status == StatusTrackingListener.PlayerStatus.PLAYER_STATUS_PAUSED;
    }

    @Override
    public final void onCloseRequested() {
        clickDebouncer.setTemporarily(Boolean.TRUE, Boolean.FALSE, 300L);

        ViewFadeUtil.setVisibilityAnimated(giftGroup, View.GONE);
        functionButtonAndLoveGroup.setVisibility(View.VISIBLE);

        // chatOptions must be set by now, since it is read without a null check. The chat area
        // comes back only when the chat option is on, and the gift button only for live streams.
        if (chatOptions.enabled) {
            Fragment fragment = getChatFragment();
            if (fragment != null) {
                BaseChatFragment baseChatFragment = (BaseChatFragment) fragment;
                baseChatFragment.getHidableChatArea().setVisibility(View.VISIBLE);
            }
        }

        setGiftButtonVisible(isOnAir());
    }

    public final void onEnterPipRequested() {
        // Picture-in-picture is refused while a guest call fragment is present.
        if (GuestCallFragment.findGuestCall(this) != null) {
            return;
        }
        storePlayer();
    }

    @Override
    public final void onClickSendButton(final EditText input, CommentInputView.MessageMode mode) {
        if (!ComponentUtils.isFragmentAlive(this)) {
            return;
        }

        // Sends only when the chat fragment is a LiveChatFragment; otherwise nothing is sent, but
        // the send event is still logged below.
        Fragment fragment = getChatFragment();
        if (fragment instanceof LiveChatFragment) {
            if (mode == CommentInputView.MessageMode.FLYINGMESSAGE && playInfo != null && playInfo.getStream() != null) {
                BillingBalance balance = billingBalance;
                // Without a known balance the send is refused with an unknown-error toast while a
                // fetch starts, so the viewer's next attempt can go through.
                if (balance == null) {
                    updateCoins();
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
                                            startActivity(BillingCoinListActivity.createIntent(getContext()));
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
                            updateFlyingMessageHint(commentInputView);
                        } else if (billingBalance != null) {
                            billingBalance.setTotal(billingBalance.getTotal() - getFlyingMessagePrice());
                        }
                        logScreenEvent("Chat_Click", "FlyingChat_Send");
                    }
                };
                ((LiveChatFragment) fragment).sendFlyingMessage(input, playInfo.getStream().getStreamId(),
                        input.getText().toString(), flyingMessageCount > 0, Collections.emptyList(), onSent);
            } else {
                // Plain messages are sent only while the chat client is connected; when it is not,
                // the text is still cleared below without being sent.
                LiveChatFragment liveChatFragment = (LiveChatFragment) fragment;
                String message = input.getText().toString();
                // text of spaces only (full-width ones too) is not sent, as on the flying path
                if (TextUtils.isEmpty(message.trim().replace("\u3000", ""))) {
                    return;
                }
                ChatConnectionManager chatClient = liveChatFragment.getChatConnectionManager();
                if (chatClient.isSocketConnected()) {
                    if (chatClient.getSender() != null && chatClient.getSender().shouldBlock(message)) {
                        // filtered messages are only shown locally
                        if (LoginUtils.isLoggedIn()) {
                            // The local echo is built from the stored user settings with an empty
                            // key and sentAt 0, and only for logged-in viewers. A filtered message
                            // from a viewer who is not logged in is dropped without notice.
                            User user = new User();
                            user.setHashedId(LineCastApp.getSession().getUserId());
                            user.setDisplayName(LineCastApp.getSession().getUserName());
                            user.setProfileImagePath(LineCastApp.getSession().getProfileImageUrl());
                            user.setLevel(LevelUpManager.getStoredUserLevel());
                            MessageData data = new MessageData();
                            data.setKey("");
                            data.setMessage(message);
                            data.setRoomId(chatClient.chatRoomId);
                            data.setSender(user);
                            data.setSentAt(0L);
                            data.setFlyingMessage(false);
                            data.setPlayFlyingMessage(false);
                            Payload payload = new Payload<>(PayloadType.MESSAGE, data);
                            if (chatClient.getListener() != null) {
                                chatClient.getListener().onReceivedPayload(chatClient, payload);
                            }
                        }
                    } else {
                        // Unfiltered text is wrapped as a MESSAGE payload with an empty list and
                        // written straight to the connection as JSON.
                        String json = Payload.toJson(new Payload<>(PayloadType.MESSAGE,
                                new MessageRequestData(message, Collections.emptyList())));
                        chatClient.getSocket().sendText(json);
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
    public final void onMessageTypeChanged(CommentInputView.MessageMode mode) {
        // Choosing flying mode refreshes the balance ahead of time, so the check in onSendComment
        // usually finds it loaded.
        if (mode == CommentInputView.MessageMode.FLYINGMESSAGE) {
            updateCoins();
            logScreenEvent("Chat_Click", "FlyingChat_Click");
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

        StreamerService.getProfile2(userFmid, new ApiCallback<ResultContainer<StreamerHomeView>>(this) {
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

                showViewerProfile(PlayerFragment.this, user, request);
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
        PledgeOngoingFanListDialogFragment.close(getChildFragmentManager());
    }

    public final void onReplyToUser(final String userName) {
        // Ranking and fan-list dialogs are closed first; the input is filled 500 ms later, and
        // only if the fragment is still alive and chat is visible.
        dismissRankingDialogs();

        new Handler().postDelayed(() -> {

            if (!ComponentUtils.isFragmentAlive(this) || !chatOptions.enabled) {
                return;
            }

            EditText editText = commentInputView.getEditText();
            String userWithReply = "@" + userName;
            // The whole "@name" text is covered by one image span when a mention bitmap can be
            // made, so it behaves as a single chip; otherwise plain text is used.
            Bitmap bitmap = createReplyNameBitmap(this, userWithReply);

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
    /**
     * Read by onVipUserActivity, where it lets VIP activities show even when isOnAir() is false.
     */
    boolean vipActivityEnabled = false;
    private boolean coverLoading = false;
    private String coverImageUrl;
    private String pendingSubtitle;
    private Bitmap blurredPosterBitmap;
    private Bitmap cachedBitmap;

    /**
     * Reports a tap on the new-chat indicator to two log channels: a labelled event and a screen
     * event with no detail.
     */
    @Override
    public final void onClickNewButtonEvent() {
        this.logEvent("LIVE Player(PF)", "chat_new");
        logScreenEvent("Chat_New_Click", (String) null);
    }

    /**
     * Routes decoration payloads (create, update, delete) to the placard manager, and drops null
     * payloads and other types after logging them. Create and update need the resource to be
     * already downloaded; otherwise the placard of that type is closed instead of shown.
     */
    @Override
    public final void onDecorationEvent(final Payload payload) {
        AppLogger.debug("PlayerFragment", "onDecorationEvent ");
        // Fetched before the null check, so the controller lookup runs even for a null payload.
        final PlacardManager placardManager = getPlacardController();
        if (payload == null) {
            AppLogger.error("PlacardManager", "onReceivedPlacardFromChatMessage payload == null!!!");
            return;
        }
        final PayloadType type = payload.getType();
        // Only the three decoration types get past this point; any other type falls to the else
        // branch and is just logged.
        if (type == PayloadType.createDecoration || type == PayloadType.updateDecoration || type == PayloadType.deleteDecoration) {
            final DecorationData decorationData = (DecorationData) payload.getData();
            if (decorationData == null) {
                AppLogger.error("PlacardManager", "onReceivedPlacardFromChatMessage decorationData == null !!!!");
                return;
            }
            switch (type) {
                case createDecoration:
                case updateDecoration: {
                    // A null result means the payload could not be turned into decoration info,
                    // and nothing is changed on screen.
                    final DecorationInfoView extractDecorationInfo = PlacardManager.getDecorationInfo(decorationData);
                    if (extractDecorationInfo == null) {
                        AppLogger.error("PlacardManager", "onReceivedPlacardFromChatMessage decorationInfoView == null !!!!");
                        return;
                    }
                    // The instance returned here is discarded; the resource lookup on the next
                    // line is a static call.
                    DecorationFileManager.getInstance();
                    final DecorationResourceInfoView resourceInfo = DecorationFileManager.getDecorationResourceInfo(extractDecorationInfo);
                    // A newly created text decoration with no resource info closes the text
                    // placard and tells the user, by toast, to update the app to view it. An
                    // update of a text decoration with no resource info falls through to the plain
                    // log below instead.
                    if (resourceInfo == null && type == PayloadType.createDecoration && "text".equals(extractDecorationInfo.getType())) {
                        placardManager.closePlacardView(extractDecorationInfo.getType());
                        DialogHelper.showToast(LineCastApp.getInstance().getString(R.string.linelivede_chat_error_updatetoview));
                        return;
                    }
                    // A stamp with no resource info, on either create or update, closes the stamp
                    // placard and reloads the stamp store; no toast is shown.
                    if (resourceInfo == null && "stamp".equals(extractDecorationInfo.getType())) {
                        placardManager.closePlacardView(extractDecorationInfo.getType());
                        GlobalConfigManager.getInstance().revisionUpdator.decorationRevisionUpdator.forceUpdate();
                        return;
                    }
                    // Any other type with no resource info is only logged, and the placard is left
                    // as it is.
                    if (resourceInfo == null) {
                        AppLogger.error("PlacardManager", "onReceivedPlacardFromChatMessage decorationResourceInfoView == null!!!!!");
                        return;
                    }
                    // Once downloaded, a create is accepted only for stamp or text resources,
                    // while an update of any resource type reaches createItem. For example, a
                    // create of type "image" gets a toast, but an update of the same type is
                    // shown.
                    if (DecorationFileManager.getInstance().checkResource(resourceInfo)) {
                        final String type2 = resourceInfo.getType();
                        if (type == PayloadType.createDecoration && !"stamp".equals(type2) && !"text".equals(type2)) {
                            AppLogger.error("PlacardManager", "onReceivedPlacardFromChatMessage type error!!!!!");
                            DialogHelper.showToast(LineCastApp.getInstance().getString(R.string.linelivede_chat_error_updatetoview));
                            return;
                        }
                        placardManager.createItem(extractDecorationInfo);
                        return;
                    }
                    // The resource is known but not yet on disk (checkResource queued its
                    // download), so the placard of that type is closed; the download's notice
                    // syncs the placards again.
                    placardManager.closePlacardView(extractDecorationInfo.getType());
                    return;
                }
                case deleteDecoration: {
                    // Deletion needs only the decoration id; the id is boxed into a Long before
                    // the placard item is removed.
                    placardManager.deleteItem(new Long(decorationData.getDecorationId()));
                    return;
                }
                default: {
                    return;
                }
            }
        } else {
            AppLogger.error("PlacardManager", "onReceivedPlacardFromChatMessage PayloadType error!!!!");
        }
    }

    /**
     * Opens the viewer profile, then logs the flying-chat click. A rank n from 1 to 3 also logs
     * the top-sender label first; for example, n=2 logs both events, while n=0 or n=4 logs only
     * "FlyingChat".
     */
    @Override
    public final void onClickFlyingMessage(final User user, final BlockRequest blockRequest, final PayloadType payloadType, final int n) {
        this.loadViewerProfile(user.getHashedId(), blockRequest);
        this.logEvent(this.getLogLabel(), "user_chat");
        if (n > 0 && n <= 3) {
            this.logScreenEvent("UserPopup_Click", "TopSender_FlyingChat");
        }
        this.logScreenEvent("UserPopup_Click", "FlyingChat");
    }

    /**
     * The activity is shown only when the stream is on air or vipActivityEnabled is set, and a
     * chat session exists. The header seek progress is refreshed for every non-null payload, even
     * when the activity is not shown.
     */
    @Override
    public final void onVIPUserActivity(final VIPUserActivityData vipUserActivityData) {
        AppLogger.debug(this.logTag, "onVIPUserActivity");
        if (vipUserActivityData == null) {
            return;
        }
        if ((this.isOnAir() || this.vipActivityEnabled) && this.getChatSession() != null) {
            this.getChatSession().updateUser(vipUserActivityData.getSender(), vipUserActivityData.getActivityType(), 0L);
        }
        this.updateHeaderSeekProgress();
    }

    /**
     * The payload data is cast to AdminAppointmentData without a type check, and the handler acts
     * only when the appointed user is the current user. b selects the text: true means newly made
     * admin, false means removed as admin.
     */
    @Override
    public final void onAdminAppointmentEvent(final Payload payload, final boolean b) {
        if (LineCastApp.isCurrentUser(((AdminAppointmentData)payload.getData()).getUser().getHashedId())) {
            // Runs when the user confirms the dialog and calls getAdminDialog with this fragment.
            final Runnable runnable = new Runnable() {
                @Override
                public final void run() {
                    getAdminDialog(PlayerFragment.this);
                }
            };
            // Dismisses a still-visible earlier notice before the new one replaces the adminDialog
            // reference.
            if (this.adminDialog != null && this.adminDialog.isShowing()) {
                this.adminDialog.dismiss();
            }
            if (b) {
                this.adminDialog = DialogHelper.showDialog(this.getContext(), null, this.getString(R.string.liveglobal_chat_popupdesc_newadmin), runnable, null);
            }
            else {
                this.adminDialog = DialogHelper.showDialog(this.getContext(), null, this.getString(R.string.liveglobal_chat_popupdesc_userremovedasadmin), runnable, null);
            }
        }
    }

    /**
     * b2 chooses the scope and b chooses the direction. With b2 true, the stream-level admin API
     * is called through TokenRefresher; with b2 false, the local ViewerBlockListManager is used.
     * For example, b2=true and b=false sends an admin unblock, and b2=false and b=true blocks
     * locally and logs "block".
     */
    @Override
    public final void onConfirmUserBlock(final BlockRequest blockRequest, final boolean b, final boolean b2) {
        AppLogger.debug(this.logTag, "onConfirmUserBlock");
        this.dismissChildDialogs();
        if (b2) {
            if (b) {
                final StreamAdminRequest streamAdminRequest = new StreamAdminRequest(this.getLiveId(), blockRequest.getUserId());
                final ApiCallback3 callback = new ApiCallback3(this) {
                    @Override
                    public final boolean onConflict() {
                        DialogHelper.showToast(PlayerFragment.this.getString(R.string.liveglobal_blockuser_toast_alreadyblocked));
                        return true;
                    }

                    @Override
                    public final void onError(final Throwable t) {
                        // Other failures show the message resource that ErrorMessages maps from
                        // the throwable.
                        DialogHelper.showToast(ErrorMessages.stringResForError(t));
                    }

                    @Override
                    public final void onSuccess(final Object o) {
                        AppLogger.debug(PlayerFragment.this.logTag, "Admin Block Success, UserId : " + blockRequest.getUserId());
                    }
                };
                // The request runs through TokenRefresher, which passes the result to callback.
                // Success is only logged, so the screen shows no confirmation.
                TokenRefresher.getInstance().execute(LineCastApp.getService(P7AdminApi.class).block(streamAdminRequest), callback, false);
            }
            else {
                final StreamAdminRequest streamAdminRequest2 = new StreamAdminRequest(this.getLiveId(), blockRequest.getUserId());
                final ApiCallback3 callback2 = new ApiCallback3(this) {
                    @Override
                    public final void onError(final Throwable t) {
                        DialogHelper.showToast(ErrorMessages.stringResForError(t));
                    }

                    @Override
                    public final void onSuccess(final Object o) {
                        AppLogger.debug(PlayerFragment.this.logTag, "Admin UnBlock Success, UserId : " + blockRequest.getUserId());
                    }
                };
                TokenRefresher.getInstance().execute(LineCastApp.getService(P7AdminApi.class).unblock(streamAdminRequest2), callback2, false);
            }
        }
        else if (b) {
            // A local block needs the activity and is the only branch here that logs an analytics
            // event.
            ViewerBlockListManager.getInstance().blockUser(this.getActivity(), blockRequest);
            this.logEvent(this.getLogLabel(), "block");
        }
        else {
            ViewerBlockListManager.getInstance().unblockUser(blockRequest);
        }
    }

    /**
     * Same flow as onUserBlockResult but with gift labels, and it logs no "user_chat" event. Ranks
     * 1 to 3 also log "TopSender_Viewer_Gift".
     */
    @Override
    public final void onClickGiftAnimation(final User user, final BlockRequest blockRequest, final PayloadType payloadType, final int n) {
        this.loadViewerProfile(user.getHashedId(), blockRequest);
        if (n > 0 && n <= 3) {
            this.logScreenEvent("UserPopup_Click", "TopSender_Viewer_Gift");
        }
        this.logScreenEvent("UserPopup_Click", "Viewer_Gift");
    }

    /**
     * The report dialog opens even without playInfo; in that case streamId stays null.
     */
    @Override
    public final void onConfirmUserReport(final User user, final BlockRequest blockRequest) {
        this.dismissChildDialogs();
        String streamId = null;
        if (this.playInfo != null) {
            streamId = this.playInfo.getStream().getStreamId();
        }
        RankingDialogs.showReportDialog(this, user.getHashedId(), streamId, blockRequest);
        this.logEvent(this.getLogLabel(), "report");
    }

    /**
     * The profile dialogs are reshown before sendLeaveRequests runs and the profile event is
     * logged.
     */
    @Override
    public final void onClickViewerProfile() {
        this.dismissChildDialogs();
        this.sendLeaveRequests();
        this.logEvent(this.getLogLabel(), "profile");
    }

    @Override
    public final void onClickViewerFollow(final boolean b) {
        this.dismissChildDialogs();
        this.logEvent(this.getLogLabel(), b ? "follow" : "unfollow");
    }

    @Override
    public final void onClickVipBadgeFromViewer() {
        this.storePlayer();
    }

    /**
     * Does nothing once the fragment is no longer alive. When playInfo is present, it blocks the
     * current streamer locally with a BlockRequest that has a null second field.
     */
    @Override
    public final void onConfirmBlock(String streamerId) {
        if (!ComponentUtils.isFragmentAlive(this)) {
            return;
        }
        AppLogger.debug(this.logTag, "onConfirmBlock");
        if (this.playInfo != null) {
            final String id = this.playInfo.getStream().getStreamer().getId();
            final BlockRequest blockRequest = new BlockRequest(id, null);
            ViewerBlockListManager.getInstance().blockUser(this.getActivity(), blockRequest);
            this.logEvent(this.getLogLabel(), "block");
        }
    }

    /**
     * Opens the report dialog for the streamer and current stream with no BlockRequest. The
     * "report" event is logged even when playInfo is null and no dialog opens.
     */
    @Override
    public final void onConfirmReport(String streamerId) {
        if (!ComponentUtils.isFragmentAlive(this)) {
            return;
        }
        AppLogger.debug(this.logTag, "onConfirmReport");
        if (this.playInfo != null) {
            RankingDialogs.showReportDialog(this, this.playInfo.getStream().getStreamer().getId(), this.playInfo.getStream().getStreamId(), null);
        }
        this.logEvent(this.getLogLabel(), "report");
    }

    /**
     * Same leave-and-log steps as onClickViewerProfile, but without reshowing the profile dialogs.
     */
    @Override
    public final void onClickStreamerProfile() {
        this.sendLeaveRequests();
        this.logEvent(this.getLogLabel(), "profile");
    }

    @Override
    public final void onClickVipBadgeFromStreamer() {
        this.storePlayer();
    }

    @Override
    public final void onClickGuestCall() {
        this.onClickGuestCallButton();
    }

    /**
     * Does nothing without playInfo; the stream dialog is opened with the flag false.
     */
    public final void onStreamDialogRequested() {
        if (this.playInfo == null) {
            return;
        }
        RankingDialogs.showRankingDialog(this, this.playInfo.getStream().getStreamId(), false);
    }

    @Override
    public final void clearActiveLogs() {
        if (this.chatController2 != null) {
            this.chatController2.clear();
        }
    }

    /**
     * Adds the user to the viewer list unless it is the streamer; the ids are compared ignoring
     * case. Nothing happens before playInfo or chatController2 exists.
     */
    @Override
    public final void addActiveEvent(final User user) {
        if (this.playInfo == null) {
            return;
        }
        if (this.chatController2 == null) {
            return;
        }
        if (!user.getHashedId().equalsIgnoreCase(this.playInfo.getStream().getStreamer().getId())) {
            this.chatController2.addViewer(user);
        }
    }

    /**
     * Opens chat for the user's hashed id, and falls back to the streamer's id when the user is
     * null or its id is empty. With neither available, it logs an error and returns before any
     * analytics event.
     */
    @Override
    public final void onClickCasterMessage(final User user) {
        String streamerId;
        if (user != null && !TextUtils.isEmpty((CharSequence)user.getHashedId())) {
            streamerId = user.getHashedId();
        }
        else {
            if (this.playInfo == null) {
                AppLogger.error("empty streamerId..");
                return;
            }
            streamerId = this.playInfo.getStream().getStreamer().getId();
        }
        this.openChatForUser(streamerId);
        this.logEvent(this.getLogLabel(), "user_chat");
        this.logScreenEvent("UserPopup_Click", "Viewer_Chat");
    }

    /**
     * Logs the same events as the other profile-opening handlers. A topOneActiveUser payload also
     * sends a "TopSender_ChatNoti" event to the launch tracker.
     */
    @Override
    public final void onClickChatMessage(final User user, final BlockRequest blockRequest, final PayloadType payloadType, final int n) {
        this.loadViewerProfile(user.getHashedId(), blockRequest);
        this.logEvent(this.getLogLabel(), "user_chat");
        if (n > 0 && n <= 3) {
            this.logScreenEvent("UserPopup_Click", "TopSender_Viewer_Chat");
        }
        this.logScreenEvent("UserPopup_Click", "Viewer_Chat");
        if (payloadType == PayloadType.topOneActiveUser) {
            final String screenName = this.getScreenName();
            LineCastApp.getEventTracker().logActionWithTarget(screenName, "UserPopup_Click", "TopSender_ChatNoti");
        }
    }

    /**
     * A null payload is ignored; otherwise the poll window shows the result and the view is
     * tracked.
     */
    @Override
    public final void onClickClosePollMessage(final Payload<PollData> payload) {
        if (payload != null) {
            this.getPollWindow().onPollDataReceived(payload.getData());
            final String screenName = this.getScreenName();
            LineCastApp.getEventTracker().logAction(screenName, "Poll_ViewResult");
        }
    }

    /**
     * Dispatches guest-stream payloads by type. While paused, only a sendGuestStreamInvitation
     * gets through, and only when isLoading is false; every other paused payload is dropped.
     */
    @Override
    public final void onGuestCallEvent(final Payload payload) {
        if (!ComponentUtils.isFragmentAlive(this)) {
            return;
        }
        if (this.isFragmentPaused()) {
            AppLogger.debug(this.logTag, "onGuestCallEvent(pause): " + payload.getType() + " leaved:" + this.isLoading);
            if (payload.getType() != PayloadType.sendGuestStreamInvitation || this.isLoading) {
                return;
            }
        }
        AppLogger.debug(this.logTag, "onGuestCallEvent:" + payload.getType());
        // On a non-ARM device, every payload that reaches this point, of any type, triggers an
        // "UNSUPPORTED_DEVICE" rejection for this live. The response is ignored and nothing else
        // is done.
        if (!CpuArchUtils.isArmDevice()) {
            GuestStreamService.rejectInvitation(new InvitationRejectRequest("UNSUPPORTED_DEVICE", this.getLiveId()), new ApiCallback() {
                @Override
                public final void onResponse(final Object o) {
                }
            });
            return;
        }
        if (payload.getType() == PayloadType.sendGuestStreamInvitation) {
            final SendGuestStreamInvitationData sendGuestStreamInvitationData = (SendGuestStreamInvitationData)payload.getData();
            // Builds a ServerTime from the invitation's current, start and end times before
            // showing the accept screen, which may itself decline to show.
            this.showAcceptGuestCall(sendGuestStreamInvitationData.getApplicant(), new ServerTime(sendGuestStreamInvitationData.getTimeInfo().getCurrentTime(), sendGuestStreamInvitationData.getTimeInfo().getStartTime(), sendGuestStreamInvitationData.getTimeInfo().getEndTime()));
        }
        else if (payload.getType() == PayloadType.startMasterGuestStream) {
            final GuestCallFragment guestCall = GuestCallFragment.findGuestCall(this);
            if (guestCall != null) {
                guestCall.updateCollabo();
            }
            // Switches the header close button to the player-close drawable; endGuestStream
            // switches it back to the PiP image.
            this.headerController.setChannelCloseBackground(R.drawable.live_actionbar_close_player);
        }
        else if (payload.getType() == PayloadType.startGuestStream) {
            final StartGuestStreamData startGuestStreamData = (StartGuestStreamData)payload.getData();
            // The count and the chat scroll are updated before the self check, so the current
            // user's own start is still counted.
            ++this.guestStreamCount;
            this.scrollChatToIndex();
            final String d = LineCastApp.getSession().getUserId();
            // The current user's own start does not refresh the guest call; the user is compared
            // by hashed id from app settings.
            if (startGuestStreamData.getUser() != null && d.equals(startGuestStreamData.getUser().getHashedId())) {
                return;
            }
            final GuestCallFragment guestCall2 = GuestCallFragment.findGuestCall(this);
            if (guestCall2 != null) {
                guestCall2.updateCollabo();
            }
        }
        else if (payload.getType() == PayloadType.resumeGuestStream) {
            final ResumeGuestStreamData resumeGuestStreamData = (ResumeGuestStreamData)payload.getData();
            final String d2 = LineCastApp.getSession().getUserId();
            // A null user is treated as another participant, so the guest call is refreshed; only
            // the current user's own resume skips it.
            if (resumeGuestStreamData.getUser() == null || !d2.equals(resumeGuestStreamData.getUser().getHashedId())) {
                final GuestCallFragment guestCall3 = GuestCallFragment.findGuestCall(this);
                if (guestCall3 != null) {
                    guestCall3.updateCollabo();
                }
            }
        }
        else if (payload.getType() == PayloadType.endGuestStream) {
            // Decremented before the data is read, as the mirror of the increment on
            // startGuestStream.
            --this.guestStreamCount;
            this.scrollChatToIndex();
            final EndGuestStreamData endGuestStreamData = (EndGuestStreamData)payload.getData();
            final String d3 = LineCastApp.getSession().getUserId();
            final GuestCallFragment guestCall4 = GuestCallFragment.findGuestCall(this);
            if (guestCall4 != null) {
                // If the ended user is the current user or the streamer, the whole guest call
                // closes; otherwise only that user's slot stops.
                if (endGuestStreamData.getUser() != null && d3.equals(endGuestStreamData.getUser().getHashedId())) {
                    this.closeGuestCall(true);
                }
                else if (endGuestStreamData.getUser() != null && this.playInfo.getStream().getStreamer().getId().equals(endGuestStreamData.getUser().getHashedId())) {
                    this.closeGuestCall(true);
                }
                else {
                    guestCall4.stopSlotByUserId(endGuestStreamData.getUser().getHashedId());
                }
            }
            // Reset whether or not a guest call fragment was found.
            this.headerController.setChannelCloseBackground(R.drawable.img_live_pip);
        }
        else if (payload.getType() == PayloadType.cancelGuestStreamInvitation) {
            final AcceptGuestCallFragment accept = AcceptGuestCallFragment.getCurrentFragment(this);
            if (accept != null) {
                // Allowing state loss lets this dismissal run even after the fragment state has
                // been saved.
                accept.dismissAllowingStateLoss();
            }
        }
    }

    /**
     * Ends viewing after a kickout. It keeps the first captured frame as the thumbnail (later
     * calls leave it as is), stops the player if one exists, then shows the unavailable and
     * invite-canceled texts through endBroadcast.
     */
    final void onInvitationCanceled() {
        if (!ComponentUtils.isFragmentAlive(this)) {
            return;
        }
        if (this.thumbnail == null) {
            this.thumbnail = this.getPlayerFrame();
        }
        if (this.commonPlayer != null) {
            this.commonPlayer.stopPlayer();
        }
        this.endBroadcast(this.getString(R.string.linelivede_error_title_unavailable), this.getString(R.string.liveglobal_error_desc_invitecanceled));
    }

    /**
     * Hands the payload and its continuation to the poll window, which decides when runnable runs.
     */
    @Override
    public final void onPollEvent(final Payload payload, final Runnable runnable) {
        this.getPollWindow().onChatPollPayload(payload, runnable);
    }

    /**
     * Shows the pledge fan list with the flag true.
     */
    @Override
    public final void onClickPledgeMessage(final Payload<PledgeMessageData> payload) {
        this.showPledgeFanList(true);
    }

    @Override
    public final void onClickStreamerFollow(final boolean b) {
        this.logEvent(this.getLogLabel(), b ? "follow" : "unfollow");
    }

    /**
     * Unlike onPayload, this makes no exception while paused: every paused event is dropped.
     * Otherwise it always ends playback through onInvitationCanceled.
     */
    @Override
    public final void onKickoutEvent(final Payload payload) {
        if (!ComponentUtils.isFragmentAlive(this)) {
            return;
        }
        if (this.isFragmentPaused()) {
            AppLogger.debug(this.logTag, "onKickoutEvent(pause): " + payload.getType());
            return;
        }
        this.onInvitationCanceled();
    }

    /**
     * Rebuilds onAirInfo with every field copied except the ranking result, which is replaced by
     * the new one. Without an existing onAirInfo, only the stat view is updated.
     */
    @Override
    public final void onStreamerRankingEventResultEvent(final Payload<StreamerRankingEventResultMessageData> payload) {
        final RankingEventStatView rankingEventResult = payload.getData().getRankingEventResult();
        if (this.onAirInfo != null) {
            this.onAirInfo = new OnAirInfoView(this.onAirInfo.getStreamId(), this.onAirInfo.getStreamerLevel(), this.onAirInfo.getHeartCount(), this.onAirInfo.getRubyCount(), this.onAirInfo.getViewerCount(), this.onAirInfo.getViewers(), this.onAirInfo.getGuestStreamCount(), this.onAirInfo.getRetryPeriodSec(), this.onAirInfo.getStreamerType(), this.onAirInfo.getPollId(), this.onAirInfo.getPollCreatedTime(), this.onAirInfo.getPledgeAmount(), this.onAirInfo.getPledgeStatus(), rankingEventResult, this.onAirInfo.getPkMatchId(), this.onAirInfo.getSlotTinyInfos(), this.onAirInfo.getTalkStat());
        }
        this.updateRankingEventStat(rankingEventResult);
        // The result dialog opens only for ranks 1 to 30; for example, rank 30 shows it, while 0
        // or 31 does not.
        if (rankingEventResult.getRankPosition() > 0 && rankingEventResult.getRankPosition() <= 30) {
            RankingEventOngoingResultDialogFragment.show(this.getChildFragmentManager(), this.playInfo.getStream().getStreamer(), this.playInfo.getRankingEvent(), payload.getData().getRankingEventResult());
        }
    }

    /**
     * While on air, the gift's ruby amount is added at once. Otherwise only giftPending is set.
     */
    @Override
    public final void onGiftReceived(final GiftDataBase giftDataBase) {
        if (this.isOnAir()) {
            this.updateRubyCount(null, giftDataBase.getRubyAmount());
        }
        else {
            this.giftPending = true;
        }
    }

    @Override
    public final void onCustomChatPayload(final ChatConnectionManager chatConnectionManager, final TypedPayload customPayloadContainer) {
        AppLogger.debug(this.logTag, "onCustomChatPayload:" + customPayloadContainer.name);
    }

    /**
     * Shows the ranking event using only the event id from the result.
     */
    @Override
    public final void onClickStreamerRankingEventResultMessage(final Payload<StreamerRankingEventResultMessageData> payload) {
        this.showRankingEvent(payload.getData().getRankingEventResult().getEventId());
    }

    /**
     * Requires playInfo and an idle pager in the parent, which is cast to PlayerContainerFragment.
     * If either check fails, it logs and returns with nothing shown. Before the accept screen
     * opens, it hides the comment input and the tooltip; afterwards it dismisses other child
     * dialogs and closes the poll window.
     */
    public final void showAcceptGuestCall(final Boolean b, final ServerTime serverTime) {
        if (this.playInfo == null) {
            AppLogger.debug(this.logTag, "showAcceptGuestCall - playInfoView == null");
            return;
        }
        if (!((PlayerContainerFragment)this.getParentFragment()).viewPagerDrawState.isIdle()) {
            AppLogger.debug(this.logTag, "showAcceptGuestCall - viewPagerDrawState is not idle");
            return;
        }
        this.hideCommentInput();
        this.actionBinder.dismiss();
        AcceptGuestCallFragment.show(this, this.getLiveId(), this.playInfo.getStream().getStreamer(), b, serverTime);
        this.dismissChildDialogs();
        this.getPollWindow().closeCurrentWindow();
    }
    /**
     * Number of counted poll outcomes tolerated before polling stops and onPlaybackFailed runs.
     * Both a stalled prepare and a non-network error count, and onPollingStarted and
     * onPollingStopped reset the count to zero.
     */
    private static final int POLL_FAILURE_LIMIT = 5;

    /**
     * Asks canPoll before polling and delivers results to onStatusResult. onAirResultReceived
     * resets it when a channel program ends.
     */
    StreamStatusManager statusManager;

    private long lastTimestamp;

    public BroadCastingStatusNotificationFragment broadcastingStatusFragment;

    /**
     * Boxed so that null means "not decided yet". It is decided once per instance in getPlayUrl,
     * so retries keep the same choice.
     */
    Boolean testStreamSelected;
    private boolean channelInfoLoaded = false;
    private int pollFailureCount = 0;
    boolean channelWaiting = false;
    private boolean restoreRequested = false;
    /**
     * When set, the next live channel load does not call startChat. onChannelPlayInfoLoaded always
     * clears it, including on its early return.
     */
    private boolean skipChatStart = false;
    /**
     * Filled asynchronously by the inventory fetch in loadViewerData.
     */
    private int itemCount = 0;


    /**
     * A null list is ignored outright. Otherwise the list reaches the chat session only while on
     * air or waiting for a channel program, and the header seek progress is refreshed in every
     * non-null case.
     */
    @Override
    public final void onVIPUserList(VIPUserListData data) {
        AppLogger.debug(logTag, "onVIPUserList");
        if (data == null) {
            return;
        }
        if (isOnAir() || channelWaiting) {
            if (getChatSession() != null) {
                getChatSession().init(data.getUserList());
            }
        }
        updateHeaderSeekProgress();
    }

    /**
     * Block result. It is ignored unless this is the active pager item and the fragment is alive.
     * Outside channel mode, if the current streamer is now blocked, a refresh is posted with zero
     * delay so the screen leaves that stream; the confirmation toast shows in every case.
     */
    @Override
    public final void onCompletedBlock(String method, ResultContainer result) {
        if (!isActivePlayer()) {
            return;
        }
        if (!ComponentUtils.isFragmentAlive(this)) {
            return;
        }

        // In channel mode the program rotates, so blocking its streamer does not reload the
        // screen.
        if(playInfo != null && !((PlayerContainerFragment)getParentFragment()).hasProgramId()) {
            if(ViewerBlockListManager.getInstance().isBlocked(playInfo.getStream().getStreamer().getId())) {
                postDelayedRefresh(0L);
            }
        }
        LineCastApp.getConfig().showRes(R.string.player_block_done, Toast.LENGTH_SHORT);
    }

    @Override
    public final void onActionStarted() {
        if (!isActivePlayer()) {
            return;
        }
        if (!ComponentUtils.isFragmentAlive(this)) {
            return;
        }
    }

    /**
     * Unblock result: after the same active and alive checks, only a confirmation toast is shown.
     */
    @Override
    public final void onCompletedUnBlock(String method, ResultContainer result) {
        if (!isActivePlayer()) {
            return;
        }
        if (!ComponentUtils.isFragmentAlive(this)) {
            return;
        }
        LineCastApp.getConfig().showRes(R.string.linelivede_unblockuser_toast_unblocked, Toast.LENGTH_SHORT);
    }

    /**
     * Maps the failure to a message resource through ErrorMessages, so unknown errors still
     * produce a toast.
     */
    @Override
    public final void onFailedUnBlock(Throwable error) {
        onFailedBlock(error);
    }

    @Override
    public final void onFailedBlock(Throwable error) {
        if (!isActivePlayer()) {
            return;
        }

        if (!ComponentUtils.isFragmentAlive(this)) {
            return;
        }
        LineCastApp.getConfig().showRes(ErrorMessages.stringResForError(error), Toast.LENGTH_SHORT);
    }

    /**
     * Request code 1 returning RESULT_OK completes a follow that first needed another screen.
     * Every result still reaches the superclass.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                followStreamer();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Shared cleanup before showing an overlay. If the flow view was up, it hides it and logs the
     * screen now revealed: live (not logged in channel mode), bookmarked archive, or plain
     * archive. It then hides the spinner, dismisses any error dialog and resets actionBinder.
     */
    protected final void resetPlayerState()
    {
        if (isFlowViewVisible())
        {
            hideFlowView2();
            if (isOnAir())
            {
                if (!((PlayerContainerFragment) getParentFragment()).hasProgramId())
                {
                    sendPlayerStatLog("LIVE Player(PF)");
                }
            }
            else if (isBookmarked())
            {
                sendPlayerStatLog("ARCHIVE Player(PF) - bookmarked");
            }
            else
            {
                sendPlayerStatLog("ARCHIVE Player(PF)");
            }
        }

        if (loadingView != null)
        {
            if (loadingView.getVisibility() != View.GONE)
            {
                loadingView.setVisibility(View.GONE);
            }

        }

        dismissErrorDialog();

        actionBinder.dismiss();
    }

    /**
     * Fills playerImageView with a still image for the suspended overlay. It prefers the cached
     * thumbnail, then a fresh player frame, and finally the stream cover image when playInfo
     * exists. If none is available, the image view is left unchanged.
     */
    private void prepareSuspendImage()
    {
        Bitmap image;
        if (thumbnail == null) {
            thumbnail = getPlayerFrame();
        }
        image = thumbnail;
        AppLogger.debug(logTag, "prepareSuspendUIImage image == null :" + (image == null));
        if (image == null) {
            if (playInfo != null) {
                String imageUrl = playInfo.getStream().getCoverImageUrl();
                AppLogger.debug(logTag, "prepareSuspendUIImage default imageUrl: " + imageUrl);
                if (!TextUtils.isEmpty(imageUrl)) {
                    DefaultImageSize.CoverL.loadWithCallback(playerImageView, imageUrl, false, DiskCacheStrategy.SOURCE);
                }
            }
        } else {
            // The bitmap is JPEG-encoded, then recycled and cleared at once, so the loader works
            // only from the bytes and each frame is shown once.
            ImageLoader.loadBytes(BitmapUtils.toJpegBytes(image), new jp.mibenex.GlideImageTarget(getContext()), playerImageView);
            image.recycle();
            thumbnail = null;
        }
    }

    /**
     * Frees the cached frame when the suspended overlay goes away. The isRecycled check avoids
     * recycling the same bitmap twice.
     */
    private void recycleSuspendImage() {
        if (thumbnail != null && !thumbnail.isRecycled()) {
            thumbnail.recycle();
            thumbnail = null;
        }
    }

    /**
     * onStatusResult uses this to choose between the comeback message and a plain view reset when
     * the stream returns.
     */
    protected final boolean isSuspendedErrorShown() {
        return suspendedErrorMessageView.getVisibility() == View.VISIBLE;
    }

    /**
     * Resets player state first, then shows the overlay with its still image and hides the
     * placard, which would otherwise sit over the message.
     */
    private void showErrorMessage(int resId)
    {
        resetPlayerState();
        // Leading spaces leave room for the error icon span.
        SpannableStringBuilder ssb = new SpannableStringBuilder("  " + getText(resId));
        // The span covers only the first of the two leading spaces; the second stays as a gap
        // between the icon and the text.
        ssb.setSpan(new CenteredImageSpan(getContext(), R.drawable.img_live_ic_player_error), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textSuspendErrorView.setText(ssb);
        suspendedErrorMessageView.setVisibility(View.VISIBLE);
        playerImageView.setVisibility(View.VISIBLE);
        getPlacardController().hide();
    }

    /**
     * The placard returns only if the header is visible, keeping the two in step.
     */
    private void hideErrorMessage()
    {
        recycleSuspendImage();
        suspendedErrorMessageView.setVisibility(View.GONE);
        playerImageView.setVisibility(View.GONE);
        if (headerController.isInfoVisible()) {
            getPlacardController().show();
        }
    }

    /**
     * INVISIBLE rather than GONE keeps both icons' space reserved, so toggling does not shift the
     * layout.
     */
    private void updateStatusIcons(boolean playing) {
        if (playing) {
            currentStatusPause.setVisibility(View.VISIBLE);
            currentStatusPlay.setVisibility(View.INVISIBLE);
        } else {
            currentStatusPause.setVisibility(View.INVISIBLE);
            currentStatusPlay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns early when the fragment is not alive, so bound views are never touched after
     * teardown.
     */
    protected final void setControlsEnabled(boolean enabled) {
        if (!ComponentUtils.isFragmentAlive(this)) {
            return;
        }

        functionButtonAndLoveGroup.setEnabled(enabled);
        gradationGroup.setEnabled(enabled);
        playerControllerContainer.setEnabled(enabled);
        currentStatusPause.setEnabled(enabled);
        currentStatusPlay.setEnabled(enabled);
        archivePlayHighlight.setEnabled(enabled);
        archivePlayNormal.setEnabled(enabled);
    }

    /**
     * Picks the URL in this order. First comes the debug test stream, when that setting is on and
     * this instance's coin flip chose it. Next comes playInfo: its real-time URL when the RTMP
     * setting is on and the URL is non-empty, otherwise its regular play URL. Then, for a non-live
     * container stream, its auto-play URL, and otherwise null. Example: RTMP on with an empty
     * real-time URL leaves url empty, so the regular play URL is returned.
     */
    protected final String getPlayUrl() {
        String testStreamUrl = "http://qthttp.apple.com.edgesuite.net/1010qwoeiuryfg/sl.m3u8";

        // Debug option: plays a sample stream for a randomly chosen half of the sessions.
        if (FeatureFlags.useTestStream.isEnabled()) {
            if (testStreamSelected == null) {
                testStreamSelected = new Random().nextBoolean();
            }
            if (testStreamSelected) {
                return testStreamUrl;
            }
        }

        if (playInfo != null) {
            String url = "";
            if (FeatureFlags.enableRtmpPlayer.getValue()) {
                if (!TextUtils.isEmpty(playInfo.getRealTimePlayUrl())) {
                    url = playInfo.getRealTimePlayUrl();
                } else {
                    AppLogger.debug(logTag, "rtmp url is empty");
                }
            }

            if (forcePlayUrl || TextUtils.isEmpty(url)) {
                url = playInfo.getPlayUrl();
            }

            AppLogger.debug(logTag, "getPlayUrl playInfo:" + url);
            return url;
        } else if (containerListener != null && containerListener.stream != null && !containerListener.stream
          .isOnAir()) {
            String url = containerListener.stream.getAutoPlayUrl();
            AppLogger.debug(logTag, "getPlayUrl autoPlay:" + url);
            return url;
        }
        return null;
    }

    @Override
    public final String getLiveId() {
        return containerListener != null ? containerListener.streamId : null;
    }

    /**
     * Polling is allowed only for the active pager item whose player exists and is not playing,
     * whose play info is loaded, and whose stream is on air. Any failed check returns false.
     */
    @Override
    public final boolean canPoll() {
        if (!isActivePlayer()) {
            return false;
        }

        CommonPlayerFragment controller = commonPlayer;
        if (controller == null) {
            AppLogger.warn(logTag, "needStartGetStatusPolling: controller == null");
            return false;
        }

        if (controller.isPlaying()) {
            AppLogger.warn(logTag, "needStartGetStatusPolling: controller.isPlaying()");
            return false;
        }

        if (playInfo == null) {
            AppLogger.warn(logTag, "needStartGetStatusPolling: getPlayInfoView()");
            return false;
        }

        if (!isOnAir()) {
            return false;
        }

        return true;
    }

    /**
     * Each polling run starts with the full failure budget.
     */
    @Override
    public final void onGetStatusPollingStarted(StreamStatusManager aManager) {
        pollFailureCount = 0;
    }

    @Override
    public final void onGetStatusPollingStopped(StreamStatusManager aManager) {
        pollFailureCount = 0;
    }

    /**
     * While ON_AIR: if the player is already playing, polling stops. If it is not preparing,
     * polling stops, the views are restored and playback starts. If it is still preparing, the
     * result counts as a failure. With the limit at 5, the fifth such result stops the player and
     * reports failure, because the counter is incremented before the compare. SUSPEND stops
     * playback and shows the hidden-streamer message. A null status with a NetworkError opens a
     * dialog; any other error counts toward the same limit.
     */
    @Override
    public final void onGetStatusResult(StreamStatusManager aManager, OnAirStatusView status, Throwable error) {
        CommonPlayerFragment controller = commonPlayer;
        if (controller == null) {
            return;
        }

        if (status != null) {
            if (status.getStatus() == StreamStatus.ON_AIR) {
                if (controller.isPlaying()) {
                    AppLogger.info("onGetStatusResult: playerController.isPlaying()");
                    chatController.stopPolling();
                    return;
                }

                if (!controller.isPreparing()) {
                    chatController.stopPolling();
                    if (isSuspendedErrorShown()) {
                        showErrorMessage(R.string.player_comeback_streamer);
                    } else {
                        resetPlayerState();
                    }

                    // A guest call occupies the player, so playback is not restarted and only the
                    // error overlay is cleared.
                    boolean isGuestInsert = GuestCallFragment.findGuestCall(this) != null;
                    if (!isGuestInsert) {
                        controller.preparePlayer(getPlayUrl());
                    } else {
                        hideErrorMessage();
                    }
                } else if (++pollFailureCount >= POLL_FAILURE_LIMIT) {
                    chatController.stopPolling();
                    controller.stopPlayer();
                    resetPlayerState();
                    handleErrorAndClosePlayer("onGetStatusResult");
                }
            } else if (status.getStatus() == StreamStatus.SUSPEND) {
                if (controller.isPlaying()) {
                    controller.stopPlayer();
                }

                if (controller.isPreparing()) {
                    controller.stopPlayer();
                }
                showErrorMessage(R.string.player_hide_streamer);
            }

        } else if (error instanceof NetworkError) {
            // A network failure ends the screen instead of counting toward the limit; the dialog's
            // action closes the activity.
            UiUtil.showInformWithAction(getContext()
              , getString(R.string.common_error_network)
              , new Runnable() {

                  @Override
                  public final void run() {
                      AppNavigator.closeScreen(getActivity());
                  }
              });
        } else if (++pollFailureCount >= POLL_FAILURE_LIMIT) {
            chatController.stopPolling();
            handleErrorAndClosePlayer("onGetStatusResult");
        }
    }

    /**
     * In channel mode a ban is handled as the program ending. Otherwise playback and chat stop,
     * and unless the ended view is already up, BannedFragment takes over ended_container. It
     * receives the thumbnail, which is then dropped here so this fragment never recycles it.
     * Actions are released and leave requests are sent.
     */
    @Override
    public final void onStreamBanned(StreamStatusManager aManager, StreamerBannedView view) {
        if (((PlayerContainerFragment) getParentFragment()).hasProgramId()) {
            onStreamFinished(aManager, null);
            return;
        }

        CommonPlayerFragment controller = commonPlayer;

        if (controller != null) {
            controller.stopPlayer();
        }

        releaseChat();
        if (!isEndedVisible()) {
            resetPlayerState();
            closeGuestCall(false);
            removeChildFragments();
            BannedFragment fragment = BannedFragment.newInstance(thumbnail, containerListener.stream, view, true);
            // State loss is allowed because this callback can arrive after the activity has saved
            // its state.
            getChildFragmentManager().beginTransaction().replace(R.id.ended_container, fragment)
              .commitAllowingStateLoss();
            thumbnail = null;
            actionBinder.dismiss();
            endedContainer.setVisibility(View.VISIBLE);
            sendLeaveRequests();
        }
    }

    /**
     * In channel mode an ended program returns the fragment to a waiting state. Playback stops;
     * play info, guest count, viewers, chat, guest call, non-player children, poll state and the
     * watch-log stream id are cleared; the parent then shows channel waiting. Outside channel mode
     * the finished-stream dialog appears instead.
     */
    @Override
    public final void onStreamFinished(StreamStatusManager aManager, OnAirResultView result) {
        if (((PlayerContainerFragment) getParentFragment()).hasProgramId()) {
            CommonPlayerFragment controller = commonPlayer;
            if (controller != null) {
                controller.stopPlayer();
            }

            playInfo = null;
            guestStreamCount = 0;

            scrollChatToIndex();
            if (activeViewerManager != null) {
                activeViewerManager.clear();
            }

            if (componentHolder != null) {
                componentHolder.user = null;
            }

            releaseChat();
            closeGuestCall(false);
            removeNonPlayerChildFragments();
            showWaitingState(null, null, null);
            chatController.release();
            watchLogger.streamId = null;
            ((PlayerContainerFragment) getParentFragment()).showChannelWaiting();

            getPlacardController().clearItems();
            return;
        }
        showFinishedStreamDialog(result);
    }

    /**
     * playInfo wins when loaded; otherwise the container's stream decides, and false is returned
     * when neither exists.
     */
    protected final boolean isOnAir()
    {
        if (playInfo != null) {
            return playInfo.getStream().isOnAir();
        }
        return containerListener != null && containerListener.stream != null && containerListener.stream
          .isOnAir();
    }

    private boolean isBookmarked() {
        if (playInfo != null) {
            return playInfo.getStream().isBookmark();
        }
        return containerListener != null && containerListener.stream != null && containerListener.stream
          .isBookmark();
    }

    /**
     * A running guest call overrides the live or archive label.
     */
    private String getLogLabel()
    {
        if (GuestCallFragment.findGuestCall(this) == null) {
            if (isOnAir()) {
                return "LIVE Player(PF)";
            }
            return "ARCHIVE Player(PF)";
        }
        return "Guest Recorder";
    }

    private void logEvent(String name, String option) {
        final String channelId = LineCastApp.getSession().getUserId();
        LineCastApp.getEventTracker().logViewerEvent(name, channelId, getLiveId(), option, null, null);
    }

    /**
     * Delegates with invokeNow false, so the event is dropped while the fragment is not resumed.
     */
    final void logScreenEvent(String action, String label) {
        sendPlayerLog(action, label, null, false);
    }

    /**
     * Dropped when not resumed unless invokeNow is set. In channel mode the screen name is the
     * connection screen while waiting, otherwise live channel or channel guest. Outside channel
     * mode it is live or guest recorder when on air, and archive otherwise.
     */
    private void sendPlayerLog(String action, String label, Long value, boolean invokeNow)
    {
        if ((!isResumed() && !invokeNow)) {
            return;
        }

        String screen;
        if (((PlayerContainerFragment) getParentFragment()).hasProgramId()) {
            if (!channelWaiting) {
                if (GuestCallFragment.findGuestCall(this) == null) {
                    screen = "Player_Live_Channel";
                } else {
                    screen = "Recorder_Onair_Channel_Guest";
                }
            } else {
                screen = "Player_Live_Channel_Connection";
            }

        } else if (isOnAir()) {
            if (GuestCallFragment.findGuestCall(this) == null) {
                screen = "Player_Live";
            } else {
                screen = "Recorder_Onair_Guest";
            }
        } else {
            screen = "Player_Archive";
        }

        LineCastApp.getEventTracker().logActionWithValue(screen, action, label, value);
    }

    /**
     * Outside channel mode nothing is sent before play info loads or once the stream is finished.
     * Channel mode always sends, including while waiting with no playInfo. It sends both the
     * player status, with URL and referrer, and the screen view.
     */
    void sendPlayerStatLog(@NonNull String screen) {
        if (!((PlayerContainerFragment) getParentFragment()).hasProgramId()
                && (playInfo == null || playInfo.getStatus() == StreamStatus.FINISHED)) {
            return;
        }
        String url = getPlayUrl();
        String channelId = LineCastApp.getSession().getUserId();
        LineCastApp.getEventTracker().logClickWithPaidItem(screen, url, channelId, getLiveId(),
                ((PlayerContainerFragment) getParentFragment()).args.previousScreenName, null);
        LineCastApp.getEventTracker().logPage(screen);
    }

    /**
     * Entry point for channel data. A response with neither play info nor a next schedule only
     * clears skipChatStart. With no current program, it shows the next streamer's image, time
     * range and name, a read-only comment input, and an inactive chat joined to the program's
     * room. With a program, it binds the stream, sets up the player, starts chat unless skipped,
     * enables controls and the live header, and points watch logging and the gift container at the
     * stream id.
     */
    public final void onChannelPlayInfoLoaded(@NonNull ChannelProgramPlayInfoView view) {
        playInfo = view.getPlayInfo();
        if (playInfo == null && view.getNextSchedule() == null) {
            skipChatStart = false;
            return;
        }
        onPlayInfoChanged(playInfo);
        channelInfoLoaded = true;
        // A frame cached from the previous program must not appear as the new program's still
        // image.
        if (thumbnail != null && !thumbnail.isRecycled()) {
            thumbnail.recycle();
            thumbnail = null;
        }
        downloadBasePath = view.getDownloadBasePath();
        ChannelView channel = view.getChannelWithFollowing().getChannel();
        ChannelProgramCountView programCount = view.getProgramCount();
        ProgramScheduleView nextSchedule = view.getNextSchedule();
        String chatRoomUrl = view.getProgramChatRoomUrl().getUrl();
        // Non-player children from the previous program go before either state builds its own.
        removeNonPlayerChildFragments();
        if (playInfo == null) {
            channelWaiting = true;
            BidiFormatter bidiFormatter = BidiFormatter.getInstance();
            // The range reads like "20:00 - 21:00" and is wrapped as LTR so it keeps that order in
            // right-to-left locales.
            showWaitingState(nextSchedule.getStreamer().getProfileImageUrl(),
                    bidiFormatter.unicodeWrap(DateFormatUtil.format("HH:mm", Locale.getDefault(),
                    nextSchedule.getTimeInfo().getStartTime()) + " - "
                    + DateFormatUtil.format("HH:mm", Locale.getDefault(),
                    nextSchedule.getTimeInfo().getEndTime()), TextDirectionHeuristicsCompat.LTR),
                    nextSchedule.getStreamer().getName());
            updateHeaderStats(channel.getName(), programCount.getViewerCount(), programCount.getHeartCount(),
                    view.getChannelWithFollowing().isFollowing());
            hideLiveControls();
            showChannelWaitingView();
            String basePath = view.getDownloadBasePath();
            if (!TextUtils.isEmpty(chatRoomUrl)) {
                // An existing fragment tagged "chat_fragment" is reused, so repeated loads do not
                // stack chat fragments.
                Fragment fragment = getChatFragment();
                if (fragment == null) {
                    fragment = Fragment.instantiate(getActivity(), LiveChatFragment.class.getName());
                    getChildFragmentManager().beginTransaction()
                            .replace(R.id.chat_content, fragment, "chat_fragment")
                            .commitAllowingStateLoss();
                }
                LiveChatFragment chatFragment = (LiveChatFragment) fragment;
                chatFragment.setChatRoomWithProgramId(((PlayerContainerFragment) getParentFragment()).getChannelId(), chatRoomUrl);
                chatFragment.setChatEventManager(this);
                chatFragment.setChatStateChangeListener(this);
                chatFragment.setProfileBasePath(basePath);
                // Chat stays inactive while waiting; the live branch starts it through startChat.
                chatFragment.disconnectChat();
            }
            showComponents(true);
            CommentInputView inputView = this.commentInputView;
            inputView.setMode(CommentInputView.MessageMode.NORMAL, "");
            // Viewers can see but not send comments until a program is live; the live branch sets
            // readOnly back to false.
            inputView.readOnly = true;
            inputView.refresh();
            sendPlayerStatLog("Channel Player(PF) - Connection");
        } else {
            channelWaiting = false;
            if (containerListener != null) {
                containerListener.selectStream(playInfo.getStream());
            }
            applyStream(playInfo.getStream());
            setupPlayer();
            showComponents(true);
            updateHeaderStats(channel.getName(), programCount.getViewerCount(), programCount.getHeartCount(),
                    view.getChannelWithFollowing().isFollowing());
            updatePlayInfo(playInfo, false);
            if (!skipChatStart) {
                // updatePlayInfo only commits the chat fragment; it must be added for startChat to find it
                getChildFragmentManager().executePendingTransactions();
                startChat();
            }
            UiUtil.setViewsEnabled(true, commentButton, shareButton, guestCallButton, captureButton, heartButton, giftButton);
            UiUtil.setViewsVisibility(View.GONE, waitingChannelContainerView);
            headerController.showLiveHeader();
            headerController.updateCounts(programCount.getViewerCount(), programCount.getHeartCount(), playInfo.getRubyCount());
            watchLogger.streamId = playInfo.getStream().getStreamId();
            watchLogger.setTransmissionInterval(playInfo.getWatchLogTransmissionIntervalSecs());
            GiftContainerFragment giftFragment = findGiftFragment();
            if (giftFragment != null) {
                giftFragment.streamId = playInfo.getStream().getStreamId();
            }
            CommentInputView inputView = this.commentInputView;
            inputView.readOnly = false;
            inputView.refresh();
            sendPlayerStatLog("Channel Player(PF) - Live");
        }
        skipChatStart = false;
    }

    /**
     * Skipped in channel mode and once playInfo is loaded. Otherwise it requests the streamer's
     * app data and the item count in parallel, and a successful count result is stored in
     * itemCount.
     */
    private void loadViewerData(String streamerId, boolean refresh) {
        if (((PlayerContainerFragment) getParentFragment()).hasProgramId()) {
            return;
        }
        if (playInfo != null) {
            return;
        }
        PlayerService.fetchAppData(streamerId, new PlayerLoadCallback(this, getActivity(), refresh));
        InventoryService.loadFlyingMessageCount(new SingleSubscriber() {
            @Override
            public final void onSuccess(Object result) {
                ResultContainer container = (ResultContainer) result;
                PlayerFragment.this.itemCount = (Integer) container.getResult();
            }

            @Override
            public final void onError(Throwable error) {}
        });
    }
  boolean pendingFlowShow = false;

  private PollWindowManager pollWindow;

  /**
   * pauseWatchLog runs before the visibility check, so it runs even when an ended screen is
   * already showing; everything after that check runs at most once while the ended container stays
   * visible.
   */
  public final void showEndWithMessage(P7Stream channel, String title, String message, boolean cancelable) {
    pauseWatchLog();

    if (isEndedVisible()) return;

    // Player state, the guest call and other child fragments are cleared before the replace, so
    // that only the ended fragment is left in the container.
    resetPlayerState();
    closeGuestCall(false);
    removeChildFragments();

    final EndWithMessageFragment fragment = EndWithMessageFragment.newInstance(thumbnail, channel, title, message, cancelable);
    // commitAllowingStateLoss lets this run even after the fragment's state was saved, for example
    // when the end arrives while the app is in the background.
    getChildFragmentManager().beginTransaction().replace(R.id.ended_container, fragment).commitAllowingStateLoss();

    actionBinder.dismiss();
    endedContainer.setVisibility(View.VISIBLE);

    // The thumbnail has already been passed to newInstance, so clearing it here does not affect
    // this screen; it lets onCompletion2 capture a new frame later.
    thumbnail = null;

    sendLeaveRequests();
  }

  /**
   * Entry point for a new stream: it clears the coverLoading flag and the old loading images, then
   * stores the new URLs and starts preloading.
   */
  final void applyStream(P7Stream stream) {
    coverLoading = false;

    // The loading views exist only after view binding, so this null check skips the placeholder
    // reset when applyStream is called before the view is created.
    if (loadingImageView != null) {
      ImageLoader.loadResourceId(R.drawable.custom_empty, null, loadingImageView);
      ImageLoader.loadResourceId(DefaultImageSize.ProfileM.placeholderResId, null, profileImageView);
    }

    storeImageUrls(stream);
    loadProfileImages();
  }

  /**
   * A null stream returns early and keeps the URLs of the previous stream; a stream of another
   * type replaces only the cover URL and keeps the previous profile URL.
   */
  private void storeImageUrls(P7Stream channel) {
    if (channel == null) {
      return;
    }
    coverImageUrl = channel.getCoverImageUrl();
    if (channel instanceof StreamView) {
      pendingSubtitle = ((StreamView) channel).getStreamer().getProfileImageUrl();
    } else if (channel instanceof StreamFollowingView) {
      pendingSubtitle = ((StreamFollowingView) channel).getStreamer().getProfileImageUrl();
    }
  }

  /**
   * Both preloads complete asynchronously, so cachedBitmap and blurredPosterBitmap stay at their
   * old values until the callback runs; an empty URL clears the matching bitmap at once so no
   * image of a previous stream is kept.
   */
  final void loadProfileImages() {
    if (getActivity() == null) {
      AppLogger.logMessage(logTag, "loadImage getActivity() == null");
      return;
    }

    if (!TextUtils.isEmpty(coverImageUrl)) {
      AppLogger.logMessage(logTag, "loadImage " + coverImageUrl);
      ImageLoader.loadBitmap(getActivity(), coverImageUrl, 0, 0, new jp.mibenex.GlideImageTarget(getActivity(), (byte) 30),
          new com.bumptech.glide.request.target.SimpleTarget() {
            @Override
            public final void onResourceReady(Object resource, com.bumptech.glide.request.animation.GlideAnimation glideAnimation) {
              // The preload callback hands the loaded resource over as an Object; it is cast
              // straight to Bitmap and kept for later use.
              final Bitmap bitmap = (Bitmap) resource;
              cachedBitmap = bitmap;
              AppLogger.logMessage(logTag, "loadImage coverBitmap " + String.valueOf(cachedBitmap));
            }
      });
    } else {
      cachedBitmap = null;
    }

    if (!TextUtils.isEmpty(pendingSubtitle)) {
      AppLogger.logMessage(logTag, "loadImage " + pendingSubtitle);
      ImageLoader.loadBitmap(getActivity(), pendingSubtitle, 0, 0, new CircleTransformation(getActivity()),
          new com.bumptech.glide.request.target.SimpleTarget() {
            @Override
            public final void onResourceReady(Object resource, com.bumptech.glide.request.animation.GlideAnimation glideAnimation) {
              final Bitmap bitmap = (Bitmap) resource;
              blurredPosterBitmap = bitmap;
              AppLogger.logMessage(logTag, "loadImage profileBitmap " + pendingSubtitle);
            }
      });
    } else {
      blurredPosterBitmap = null;
    }
  }

  /**
   * Shows the "starting soon" screen for a scheduled stream and hides the loading cover, the guest
   * call view and the watermark.
   */
  private void showWaitingState(@Nullable String coverImageUrl, @Nullable String timeString, @Nullable String name) {
    DialogHelper.setVisibility(true, commentButton, heartButton, shareButton, captureButton);
    DialogHelper.setVisibility(false, guestCallButton, giftButton);
    DialogHelper.setVisibility(View.GONE, loadingContainerView, loadingView, guestCallContainer, watermarkView, loadingView);

    // This runs after the setVisibility(false, ...) call above, so guestCallButton ends up
    // visible; later calls in this group win.
    DialogHelper.setVisibility(View.VISIBLE, waitingChannelContainerView, commentButton, guestCallButton);

    setGiftButtonVisible(true);
    hideErrorMessage();
    resetPlayerState();
    headerController.hideHeader();

    // Empty or null text leaves the previous label in place instead of clearing it.
    if (!TextUtils.isEmpty(timeString)) {
      channelWaitingTime.setText(timeString);
    }
    if (!TextUtils.isEmpty(name)) {
      channelWaitingText.setText(getString(R.string.liveglobal_channelstream_desc_startingsoon, name));
    }

    if (!TextUtils.isEmpty(coverImageUrl)) {
      DefaultImageSize.ProfileM.loadTransformed(waitingCoverImageView, coverImageUrl, com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE);
      DefaultImageSize.ProfileM.load(waitingProfileImageView, coverImageUrl, true);
    } else {
      ImageLoader.loadResourceId(R.drawable.custom_empty, null, waitingCoverImageView);
      ImageLoader.loadResourceId(DefaultImageSize.ProfileM.placeholderResId, null, waitingProfileImageView);
    }

    // The player view is made fully transparent, so any leftover video frame does not show through
    // the waiting screen.
    final CommonPlayerFragment player = this.commonPlayer;
    if (player != null) {
      player.setPlayerViewAlpha(0f);
    }
  }

  /**
   * Picks one of three outcomes: with a program ID (unless a show was forced and none is pending)
   * only the button rows change; if the player can be restored or kept for picture-in-picture
   * nothing is drawn; otherwise the loading cover with the profile image is shown.
   */
  protected final void showFlowView() {
    if (!ComponentUtils.isFragmentAlive(this)) {
      return;
    }
    if (((PlayerContainerFragment) getParentFragment()).hasProgramId() && (!forceShowFlow || pendingFlowShow)) {
      setFunctionButtonsVisible(forceShowFlow);
      setDummyButtonsVisible(true);
    } else if (canRestoreForFlowView || canStorePlayerForPip()) {
      AppLogger.logMessage("PlayerFragment", "showFlowView canRestoreForFlowView " + canRestoreForFlowView);
    } else {

      final String playUrl = getPlayUrl();

      // Once a cover load has started, a second call only makes the container visible again and
      // does not start another load.
      if (coverLoading) {
        loadingContainerView.setVisibility(View.VISIBLE);
        return;
      }
      DefaultImageSize.ProfileM.load(profileImageView, pendingSubtitle, true);
      if (!TextUtils.isEmpty(coverImageUrl)) {
        coverLoading = true;
        DefaultImageSize.CoverL.loadTransformed(loadingImageView, coverImageUrl, com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE);
      }
      AppLogger.logMessage(logTag, "showFlowView()" + String.valueOf(playUrl));
      loadingContainerView.setVisibility(View.VISIBLE);
    }
  }

  private boolean isFlowViewVisible() {
    return loadingContainerView != null && loadingContainerView.getVisibility() == View.VISIBLE;
  }

  /**
   * Also clears canRestoreForFlowView, so the next showFlowView call draws the loading cover again
   * unless picture-in-picture still applies.
   */
  private void hideFlowView2() {
    final String playUrl = getPlayUrl();

    AppLogger.logMessage(logTag, "hideFlowView() - " + playUrl);
    canRestoreForFlowView = false;
    if (loadingContainerView != null) {
      loadingContainerView.setVisibility(View.GONE);
    }
  }

  @Override
  public final void onPlayerReady(CommonPlayerFragment player, VideoPlayer callbackPlayer) {
    // While a guest call fragment is attached, the player is not prepared here and the guest call
    // keeps control of playback.
    if (GuestCallFragment.findGuestCall(this) != null) {
      return;
    }

    if (playInfo != null) {
      if (!TextUtils.isEmpty(player.getPreparingUrl())) {
        player.preparePlayer(player.getPreparingUrl());
      }
    }
  }

  @Override
  public final void onPrepared(CommonPlayerFragment player, VideoPlayer videoPlayer) {
    setControlsEnabled(true);
    final String contentUri = videoPlayer.getCurrentContentUri().toString();
    // For example "armeabi-v7a" or "arm64-v8a" passes the ABI check and sends the log, while "x86"
    // skips it; any exception from the log call is only recorded, so preparation continues.
    if (!hasPlayerAttached) {
      if (CpuAbiUtils.getCpuAbi().startsWith("arm")) {
        try {
          YukiLiveLogService.sendPlayerLog(getActivity(), contentUri);
        } catch (Exception e) {
          AppLogger.logError(e);
        }
      }
      hasPlayerAttached = true;
    }
    // The steps below run only when the stream is not on air, that is for recorded playback where
    // seeking and bookmarks apply.
    if (!isOnAir()) {
      // Restores the position saved before focus was lost; setting it back to 0 makes the seek
      // happen only once, and a later prepare starts from the beginning.
      player.restorePlayingPosition();

      // The position poller is created only once per player and then feeds position updates back
      // to that player as its listener.
      player.startPositionUpdater();
      if (playInfo != null) {
          if (player.getPlayer() != null) {
              // The bookmarks need the total duration to place their marks, which is known only
              // after preparation.
              bookmarkBar.updateBookmarks(player.getPlayer().getDuration(), playInfo.getBookmarks());
              playerExtendSeekBar.setDurationAndBookmarks(player.getPlayer().getDuration(), playInfo.getBookmarks());
          }
      }
    }

    if (videoPlayer != null) {
      // The assignment inside the log call stores the current content type on the poll window, so
      // it happens even though it sits in a log line.
      AppLogger.logMessage("PollWindowManager", "updatePlayerContentType contentType " + (getPollWindow().contentType = videoPlayer.getCurrentContentType()));
    }
  }

  @Override
  public final void onBuffering(CommonPlayerFragment callbackFragment, VideoPlayer callbackPlayer) {
    // The visibility check avoids setting the spinner again on every buffering callback.
    if (loadingView != null && loadingView.getVisibility() != View.VISIBLE) {
      loadingView.setVisibility(View.VISIBLE);
    }

    prepareSuspendImage();
    // Starts the buffering timeout in chatController; onPlaying2 cancels it when playback resumes.
    chatController.scheduleNotRecoveredCheck();

    // For recorded playback the close button depends on bookmarks: with bookmarks it shows the
    // close icon and turns chat off, without them it shows the picture-in-picture icon.
    if (!isOnAir()) {
      if (bookmarks != null) {
        isChatEnabled = false;
        headerController.setCloseBackground(R.drawable.live_actionbar_close_player);
      } else {
        isChatEnabled = true;
        headerController.setCloseBackground(R.drawable.img_live_pip);
      }
    }
  }

  @Override
  public final void onPlaying(CommonPlayerFragment callbackFragment, VideoPlayer callbackPlayer) {
    resetPlayerState();
    hideErrorMessage();
    updateStatusIcons(true);
    getPollWindow().showPollIcon(8); // VIEW_READY: the video shows
    chatController.cancelNotRecoveredCheck();
    closeLiveChatIfOpen();

    // For a live stream, the elapsed time is server time minus the stream's start time; for
    // example a server time of 1000 and a start time of 940 give 60.
    if (this.headerController != null && playInfo != null && isOnAir()) {
        final int passedSeconds = (int) (GlobalConfigManager.getInstance().getServerTime2() -
                playInfo.getTimeInfo().getStartTime());
        final HeaderViewController controller = this.headerController;
        // A non-null animator means the header time is already running, so a second onPlaying2
        // does not start a second animation.
        if (controller.animator == null) {
            controller.headerTimeGroup.setVisibility(View.VISIBLE);
            controller.playTime.setText(DateFormatUtil.format(passedSeconds));
            final ValueAnimator animator = ValueAnimator.ofInt(passedSeconds, passedSeconds + 3000);
            animator.setDuration(3000);
            animator.addUpdateListener(new PlayTimeUpdateListener(controller));
            // Nine keyframes over 3000 ms make eight steps of 375 ms; the group stays opaque for
            // the first seven steps and fades out only in the last 375 ms.
            ObjectAnimator alpha = ObjectAnimator.ofFloat(
                    controller.headerTimeGroup,
                    "alpha",
                    1f,
                    1f,
                    1f,
                    1f,
                    1f,
                    1f,
                    0f);
            alpha.setDuration(3000);
            final AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.addListener(new HeaderTimeGroupHideListener(controller));
            animatorSet.play(animator).with(alpha);
            animatorSet.start();
            // The animator is stored on the controller, and this is what the check above uses to
            // block a restart.
            controller.animator = animatorSet;
        }
    }
  }

  @Override
  public final void onPaused(CommonPlayerFragment callbackFragment, VideoPlayer callbackPlayer) {
    resetPlayerState();
    updateStatusIcons(false);
    chatController.onStreamReady();
  }

  @Override
  public final void onCompletion(CommonPlayerFragment callbackFragment, VideoPlayer callbackPlayer) {
    // A frame is captured only if none is stored yet, so a thumbnail that has not been used yet is
    // kept.
    if (thumbnail == null) thumbnail = getPlayerFrame();

    // A live stream keeps its player state on completion; only recorded playback is reset here.
    if (!isOnAir()) {
      resetPlayerState();
    }
    updateStatusIcons(false);
    chatController.onCompletion();

    if (!isOnAir()) {
        isChatEnabled = false;
        headerController.setCloseBackground(R.drawable.live_actionbar_close_player);
    }
  }

  @Override
  public final void onError(CommonPlayerFragment callbackFragment, VideoPlayer callbackPlayer, String error) {
    chatController.onPlaybackStarted();
    handleErrorAndClosePlayer("onError(" + error + ")");
  }

  @Override
  public final void onIOError(CommonPlayerFragment callbackFragment, VideoPlayer callbackPlayer, String message) {
    prepareSuspendImage();
    chatController.onIoError();
    // The buffer error dialog appears only for recorded playback; for a live stream only the
    // suspend image and chatController react.
    if (!isOnAir()) {
      showBufferErrorDialog();
    }
  }

  @Override
  public final void onVideoSizeChanged(CommonPlayerFragment player, int width, int height, float pixelWidthHeightRatio) {
    // When landscape is enabled, any wider-than-tall size such as 1920x1080 switches to landscape;
    // otherwise a landscape video on a tablet is pushed down by the status bar height plus 140 dp.
    if (FeatureFlags.enableLandscape.getValue()) {
      if (width > height) {
        setLandscapeStream(true);
      }
    } else {
      if (player.getView() != null) {
        if (DeviceUtils.isTablet(getActivity()) && width > height) {
          player.getView().setTranslationY(DisplayUtils.getStatusBarHeight(getContext()) + DisplayUtils.dpToPx(140.0F));
        } else {
          // Resets the offset, so a view shifted for an earlier landscape size returns to the top
          // when the size changes.
          player.getView().setTranslationY(0);
        }

      }
    }

  }

  @Override
  public final void onTracksSelected(CommonPlayerFragment callbackFragment, long minBufferTimeAudio, long minBufferTimeVideo, long raiseBufferTimeAudio, long raiseBufferTimeVideo,
                                    long bandwidth) {
    // Each call overwrites all five values in playbackStats; nothing is accumulated.
    playbackStats.targetBufferSize = minBufferTimeAudio;
    playbackStats.minBufferMs = minBufferTimeVideo;
    playbackStats.maxBufferMs = raiseBufferTimeAudio;
    playbackStats.bufferPlaybackMs = raiseBufferTimeVideo;
    playbackStats.reBufferPlaybackMs = bandwidth;
  }

  @Override
  public final void onShouldStartPlayback(CommonPlayerFragment callbackFragment, long bufferTimeMs, boolean rebuffer, boolean reached) {
    // Only the latest buffer decision is kept, and onShouldContinueLoading2 also writes
    // bufferDurationMs, so whichever callback ran last sets it.
    playbackStats.bufferDurationMs = bufferTimeMs;
    playbackStats.rebuffer = rebuffer;
    playbackStats.shouldStartPlayback = reached;
  }

  @Override
  public final void onShouldContinueLoading(CommonPlayerFragment callbackFragment, long bufferTimeMs, String playbackTimeMs, boolean reached, boolean canContinue) {
    playbackStats.bufferDurationMs = bufferTimeMs;
    playbackStats.bufferTimeState = playbackTimeMs;
    playbackStats.targetBufferReached = reached;
    playbackStats.shouldContinueLoading = canContinue;
  }

  @Override
  public final void onFpsChanged(CommonPlayerFragment callbackFragment, int fps, int fpsLimit) {
    playbackStats.fps = fps;
  }

  /**
   * Returns true when a touch should not go to the pager; a detached fragment never blocks
   * touches.
   */
  @Override
  public final boolean shouldSkipTouch(int x, int y) {
    if (!ComponentUtils.isFragmentAlive(this)) {
      return false;
    }

    // 게스트콜 수락하려고 화면을 선택하면 true
    if (AcceptGuestCallFragment.getCurrentFragment(this) != null) {
      return true;
    }

    if (GuestCallFragment.findGuestCall(this) != null) {
      return true;
    }

    // Bookmark 편집 중에는 모든 동작 skip
    if (isBookmarkEditMode()) {
      return true;
    }

    if (isPlayerContainerActive()) {
        return true;
    }

    // 각 control view 의 rect 를 통해 touch 가 스킵되어야 할 지 결정.
    return hitTestOverlays(x, y);
  }

  /**
   * Only overlays that are VISIBLE count, and their bounds come from getGlobalVisibleRect, so x
   * and y must be in the same screen coordinates; invisible, gone or unbound views are skipped.
   */
  final boolean hitTestOverlays(int x, int y) {
    View[] listeners = {
        headerRoot,
        functionButtonContainer,
        functionBookmarkButtonContainer,
        playerControllerContainer,
        commentInputView,
        pollIcon,
        pnrIconContainer
    };

    for (View listener : listeners) {
      if (listener != null && listener.getVisibility() == View.VISIBLE) {
        // A new Rect is filled for each view because getGlobalVisibleRect writes into the rect it
        // is given.
        Rect rect = new Rect();
        listener.getGlobalVisibleRect(rect);
        if (rect.contains(x, y)) {
          return true;
        }
      }
    }

    // The gift list is tested with the fragment's own rect, not the whole gift group, so touches
    // on the empty area of the group can still reach the pager.
    if (giftGroup != null && giftGroup.getVisibility() == View.VISIBLE) {
      GiftContainerFragment fragment = findGiftFragment();
      if (fragment != null) {
        Rect rect = fragment.getGiftListContainerRect();
        if (rect != null && rect.contains(x, y)) {
          return true;
        }
      }
    }

    BaseChatFragment fragment = (BaseChatFragment) getChatFragment();
    if (fragment != null) {
      if (fragment.hasItemOnPosition(x, y)) {
        return true;
      }
    }

    VipUserListFragment vipFragment = getVipUserListFragment();
    if (vipFragment != null) {
      Rect rect = vipFragment.getGiftVisibleRect();
      if (rect != null && rect.contains(x, y)) {
        return true;
      }
    }

    return false;
  }

  /**
   * Returns null when no player is attached, so callers such as onCompletion2 may store a null
   * thumbnail.
   */
  @Nullable
  public final Bitmap getPlayerFrame() {
      CommonPlayerFragment player = commonPlayer;
      if (player != null) {
          return player.getPlayingImage();
      }
      return null;
  }

  /**
   * Only sets the flag, and only when the current URL starts with "rtmp" and play info has another
   * non-empty URL; the switch itself happens wherever forcePlayUrl is read.
   */
  private void switchRtmpToHls() {
    if (getPlayUrl().startsWith("rtmp")) {
      if (playInfo != null && !TextUtils.isEmpty(playInfo.getPlayUrl())) {
        AppLogger.logMessage(logTag, "change play url(rtmp -> hls)");
        forcePlayUrl = true;
      }
    }
  }

  public final boolean isEndedVisible() {
    return endedContainer != null && endedContainer.getVisibility() == View.VISIBLE;
  }

  /**
   * The parameter playInfo hides the field of the same name, so the tracking call at the end uses
   * the finished broadcast's data rather than the field.
   */
  private void showFinishedBroadcast(PlayInfoView playInfo, OnAirResultView stat, ShareUrl shareInfo) {
    if (isEndedVisible()) return;

    resetPlayerState();
    closeGuestCall(false);
    removeChildFragments();
    final FinishedBroadcastDialogFragment fragment = FinishedBroadcastDialogFragment.newInstance(thumbnail, playInfo, stat, shareInfo);
    // Cleared before the commit, since newInstance has already taken the frame.
    thumbnail = null;
    getChildFragmentManager().beginTransaction().replace(R.id.ended_container, fragment).commitAllowingStateLoss();
    actionBinder.dismiss();
    endedContainer.setVisibility(View.VISIBLE);

    // The poll window is hidden here but not in showEndWithMessage.
    getPollWindow().reset();

    LineCastApp.getEventTracker().logClick("End Player", playInfo.getPlayUrl(), LineCastApp.getSession().getUserId(), playInfo.getStream().getStreamId(), null, null);
  }

  /**
   * Always uses the container's current stream and a dialog that cannot be cancelled.
   */
  private void endBroadcast(String title, String message) {
    showEndWithMessage(containerListener.stream, title, message, false);
  }



    Boolean lastVisibilityBackup;

    /**
     * Default null.
     */
    File savedFile = null;

    /**
     * Used by getScreenName: on a channel player, true selects the connection screen name
     * regardless of guest-call state.
     */
    boolean isConnecting = false;

    /**
     * Shows at most one buffering error dialog. No dialog is shown once the ended view is visible,
     * during a guest call, or while another error dialog is open. Both actions post to the default
     * bus and clear errorDialog, so a later buffering error can open a new dialog.
     */
    private void showBufferErrorDialog() {
        if (isEndedVisible()) {
            return;
        }

        if (GuestCallFragment.findGuestCall(this) != null) {
            // guest call mode
            return;
        }

        if (errorDialog != null) {
            return;
        }

        errorDialog = DialogHelper.showDialog(getContext(), getString(R.string.player_error_buffer),
            new DialogAction(getString(R.string.common_retry)) {
                @Override public void run() {
                    EventBus.getDefault().post(new PlayerRetryEvent());
                    errorDialog = null;
                }
            },
            new DialogAction(getString(R.string.common_cancel)) {
                @Override public void run() {
                    EventBus.getDefault().post(new PlayerCancelEvent(""));
                    errorDialog = null;
                }
            });
    }


    /**
     * Uses the same errorDialog slot as the buffering dialog, so either one blocks the other while
     * it is open. One callback posts a cancel event, and the other resets the field so a new error
     * can be shown later.
     */
    public final void showNetworkErrorDialog() {
        if (errorDialog != null) {
            return;
        }
        errorDialog = DialogHelper.showDialog(getContext(),
            null,
            getString(R.string.player_error_network),
            (Runnable) () -> EventBus.getDefault().post(new PlayerCancelEvent("")),
            (Runnable) () -> errorDialog = null);
    }

    /**
     * Dismisses and forgets the current error dialog; calling it with nothing shown does nothing.
     */
    private void dismissErrorDialog() {
        if (errorDialog != null) {
            errorDialog.dismiss();
            errorDialog = null;
        }
    }



    /**
     * The order matters here. The pending request dialog, the VIP list, the player state and the
     * child dialogs are cleared before the player is stopped. The frame is captured only when no
     * thumbnail exists yet, so a thumbnail taken earlier is kept. The player is stopped and set to
     * alpha 0 rather than removed, and the guest container is shown before the guest fragment is
     * added into it.
     */
    public final void showGuestCall(GuestStreamPlayInfoView guestPlayInfo) {
        AppLogger.debug(logTag, "showGuestCall:" + getLiveId());

        RequestGuestCallFragment fragment = RequestGuestCallFragment.getCurrentFragment(this);
        if (fragment != null) {
            fragment.dismissAllowingStateLoss();
        }
        VipUserListFragment vipFragment = getVipUserListFragment();
        if (vipFragment != null) {
            vipFragment.handleOnBackPressed();
        }
        resetPlayerState();

        dismissChildDialogs();
        if (thumbnail == null) {
            thumbnail = getPlayerFrame();
        }
        if (commonPlayer != null) {
            commonPlayer.stopPlayer();
            commonPlayer.setPlayerViewAlpha(0.0F);
        }
        guestCallContainer.setVisibility(View.VISIBLE);
        GuestCallFragment.showGuestCall(this, playInfo, guestPlayInfo);
        // Tracks the guest-call screen at most once per fragment instance, and only when the
        // parent has no program id. The cast assumes the parent is a PlayerContainerFragment.
        if (!guestCallTracked) {
            guestCallTracked = true;
            if (!((PlayerContainerFragment) getParentFragment()).hasProgramId()) {
                LineCastApp.getEventTracker().logPage("LIVE Player(PF) - Guestcall");
            }
        }
        setDebugStatusVisibility(View.GONE);
    }

    /**
     * Maps slots 0 to 2 onto the three header guest profile images; any other index yields null,
     * so callers must handle a missing slot.
     */
    public final ImageView getGuestCallProfileImage(int index) {
        switch (index) {
            case 0:
                return headerController.guestcallProfileImage1;
            case 1:
                return headerController.guestcallProfileImage2;
            case 2:
                return headerController.guestcallProfileImage3;
            default:
                return null;
        }
    }

    /**
     * Entering shows the guest header and radio button, hides the guest-call, dummy and capture
     * buttons, and shows the filter/sticker and camera-switch buttons. Leaving reverses all of
     * these. Only the leaving branch calls setControlsEnabled2(false), which turns radio mode off
     * and re-enables the filter and camera buttons.
     */
    public final void setGuestCallMode(boolean isVisible) {
        if (isVisible) {
            guestCallContainer.setVisibility(View.VISIBLE);
            headerController.profileContainer.setVisibility(View.GONE);
            headerController.guestProfileContainer.setVisibility(View.VISIBLE);
            headerController.radioModeButton.setVisibility(View.VISIBLE);
            setGuestCallVisible(false);
            setDummyButtonsVisible(false);
            setCaptureButtonVisible(false);
            setFilterStickerVisible(true);
            setSwitchCameraVisible(true);
        } else {
            guestCallContainer.setVisibility(View.GONE);
            headerController.profileContainer.setVisibility(View.VISIBLE);
            headerController.guestProfileContainer.setVisibility(View.GONE);
            headerController.radioModeButton.setVisibility(View.GONE);
            setGuestCallVisible(true);
            setDummyButtonsVisible(true);
            setCaptureButtonVisible(true);
            setFilterStickerVisible(false);
            setSwitchCameraVisible(false);
            setControlsEnabled2(false);
        }
    }

    /**
     * Does nothing once the fragment is no longer alive, because the child fragment manager and
     * views would be unusable. The guest fragment is removed with state loss allowed, so this
     * works even after the state has been saved.
     */
    public final void closeGuestCall(boolean needStartPlayer) {
        if (!ComponentUtils.isFragmentAlive(this)) {
            return;
        }

        GuestCallFragment f = GuestCallFragment.findGuestCall(this);

        final String tag = logTag;
        AppLogger.debug(tag, "closeGuestCall:" + (f != null));
        if (f != null) {
            getChildFragmentManager().beginTransaction().remove(f).commitAllowingStateLoss();
        }
        // Dismissing the dialog here is enough: the dismiss listener set in showStopGuestDialog
        // clears confirmDialog.
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
        setGuestCallMode(false);
        setFunctionButtonsVisible(true);

        // Playback restarts only when the caller asks for it and the player is not already
        // playing; this avoids preparing a stream that is already running.
        if (needStartPlayer && commonPlayer != null) {
            if (!commonPlayer.isPlaying()) {
                commonPlayer.preparePlayer(getPlayUrl());
            }
        }

        setDebugStatusVisibility(!FeatureFlags.playerStatusInfoVisible.getValue() ? View.GONE : View.VISIBLE);
        // Assumes broadcastStatusFragment has already been assigned; it is not null-checked here.
        broadcastStatusFragment.showMessage();
    }

    /**
     * Passing true puts the header into radio mode and disables the filter/sticker and
     * camera-switch buttons; false does the reverse.
     */
    private void setControlsEnabled2(boolean isVisible) {
        headerController.setRadioMode(isVisible);
        filterStickerButton.setEnabled(!isVisible);
        switchCameraButton.setEnabled(!isVisible);
    }

    @OnClick(R.id.btn_switch_camera)
    void onClickSwitchCamera() {

        // The camera is flipped only during a guest call and only when both front and back cameras
        // exist. It toggles to the facing the effect service is not currently using. The two log
        // calls below run even when no flip happened.
        GuestCallFragment fragment = GuestCallFragment.findGuestCall(this);
        if (fragment != null) {
            boolean supportDualPreview = CameraUtils.isSupportedFacing(CameraFacing.FRONT) &&
                CameraUtils.isSupportedFacing(CameraFacing.BACK);
            if (supportDualPreview) {
                fragment.cameraEffectService.cameraController.setFacing(
                    fragment.cameraEffectService.cameraController.isFrontFacing()
                        ? CameraFacing.BACK
                        : CameraFacing.FRONT);
            }
        }
        logEvent(getLogLabel(), "camera_switch");

        logScreenEvent("SwitchCamera_Click", (String) null);
    }

    /**
     * Allows only one stop confirmation. Confirming disconnects the guest and logs the end, and
     * the empty action simply closes the dialog.
     */
    public final void showStopGuestDialog() {
        if (confirmDialog != null) {
            return;
        }
        confirmDialog = DialogHelper.showDialog(getContext(),
            getString(R.string.liveglobal_stopconfirmpopup_desc_stopgueststream),
            new DialogAction(R.string.liveglobal_removeguestpopup_button_disconnect) {
                @Override
                public void run() {
                    disconnectGuest();
                    logEvent(getLogLabel(), "end");
                    logScreenEvent("EndGuest_Popup_Click", (String) null);
                }
            },
            DialogAction.empty());
        // Clears the field on every kind of dismissal, including the dismiss() call from
        // closeGuestCall, so the dialog can be opened again later.
        confirmDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                confirmDialog = null;
            }
        });
    }

    /**
     * Ignored after the fragment dies. Passing true sets the guard view to GONE, and false sets it
     * to VISIBLE.
     */
    public final void setClickGuardVisible(boolean visible) {
        if (!ComponentUtils.isFragmentAlive(this)) {
            return;
        }
        clickGuard.setVisibility(visible ? View.GONE : View.VISIBLE);
    }

    /**
     * Sends the current user id as the request's first argument, together with the live id.
     * Success and failure both end in closeGuestCall(true), so the local guest mode is always left
     * and playback restarts; on failure an alert comes first.
     */
    public final void disconnectGuest() {
        String accessToken = LineCastApp.getSession().getUserId();

        GuestStreamService.endGuestStream(new InvitationMasterRequest(accessToken, getLiveId()),
            new ApiCallback(this) {
                @Override
                public final void onError(Throwable ex) {
                    DialogHelper.showAlert(ErrorMessages.stringResForError(ex));
                    closeGuestCall(true);
                }

                @Override
                public final void onSuccess(Object result) {
                    closeGuestCall(true);
                }
            });
    }

    @OnClick(R.id.btn_filter_sticker)
    void onClickFaceSticker() {
        // Acts only during a guest call. The effect tab is opened and the player view hidden only
        // when stickers are already loaded. The chat area is hidden during a guest call even if
        // the stickers are not loaded yet.
        GuestCallFragment fragment = GuestCallFragment.findGuestCall(this);
        if (fragment != null) {
            if (fragment.filterStickerFragment.isStickerModuleAvailable()) {
                fragment.filterStickerFragment.showFilterStickerLayout(BroadCastingFilterStickerFragment.TabType.NONE, true);
                fragment.setPlayerVisibility(false);
            }
            hideChatArea();
        }

        logScreenEvent("Effecter_Click", (String) null);
    }

    /**
     * Removes every child fragment except this exact commonPlayer instance, all in one transaction
     * that tolerates saved state.
     */
    private void removeChildFragments() {
        if (getChildFragmentManager() != null) {
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            if (fragments != null && fragments.size() > 0) {
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                if (ft != null) {
                    for (Fragment fragment : fragments) {
                        if (fragment != null && fragment != commonPlayer) {
                            ft.remove(fragment);
                        }
                    }
                    ft.commitAllowingStateLoss();
                }
            }
        }
    }

    /**
     * Unlike removeChildFragments, this keeps every CommonPlayerFragment and every
     * LiveChatFragment, matched by type rather than by the commonPlayer reference.
     */
    private void removeNonPlayerChildFragments() {
        if (getChildFragmentManager() != null) {
            List<Fragment> fragments = getChildFragmentManager().getFragments();
            if (fragments != null && fragments.size() > 0) {
                FragmentTransaction ft = getChildFragmentManager().beginTransaction();
                if (ft != null) {
                    for (Fragment fragment : fragments) {
                        if (fragment != null && !(fragment instanceof CommonPlayerFragment) &&
                            !(fragment instanceof LiveChatFragment)) {
                            ft.remove(fragment);
                        }
                    }
                    ft.commitAllowingStateLoss();
                }
            }
        }
    }

    /**
     * Returns true only when a live chat exists and was disconnected; it is then reconnected, as
     * the recorder's tryToConnectChat does. It returns false when there is no chat fragment, when
     * it is another type, or when its chat is connected.
     */
    public final boolean closeLiveChatIfOpen() {
        Fragment chat = getChatFragment();
        if (chat == null || !(chat instanceof LiveChatFragment)) {
            return false;
        }
        LiveChatFragment liveChatFragment = (LiveChatFragment) chat;
        if (!liveChatFragment.isChatConnected()) {
            liveChatFragment.reload(false);
            return true;
        }
        return false;
    }

    /**
     * The view may not be bound, so a null view is skipped silently.
     */
    private void setDebugStatusVisibility(int visibility) {
        if (debugPlayerStatusView != null) {
            debugPlayerStatusView.setVisibility(visibility);
        }
    }

    /**
     * Needs both the player and playInfo; without either nothing happens. The restore callback
     * rejoins the stream when the player reports that a join is needed.
     */
    public final void resumePlay() {
        if (commonPlayer == null || playInfo == null) {
            return;
        }
        commonPlayer.resumePlayer(commonPlayer.getPreparingUrl(), () -> {
            AppLogger.debug(logTag, "resumePlay need join again!");
            rejoinStream();
        });
        // The mode is changed only when the shown mode differs from needPlayOnRestore, and then
        // the XOR passed in is true. For example, normal mode (false) with needPlayOnRestore true
        // switches to highlight mode. hasNoBookmarks also forces normal mode when no bookmarks
        // exist.
        if (!isOnAir() && !hasNoBookmarks() && isArchivePlayNormalShown() ^ commonPlayer.isRestoreHighlight()) {
            setArchivePlayMode(isArchivePlayNormalShown() ^ commonPlayer.isRestoreHighlight());
        }
        isPipSwitching = false;
        // The player is re-prepared with its own stored URL, not getPlayUrl(), so the same stream
        // resumes.
        commonPlayer.preparePlayer(commonPlayer.getPreparingUrl());
    }

    /**
     * The comment input is hidden first, even when userId turns out to be null.
     */
    @Override
    public final void showStreamerProfile(String userId) {
        if (isPlayerContainerActive()) {
            hideCommentInput();
        }

        if (userId == null) {
            return;
        }
        // Treated as the user's own info during a guest call or in bookmark edit mode. isMyChannel
        // needs a program id and no loaded playInfo. isBookMark is true when the tapped user is
        // not the streamer, compared case-insensitively.
        boolean isMyInfo = GuestCallFragment.findGuestCall(this) != null || isBookmarkEditMode();

        boolean hasProgramId = ((PlayerContainerFragment) getParentFragment()).hasProgramId();
        boolean isMyChannel = hasProgramId && playInfo == null;
        boolean isBookMark = playInfo != null &&
            playInfo.getStream() != null &&
            playInfo.getStream().getStreamer() != null &&
            !userId.equalsIgnoreCase(playInfo.getStream().getStreamer().getId());
        getChildFragmentManager().beginTransaction().add(
            StreamerProfileDialogFragment.newInstance(userId, getLiveId(), isOnAir(), !isBookMark, isMyInfo, hasProgramId, isMyChannel, false, true, false, false),
            "dialog_tag_channel_profile").commitAllowingStateLoss();
    }

    /**
     * Switches to highlight mode and restarts from the first bookmark if playback is already past
     * the last one. For example, with bookmarks 10000–20000 and 50000–60000 ms and the position at
     * 65000, it seeks to 10000. It then resumes if paused.
     */
    @OnClick({R.id.archive_play_highlight, R.id.archive_play_highlight_rtl})
    void onClickArchivePlayHighlight() {
        if (hasNoBookmarks()) {
            DialogHelper.showAlert("bookmark does not exist");
            return;
        }

        setArchivePlayMode(true);
        long positionMillis = getCurrentPosition();

        ArrayList<BookmarkView> bookmarks = playInfo.getBookmarks();
        if (positionMillis >= bookmarks.get(bookmarks.size() - 1).getEndPosition()) {
            onPlayerSeek((int) bookmarks.get(0).getStartPosition());
        }
        if (!isPlaying()) {
            commonPlayer.resumePlayer();
        }

        logScreenEvent("Autoplay_Click", "Bookmark_" + bookmarks.size());
    }

    @OnClick({R.id.archive_play_normal, R.id.archive_play_normal_rtl})
    void onClickArchivePlayNormal() {
        setArchivePlayMode(false);
    }

    /**
     * @param highlight true - 아카이브 하이라이트 모드, false - 아카이브 일반모드
     */
    final void setArchivePlayMode(boolean highlight) {
        if (highlight) {
            archivePlayHighlight.setVisibility(View.GONE);
            archivePlayHighlightRtl.setVisibility(View.GONE);
            archivePlayNormal.setVisibility(View.VISIBLE);
            archivePlayNormalRtl.setVisibility(View.VISIBLE);
        } else {
            archivePlayHighlight.setVisibility(View.VISIBLE);
            archivePlayHighlightRtl.setVisibility(View.VISIBLE);
            archivePlayNormal.setVisibility(View.GONE);
            archivePlayNormalRtl.setVisibility(View.GONE);
        }
    }

    /**
     * if archivePlayNormalShown : returns true -> Playing highlight mode
     * else : returns false -> Playing normal mode
     */
    final boolean isArchivePlayNormalShown() {
        if (playInfo == null) {
            return false;
        }
        if (hasNoBookmarks()) {
            return false;
        }
        return archivePlayHighlight.getVisibility() == View.GONE;
    }

    /**
     * Has a side effect: with no bookmarks it forces normal mode before returning true. It assumes
     * playInfo is non-null.
     */
    private boolean hasNoBookmarks() {
        ArrayList<BookmarkView> bookmarks = playInfo.getBookmarks();

        if (bookmarks == null || bookmarks.size() == 0) {
            setArchivePlayMode(false);
            return true;
        }
        return false;
    }


    /**
     * Created lazily on the first call, bound to the private eventBus. The live id is re-applied
     * on every call, so the returned controller follows the current stream.
     */
    final PollWindowManager getPollWindow() {
        if (pollWindow == null) {
            pollWindow = new PollWindowManager(this, PollHostType.PLAYER, getLiveId(), eventBus);
            pollWindow.popupBlocker = new PollWindowManager.PopupBlocker() {
                @Override
                public final boolean isBlocked() {
                    return RankingDialogs.isDialogShown(PlayerFragment.this,
                        "dialog_screenshot_saved");
                }
            };
        }
        return pollWindow.updateStreamId(getLiveId());
    }

    /**
     * Channel players report "Player_Live_Channel_Connection" while connecting, otherwise the
     * guest or plain channel name. Other players report the guest or plain live name when on air,
     * and "Player_Archive" otherwise. For example, an on-air non-channel stream with an active
     * guest call gives "Recorder_Onair_Guest".
     */
    private String getScreenName() {
        String screenName;

        boolean isChannel = ((PlayerContainerFragment) getParentFragment()).hasProgramId();
        if (isChannel) {
            if (!isConnecting) {
                if (GuestCallFragment.findGuestCall(this) == null) {
                    screenName = "Player_Live_Channel";
                } else {
                    screenName = "Recorder_Onair_Channel_Guest";
                }
            } else {
                screenName = "Player_Live_Channel_Connection";
            }
        } else {
            if (isOnAir()) {
                if (GuestCallFragment.findGuestCall(this) == null) {
                    screenName = "Player_Live";
                } else {
                    screenName = "Recorder_Onair_Guest";
                }
            } else {
                screenName = "Player_Archive";
            }
        }
        return screenName;
    }

    /**
     * Events from pages that are not the active player are ignored. Opening a poll from its icon
     * and answering are tracked under the current screen name, the vote by the poll's template
     * ("yesno", "like" or "general"); while a poll dialog is up the header close button hides.
     */
    @Subscribe
    public void onPollEvent(PollWindowManager.PollMessage event) {
        if (!isActivePlayer()) {
            return;
        }
        String screenName = getScreenName();
        if (event.type == PollWindowManager.PollMessage.MessageType.PARTICIPATE_WINDOW_SHOWN) {
            LineCastApp.getEventTracker().logAction(screenName, "Poll_Click");
        } else if (event.type == PollWindowManager.PollMessage.MessageType.ANSWER_SUBMITTED) {
            String template = getPollWindow().pollInfo != null ? getPollWindow().pollInfo.getTemplateType() : null;
            if ("yesno".equals(template)) {
                LineCastApp.getEventTracker().logActionWithTarget(screenName, "Poll_Vote", "Type_Yesno");
            } else if ("like".equals(template)) {
                LineCastApp.getEventTracker().logActionWithTarget(screenName, "Poll_Vote", "Type_Like");
            } else if ("general".equals(template)) {
                LineCastApp.getEventTracker().logActionWithTarget(screenName, "Poll_Vote", "Type_General");
            }
        } else if (event.type == PollWindowManager.PollMessage.MessageType.POLL_DIALOG_CREATED) {
            headerController.setCloseVisible(false);
        } else if (event.type == PollWindowManager.PollMessage.MessageType.POLL_DIALOG_DESTROYED) {
            headerController.setCloseVisible(true);
        }
    }

    /**
     * If the gift list is not cached yet, a fetch is requested and the toggle stays disabled until
     * a later call finds the list. A list without a flying message also disables it. For example,
     * a price of 100 with a count of 0 shows the cost placeholder filled with "100".
     */
    private void updateFlyingMessageHint(CommentInputView inputView) {
        GiftListView giftListView = (GiftListView) GlobalConfigManager.getInstance().revisionUpdator.giftRevisionUpdator.getData();
        if (giftListView == null) {
            GlobalConfigManager.getInstance().revisionUpdator.giftRevisionUpdator.updateAsync();
            inputView.setEnableToggleButton(false);
            return;
        }

        FlyingMessageView flyingMessageView = giftListView.getFlyingMessage();
        if (flyingMessageView == null) {
            inputView.setEnableToggleButton(false);
            return;
        }

        int price = flyingMessageView.getPrice();
        inputView.setFlyingMessageModeHint(flyingMessageCount > 0 ?
            getString(R.string.liveglobal_chat_placeholder_sendflyingmessage)
            : getString(R.string.liveglobal_chat_placeholder_flyingmessagecost, String.valueOf(price)));
        inputView.setEnableToggleButton(true);

    }

    /**
     * Live streams use the live pledge and archives use the archived pledge; the result is null
     * before playInfo loads.
     */
    final PledgeInfoView getPledgeInfo() {
        return playInfo != null ? (isOnAir() ? playInfo.getPledge() : playInfo.getArchivedPledge()) : null;
    }

    private RankingEventTinyInfoView getRankingEventInfo() {
        if (playInfo != null) {
            return playInfo.getRankingEvent();
        }
        return null;
    }

    /**
     * While the header is visible, the icon follows whether the pager has items. With an empty
     * pager the icon is always hidden and the stat and pledge refresh are skipped.
     */
    public final void onAirInfoChanged(
        @Nullable OnAirInfoView onAirInfoView, @Nullable Integer archiveDuration) {
        boolean isDanmukuSupported = pager.getCount() > 0;
        if (isHeaderVisible()) {
            setPnrIconVisible(isDanmukuSupported);
        }

        if (!isDanmukuSupported) {
            setPnrIconVisible(false);
            return;
        }

        if (onAirInfoView != null) {
            updateRankingEventStat(onAirInfoView.getEventStat());
        }

        refreshPledge(onAirInfoView, archiveDuration);
    }

    /**
     * Live streams are skipped. For archives it keeps the copy() result of the archived pledge, or
     * null when it is absent.
     */
    private void updateArchivedPledge(PlayInfoView playInfo) {
        if (isOnAir()) {
            return;
        }

        if (playInfo != null && playInfo.getArchivedPledge() != null) {
            pledgeInfo = playInfo.getArchivedPledge().copy();
        } else {
            pledgeInfo = null;
        }
    }
    /**
     * Adds the playback position to the pledge's archived time. For example, an archived time of
     * 120000 and a position of 30000 give 150000. A negative reported position reuses the last
     * good one, and a null pledge gives 0.
     */
    private long getArchivedElapsedTime(PledgeInfoView pledgeInfo) {
        if (pledgeInfo == null) {
            return 0L;
        }
        long positionMillis = getCurrentPosition();
        // falls back to the last known position while the player reports none
        if (positionMillis < 0L) {
            positionMillis = lastPlayPosition;
        } else {
            lastPlayPosition = positionMillis;
        }
        return pledgeInfo.getArchivedTime() + positionMillis;
    }

    /**
     * Looks up the pager holder of the first page whose item is a RankingEventTinyInfoView. The
     * stat is bound only when both that holder and the stat exist; otherwise the call does
     * nothing.
     */
    private void updateRankingEventStat(@Nullable RankingEventStatView eventStat) {
        RankingEventOngoingIconViewHolder holder =
            (RankingEventOngoingIconViewHolder) pager.findHolder(o -> o instanceof RankingEventTinyInfoView);
        if (holder != null && eventStat != null) {
            holder.bindRankingStat(eventStat);
        }
    }

    private static final String TAG = "PlayerFragment";

    /**
     * Forwards each placard update to the controller, which creates and inflates the placard on
     * first use.
     */
    private Observer placardObserver = new Observer() {
        @Override
        public final void update(Observable observable, Object data) {
            getPlacardController().update(observable, data);
        }
    };

    private boolean isFirstLoad = true;

    final ThrottleGate<Boolean> visibilityGate = new ThrottleGate<>();


    /**
     * Plain refresh: not an auto click, and the archive data is not marked as available by the
     * caller.
     */
    private void refreshPledge(@Nullable final OnAirInfoView onAirInfo, @Nullable final Integer addedAmount) {
        updatePledge(onAirInfo, addedAmount, false, false);
    }

    private void updatePledge(@Nullable final OnAirInfoView onAirInfo,
                              @Nullable final Integer addedAmount,
                              final boolean isAutoClick,
                              final boolean isDataAvailable) {
        // Looks for the pager page whose item is a PledgeInfoView; with no pledge page there is
        // nothing to update.
        PledgeOngoingIconViewHolder pledgeHolder = (PledgeOngoingIconViewHolder) pager.findHolder(new Predicate<Object>() {
            @Override
            public boolean apply(@Nullable Object item) {
                return item instanceof PledgeInfoView;
            }
        });
        if (pledgeHolder == null) return;

        PledgeInfoView pledgeInfo = getPledgeInfo();

        // The gauge is read before the holder updates the pledge, so a change can be detected
        // afterwards.
        int prevGauge = pledgeInfo.getGauge();
        boolean isPledgeInit = false;
        // The first call seeds the milestone tracker with the current gauge and is marked as init,
        // so no milestone message is sent for the first reading.
        if (pledgeController == null) {
            isPledgeInit = true;
            pledgeController = new PledgeMilestones(prevGauge);
        }

        boolean pledgeValid = (pledgeInfo != null) && !pledgeInfo.isDeleted();

        // Live streams use server time; for archives this is replaced below by the elapsed time
        // within the recording.
        long currTime = GlobalConfigManager.getInstance().getServerTime2();

        if (!isOnAir() && pledgeValid) {
            // vod
            currTime = getArchivedElapsedTime(pledgeInfo);

            ArchiveChatFragment f = getRankingChatFragment();
            // Archive data is not ready: the pledge is recomputed at this time with zero added
            // amount and shown, with no messages or completion effect. A FAILED status whose final
            // status is COMPLETED is shown as COMPLETED.
            if (!isDataAvailable && (f != null && !f.getArchiveLogManager().isDataAvailable)) {
                AppLogger.d(logTag, "updatePledge isDataAvailable false");
                pledgeInfo.update(currTime, 0);
                if (pledgeInfo.getStatus() == PledgeStatus.FAILED && pledgeInfo.getFinalStatus() == PledgeStatus.COMPLETED) {
                    pledgeInfo.setStatus(PledgeStatus.COMPLETED);
                }
                pledgeHolder.updatePledge(pledgeInfo, currTime, onAirInfo, addedAmount);
                return;
            } else {
                if (isAutoClick && addedAmount != null) {
                    // reserve is what is still missing after the added amount, e.g. target 1000,
                    // current 900, added 50 gives 50, so the effect is left unplayed; with added
                    // 150 it gives -50 and the effect is marked as played.
                    long reserve = pledgeInfo.getTargetAmount() - (pledgeInfo.getCurrentAmount() + addedAmount);
                    if (reserve > 0) {
                        pledgeHolder.setEffectPlayed(false);
                    } else {
                        pledgeHolder.setEffectPlayed(true);
                    }
                }
            }
        }

        boolean isOver = pledgeHolder.updatePledge(pledgeInfo, currTime, onAirInfo, addedAmount);

        PledgeStatus status = pledgeInfo.getStatus();
        int gauge = pledgeInfo.getGauge();
        String title = pledgeInfo.getTitle();
        // When the holder reports true, the result is posted to chat, and the input is reset once
        // the gauge reaches 100.
        if (isOver) {
            sendPledgeMessage(title, gauge, status);

            if (pledgeInfo.getGauge() >= 100 && commentInputView != null) {
                commentInputView.resetInput();
            }

            // pledge complete action
            if (status == PledgeStatus.COMPLETED) {
                // In an archive, a completion whose effect has already played does not trigger the
                // completion callback again.
                if (!isOnAir() && pledgeHolder.pledgeIcon.effectPlayed) {
                    return;
                }

                // The completion callback runs 2 seconds later on the main thread, and this
                // fragment is captured by the delayed task.
                new Handler(Looper.getMainLooper()).postDelayed(() -> showPledgeCompleted(this), 2000L);
            }
        } else {
            // For a pledge that has not failed and whose gauge changed, a chat message is sent
            // only when the tracker reports a new milestone, so small steps inside one milestone
            // stay silent.
            if (!status.isFailed()) {
                if (prevGauge != gauge) {
                    if (!isPledgeInit) {
                        if (pledgeController.reach(gauge)) {
                            sendPledgeMessage(title, gauge, status);
                        }
                    }
                }
            }
        }
    }

    /**
     * Logged-out users are sent to login instead. isAuto calls skip the click log.
     */
    private void showPledgeFanList(boolean isAuto) {
        if (!LoginUtils.isLoggedIn()) {
            LoginUtils.startLogin(getContext());
            return;
        }

        PledgeInfoView pledgeInfo = getPledgeInfo();
        if (pledgeInfo == null) return;

        AppLogger.i(logTag, "showPledgeOnairFanListPopup:" + pledgeInfo);

        boolean isOwner = false;
        boolean ownerResolved = false;
        // Ownership is checked only for archives with known streamer data; ownerResolved tells the
        // dialog whether isOwner was actually worked out.
        if (!isOnAir() && playInfo != null && playInfo.getStream() != null && playInfo.getStream().getStreamer() != null) {
            String streamerId = playInfo.getStream().getStreamer().getId();
            isOwner = LineCastApp.isCurrentUser(streamerId);
            ownerResolved = true;
        }

        PledgeOngoingFanListDialogFragment.show(getChildFragmentManager(), pledgeInfo, isOwner, ownerResolved);
        if (!isAuto) logScreenEvent("Mission_Click", null);
    }

    /**
     * Requires playInfo and its stream to be non-null; the tracked event carries the selected user
     * id as a pair keyed by 4.
     */
    private void showRankingEvent(long selectUserId) {
        StreamerFollowingView streamer = playInfo.getStream().getStreamer();
        RankingEventOngoingDialogFragment.show(getChildFragmentManager(), streamer, selectUserId);

        LineCastApp.getEventTracker().logActionWithPairs("Player_Live", "Event_Click",
                null, new Pair<Integer, String>(4, String.valueOf(selectUserId)));
    }

    /**
     * Live only: it adds a local pledgeInformation payload to the chat list, and nothing is sent
     * when no chat fragment exists.
     */
    private void sendPledgeMessage(String title, int gauge, PledgeStatus pledgeStatus) {
        if (!isOnAir()) return;

        BaseChatFragment chatFragment = (BaseChatFragment) getChatFragment();
        if (chatFragment == null) return;

        ArrayList<Payload<?>> payloads = new ArrayList<>();
        payloads.add(new Payload(PayloadType.pledgeInformation,
                new PledgeMessageData(title, gauge, pledgeStatus)));

        chatFragment.addLogs(null, payloads);
    }

    /**
     * Created and inflated lazily on first use; the stream id is set again on every call, so a
     * reused controller follows the current live id.
     */
    private PlacardManager getPlacardController() {
        if (placardController == null) {
            placardController = new PlacardManager(getLiveId());
            placardController.attach(placardStub.inflate(), null, false);
        }

        placardController.streamId = getLiveId();
        return placardController;
    }

    private void setPnrIconVisible(boolean b) {
        if (pnrIconContainer != null) {
            pnrIconContainer.setVisibility(b ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Does nothing when the pager is empty; the indicator appears only with two or more pages, and
     * INVISIBLE keeps the layout space.
     */
    private void setPnrViewPagerVisible(boolean b) {
        if (pnrIconViewPager == null || pager.getCount() == 0) return;

        if (b) {
            pnrIconViewPager.setVisibility(View.VISIBLE);
            pnrViewPagerIndicator.setVisibility(pager.getCount() > 1 ? View.VISIBLE : View.INVISIBLE);
        } else {
            pnrIconViewPager.setVisibility(View.INVISIBLE);
            pnrViewPagerIndicator.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * True allows sensor rotation and turns on the toggle handler. False forces portrait and
     * unchecks the toggle.
     */
    private void setLandscapeStream(boolean b) {
        AppLogger.i(logTag, "setLandscapeStream:" + b);

        // This is set before setChecked(false), so the toggle callback sees dialogShown as false
        // and returns instead of switching back to sensor orientation.
        dialogShown = b;
        if (b) {
            DeviceUtils.setSensorOrientation(getActivity());
        } else {
            DeviceUtils.setPortraitOrientation(getActivity());
            toggleFixLandscape.setChecked(false);
        }
    }

    /**
     * Checked locks the screen to sensor landscape if the activity is alive; unchecked returns to
     * sensor orientation.
     */
    @OnCheckedChanged(com.linecorp.live.R.id.toggle_fix_landscape)
    void onCheckedChangedToggleFixLandscape(boolean checked) {
        if (!dialogShown) return;

        if (checked) {
            Activity activity = getActivity();
            if (ComponentUtils.isActivityAlive(activity)) {
                activity.setRequestedOrientation(
                        ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        } else {
            DeviceUtils.setSensorOrientation(getActivity());
        }
    }

    private boolean isHeaderVisible() {
        return headerRoot.getVisibility() == View.VISIBLE;
    }

    /**
     * Allows only one balance request at a time; a call made while one is pending is logged and
     * dropped.
     */
    private void updateCoins() {
        if (chatVisible) {
            AppLogger.i(TAG, "updateCoins isBillingBalanceRunning " + chatVisible);
            return;
        }
        chatVisible = true;

        BillingService.fetchCoinBalance(new ApiCallback3<ResultContainer<BillingBalance>>(getActivity()) {
            @Override
            public void onSuccess(ResultContainer<BillingBalance> result) {
                chatVisible = false;
                billingBalance = result.getResult();
            }

            @Override
            public void onError(Throwable t) {
                chatVisible = false;
                super.onError(t);
            }
        });
    }

    /**
     * Returns the cached flying-message price, or 0 while the gift list is not loaded, and in that
     * case asks the loader to refresh it.
     */
    private static int getFlyingMessagePrice() {
        GiftListView currentGiftList = (GiftListView) GlobalConfigManager.getInstance().revisionUpdator.giftRevisionUpdator.getData();
        if (currentGiftList != null && currentGiftList.getFlyingMessage() != null) {
            return currentGiftList.getFlyingMessage().getPrice();
        } else {
            GlobalConfigManager.getInstance().revisionUpdator.giftRevisionUpdator.updateAsync();
            return 0;
        }
    }

    /**
     * True when the mini-player manager already holds a player that matches this fragment.
     */
    private boolean canStorePlayerForPip() {
        return LineCastApp.getInstance().getPipPlayer()
                .isLayerShown(storePlayerData -> checkRestorePlayerParameter(this, storePlayerData));
    }

    /**
     * The supplier returns null whenever the player cannot be stored, so each guard below cancels
     * the handover.
     */
    public final void storePlayer() {
        LineCastApp.getInstance().getPipPlayer()
                .storeVideoPlayer(() -> {
                    // For archives the check reduces to chat being disabled, e.g. an archive with
                    // isChatEnabled false is never stored.
                    boolean isVodPipButtonShowing = !isOnAir() && isChatEnabled;
                    if (!isOnAir() && !isVodPipButtonShowing) {
                        AppLogger.i(TAG, "storePlayer vodPipButtonShowing  false!!");
                        return null;
                    }
                    if (commonPlayer == null) {
                        AppLogger.i(TAG, "storePlayer commonPlayerFragment == null");
                        return null;
                    }
                    final PlayerContainerFragment playerContainerFragment = (PlayerContainerFragment) getParentFragment();

                    if (playerContainerFragment == null) {
                        AppLogger.i(TAG, "storePlayer playerContainerFragment == null");
                        return null;
                    }

                    PlayerContainerFragment.PlayArguments playArguments = playerContainerFragment.args;
                    if (playArguments == null) {
                        AppLogger.i(TAG, "storePlayer playArguments == null");
                        return null;
                    }

                    // The current stream is written into the arguments so the stored player can be
                    // reopened on the same stream.
                    playArguments.selectStream(containerListener.stream);

                    VideoPlayer videoPlayer = commonPlayer.getPlayer();
                    if (videoPlayer == null) {
                        AppLogger.i(TAG, "storePlayer videoPlayer == null");
                        return null;
                    }

                    if (playInfo == null) {
                        AppLogger.i(TAG, "storePlayer playInfoView == null");
                        return null;
                    }

                    if (isFlowViewVisible()) {
                        AppLogger.i(TAG, "storePlayer isShowFlowView");
                        return null;
                    }

                    StatusTrackingListener playerStatus = commonPlayer.getTrackPlayerStatusVideoPlayerListener();
                    // A paused archive at or past its end is not stored, e.g. duration 60000 and
                    // position 60000.
                    if (!isOnAir() && playerStatus != null) {
                        if (playerStatus.status == StatusTrackingListener.PlayerStatus.PLAYER_STATUS_PAUSED) {
                            final long duration = videoPlayer.getDuration();
                            final long currentVodPlayPosition = videoPlayer.getCurrentPosition();
                            if (duration <= currentVodPlayPosition) {
                                return null;
                            }
                        }
                    }
                    // Unless a suspended error is shown, a player whose status is READY or earlier
                    // in the enum is not stored.
                    if (!isSuspendedErrorShown()) {
                        if (playerStatus != null
                                && playerStatus.status.ordinal() <= StatusTrackingListener.PlayerStatus.PLAYER_STATUS_READY.ordinal()) {
                            AppLogger.i(TAG, "storePlayer player not init");
                            return null;
                        }
                    }

                    // The highlight state is read before saveState so that the restored player
                    // knows whether to resume playing.
                    boolean needsPlayOnRestore = isArchivePlayNormalShown();
                    // the player is handed over, so the fragment drops its reference; setPlayer
                    // saves the position first and removes the surface listener from the player
                    // view so its surface callbacks no longer reach this fragment's player.
                    commonPlayer.setPlayer(null, needsPlayOnRestore);

                    playArguments.playHighlight = isArchivePlayNormalShown();
                    // The player is detached from this layout before the stored data is built;
                    // remaining watch times are null when there is no watch logger.
                    detachPlayerFromLayout(this);
                    StorePlayerData storedPlayerData =
                            new StorePlayerData(videoPlayer,
                                    playArguments,
                                    commonPlayer.getPreparingUrl(),
                                    getCurrentPosition(),
                                    playInfo,
                                    playerStatus,
                                    getPlayerFrame(),
                                    watchLogger != null ? watchLogger.getPendingSlotDelays() : null);
                    storedPlayerData.lastFrame = cachedBitmap;
                    storedPlayerData.thumbnail = blurredPosterBitmap;
                    storedPlayerData.onAirInfo = onAirInfo;

                    return storedPlayerData;
                });
    }

    /**
     * Runs on each player time tick and refreshes both the fan ranking and the VIP count.
     */
    @Override
    public final void onArchiveLogLoaded() {
        updateVodFanRanking();
        updateHeaderSeekProgress();
    }

    /**
     * Hidden through alpha 0, so the group keeps its visibility and layout.
     */
    private void hideEntranceMessages() {
        BaseChatFragment baseEntranceMessageFragment = getBaseChatFragment();
        if (baseEntranceMessageFragment == null) return;
        final ViewGroup entranceMessageGroup = baseEntranceMessageFragment.getEntranceMessageGroup();
        if (entranceMessageGroup != null) {
            entranceMessageGroup.setAlpha(0f);
        }
    }

    private void showEntranceMessages() {
        BaseChatFragment baseEntranceMessageFragment = getBaseChatFragment();
        if (baseEntranceMessageFragment == null) return;
        final ViewGroup entranceMessageGroup = baseEntranceMessageFragment.getEntranceMessageGroup();
        if (entranceMessageGroup != null) {
            entranceMessageGroup.setAlpha(1f);
        }
    }

    /**
     * INVISIBLE hides the flying layout but keeps its space, so showing it again does not shift
     * other views.
     */
    private void hideFlyingLayout() {
        BaseChatFragment fragment = getBaseChatFragment();
        if (fragment == null) return;
        final ViewGroup flyingMessageGroup = fragment.getFlyingLayout();
        if (flyingMessageGroup != null) {
            flyingMessageGroup.setVisibility(View.INVISIBLE);
        }
    }

    private void showFlyingLayout() {
        BaseChatFragment fragment = getBaseChatFragment();
        if (fragment == null) return;
        final ViewGroup flyingMessageGroup = fragment.getFlyingLayout();
        if (flyingMessageGroup != null) {
            flyingMessageGroup.setVisibility(View.VISIBLE);
        }
    }

    /**
     * When show is requested but the message-type toggle exists and is not visible, the bubble is
     * left as it is. Otherwise it appears only when show is true and the count is positive.
     */
    private void updateFlyingMessageBubble(boolean show) {
        if (show && commentInputView != null
                && commentInputView.getMessageTypeToggleButton() != null
                && commentInputView.getMessageTypeToggleButton().getVisibility() != View.VISIBLE) return;
        flyingMsgBubbleText.setText(flyingMessageCount > 99 ? "+99" : String.valueOf(flyingMessageCount));
        flyingMsgBubbleLayout.setVisibility(show && flyingMessageCount > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Live chat uses a lazily created session owned here. An archive chat whose data is available
     * supplies its own session. Otherwise this returns null.
     */
    private VipActiveUserManager getChatSession() {
        if (getLiveChatFragment() != null) {
            if (chatSession == null) {
                chatSession = new VipActiveUserManager(false);
            }
            return chatSession;
        }
        if (getRankingChatFragment() != null && getRankingChatFragment().getArchiveLogManager().isDataAvailable) {
            return getRankingChatFragment().getArchiveLogManager().chatSession;
        }
        return null;
    }

    /**
     * Returns null when this fragment is not alive, so the child manager is not used, or when the
     * container holds some other fragment.
     */
    private VipUserListFragment getVipUserListFragment() {
        if (!ComponentUtils.isFragmentAlive(this)) {
            return null;
        }
        Fragment f = getChildFragmentManager().findFragmentById(com.linecorp.live.R.id.vip_list_container);
        if (f != null && f instanceof VipUserListFragment) {
            return (VipUserListFragment) f;
        }
        return null;
    }

    private void updateHeaderSeekProgress() {
        if (getChatSession() == null || headerController == null) return;

        // The VIP count is looked up by whole playback seconds, e.g. 125400 ms gives 125.
        int vipCount = getChatSession().getVipUserCount(getCurrentPosition() / 1000L);
        if (vipCount > 0) {
            headerController.setVipCount(vipCount);
        } else {
            headerController.hideVipButtons();
        }
    }

    public final void skipTouchEvent() {
        clickDebouncer.setTemporarily(Boolean.TRUE, Boolean.FALSE, 300L);
    }

    /**
     * Assumes the parent is a non-null PlayerContainerFragment.
     */
    private boolean isPlayerContainerActive() {
        return ((PlayerContainerFragment) getParentFragment()).keyboardDetector.keyboardShowing;
    }

    /**
     * Passes the archive control to the player's lifecycle handler; it is ignored while there is
     * no player.
     */
    @Override
    public final void setArchiveVideoPlayerListener(ArchiveVideoPlayerListener control) {
        CommonPlayerFragment player = commonPlayer;
        if (player != null) {
            player.setArchiveVideoPlayerListener(control);
        }
    }

    /**
     * True only when the container's current player fragment is this instance; a detached fragment
     * gives false.
     */
    public final boolean isActivePlayer() {
        PlayerContainerFragment playerContainerFragment = (PlayerContainerFragment) getParentFragment();
        if (playerContainerFragment == null) {
            return false;
        }
        return playerContainerFragment.playerFragment == this;
    }

    /**
     * Skips durations of zero or less, unbound views and bookmark editing. Position is clamped to
     * duration, e.g. 61000 with 60000 becomes 60000.
     */
    @Override
    public final void onUpdatePosition(CommonPlayerFragment callbackFragment, long playingTime, long position, long duration) {
        if (duration <= 0) return;
        if (currentPositionView == null || bookmarkEditFlag) return;

        position = Math.min(position, duration);

        currentPositionView.setText(TimeFormatter.formatDuration(position));
        durationView.setText(TimeFormatter.formatDuration(duration));
        seekbar.setMax((int) duration);
        seekbar.setProgress((int) position);

        // Highlight playback plays only the bookmarked ranges and needs a non-empty bookmark list
        // whose ranges run in order.
        if (isArchivePlayNormalShown()) { // vod
            ArrayList<BookmarkView> bookmarkViews = playInfo.getBookmarks();

            // check end
            if (position < bookmarkViews.get(bookmarkViews.size() - 1).getEndPosition()) {
                // Stops at the first bookmark that contains the position; otherwise it seeks to
                // the first bookmark starting later. For example, with ranges 10-20 s and 40-50 s,
                // 25 s jumps to 40 s, and at or past 50 s the player pauses.
                for (BookmarkView bookmark : bookmarkViews) {
                    if (bookmark.contains(position)) break;
                    else {
                        if (position < bookmark.getStartPosition()) {
                            // before the next bookmark: jump to its start
                            onPlayerSeek((int) bookmark.getStartPosition());
                            break;
                        }
                    }
                }
            } else {
                commonPlayer.pausePlayer();
            }
        }

        // sync
        final PlayerExtendSeekBar seekBar = playerExtendSeekBar;
        // Not synced while the user drags the extend seekbar, so playback does not fight the drag;
        // in bookmark edit mode the bookmark at the position is also checked.
        if (!seekBar.scrolling) {
            playerExtendSeekBar.setPosition(position);
            if (isBookmarkEditMode()) {
                checkBookmarkAt(position);
            }
        }
    }

    /**
     * An alternative to playInfo time info: either one lets showVipUserList open the list.
     */
    boolean streamInfoReady = false;
    private boolean isReplyVisible = false;

    /**
     * Decides whether stored player data can be reused for this fragment. The data, its player and
     * its arguments must be non-null, and its stream id must be non-empty and equal this
     * fragment's. The player must also be paused or still playing. Example: same stream with a
     * PAUSED state gives true, while the same stream with a stopped player and a non-paused state
     * gives false.
     */
    static boolean checkRestorePlayerParameter(PlayerFragment fragment, StorePlayerData storePlayerData) {
        if (storePlayerData == null) {
            Logger.debug("PlayerFragment", "checkRestorePlayerParameter storePlayerData == null!!!!");
            return false;
        }
        if (storePlayerData.player == null) {
            Logger.debug("PlayerFragment",
                    "checkRestorePlayerParameter storePlayerData.player == null!!!!");
            return false;
        }
        if (storePlayerData.containerState == null) {
            Logger.debug("PlayerFragment",
                    "checkRestorePlayerParameter storePlayerData.containerState == null!!!!");
            return false;
        }
        // The isEmpty test runs first, so equals is never called on a null stream id.
        if (!TextUtils.isEmpty(storePlayerData.containerState.streamId)
                && storePlayerData.containerState.streamId.equals(fragment.containerListener.streamId)) {
            // A paused player may be restored even though it is not playing
            if (storePlayerData.subSettings != null
                    && storePlayerData.subSettings.status == StatusTrackingListener.PlayerStatus.PLAYER_STATUS_PAUSED) {
                Logger.debug("PlayerFragment", "checkRestorePlayerParameter PLAYER_STATUS_PAUSED");
            } else if (!storePlayerData.player.isPlaying()) {
                Logger.debug("PlayerFragment",
                        "checkRestorePlayerParameter !storePlayerData.player.isPlaying()!!!!");
                return false;
            }
            // Reached when the state is paused, or when the player is playing and the state is not
            // paused.
            return true;
        }
        Logger.debug("PlayerFragment",
                "checkRestorePlayerParameter TextUtils.isEmpty(storePlayerData.containerState.getStreamId()) || !storePlayerData.containerState.getStreamId().equals(playArguments.getStreamId())!!!!");
        return false;
    }

    /**
     * componentHolder may be null; these two toggles then do nothing.
     */
    static void disableTopOneToast(PlayerFragment fragment) {
        if (fragment.componentHolder != null) {
            fragment.componentHolder.setVisible(false);
        }
    }

    static void enableTopOneToast(PlayerFragment fragment) {
        if (fragment.componentHolder != null) {
            fragment.componentHolder.setVisible(true);
        }
    }

    /**
     * With show true, it hides the header, the error message and the function buttons, opens the
     * input with the soft keyboard, and reveals the chat area. With show false, it reverses each
     * step and restores the chat area. The parent fragment must be a PlayerContainerFragment, or
     * the casts below throw.
     */
    static void switchCommentInputMode(PlayerFragment fragment, boolean show) {
        if (show) {
            fragment.headerRoot.setVisibility(View.GONE);
            fragment.suspendedErrorMessageContainer.setVisibility(View.GONE);
            fragment.commentInputView.setVisibility(View.VISIBLE);
            fragment.commentInputView.showKeyboard();
            fragment.adjustLayoutForInput(true);
            // Shown only together with the input and hidden when the input closes.
            fragment.clickBlockingView.setVisibility(View.VISIBLE);
            fragment.functionButtonAndLoveGroup.setVisibility(View.GONE);
            Fragment chatFragment = fragment.getChatFragment();
            if (chatFragment != null) {
                ((BaseChatFragment) chatFragment).getHidableChatArea().setVisibility(View.VISIBLE);
            }
            // While the channel is still awaited and no play info exists, the waiting spinner
            // would sit under the input, so it is hidden here and shown again on close.
            if (((PlayerContainerFragment) fragment.getParentFragment()).isWaitingForChannel() && fragment.playInfo == null) {
                fragment.waitingChannelProgress.setVisibility(View.GONE);
            }
            fragment.getContext();
            // The flying tooltip shows only if it was never shown before and play info exists
            // without channel data. Posting to a Handler runs it after the current message, once
            // these visibility changes have been processed.
            if (!TooltipPreferences.isShown("flying") && fragment.playInfo != null
                    && fragment.playInfo.getChannelWithFollowing() == null) {
                new Handler().post(new FlyingChatTooltipRunnable(fragment));
            }
            fragment.setPnrIconVisible(false);
            // When the input is already in flying-message mode, its explanation is shown at once.
            if (fragment.commentInputView.getMessageMode() == CommentInputView.MessageMode.FLYINGMESSAGE) {
                fragment.showFlyingMessageInfo();
            }
            return;
        }
        fragment.headerRoot.setVisibility(View.VISIBLE);
        fragment.suspendedErrorMessageContainer.setVisibility(View.VISIBLE);
        fragment.commentInputView.setVisibility(View.GONE);
        fragment.adjustLayoutForInput(false);
        fragment.clickBlockingView.setVisibility(View.GONE);
        fragment.functionButtonAndLoveGroup.setVisibility(View.VISIBLE);
        // If chat options are open, the chat area stays visible after the input closes.
        if (!fragment.chatOptions.enabled) {
            Fragment chatFragment = fragment.getChatFragment();
            if (chatFragment != null) {
                ((BaseChatFragment) chatFragment).getHidableChatArea().setVisibility(View.INVISIBLE);
            }
        }
        if (((PlayerContainerFragment) fragment.getParentFragment()).isWaitingForChannel() && fragment.playInfo == null) {
            fragment.waitingChannelProgress.setVisibility(View.VISIBLE);
        }
        fragment.restoreChatArea();
        // Event banners return only when pledge or ranking info exists; otherwise they stay hidden
        // as set when the input opened.
        if (fragment.getPledgeInfo() != null || fragment.getRankingEventInfo() != null) {
            fragment.setPnrIconVisible(true);
        }
    }

    static void markChatEnabled(PlayerFragment fragment) {
        fragment.chatEnabled = true;
    }

    static void hideBookmarkButtons(PlayerFragment fragment) {
        fragment.startBookmarkButton.setVisibility(View.GONE);
        fragment.stopBookmarkButton.setVisibility(View.GONE);
        fragment.removeBookmarkButton.setVisibility(View.GONE);
    }

    /**
     * While the channel is awaited, the channel id comes from the parent fragment; otherwise it
     * comes from playInfo. If that is missing, the method logs a warning and opens nothing.
     */
    static void showChannelProfile(PlayerFragment fragment) {
        String channelId;
        if (((PlayerContainerFragment) fragment.getParentFragment()).isWaitingForChannel()) {
            channelId = ((PlayerContainerFragment) fragment.getParentFragment()).getChannelId();
        } else {
            if (fragment.playInfo == null || fragment.playInfo.getChannelWithFollowing() == null) {
                Logger.warn("can't call channel-profile-popup");
                return;
            }
            channelId = fragment.playInfo.getChannelWithFollowing().getChannel().getChannelId();
        }
        // Counts as in a guest call if a GuestCallFragment is attached or a call is in progress;
        // the dialog receives this flag.
        boolean inGuestCall = GuestCallFragment.findGuestCall(fragment) != null || fragment.isGuestCallInProgress();
        // commitAllowingStateLoss lets the dialog be added even after state was saved, but it is
        // then not restored with that state.
        fragment.getChildFragmentManager().beginTransaction()
                .add(ChannelProfileDialogFragment.newInstance(channelId, false, inGuestCall), "ChannelProfileDialogFragment")
                .commitAllowingStateLoss();
    }

    /**
     * An empty channel id logs a warning and sends no request. Otherwise the ChannelInfoCallback
     * receives the channel's profile for that id.
     */
    static void requestChannelInfo(PlayerFragment fragment) {
        String channelId = ((PlayerContainerFragment) fragment.getParentFragment()).getChannelId();
        if (TextUtils.isEmpty(channelId)) {
            Logger.warn("empty channelId..");
            return;
        }
        ChannelService2.getProfile(channelId,
                fragment.new ChannelInfoCallback(fragment.getActivity(), channelId));
    }

    /**
     * Logged-out users are sent to login instead. The list opens only if it is not already open
     * and either play info has time info or stream info is ready. A null VIP holder means nothing
     * happens.
     */
    static void showVipUserList(PlayerFragment fragment, boolean fromHeader) {
        if (!LoginUtils.isLoggedIn()) {
            LoginUtils.startLogin(fragment.getContext());
            return;
        }
        if (fragment.getVipUserListFragment() == null
                && (fragment.playInfo != null && fragment.playInfo.getTimeInfo() != null || fragment.streamInfoReady)) {
            // Live streams query VIPs at position 0. Archives use the playback position in whole
            // seconds: for example, 65432 ms gives 65 through integer division.
            long positionSec = 0L;
            if (!fragment.isOnAir()) {
                positionSec = fragment.getCurrentPosition() / 1000L;
            }
            if (fragment.getChatSession() != null) {
                ArrayList<User> vipUsers = fragment.getChatSession().findVipUsersViaTime(positionSec);
                // With no VIPs at that position, the empty-state message is shown and no task
                // runs.
                if (vipUsers.isEmpty()) {
                    fragment.showNoVipUsers();
                    return;
                }
                // Guards against opening the list twice while the request is running
                if (!fragment.isGiftShown) {
                    fragment.logScreenEvent("VipJoinedList_Click", (String) null);
                    fragment.isGiftShown = true;
                    VipService.fetchUserInfo(new VipListCallback(fragment, vipUsers, !fragment.isOnAir()));
                }
            }
        }
    }

    /**
     * The running flag is set before the request is sent. The request carries the stream id and
     * YukiLiveService's version, and the result goes to an AcceptInvitationObserver bound to this
     * fragment.
     */
    static void acceptGuestCallInvitation(PlayerFragment fragment) {
        fragment.acceptGuestCallRunning = true;
        String streamId = fragment.playInfo.getStream().getStreamId();
        AcceptGuestcallInvitationRequest request = new AcceptGuestcallInvitationRequest(streamId,
                YukiLiveService.getVersion());
        AcceptGuestCallCallback observer = new AcceptGuestCallCallback(fragment, fragment,
                AcceptGuestCallFragment.getCurrentFragment(fragment));
        AuthRequestManager.getInstance()
                .requestWithRefresh(LineCastApp.getService(P7GuestStreamApi.class).acceptInvitation(request), (SingleSubscriber) observer, false);
    }

    /**
     * Sends the reason "NONE" with the current stream id; the result goes to a
     * RejectInvitationCallback for this fragment.
     */
    static void rejectGuestCallInvitation(PlayerFragment fragment) {
        GuestStreamService.rejectInvitation(
                new InvitationRejectRequest("NONE", fragment.playInfo.getStream().getStreamId()),
                (SingleSubscriber) new AcceptGuestCallCallback(fragment, fragment,
                        AcceptGuestCallFragment.getCurrentFragment(fragment)));
    }

    // Returns true when the counts were not applied to the header
    static boolean updatePromptlyStatsViews(PlayerFragment fragment, long viewerCount, long likeCount, long pointCount,
            int durationSec) {
        // A fragment that is no longer alive gets no update.
        if (!FragmentUtils.isAlive(fragment)) {
            return true;
        }
        // An all-zero update while the header already shows counts is treated as a reset and
        // dropped; the point count is not considered. Example: the header shows 120 viewers plus
        // 30 likes, 150 in all, so an update of 0 and 0 is skipped, even with 500 points. If the
        // header total is also 0, the update goes through and writes the zeros.
        if (viewerCount + likeCount == 0L) {
            HeaderViewController header = fragment.headerController;
            long prevTotalCount = header.counters.getWatchUpdater().value + header.counters.getLikeUpdater().value;
            Logger.debug(fragment.logTag,
                    "updatePromptlyStatsViews newTotalCount: 0, prevTotalCount: ".concat(String.valueOf(prevTotalCount)));
            if (prevTotalCount != 0L) {
                // A refresh is requested only when no current info has arrived yet.
                if (fragment.onAirInfo == null) {
                    fragment.watchLogger.refresh("currentInfo reset to zero");
                }
                return true;
            }
        }
        HeaderViewController header = fragment.headerController;
        header.counters.getAnimatedValue(StatsCounterViews.StatType.WATCH, fragment, viewerCount);
        // Only the like update's returned change is used. A positive change posts a LikeEvent with
        // the duration in milliseconds: for example, a change of 5 over 3 seconds posts 5 and
        // 3000.
        int changedValue = header.counters.getAnimatedValue(StatsCounterViews.StatType.LIKE, fragment, likeCount);
        Logger.info("like changedValue:".concat(String.valueOf(changedValue)));
        if (changedValue > 0) {
            EventBus.getDefault().post(HeartAnimator.HeartEvent.of(changedValue, durationSec * 1000));
        }
        header.counters.getAnimatedValue(StatsCounterViews.StatType.RUBY, fragment, pointCount);
        return false;
    }

    /**
     * A null list leaves the ranking untouched, and an empty list sets an empty ranking. The raw
     * list is cast to UserRankingView items, and every item needs a non-null equip item.
     */
    static void updateRankingUsers(PlayerFragment fragment, List list) {
        if (list != null) {
            ArrayList<RankingUser> rankingUsers = new ArrayList<>();
            for (UserRankingView rankingView : (List<UserRankingView>) list) {
                RankingUser user = new RankingUser();
                user.setHashedId(rankingView.getId());
                user.setDisplayName(rankingView.getName());
                user.setProfileImagePath(rankingView.getProfileImageUrl());
                user.setRankingScore(rankingView.getRankingScore());
                // The frame item id travels in a map under the key "frameItemId".
                Map<String, Long> equipItem = new HashMap<>();
                equipItem.put("frameItemId", rankingView.getEquipItem().getFrameItemId());
                user.setEquipItem(equipItem);
                rankingUsers.add(user);
            }
            fragment.chatController2.updateFanRankings(rankingUsers);
        }
    }

    /**
     * Forwards the three counts to the poll window in order; getPollWindow must return a window.
     */
    static void updatePollCounts(PlayerFragment fragment, long first, long second, long third) {
        fragment.getPollWindow().onPollingPollReceived(first, second, third);
    }

    /**
     * Replaces the pager items with a new empty list before hiding the event area.
     */
    static void clearEventInfo(PlayerFragment fragment) {
        if (fragment.pager != null) {
            fragment.pager.setItems(new ArrayList());
        }
        fragment.setPnrIconVisible(false);
    }

    /**
     * The re-show is posted, so it runs after the current message instead of inside it.
     */
    static void reshowTooltip(PlayerFragment fragment) {
        if (fragment.bottomSheetHandle != null && fragment.bottomSheetHandle.showing) {
            new Handler().post(new TooltipUpdateRunnable(fragment));
        }
    }

    /**
     * Shares from the first bookmark's start position, so play info must hold at least one
     * bookmark. The share URL is fetched on the io scheduler and delivered on the main thread to
     * the subscriber.
     */
    static void shareBookmark(PlayerFragment fragment) {
        long startPosition = fragment.playInfo.getBookmarks().get(0).getStartPosition();
        String streamId = fragment.playInfo.getStream().getStreamId();
        ShareUrlCallback subscriber = new ShareUrlCallback(fragment, fragment.getActivity());
        LineCastApp.getService(P7StreamApi.class).getShareUrl(streamId, startPosition, true)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * The tag lookup keeps a second viewer profile dialog from opening.
     */
    static void showViewerProfile(PlayerFragment fragment, User user, BlockRequest request) {
        if (fragment.getChildFragmentManager().findFragmentByTag("dialog_tag_viewer_profile") == null) {
            boolean notArchived;
            // With play info, the flag follows the stream status. Without it, the dialog opens
            // only while the channel is awaited, and then counts as not archived.
            if (fragment.playInfo != null) {
                notArchived = fragment.playInfo.getStatus() != StreamStatus.ARCHIVED;
            } else {
                if (!((PlayerContainerFragment) fragment.getParentFragment()).isWaitingForChannel()) {
                    return;
                }
                notArchived = true;
            }
            // Open comment input is closed first, so the dialog is not shown over the keyboard.
            if (fragment.isCommentInputVisible()) {
                fragment.hideCommentInput();
            }
            boolean inGuestCall = GuestCallFragment.findGuestCall(fragment) != null || fragment.isGuestCallInProgress();
            fragment.getChildFragmentManager().beginTransaction()
                    .add(ViewerProfileDialogFragment.newInstance(user, fragment.downloadBasePath,
                            fragment.getLiveId(), request, notArchived, inGuestCall,
                            fragment.playInfo != null ? fragment.playInfo.getStream().getLiveMode() : null, null, false),
                    "dialog_tag_viewer_profile").commitAllowingStateLoss();
        }
    }

    /**
     * All four must hold: the user is logged in, input is not blocked, and the comment button is
     * both enabled and visible.
     */
    static boolean canOpenCommentInput(PlayerFragment fragment) {
        return LoginUtils.isLoggedIn() && !fragment.isCommentRestricted() && fragment.commentButton.isEnabled()
                && fragment.commentButton.getVisibility() == View.VISIBLE;
    }

    /**
     * Renders the name into a bitmap without attaching the view to the screen. The layout params
     * use wrap-content, and the zero measure specs are unspecified, so the text is measured at its
     * natural size and laid out to that size. The result is the view's drawing cache.
     */
    static Bitmap createReplyNameBitmap(PlayerFragment fragment, String name) {
        TextView view = new TextView(fragment.getContext());
        view.setLayoutParams(new RelativeLayout.LayoutParams(-2, -2));
        view.setDrawingCacheEnabled(true);
        TextViewCompat.setTextAppearance(view, R.style.text_input_reply_name);
        view.setText(name);
        view.measure(View.MeasureSpec.makeMeasureSpec(0, 0), View.MeasureSpec.makeMeasureSpec(0, 0));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    /**
     * Passes false as the second argument of applyPlayInfo.
     */
    static void updatePlayInfo(PlayerFragment fragment, ViewerPlayInfoView view) {
        fragment.updatePlayInfo(view, false);
    }

    /**
     * Scans the bookmarks from last to first and stops at the first one that contains the position
     * or for which the position is before the bookmark. A null or empty list gives false; play
     * info itself must be non-null.
     */
    static boolean hasBookmarkAtOrAfter(PlayerFragment fragment, long position) {
        ArrayList<BookmarkView> bookmarks = fragment.playInfo.getBookmarks();
        boolean found = false;
        if (bookmarks != null && !bookmarks.isEmpty()) {
            for (int index = bookmarks.size() - 1; index >= 0; index--) {
                BookmarkView view = bookmarks.get(index);
                if (view.contains(position) || view.isBeforePositionThanBookmark(position)) {
                    found = true;
                    break;
                }
            }
            return found;
        }
        return false;
    }

    /**
     * Shows the completion screen only when pledge info exists.
     */
    static void showPledgeCompleted(PlayerFragment fragment) {
        PledgeInfoView view = fragment.getPledgeInfo();
        if (view != null) {
            PledgeCompletedFragment.show(fragment.getChildFragmentManager(), view);
        }
    }

    /**
     * Chat payloads are not handled here; the body is empty.
     */
    @Override
    public final void onAdminBlockEvent(Payload payload, boolean localPayload) {
    }

    /**
     * Returning false leaves the long-press unconsumed, so normal click handling still applies.
     */
    @OnLongClick(2131361965)
    boolean onLongClickLoveButton() {
        return false;
    }

    @OnLongClick(2131361931)
    boolean onLongClickCommentButton() {
        return false;
    }

    @OnLongClick({2131361859, 2131361862, 2131361863, 2131361864})
    boolean onLongClickArchiveBookmarkPlay() {
        return false;
    }

    public final void onFirstFrameRendered() {
    }

    /**
     * Has an empty body; binding any click listener makes the view clickable, so taps on it stop
     * there.
     */
    @OnClick(2131362097)
    void onClickGuard() {

    }

    /**
     * Holds player buffering and playback diagnostics as a value, with equality and hashing over
     * every field.
     */
    static final class PlayerDebugStatusInfo {

        String playerName;
        String url;
        long minBufferMs;
        long maxBufferMs;
        long bufferPlaybackMs;
        long reBufferPlaybackMs;
        boolean rebuffer;
        boolean shouldStartPlayback;
        boolean shouldContinueLoading;
        long targetBufferSize;
        boolean targetBufferReached;
        long bufferDurationMs;
        String bufferTimeState;
        String status;
        int fps;

        public PlayerDebugStatusInfo() {
        }

        @Override
        public final boolean equals(Object o) {
            if (o == this) return true;
            if (!(o instanceof PlayerDebugStatusInfo)) return false;
            final PlayerDebugStatusInfo other = (PlayerDebugStatusInfo) o;
            if (this.playerName == null ? other.playerName != null : !this.playerName.equals(other.playerName)) return false;
            if (this.url == null ? other.url != null : !this.url.equals(other.url)) return false;
            if (this.minBufferMs != other.minBufferMs) return false;
            if (this.maxBufferMs != other.maxBufferMs) return false;
            if (this.bufferPlaybackMs != other.bufferPlaybackMs) return false;
            if (this.reBufferPlaybackMs != other.reBufferPlaybackMs) return false;
            if (this.rebuffer != other.rebuffer) return false;
            if (this.shouldStartPlayback != other.shouldStartPlayback) return false;
            if (this.shouldContinueLoading != other.shouldContinueLoading) return false;
            if (this.targetBufferSize != other.targetBufferSize) return false;
            if (this.targetBufferReached != other.targetBufferReached) return false;
            if (this.bufferDurationMs != other.bufferDurationMs) return false;
            if (this.bufferTimeState == null ? other.bufferTimeState != null : !this.bufferTimeState.equals(other.bufferTimeState)) return false;
            if (this.status == null ? other.status != null : !this.status.equals(other.status)) return false;
            if (this.fps != other.fps) return false;
            return true;
        }

        @Override
        public final int hashCode() {
            // Follows one fixed pattern: prime 59, null fields count as 0, each long folds its
            // upper half into its lower half by XOR, and booleans map to 79 or 97. Equal objects
            // therefore get equal hashes.
            final int PRIME = 59;
            int result = 1;
            result = result * PRIME + (this.playerName == null ? 0 : this.playerName.hashCode());
            result = result * PRIME + (this.url == null ? 0 : this.url.hashCode());
            result = result * PRIME + (int) (this.minBufferMs ^ (this.minBufferMs >>> 32));
            result = result * PRIME + (int) (this.maxBufferMs ^ (this.maxBufferMs >>> 32));
            result = result * PRIME + (int) (this.bufferPlaybackMs ^ (this.bufferPlaybackMs >>> 32));
            result = result * PRIME + (int) (this.reBufferPlaybackMs ^ (this.reBufferPlaybackMs >>> 32));
            result = result * PRIME + (this.rebuffer ? 79 : 97);
            result = result * PRIME + (this.shouldStartPlayback ? 79 : 97);
            result = result * PRIME + (this.shouldContinueLoading ? 79 : 97);
            result = result * PRIME + (int) (this.targetBufferSize ^ (this.targetBufferSize >>> 32));
            result = result * PRIME + (this.targetBufferReached ? 79 : 97);
            result = result * PRIME + (int) (this.bufferDurationMs ^ (this.bufferDurationMs >>> 32));
            result = result * PRIME + (this.bufferTimeState == null ? 0 : this.bufferTimeState.hashCode());
            result = result * PRIME + (this.status == null ? 0 : this.status.hashCode());
            result = result * PRIME + this.fps;
            return result;
        }

        @Override
        public final String toString() {
            // Lists every field by name in declaration order, nulls included.
            return "PlayerFragment.PlayerDebugStatusInfo(playerName=" + this.playerName + ", url=" + this.url + ", minBufferMs=" + this.minBufferMs + ", maxBufferMs=" + this.maxBufferMs + ", bufferPlaybackMs=" + this.bufferPlaybackMs + ", reBufferPlaybackMs=" + this.reBufferPlaybackMs + ", rebuffer=" + this.rebuffer + ", shouldStartPlayback=" + this.shouldStartPlayback + ", shouldContinueLoading=" + this.shouldContinueLoading + ", targetBufferSize=" + this.targetBufferSize + ", targetBufferReached=" + this.targetBufferReached + ", bufferDurationMs=" + this.bufferDurationMs + ", bufferTimeState=" + this.bufferTimeState + ", status=" + this.status + ", fps=" + this.fps + ")";
        }
    }

    // Members that the merged slices of this class call under these names.

    private void onKeyboardShown() {
        isKeyboardShown = true;
    }

    private void onKeyboardHidden() {
        isKeyboardShown = false;
    }

    /**
     * The keyboard that the comment button brings up opens the comment input (where the viewer may comment); a
     * keyboard that closes while the comment input is open closes the input as well.
     */
    private void applyKeyboardState(boolean showing) {
        if (showing && !isCommentInputVisible() && canOpenCommentInput(this)) {
            switchCommentInputMode(this, true);
        } else if (!showing && isCommentInputVisible()) {
            switchCommentInputMode(this, false);
        }
    }

    private void onSeekStarted() {
        isSeeking = true;
    }

    /**
     * Follows the container's channel; FollowCallback hides the follow button once it succeeds.
     */
    private void followChannel() {
        String channelId = ((PlayerContainerFragment) getParentFragment()).getChannelId();
        ChannelService2.follow(channelId, (SingleSubscriber) new FollowCallback(this, getActivity(), channelId));
    }

    /**
     * The follow button of an upcoming row in the channel time table: the row follows its user
     * itself and the channel pop-up records the click, so the channel is left as it is.
     */
    @Override
    public final void onFollowButtonClickEvent() {
    }

    final void setPlayerControlsVisible(boolean visible) {
        playerControllerContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void togglePledgeFanList(boolean open) {
        if (open) {
            showPledgeFanList(false);
        } else {
            PledgeOngoingFanListDialogFragment.close(getChildFragmentManager());
        }
    }

    /**
     * Loads the play info again; the callback then only enables the controls instead of starting
     * playback.
     */
    private void refreshPlayInfo() {
        PlayerService.fetchAppData(getLiveId(), new PlayerLoadCallback(this, getActivity(), false));
    }

    /**
     * A declined invitation ends the pending accept.
     */
    private void declineGuestCall() {
        acceptGuestCallRunning = false;
    }

    private void stopPlayback() {
        if (commonPlayer != null) {
            commonPlayer.stopPlayer();
        }
    }

    /**
     * The channel's program has stopped, so the fragment waits for the next one.
     */
    private void onProgramStopped() {
        channelWaiting = true;
    }

    private void showComponents(boolean show) {
        functionButtonAndLoveGroup.setVisibility(show ? View.VISIBLE : View.GONE);
        setFunctionButtonsVisible(show);
    }

    /**
     * The pledge and ranking-event icons come back only when one of them has data.
     */
    private void setOverlayButtonsVisible(boolean visible) {
        setPnrIconVisible(visible && (getPledgeInfo() != null || getRankingEventInfo() != null));
    }

    private void releaseChat() {
        LiveChatFragment chatFragment = getLiveChatFragment();
        if (chatFragment != null) {
            chatFragment.disconnectChat();
        }
    }

    private void startChat() {
        LiveChatFragment chatFragment = getLiveChatFragment();
        if (chatFragment != null) {
            chatFragment.reload(false);
        }
    }

    private void setupPlayer() {
        if (commonPlayer != null) {
            commonPlayer.preparePlayer(getPlayUrl());
        }
    }

    private void hideSideButtons() {
        ViewFadeUtil.setVisibilityAnimated(functionButtonAndLoveGroup, View.GONE);
    }

    private void showSideButtons() {
        ViewFadeUtil.fadeIn(functionButtonAndLoveGroup);
    }

    private void hideBottomViews() {
        updateFlyingMessageBubble(false);
    }

    private void showBottomViews() {
        updateFlyingMessageBubble(true);
    }

    /**
     * While the channel waits for a program, the live-only buttons are disabled.
     */
    private void hideLiveControls() {
        UiUtil.setViewsEnabled(false, commentButton, shareButton, guestCallButton, captureButton, heartButton, giftButton);
    }

    private void showChannelWaitingView() {
        UiUtil.setViewsVisibility(View.VISIBLE, waitingChannelContainerView);
    }

    /**
     * Stops what a finished stream no longer needs: the watch log and the chat connection.
     */
    private void cleanUpPlayback() {
        resumeWatchLog();
        releaseChat();
    }

    /**
     * The player layout no longer follows the player once the player is handed over.
     */
    static void detachPlayerFromLayout(PlayerFragment fragment) {
        if (fragment.playerLayoutChangeListener != null) {
            fragment.playerContainer.removeOnLayoutChangeListener(fragment.playerLayoutChangeListener);
        }
    }

    private void rejoinStream() {
        sendJoinRequests();
    }

    private void openChatForUser(String userId) {
        startActivity(DMMessagePageActivity.Companion.createIntent(getActivity(), userId, "Player"));
    }

    static Dialog getAdminDialog(PlayerFragment fragment) {
        return fragment.adminDialog;
    }

    /**
     * Adds the gift's rubies to the ruby count shown in the header, starting from total when
     * given and from the shown count otherwise.
     */
    private void updateRubyCount(@Nullable Long total, int added) {
        CountAnimator ruby = headerController.counters.rubyUpdater;
        long current = total != null ? total : (ruby != null ? ruby.value : 0L);
        headerController.counters.getAnimatedValue(StatsCounterViews.StatType.RUBY, this, current + added);
    }

    private void setViewerPlayInfo(ViewerPlayInfoView info) {
        playInfo = info;
        viewerPlayInfo = info;
    }

    private void onPlayInfoChanged(ViewerPlayInfoView info) {
        viewerPlayInfo = info;
    }

    /**
     * True for an archive whose player reports PAUSED.
     */
    private boolean isPlayerPaused() {
        return commonPlayer != null && commonPlayer.getTrackPlayerStatusVideoPlayerListener() != null
                && commonPlayer.getTrackPlayerStatusVideoPlayerListener().status == StatusTrackingListener.PlayerStatus.PLAYER_STATUS_PAUSED;
    }

    private void reportPlayerError(String message) {
        AppLogger.logError(message);
    }

    final boolean isCommentInputVisible() {
        return commentInputView != null && commentInputView.getVisibility() == View.VISIBLE;
    }

    final boolean isGuestCallInProgress() {
        return acceptGuestCallRunning;
    }

    /**
     * Unblocks the current streamer, the counterpart of onConfirmBlock.
     */
    @Override
    public final void onConfirmUnBlock(String streamerId, boolean isGuestCall) {
        if (!ComponentUtils.isFragmentAlive(this)) {
            return;
        }
        AppLogger.debug(this.logTag, "onConfirmUnBlock");
        if (this.playInfo != null) {
            final String id = this.playInfo.getStream().getStreamer().getId();
            ViewerBlockListManager.getInstance().unblockUser(new BlockRequest(id, null));
        }
    }

    /**
     * Replying from the streamer's profile fills the comment input like a reply from chat.
     */
    @Override
    public final void onClickStreamerReply(User user) {
        onReplyToUser(user.getDisplayName());
    }

    @Override
    public final void onClickReplyButton(User viewerInfo) {
        onReplyToUser(viewerInfo.getDisplayName());
    }

    /**
     * With no VIP at the position, the list opens empty, with only the viewer's own VIP info.
     */
    final void showNoVipUsers() {
        VipService.fetchUserInfo(new VipListCallback(this, new ArrayList<User>(), !isOnAir()));
    }

    /**
     * The free flying message count sits next to the open input's message type toggle.
     */
    final void adjustLayoutForInput(boolean inputShown) {
        updateFlyingMessageBubble(inputShown);
    }

    /**
     * In flying-message mode the input's hint explains the cost or the free count.
     */
    final void showFlyingMessageInfo() {
        updateFlyingMessageHint(commentInputView);
    }

    /**
     * Entrance messages come back once the input is closed while the header shows.
     */
    final void restoreChatArea() {
        if (isHeaderVisible()) {
            showEntranceMessages();
        }
    }

    /**
     * The screen switch button flips the fixed-landscape toggle, which then turns the screen
     * through onCheckedChangedToggleFixLandscape.
     */
    void onClickSwitchScreenButton() {
        toggleFixLandscape.setChecked(!toggleFixLandscape.isChecked());
    }

    /**
     * The item box image opens the box of the running PK game, at the game's price, for this stream's side.
     */
    void onClickPkItemBox() {
        PKGameInfoView game = pkInfo == null ? null : pkInfo.getPkGameInfo();
        if (game == null || game.getPkGameId() == null || game.getPkRandomBoxProp() == null
                || game.getPkRandomBoxProp().getPrice() == null || playInfo == null) {
            return;
        }
        PlayerPKItemBoxDialogFragment.show(getChildFragmentManager(), "dialog_pk_item_box",
                game.getPkRandomBoxProp().getPrice(), game.getPkGameId(), getLiveId(),
                playInfo.getStream().getStreamer().getName(), playInfo.getStream().getStreamer().getId());
    }

    /**
     * The header's guest-call profile thumbnails: 0 is the host, 1 this user and 2 the other
     * participant.
     */
    public final ImageView getGuestProfileImage(int index) {
        switch (index) {
            case 0:
                return headerController.guestcallProfileImage1;
            case 1:
                return headerController.guestcallProfileImage2;
            default:
                return headerController.guestcallProfileImage3;
        }
    }

    /**
     * The active viewer list of this player, as used for the guest-call lists.
     */
    public final ActiveViewerManager getActiveUserListManager() {
        return chatController2;
    }

    /**
     * Playback has not come back within five seconds of buffering: the stream's status is polled,
     * as when playback stops.
     */
    @Override
    public final void onStreamNotRecovered(StreamStatusManager aManager) {
        if (canPoll()) {
            aManager.startPolling(getLiveId(), "continue over 5 sec since onBuffering called");
        }
    }

    /**
     * The server sends the viewer back home: the player screen closes.
     */
    @Override
    public final void onReturnToHome(StreamStatusManager aManager) {
        AppLogger.debug(logTag, "onReturnToHome");
        AppNavigator.closeScreen(getActivity());
    }

    /**
     * Muting a multi-audio slot is the host's action; the viewer's player only logs the request.
     */
    @Override
    public final void onMuteMultiAudio(SlotInfoView slot) {
        AppLogger.debug(logTag, "onMuteMultiAudio ignored in the viewer player");
    }

    /**
     * Disconnecting a multi-audio guest is the host's action; the viewer's player only logs it.
     */
    @Override
    public final void onDisconnectMultiAudio(User viewerInfo) {
        AppLogger.debug(logTag, "onDisconnectMultiAudio ignored in the viewer player");
    }

    /**
     * Puts the requested channel's name in the header and shows its follow button only while the
     * viewer does not follow it.
     */
    final class ChannelInfoCallback extends ApiCallback3<ResultContainer<ChannelProfileView>> {
        final String channelId;

        ChannelInfoCallback(Activity caller, String channelId) {
            super(caller);
            this.channelId = channelId;
        }

        @Override
        public void onSuccess(ResultContainer<ChannelProfileView> result) {
            ChannelProfileView profile = result.getResult();
            if (profile == null || profile.getChannelWithFollowing() == null ) {
                AppLogger.warn(logTag, "no channel profile for " + channelId);
                return;
            }
            ChannelView channel = profile.getChannelWithFollowing().getChannel();
            if (channel != null) {
                headerController.setChannelTitle(channel.getName());
            }
            headerController.setChannelFollowVisible(!profile.getChannelWithFollowing().isFollowing());
        }
    }


    /**
     * A PK game of the watched stream: its start keeps the game and shows the item box, as a rematch's start does
     * with the match's game loaded; its end hides the box and shows the result. Other PK events are the streamers'.
     */
    @Override
    public final void onPKEvent(Payload payload) {
        if (payload == null || payload.getType() == null || !ComponentUtils.isFragmentAlive(this)) {
            return;
        }
        switch (payload.getType()) {
            case startPKGame:
                showPkGame(((StartPKGameData) payload.getData()).getPkInfo());
                return;
            case restartPKGame:
                loadRunningPk(onAirInfo == null ? null : onAirInfo.getPkMatchId());
                return;
            case endPKGame:
                pkItemBoxImage.setVisibility(View.GONE);
                PKInfoView info = pkInfo;
                pkInfo = null;
                if (info == null || playInfo == null) {
                    return;
                }
                PlayerDialogHelper.showPkResultDialog(this, downloadBasePath,
                        ((EndPKGameData) payload.getData()).getPkGameResult(),
                        info.getPkProp() == null ? null : info.getPkProp().getPkRewardType(),
                        getLiveId().equals(info.getInviterStreamId()), playInfo.getStream().getStreamer().getName(),
                        playInfo.getStream().getStreamer().getProfileImageUrl(),
                        info.getPkStream() == null || info.getPkStream().getStreamer() == null ? null
                                : info.getPkStream().getStreamer().getProfileImageUrl());
                return;
            default:
                AppLogger.debug(logTag, "onPKEvent " + payload.getType() + " is the streamers'");
        }
    }

    /** The watched stream's PK game is kept, and its item box shows while the game offers one. */
    private void showPkGame(PKInfoView info) {
        pkInfo = info;
        PKGameInfoView game = info.getPkGameInfo();
        pkItemBoxImage.setVisibility(game != null && game.getPkRandomBoxProp() != null ? View.VISIBLE : View.GONE);
    }

    /**
     * The play or status info names a PK match running before this player heard its start: the match is loaded
     * (pk/getInfo) and, while its game runs (not in the match's break), shows as a started one does.
     */
    private void loadRunningPk(@Nullable String pkMatchId) {
        if (TextUtils.isEmpty(pkMatchId) || pkInfo != null || pkMatchId.equals(pkMatchLoading)) {
            return;
        }
        pkMatchLoading = pkMatchId;
        PkService.loadInfo(pkMatchId, getLiveId(), new LifecycleObservedApiSubscriber<ResultContainer<PKInfoView>>(this) {
            @Override
            public final void onResult(ResultContainer<PKInfoView> result) {
                pkMatchLoading = null;
                PKInfoView info = result.getResult();
                if (info != null && info.getStatus() == PKInfoView.MatchStatus.LIVE && pkInfo == null && isOnAir()) {
                    showPkGame(info);
                }
            }

            @Override
            public final void handleUnhandledError(Throwable error) {
                pkMatchLoading = null;
            }
        });
    }

    /** The PK line in the chat opens the running game's ranking of this stream's supporters. */
    @Override
    public final void onClickPKInfo(Payload payload) {
        if (pkInfo == null || playInfo == null) {
            return;
        }
        PlayerDialogHelper.showPkRankingDialog(this, pkInfo.getPkMatchId(), getLiveId(),
                playInfo.getStream().getStreamer().getName());
    }

    /**
     * A guest who took or left a seat, or a seat muted or unmuted, shows in this player's seats; the room's debate
     * (its talk type, poll, answers and best speaker) follows the chat.
     */
    @Override
    public final void onMultiGuestEvent(Payload payload) {
        MultiGuestFragment room = (MultiGuestFragment) getChildFragmentManager().findFragmentByTag("multi_guest_fragment");
        Object data = payload.getData();
        if (room == null) {
            AppLogger.debug(logTag, "onMultiGuestEvent with no multi-guest room: " + payload.getType());
        } else if (data instanceof JoinMultiAudioData) {
            room.setJoinedSlot((JoinMultiAudioData) data);
        } else if (data instanceof ChangeMultiAudioSlotModeData) {
            room.updateSlotMode(((ChangeMultiAudioSlotModeData) data).getSlotInfo());
        } else if (data instanceof LeaveMultiAudioData && ((LeaveMultiAudioData) data).getSlotInfo() != null) {
            room.setEmptySlot(((LeaveMultiAudioData) data).getSlotInfo().getSlotId());
        } else if (data instanceof KickoutMultiAudioData && ((KickoutMultiAudioData) data).getSlotInfo() != null) {
            room.setEmptySlot(((KickoutMultiAudioData) data).getSlotInfo().getSlotId());
        } else if (data instanceof ChangeMultiAudioTalkTypeData) {
            room.changeMultiAudioTalkType(((ChangeMultiAudioTalkTypeData) data).getTalkInfo());
        } else if (data instanceof CreateDebatePollData) {
            room.updateDebatePollInfo(((CreateDebatePollData) data).getDebatePollInfo(), false);
        } else if (data instanceof CloseDebatePollData) {
            room.updateDebatePollInfo(((CloseDebatePollData) data).getDebatePollInfo(), true);
        } else if (data instanceof SubmitDebatePollData) {
            room.updateDebatePanelInfo((SubmitDebatePollData) data);
        } else if (data instanceof ChangeBestSpeakerData) {
            room.updateBestSpeaker((ChangeBestSpeakerData) data, downloadBasePath);
        }
    }

    @Override
    public final void onClickCloseDebatePoll(Payload<CloseDebatePollData> payload) {
        AppLogger.debug(logTag, "onClickCloseDebatePoll ignored in the viewer player");
    }

    @Override
    public final void onClickChangeBestSpeaker(Payload<ChangeBestSpeakerData> payload) {
        AppLogger.debug(logTag, "onClickChangeBestSpeaker ignored in the viewer player");
    }

    /** The viewer list starts with the first chat logs. */
    @Override
    public final void startActiveLogs() {
        if (this.chatController2 != null) {
            this.chatController2.startUpdater();
        }
    }

    /**
     * The viewer's invitation was canceled when the viewer is no longer among the inviting users
     * of the guest stream's play info.
     */
    private static boolean isInvitationCanceled(GuestStreamPlayInfoView info) {
        if (info == null || info.getInvitingList() == null) {
            return true;
        }
        for (GuestStreamInvitingUserView inviting : info.getInvitingList()) {
            if (inviting.getViewer() != null && LineCastApp.isCurrentUser(inviting.getViewer().getId())) {
                return false;
            }
        }
        return true;
    }
}
