/*
 * Runs one player page: it wires playback, chat, header counters, guest calls, gifts and the seek
 * bar together and reports to a parent PlayerContainerFragment. Event-bus events arrive through
 * eventBusSubscriber. Each handler drops events unless this is the active player or the sending
 * dialog's parent is this fragment. Periodic stats from promptlyStatsListener push viewer, heart
 * and ruby counts into the header and sync streamer level-ups; for channel programs they also act
 * on program status by disconnecting chat, stopping playback or reloading the parent. playInfo
 * holds the loaded stream data that these handlers and the seek listener read, and resumeRunnable
 * closes the screen once guest calls and child dialogs are torn down.
 */
package com.linecorp.linecast.ui.p7player;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import butterknife.Bind;

import org.greenrobot.eventbus.Subscribe;

import com.github.rubensousa.previewseekbar.PreviewSeekBar;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.callback.FragmentApiCallback;
import com.linecorp.linecast.apiclient.p7model.BillingBalance;
import com.linecorp.linecast.apiclient.p7model.BookmarkView;
import com.linecorp.linecast.apiclient.p7model.ChannelProgramCurrentInfoView;
import com.linecorp.linecast.apiclient.p7model.GuestStreamPlayInfoView;
import com.linecorp.linecast.apiclient.p7model.InvitationMasterRequest;
import com.linecorp.linecast.apiclient.p7model.OnAirInfoView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.StreamerFollowingView;
import com.linecorp.linecast.apiclient.p7model.UserRankingView;
import com.linecorp.linecast.apiclient.p7model.ViewerPlayInfoView;
import com.linecorp.linecast.apiclient.p7model.enums.StreamerType;
import com.linecorp.linecast.apiservice.GuestStreamService;
import com.linecorp.linecast.bus.event.FollowEvent;
import com.linecorp.linecast.level.LevelUpManager;
import com.linecorp.linecast.level.LevelViews;
import com.linecorp.linecast.log.AppLogger;
import com.linecorp.linecast.p7chat.ActiveViewerManager;
import com.linecorp.linecast.p7chat.ArchiveHost;
import com.linecorp.linecast.p7chat.ArchiveState;
import com.linecorp.linecast.p7chat.ChatConnectionManager;
import com.linecorp.linecast.p7chat.ChatEventDispatcher;
import com.linecorp.linecast.p7chat.ChatMessageListener;
import com.linecorp.linecast.p7chat.ChatSession;
import com.linecorp.linecast.p7chat.ChatStateListener;
import com.linecorp.linecast.p7chat.LiveChatFragment;
import com.linecorp.linecast.p7chat.model.Payload;
import com.linecorp.linecast.p7chat.model.PayloadType;
import com.linecorp.linecast.p7creator.BroadCastingStatusNotificationFragment;
import com.linecorp.linecast.player.CommonPlayerFragment;
import com.linecorp.linecast.prototype.preview.PreviewPlayer;
import com.linecorp.linecast.ui.AppNavigator;
import com.linecorp.linecast.ui.BaseFragment;
import com.linecorp.linecast.ui.ScreenListener;
import com.linecorp.linecast.ui.channel.UpcomingListFragment;
import com.linecorp.linecast.ui.common.DialogHelper;
import com.linecorp.linecast.ui.common.component.TopOneToast;
import com.linecorp.linecast.ui.common.pager.RecyclingPagerAdapter;
import com.linecorp.linecast.ui.common.pager.VerticalLoopViewPager;
import com.linecorp.linecast.ui.p7player.dialog.RankingDialogCallback;
import com.linecorp.linecast.ui.p7player.dialog.profile.StreamerProfileDialogFragment;
import com.linecorp.linecast.ui.p7player.dialog.profile.ViewerProfileDialogFragment;
import com.linecorp.linecast.ui.p7player.event.ActionEvent;
import com.linecorp.linecast.ui.p7player.event.GiftPurchaseEvent;
import com.linecorp.linecast.ui.p7player.event.UserPopupEvent;
import com.linecorp.linecast.ui.player.gift.GiftContainerFragment;
import com.linecorp.linecast.ui.p7player.guestcall.AcceptGuestCallFragment;
import com.linecorp.linecast.ui.p7player.guestcall.GuestCallFragment;
import com.linecorp.linecast.ui.p7player.guestcall.RequestGuestCallFragment;
import com.linecorp.linecast.ui.p7player.pledge.PledgeFloatingLayer;
import com.linecorp.linecast.ui.p7player.pnr.PledgeOngoingIconViewHolder;
import com.linecorp.linecast.ui.p7player.pnr.RankingEventOngoingIconViewHolder;
import com.linecorp.linecast.ui.placard.PlacardManager;
import com.linecorp.linecast.ui.vip.VipUserListFragment;
import com.linecorp.linecast.util.AppRestarter;
import com.linecorp.linecast.util.ComponentUtils;
import com.linecorp.linecast.util.LoginUtils;
import com.linecorp.linecast.util.ThrottleGate;
import com.linecorp.linecast.util.TimeFormatter;
import com.linecorp.live.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements many listener interfaces so the chat, archive, playback, profile-dialog, gift, VIP
 * list and stream-status components can all call back into this one fragment; API callbacks also
 * receive this fragment through FragmentApiCallback.
 */
public class PlayerFragment extends BaseFragment implements ArchiveState.ArchiveStateListener, ArchiveHost, ChatEventDispatcher.ChatEventListener, ChatMessageListener, ChatStateListener, CommonPlayerFragment.PlaybackCallback, ScreenListener, UpcomingListFragment.Listener, VerticalLoopViewPager.TouchEventSkipChecker, CommentInputView.Listener, PlayerControls.ToggleListener, StreamerProfileDialogFragment.StreamerActionListener, ViewerProfileDialogFragment.ProfileActionListener, GiftContainerFragment.GiftContainerListener, StreamStatusManager.StreamStatusListener, VipUserListFragment.OnVipListClosedListener {

	/**
	 * Marked nullable, so any reader must handle its absence.
	 */
	@Nullable
	String downloadBasePath;

	private ChatSession chatSession;

	private PlacardManager placardController;

	public ActiveViewerManager chatController2;
	private TopOneToast componentHolder;

	public BroadCastingStatusNotificationFragment broadcastStatusFragment;

	@NonNull
	HeaderViewController headerController;

	/**
	 * Null until the viewer's play info is loaded; the follow handler and the channel-status
	 * handler check it before touching stream or streamer data.
	 */
	@Nullable
	ViewerPlayInfoView playInfo;
	private OnAirInfoView onAirInfo;

	CommonPlayerFragment commonPlayer;
	private boolean forcePlayUrl = false;
	private int guestStreamCount = 0;
	boolean acceptGuestCallRunning = false;

	private boolean isLoading = false;
	View contentView2;

	boolean restoreOnResume = false;
	private BillingBalance billingBalance = null;
	private boolean canRestoreForFlowView = false;

	private boolean isChatVisible = false;
	/**
	 * onTick consumes this flag by refreshing the fan ranking once and clearing it, so several
	 * gifts between two ticks cause a single refresh.
	 */
	private boolean giftPending = false;
	private boolean isGiftPanelPending = false;
	private boolean canUpdateRanking = true;

	private Object eventBusSubscriber = new Object() {
		@Subscribe
		public final void onFollowingEvent(FollowEvent event) {
			if (!isActivePlayer()) {
				return;
			}
			// If the parent container has a program id and the event targets its channel, only the
			// channel follow button changes; otherwise the event is matched against the streamer
			// of the loaded stream.
			if (((PlayerContainerFragment) getParentFragment()).hasProgramId()
					&& event.targetId.equals(((PlayerContainerFragment) getParentFragment()).getChannelId())) {
				// Follow button hides once following is true and reappears after an unfollow.
				headerController.setChannelFollowVisible(!event.following);
			} else {
				if (playInfo == null) {
					return;
				}
				if (event.targetId.equals(playInfo.getStream().getStreamer().getId())) {
					headerController.setFollowVisible(!event.following);
					// The cached streamer is updated too, so later reads of playInfo agree with
					// the header.
					playInfo.getStream().getStreamer().setFollowing(event.following);

					// Only a new follow is announced, not an unfollow, and only over a connected
					// chat socket; following while chat is disconnected sends nothing.
					if (event.following) {
						Fragment fragment = getChatFragment();
						if (fragment instanceof LiveChatFragment) {
							final ChatConnectionManager chatConnectionManager = ((LiveChatFragment) fragment).presenter;
							if (chatConnectionManager.isConnected()) {
								// The payload body is an empty object; only the FOLLOW_START type
								// carries meaning.
								Payload<Object> payload = new Payload<>(PayloadType.FOLLOW_START, new Object());
								String jsonPayload = Payload.toJson(payload);
								chatConnectionManager.webSocket.send(jsonPayload);
							}
						}
					}
				}
			}
		}

		@Subscribe
		public final void onAcceptGuestCallEvent(AcceptGuestCallFragment.GuestCallResult event) {
			// An answer from an AcceptGuestCallFragment owned by another fragment is ignored.
			if (event.fragment.getParentFragment() != PlayerFragment.this) {
				return;
			}

			if (event.accepted) {
				disconnectGuestWithResult();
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
				GuestStreamService.getGuestStreamPlayInfo(getLiveId(), new FragmentApiCallback<ResultContainer<GuestStreamPlayInfoView>>(PlayerFragment.this) {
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
				sendPlayerGa(event.category, event.action, event.label);
			}
		}

		@Subscribe
		public final void onNewSendPlayerGaEvent(GiftPurchaseEvent event) {
			if (isActivePlayer()) {
				// Unlike the UserPopupEvent handler, this sends through the launch tracker with
				// the current screen name and a null fourth argument.
				String currentScreenName = getScreenName();
				LineCastApp.getLaunchTracker().sendEvent(currentScreenName, event.category, event.action, null, event.label);
			}
		}

		@Subscribe
		public final void onPledgeFloatingLayerEvent(PledgeFloatingLayer.GaugeEvent event) {
			int eventType = PledgeFloatingLayer.GaugeEvent.EventType.CLICK;
		}

		@Subscribe
		public final void onPledgeOngoingIconItemEvent(PledgeOngoingIconViewHolder.PledgeAction event) {
			// Any pledge icon action opens the fan list with false, whatever the event holds.
			showPledgeFanList(false);
		}

		@Subscribe
		public final void onRankingEventOngoingIconItemEvent(RankingEventOngoingIconViewHolder.RankingAction event) {
			// Only SHOW is handled; other action types fall through and do nothing.
			switch (event.type) {
				case SHOW:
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

	final ThrottleGate<Boolean> booleanSubject = new ThrottleGate<>();
	ArrayList<BookmarkView> bookmarks = null;

	/**
	 * Receives periodic stats: onOnAirInfoUpdated for live streams, onChannelInfoUpdated for
	 * channel programs, and onTick and onPromptlyInterval, which refresh the fan ranking.
	 */
	private final PromptlyStatsManager.StatsListener promptlyStatsListener = new PromptlyStatsManager.StatsListener() {

		@Override
		public final void onOnAirInfoUpdated(OnAirInfoView currentInfo) {
			onAirInfo = currentInfo;

			int viewCount = currentInfo.getViewerCount();
			int heartCount = currentInfo.getHeartCount();
			long rubyCount = currentInfo.getRubyCount();
			int pn = currentInfo.getRetryPeriodSec();
			setupCounters(viewCount, heartCount, rubyCount, pn);

			// Retry period goes from seconds to milliseconds for the header, e.g. 5 becomes 5000.
			long p7sn = pn * 1000;
			headerController.updateCounters(p7sn);
			setupViewers(currentInfo.getViewers());
			updatePoll(currentInfo.getPollId(), currentInfo.getPollCreatedTime(), currentInfo.getPollCreatedTime());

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
				String levelText = isCeleb ? LevelViews.getCelebLabel() : LevelViews.getStreamerLevelLabel(currentInfo.getStreamerLevel());
				headerController.setStreamerLevel(levelText);
				// The popup is skipped for celebrities, judged by the cached streamer flag and not
				// by the reported type.
				if (!playInfo.getStream().getStreamer().isCelebrity()) {
					LevelUpManager.showStreamerLevelUp(getActivity(), currentInfo.getStreamerLevel(), playInfo.getStream().getStreamer().getName());
				}
			} else {
				// A viewer level-up is only checked when the streamer level did not change, so
				// both popups never show in one update; if a viewer level-up was shown, the
				// profile is resynced through the live chat.
				boolean levelUped = LevelUpManager.getInstance().showViewerLevelUp(getActivity());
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
				setupCounters(viewCount, heartCount, 0, pn);
			} else {
				setupCounters(viewCount, heartCount, rubyCount, pn);
			}
			long p7sn = pn * 1000;
			headerController.updateCounters(p7sn);
			updateRankingEventStat(currentInfo.getEventStat());

			// Program status drives teardown: PUSHING with no loaded stream disconnects chat,
			// stops playback, marks the program stopped and reloads the parent; WRAPING always
			// disconnects, stops and reloads; STOPPING ends the program in place without
			// reloading.
			switch (currentInfo.getProgramStatus()) {
				case PUSHING:
					if (playInfo == null) {
						LiveChatFragment liveChatFragment = (LiveChatFragment) getChatFragment();
						if (liveChatFragment != null) {
							liveChatFragment.presenter.disconnect();
						}
						stopPlayback();
						onProgramStopped();
						((PlayerContainerFragment) getParentFragment()).reload();
					} else {
						// Stats for a different stream id are ignored, so they never change the
						// current stream's viewers, poll or level.
						if (currentInfo.getStreamId().equals(playInfo.getStream().getStreamId())) {
							setupViewers(viewers);
							updatePoll(currentInfo.getPollId(), currentInfo.getPollCreatedTime(),
									currentInfo.getPollCreatedTime());

							StreamerFollowingView streamer = playInfo.getStream().getStreamer();
							if (streamerLevel != streamer.getStreamerLevel()) {
								AppLogger.debug(logTag, "onUpdatePromptlyStats streamerLevelUp(channel) "
										+ "(currentInfo:" + streamerLevel
										+ ", playInfo:" + streamer.getStreamerLevel() + ")");

								streamer.setStreamerLevel(streamerLevel);
								String levelText = LevelViews.getStreamerLevelLabel(streamerLevel);
								headerController.setStreamerLevel(levelText);
								if (!streamer.isCelebrity()) {
									LevelUpManager.showStreamerLevelUp(getActivity(), streamerLevel, streamer.getName());
								}
							} else {
								boolean levelUped = LevelUpManager.getInstance().showViewerLevelUp(getActivity());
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
				case WRAPING:
					LiveChatFragment liveChatFragment = (LiveChatFragment) getChatFragment();
					if (liveChatFragment != null) {
						liveChatFragment.presenter.disconnect();
					}
					stopPlayback();
					((PlayerContainerFragment) getParentFragment()).reload();
					break;
				case STOPPING:
					// Chat disconnect and the guest-call result only apply once a stream was
					// loaded; a present guest call gets onAirResultReceived(null).
					if (playInfo != null) {
						LiveChatFragment chatFragment = (LiveChatFragment) getChatFragment();
						if (chatFragment != null) {
							chatFragment.presenter.disconnect();
						}

						if (GuestCallFragment.findGuestCall(PlayerFragment.this) != null) {
							onAirResultReceived(null);
						}
					}

					// If the loading spinner is still visible, player state is reset before the
					// program is marked stopped.
					if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
						resetPlayerState();
					}

					getPollWindow().hide();

					onProgramStopped();
					headerController.setChannelCloseBackground(R.drawable.live_actionbar_close_player);
					break;
			}
		}

		// A failed stats request is handled as an auth failure: show the message, log out, then
		// restart the app, in that order.
		@Override
		public final void onRequestFailed() {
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
		public final void onPromptlyInterval() {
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
					// Only a child that is both a DialogFragment and a RankingDialogCallback
					// blocks closing.
					if (f instanceof DialogFragment && f instanceof RankingDialogCallback) {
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
			// The watch log resumes and the screen closes only while the fragment is resumed;
			// otherwise nothing more happens.
			if (isResumed()) {
				resumeWatchLog();
				AppNavigator.closeScreen(getActivity());
			}
		}
	};
	private final ThrottleGate<Boolean> clickDebouncer = new ThrottleGate<>();
	File cachedImageFile = null;
	File cacheFile = null;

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
	com.github.rubensousa.previewseekbar.f_2.a_2 previewSeekListener = new com.github.rubensousa.previewseekbar.f_2.a_2() {

		@Override
		public final void a() {
			AppLogger.debug(logTag, "onStartPreview");
			bookmarkEditFlag = true;
		}

		@Override
		public final void b(int pos) {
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
		public final void a(com.github.rubensousa.previewseekbar.f_2 pf, int pos, boolean isUserTracking) {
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
	@Bind(R.id.seekbar)
	PreviewSeekBar seekbar;
	@Bind(R.id.current_position)
	TextView currentPositionView;
	@Bind(R.id.seekbar_thumb_display)
	View seekbarThumbDisplay;
	@Bind(R.id.loading)
	ProgressBar loadingView;
	private final PlayerDebugStatusInfo playbackStats = new PlayerDebugStatusInfo();
	Bitmap thumbnail;
	private RecyclingPagerAdapter<Object> pager;

	PlayerContainerFragment.PlayerArguments containerListener;
	private long lastPlayPosition;

	/**
	 * The hex identity hash gives each instance its own tag, so log lines from several player
	 * fragments can be told apart.
	 */
	final String logTag = "PlayerFragment_" + Integer.toHexString(hashCode());

}
