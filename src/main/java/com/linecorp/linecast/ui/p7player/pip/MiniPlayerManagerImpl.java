/*
 * Keeps a live or recorded stream playing in a floating mini player after the full player hands
 * over its player state, and can show a second PK player beside it. storeVideoPlayer takes the
 * player bundle and starts watch-log and PK polling. showMiniPlayer binds that bundle into a view
 * holder and mirrors player status onto overlay layers. restoreVideoPlayer gives the player back,
 * and release tears everything down. Player callbacks, status polling results, PK updates, block
 * events and process lifecycle events all act on the single shared playerData, so storeVideoPlayer
 * must run before showMiniPlayer can show anything. The main and sub players each have their own
 * listener, status poller, layer manager and retry counters.
 */
package com.linecorp.linecast.ui.p7player.pip;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.p7model.BookmarkView;
import com.linecorp.linecast.apiclient.p7model.OnAirResultView;
import com.linecorp.linecast.apiclient.p7model.OnAirStatusView;
import com.linecorp.linecast.apiclient.p7model.PKInfoView;
import com.linecorp.linecast.apiclient.p7model.ProgramIdRequest;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.StreamFollowingView;
import com.linecorp.linecast.apiclient.p7model.StreamIdRequest;
import com.linecorp.linecast.apiclient.p7model.StreamerBannedView;
import com.linecorp.linecast.apiclient.p7model.ViewerPlayInfoView;
import com.linecorp.linecast.apiclient.p7model.enums.LiveMode;
import com.linecorp.linecast.apiclient.p7model.enums.StreamStatus;
import com.linecorp.linecast.apiservice.PlayerService;
import com.linecorp.linecast.apiservice.ChannelService2;
import com.linecorp.linecast.config.FeatureFlags;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.network.obs.ImageSize;
import com.linecorp.linecast.p7chat.BlockListManager;
import com.linecorp.linecast.p7chat.ViewerBlockListManager;
import com.linecorp.linecast.player.LiveVideoPlayerService;
import com.linecorp.linecast.player.PlayerLogBundleFactory;
import com.linecorp.linecast.player.StatusTrackingListener;
import com.linecorp.linecast.player.VideoPlayerWrapper;
import com.linecorp.linecast.ui.PageNavigator;
import com.linecorp.linecast.ui.p7player.PlayerContainerFragment;
import com.linecorp.linecast.ui.p7player.PlayingTimePoller;
import com.linecorp.linecast.ui.p7player.StreamStatusManager;
import com.linecorp.linecast.ui.p7player.pip.layer.LayerManager;
import com.linecorp.linecast.ui.p7player.pip.layer.PipMessageCodes;
import com.linecorp.linecast.ui.p7player.pip.pkinfo.PKInfoListener;
import com.linecorp.linecast.ui.p7player.pip.pkinfo.PKInfoPollingManager;
import com.linecorp.videoplayer.VideoPlayer;
import com.linecorp.videoplayer.VideoPlayerListener;
import com.linecorp.videoplayer.VideoPlayerLogger;
import com.linecorp.videoplayer.service.RemoteVideoPlayer;
import com.linecorp.videoplayer.service.VideoPlayerService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import kotlinx.coroutines.CoroutineScope;
import java.util.concurrent.CancellationException;

import kotlinx.coroutines.Job;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.JobKt;

/**
 * One instance serves both players. Main-player callbacks arrive through the interfaces
 * implemented here, while the sub player uses the separate listener fields further down.
 */
public class MiniPlayerManagerImpl implements LifecycleObserver, BlockListManager.BlockListener,
        PlayingTimePoller.PositionListener,
        StreamStatusManager.StreamStatusListener,
        MiniPlayerManager, VideoPlayerListener {

    /**
     * The tag argument is not used; every line goes to the trace log prefixed with TAG, so
     * main-player output can be told apart from the sub player's.
     */
    private static void logPlayer(String tag, String log) {
        Logger.trace(TAG + " player log " + log);
    }

    private static void logSubPlayer(String tag, String log) {
        Logger.trace(TAG + " sub player log " + log);
    }

    /**
     * Registering with the process lifecycle makes onAppStart and onAppStop fire on app-wide
     * foreground and background transitions rather than per activity.
     */
    public MiniPlayerManagerImpl() {
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
    }

    private static final String TAG = "MiniPlayerManager";
    /**
     * Weak, so a remembered activity can still be collected after it is destroyed; initSubPlayer
     * needs it and gives up when it has been cleared.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Non-null exactly while a mini player view is attached; isShowing, isEnabled and the
     * sub-player methods all key off it.
     */
    private MiniPlayerHolder miniPlayerHolder;

    /**
     * Last on-screen offset, saved by closeUi and reapplied by showMiniPlayer when no holder is
     * current; resetPosition puts it back to the origin.
     */
    private float savedX = 0;
    private float savedY = 0;

    private Watcher watchLogTracker;
    private PKInfoPollingManager pkInfoPolling;
    private PlayingTimePoller positionUpdater;
    /**
     * Polls the main stream's status and reports to this object's own StreamStatusListener
     * methods.
     */
    private final StreamStatusManager statusPoller = new StreamStatusManager(this);

    /**
     * In this class LAYER_TYPE_1 is used only for the audio cover and LAYER_TYPE_2 for status
     * text, on both the main and the sub layer.
     */
    private final LayerManager mainLayer = new LayerManager(this);
    private final LayerManager subLayer = new LayerManager(this);

    /**
     * Created lazily together with coroutineScope and cancelled by release, so coroutines launched
     * on the scope end when the mini player closes.
     */
    private Job scopeJob;
    private CoroutineScope coroutineScope;

    private VideoPlayerLogger mainPlayerLogger =
            MiniPlayerManagerImpl::logPlayer;
    private VideoPlayerLogger subPlayerLogger =
            MiniPlayerManagerImpl::logSubPlayer;

    @Override
    public final CoroutineScope getCoroutineScope() {
        // A fresh Job is made whenever release has dropped the previous scope, so a caller after a
        // release gets a live scope rather than a cancelled one.
        if (coroutineScope == null) {
            scopeJob = JobKt.Job(null);
            coroutineScope = CoroutineScopeKt.CoroutineScope(Dispatchers.getDefault().plus(scopeJob));
        }
        return coroutineScope;
    }

    @Override
    public final void storeVideoPlayer(PlayerStoreProvider iStorePlayer) {
        // A null provider means there is nothing to keep, so any current mini player is fully torn
        // down.
        if (iStorePlayer == null) {
            Logger.warn(TAG, "storeVideoPlayer  iStorePlayer == null");
            release();
            return;
        }
        StorePlayerData storePlayerData = iStorePlayer.storePlayer();
        Logger.debug(TAG, "storeVideoPlayer storePlayerData " + storePlayerData);
        // Data that is missing or not ready is treated the same way, as a teardown request.
        if (storePlayerData == null || !storePlayerData.isReady()) {
            Logger.warn(TAG, "storeVideoPlayer  storePlayerData == null || !storePlayerData.isAvailable()!!!!!");
            release();
            return;
        }
        // Must run before playerData is replaced, because release and its helpers act on the old
        // data; otherwise a different old player would never be released. Handing over the same
        // player instance skips this teardown.
        if (playerData != null && storePlayerData.player != this.playerData.player) {
            Logger.debug(TAG, "storeVideoPlayer internalStorePlayerData " + this.playerData);
            release();
        }
        this.playerData = storePlayerData;
        // Zeroes the saved offset; showMiniPlayer uses it only when no holder is current.
        resetPosition();

        // A watch-log schedule from earlier data is cleared, so at most one Watcher runs.
        if (watchLogTracker != null) {
            watchLogTracker.clearWatchEvent();
            watchLogTracker = null;
        }

        // Watch logging and PK polling apply only to on-air streams; recorded content goes
        // straight to the block-list registration.
        if (isOnAir()) {
            String streamId = getStreamId();
            List<Long> watchTimes = playerData.watchTimes;
            // The Watcher needs both a stream id and at least one scheduled time. The id comes
            // from containerState through getStreamId, not from playInfo.
            if (!TextUtils.isEmpty(streamId) &&
                    watchTimes != null && watchTimes.size() > 0) {
                watchLogTracker = new Watcher(getStreamId(), watchTimes);
                watchLogTracker.scheduleWatchEvent();
            }

            if (pkInfoPolling != null) {
                pkInfoPolling.stopPolling();
                pkInfoPolling = null;
            }

            // Without pkInfo, the poller is created with an empty match id and a null PK view.
            String pkMatchId;
            if (playerData.pkInfo != null) {
                pkMatchId = playerData.pkInfo.getPkMatchId();
            } else {
                pkMatchId = "";
            }
            // PK polling is keyed on the stream id from playInfo and reports to pkInfoListener.
            if (playerData.playInfo != null && playerData.playInfo.getStream() != null) {
                pkInfoPolling = new PKInfoPollingManager(playerData.playInfo.getStream().getStreamId(),
                        pkMatchId, playerData.pkInfo, pkInfoListener);
                // Polling is started here by posting the manager's poll task after its interval,
                // after removing any queued copy. The first poll therefore lands one interval
                // after the data is stored, and the task is never queued twice.
                PKInfoPollingManager polling = pkInfoPolling;
                if (polling.running) {
                    Logger.debug("PKInfoPollingManager", "startPolling break running " + polling.running);
                } else {
                    polling.running = true;
                    polling.handler.removeCallbacks(polling.pollTask);
                    polling.handler.postDelayed(polling.pollTask, polling.pollIntervalMs);
                }
            }
        }
        // Removing before adding keeps repeated stores from registering this manager twice for
        // block events.
        ViewerBlockListManager.getInstance().removeListener(this);
        ViewerBlockListManager.getInstance().addListener(this);
    }

    /**
     * Receives PK match updates from PKInfoPollingManager and starts or stops the second player to
     * match them.
     */
    private PKInfoListener pkInfoListener = new PKInfoListener() {
        @Override
        public void updatePkInfo(PKInfoView pkInfoView) {
            Logger.debug(TAG, "startPKMatch  pkInfoView " + pkInfoView);
            if (pkInfoView == null) {
                Logger.debug(TAG, "startPKMatch  pkInfoView == null ");
                return;
            }
            // The new PK view replaces the old one, and its match id is copied into both onAirInfo
            // and playInfo so later readers agree.
            playerData.pkInfo = pkInfoView;
            if (playerData.onAirInfo != null) {
                playerData.onAirInfo.setPkMatchId(pkInfoView.getPkMatchId());
            }
            if (playerData.playInfo != null) {
                playerData.playInfo.setPkMatchId(pkInfoView.getPkMatchId());
            }
            // The sub player's URL follows the main player's protocol. If channelId starts with
            // rtmp, the PK stream's RTMP URL is used; otherwise its regular play URL is used.
            // pkInfo was just set, so the PK stream is read from the new view.
            playerData.channelName = playerData.channelId.startsWith("rtmp") ?
                    playerData.pkInfo.getPkStream().getRtmpPlayUrl() :
                    playerData.pkInfo.getPkStream().getPlayUrl();
            if (miniPlayerHolder != null) {
                // The main view is moved back to the origin before the split layout is shown.
                miniPlayerHolder.setTranslation(0, 0);
            }
            // Any running sub player is torn down first, so a new match always gets a fresh player
            // rather than one still pointed at the previous URL.
            closeSubMiniPlayer();
            // initSubPlayer fails when the activity is gone; then nothing is shown and no URL is
            // prepared.
            if (initSubPlayer()) {
                showSubMiniPlayer();
                if (playerData.miniPlayer != null && playerData.channelName != null) {
                    playerData.miniPlayer.prepare(Uri.parse(playerData.channelName));
                }
            }
        }

        @Override
        public void stop() {
            Logger.debug(TAG, "endPKMatch");
            // Clearing pkInfo and channelName makes showSubMiniPlayer and the sub status logic
            // fall back to main-only until a new match arrives.
            playerData.pkInfo = null;
            if (playerData.onAirInfo != null) {
                playerData.onAirInfo.setPkMatchId(null);
            }
            if (playerData.playInfo != null) {
                playerData.playInfo.setPkMatchId(null);
            }
            playerData.channelName = null;
            if (miniPlayerHolder != null) {
                miniPlayerHolder.setTranslation(0, 0);
            }
            closeSubMiniPlayer();
        }
    };

    @Override
    public final void showMiniPlayer(ViewGroup root) {
        Logger.debug(TAG, "showMiniPlayer  root " + root);
        // Without a root there is nothing to attach to, and the current state is left untouched.
        if (root == null) {
            Logger.debug(TAG, "showMiniPlayer  root == null ");
            return;
        }
        // Only an activity context is remembered; initSubPlayer later needs it to build the sub
        // player.
        if (root.getContext() instanceof Activity) {
            activityRef = new WeakReference<>((Activity) root.getContext());
        }

        Object tag = root.getTag();
        // The root's tag is reserved for the holder; any other tag object is a hard error rather
        // than being overwritten.
        if (tag != null && !(tag instanceof MiniPlayerHolder)) {
            Logger.warn(TAG, "showMiniPlayer  root == null ");
            throw new RuntimeException("not support content Tag!!!!!!!!!!!!!!!");
        }

        // With no usable data, a holder left on the root is detached and everything is released,
        // so a root never keeps showing a stale player.
        if (playerData == null || !playerData.isReady()) {
            if (tag != null && tag instanceof MiniPlayerHolder) {
                ((MiniPlayerHolder) tag).detachRootView();
            }
            Logger.debug(TAG, "showMiniPlayer  !internalStorePlayerData.isAvailable()");
            release();
            return;
        }

        MiniPlayerHolder mh;
        // An existing MiniPlayerHolderImpl on this root is reused. Any other MiniPlayerHolder is
        // detached and replaced by a new implementation, which is stored back in the tag.
        if (tag != null && tag instanceof MiniPlayerHolderImpl) {
            mh = (MiniPlayerHolder) tag;

        } else {
            if (tag != null && tag instanceof MiniPlayerHolder) {
                ((MiniPlayerHolder) tag).detachRootView();
            }
            mh = new MiniPlayerHolderImpl();
            mh.attachRootView(root);
            root.setTag(mh);
        }

        playerData.player.setVideoPlayerLogger(mainPlayerLogger);

        // The tracker kept in subSettings wraps this manager as the main player's listener. It is
        // created once per data object and pointed at this manager again on every show.
        if (playerData.subSettings == null) {
            StorePlayerData playerInfo = this.playerData;
            StatusTrackingListener statusTrackingListener = new StatusTrackingListener();
            statusTrackingListener.delegate = this;
            playerInfo.subSettings = statusTrackingListener;
        }
        VideoPlayer mainPlayer = playerData.player;
        StatusTrackingListener mainTracker = playerData.subSettings;
        mainTracker.delegate = this;
        mainPlayer.setVideoPlayerListener(mainTracker);
        mh.bindPlayer(root, playerData);
        // The position carries over from the currently shown holder when moving to a new root;
        // otherwise it comes from the offset saved by closeUi.
        if (miniPlayerHolder != null) {
            mh.setTranslation(miniPlayerHolder.getTranslationX(),
                    miniPlayerHolder.getTranslationY());
        } else {
            mh.setTranslation(savedX, savedY);
        }
        // A different previous holder is hidden, so only one mini player is visible.
        if (miniPlayerHolder != null && mh != miniPlayerHolder) {
            miniPlayerHolder.hide();
        }
        miniPlayerHolder = mh;
        mainLayer.bindLayer(mh.getLayerViewGroup());
        // Only one join check is ever pending: a queued one is dropped before a new one is posted
        // 500 ms later, so quick repeated shows lead to a single join.
        handler.removeMessages(100);
        handler.sendEmptyMessageDelayed(100, 500);

        // Audio-only streams get a cover layer with the title and subtitle in place of video; any
        // other live mode closes that layer.
        boolean audio = playerData != null &&
                playerData.playInfo != null &&
                playerData.playInfo.getStream() != null &&
                playerData.playInfo.getStream().getLiveMode().equals(LiveMode.AUDIO);
        if (audio) {
            LayerManager.LayerMessageData coverData;
            if (playerData == null) {
                Logger.debug(TAG, "buildComplexMessageData internalStorePlayerData == null");
                coverData = new LayerManager.LayerMessageData(PipMessageCodes.MessageCodes.AUDIO_COVER, "");
            } else {
                coverData = new LayerManager.LayerMessageData(PipMessageCodes.MessageCodes.AUDIO_COVER, "",
                        playerData.title, playerData.subtitle);
            }
            mainLayer.showLayerMessage(LayerManager.LayerType.LAYER_TYPE_1, coverData);
        } else {
            mainLayer.closeLayerMessage(LayerManager.LayerType.LAYER_TYPE_1);
        }

        // The status layer is synced to the tracker's last recorded status, because callbacks
        // fired while no holder was bound are not replayed. A player that is playing, with a
        // tracker that also says playing, hides the layer outright.
        if (playerData.player.isPlaying() && playerData.subSettings != null
                && playerData.subSettings.status == StatusTrackingListener.PlayerStatus.PLAYER_STATUS_PLAYING) {
            mainLayer.closeLayerMessage(LayerManager.LayerType.LAYER_TYPE_2);
        } else {
            // INIT through PREPARED show the status name as text. READY shows it only when the
            // player is not actually playing, PAUSED shows the pause layer, and COMPLETION tears
            // the mini player down.
            StatusTrackingListener.PlayerStatus status = playerData.subSettings.status;
            switch (status) {
                case PLAYER_STATUS_INIT:
                case PLAYER_STATUS_BUFFERING:
                case PLAYER_STATUS_PREPARING:
                case PLAYER_STATUS_PREPARED:
                    mainLayer.showLayerMessage(LayerManager.LayerType.LAYER_TYPE_2,
                            buildMessageData(status.toString()));
                    break;
                case PLAYER_STATUS_READY:
                    if (playerData.player.isPlaying()) {
                        mainLayer.closeLayerMessage(LayerManager.LayerType.LAYER_TYPE_2);
                    } else {
                        mainLayer.showLayerMessage(LayerManager.LayerType.LAYER_TYPE_2,
                                buildMessageData(status.toString()));
                    }
                    break;
                case PLAYER_STATUS_PLAYING:
                    mainLayer.closeLayerMessage(LayerManager.LayerType.LAYER_TYPE_2);
                    break;
                case PLAYER_STATUS_PAUSED:
                    mainLayer.showLayerMessage(LayerManager.LayerType.LAYER_TYPE_2,
                            new LayerManager.LayerMessageData(PipMessageCodes.MessageCodes.PAUSED, ""));
                    break;
                case PLAYER_STATUS_COMPLETION:
                    release();
                    break;
            }
        }

        // Recorded content gets a position poller for highlight handling; live streams have it
        // stopped.
        updatePositionUpdater();
        Logger.debug(TAG, "showMiniPlayer player status " + playerData.subSettings.status);
        // The PK sub player is shown last, once the main holder and layers are bound.
        showSubMiniPlayer();
    }

    @Override
    public final void close() {
        Logger.debug(TAG, "startPlay");
        if (playerData == null || playerData.player == null) {
            return;
        }
        Logger.debug(TAG, "startPlay success!!");

        // In highlight mode with bookmarks, playback that has already reached the end of the last
        // bookmark restarts from the first bookmark. Example: with bookmarks 10000–20000 and
        // 30000–40000 ms, a position of 40000 seeks to 10000, while 35000 simply resumes.
        if (playerData != null && playerData.containerState != null && playerData.containerState.playHighlight &&
                playerData.playInfo != null && playerData.playInfo instanceof ViewerPlayInfoView) {
            Logger.debug(TAG, "startPlay bookmark auto play!!");
            ViewerPlayInfoView viewerPlayInfoView = (ViewerPlayInfoView) playerData.playInfo;
            if (viewerPlayInfoView != null && viewerPlayInfoView.getBookmarks() != null
                    && viewerPlayInfoView.getBookmarks().size() > 0) {
                long currentPosition = playerData.player.getCurrentPosition();
                ArrayList<BookmarkView> bookmarkViews = viewerPlayInfoView.getBookmarks();
                long firstPosition = bookmarkViews.get(0).getStartPosition();
                if (currentPosition >= bookmarkViews.get(bookmarkViews.size() - 1).getEndPosition()) {
                    playerData.player.seekTo((int) firstPosition);
                }
            }
        }
        playerData.player.start();
    }

    @Override
    public final void release() {
        Logger.debug(TAG, "closeMiniPlayer");
        if (scopeJob != null) {
            scopeJob.cancel((CancellationException) null);
        }
        scopeJob = null;
        coroutineScope = null;
        closeUi();
        closePlayer();
        closeSubMiniPlayer();
        resetPosition();
    }

    @Override
    public final boolean restoreVideoPlayer(PlayerRestorer iRestorePlayer) {
        Logger.debug(TAG, "restoreVideoPlayer ");
        if (iRestorePlayer == null) {
            Logger.debug(TAG, "restoreVideoPlayer iRestorePlayer == null!!!!");
            return false;
        }
        if (playerData == null) {
            Logger.debug(TAG, "restoreVideoPlayer internalStorePlayerData == null!!!!");
            return false;
        }
        boolean result = iRestorePlayer.restorePlayer(playerData);
        if (result) {
            closeUi();
        } else {
            closeUi();
            closePlayer();
            resetPosition();
        }
        // On failure closePlayer has already sent the leave request; on success no leave is sent
        // and the joined id is simply forgotten.
        playerData = null;
        handler.removeMessages(100);
        joinedStreamId = null;
        stopPositionUpdater();
        if (watchLogTracker != null) {
            watchLogTracker.clearWatchEvent();
            watchLogTracker = null;
        }
        if (pkInfoPolling != null) {
            pkInfoPolling.stopPolling();
            pkInfoPolling = null;
        }
        return result;
    }

    @Override
    public final boolean restoreSubVideoPlayer(PlayerRestorer iRestorePlayer) {
        Logger.debug(TAG, "restoreSubVideoPlayer ");
        if (iRestorePlayer == null) {
            Logger.debug(TAG, "restoreSubVideoPlayer iRestorePlayer == null!!!!");
            return false;
        }
        if (playerData == null) {
            Logger.debug(TAG, "restoreSubVideoPlayer internalStorePlayerData == null!!!!");
            return false;
        }
        boolean result = iRestorePlayer.restorePlayer(playerData);
        if (result) {
            closeSubUi();
        } else {
            closeSubMiniPlayer();
        }
        return result;
    }

    @Override
    public final boolean isEnabled() {
        return miniPlayerHolder != null;
    }

    @Override
    public final boolean isShowing() {
        return miniPlayerHolder != null;
    }

    @Override
    public final boolean isLayerShown(PlayerPredicate predicate) {
        // The predicate receives the current data as it is, which may be null before any store or
        // after a restore.
        StorePlayerData data = playerData;
        return predicate.accepts(data);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppStart() {
        Logger.debug(TAG, "Process state : foreground");
        if (isOnAir() && playerData != null && playerData.player != null) {
            VideoPlayerService.stopForegroundService(playerData.player);
            if (resumeSubOnForeground && miniPlayerHolder != null && miniPlayerHolder.getLayerViewGroup() != null &&
                    miniPlayerHolder.getLayerViewGroup().getContext() instanceof FragmentActivity) {
                resumeSubOnForeground = false;
                FragmentActivity context = (FragmentActivity) miniPlayerHolder.getLayerViewGroup().getContext();
                // The stored arguments object is reused and marked as coming from the mini player
                // before navigation.
                PlayerContainerFragment.PlayArguments arguments = playerData.containerState;
                arguments.fromPip = true;
                PageNavigator.navigateToPlayer(context, arguments);
            }
            return;
        }
        // For recorded content, the view, the position poller and the watch schedule are resumed.
        if (miniPlayerHolder != null) {
            miniPlayerHolder.resume();
        }

        updatePositionUpdater();
        if (watchLogTracker != null) {
            List<Long> intervalSecs = null;
            if (playerData != null && playerData.playInfo != null &&
                    playerData.playInfo instanceof ViewerPlayInfoView) {
                intervalSecs = ((ViewerPlayInfoView) playerData.playInfo).getWatchLogTransmissionIntervalSecs();
            }
            Watcher tracker = watchLogTracker;
            Logger.debug("Watcher", "resume ");
            // Server-supplied cumulative times replace the remaining slots. Example: [30, 90, 300]
            // seconds become gaps of 30000, 60000 and 210000 ms; previous starts at -1, so the
            // first entry is kept whole.
            if (intervalSecs != null && intervalSecs.size() > 0) {
                // cumulative seconds become millisecond gaps between transmissions
                List<Long> intervals = new ArrayList<>();
                if (intervalSecs != null) {
                    Long previous = -1L;
                    for (Long seconds : intervalSecs) {
                        Long millis = seconds * 1000L;
                        intervals.add(Long.valueOf(previous.longValue() != -1L
                                ? millis.longValue() - previous.longValue() : millis.longValue()));
                        previous = millis;
                    }
                }
                tracker.watchSlots.clear();
                tracker.watchSlots.addAll(intervals);
            }
            tracker.scheduleWatchEvent();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppStop() {
        Logger.debug(TAG, "Process state : background");
        if (isOnAir() && playerData != null && playerData.playInfo != null &&
                playerData.playInfo.getStream() != null && playerData.player != null) {
            StreamFollowingView streamFollowingView = playerData.playInfo.getStream();
            String thumbUrl = ImageSize.CoverS.toUrl(streamFollowingView.getCoverImageUrl());
            String title = streamFollowingView.getTitle();
            String channelName = streamFollowingView.getStreamer().getName();
            VideoPlayerService.startForegroundService(playerData.player,
                    thumbUrl, title, channelName);
            return;
        }
        // Recorded content is paused: the view, both status pollers, the position poller and the
        // pending watch message.
        if (miniPlayerHolder != null) {
            miniPlayerHolder.pause();
        }
        statusPoller.stopPolling();
        subStatusPoller.stopPolling();
        stopPositionUpdater();
        if (watchLogTracker != null) {
            Watcher tracker = watchLogTracker;
            Logger.debug("Watcher", "pause ");
            // A pending message 200 on the tracker's handler is removed; when none is queued,
            // nothing is saved.
            if (tracker.handler.hasMessages(200)) {
                tracker.handler.removeMessages(200);
                // keep the pending interval so that resuming starts with it
                if (tracker.currentDelay != null && tracker.watchSlots != null) {
                    tracker.watchSlots.add(0, tracker.currentDelay);
                }
            }
        }
    }

    @Override
    public void onUpdatePosition(long duration, long currentPosition, long bufferedPosition) {
        if (playerData == null ||
                playerData.containerState == null ||
                !playerData.containerState.playHighlight) {
            return;
        }
        if (playerData == null || playerData.playInfo == null ||
                !(playerData.playInfo instanceof ViewerPlayInfoView)) {
            Logger.debug(TAG, "updateHighlightPosition internalStorePlayerData == null || " +
                    "internalStorePlayerData.playInfoView == null || " +
                    "!(internalStorePlayerData.playInfoView instanceof ViewerPlayInfoView)");
            return;
        }
        ViewerPlayInfoView playInfoView = (ViewerPlayInfoView) playerData.playInfo;
        ArrayList<BookmarkView> bookmarkListView = playInfoView.getBookmarks();
        if (bookmarkListView == null || bookmarkListView.size() == 0) {
            Logger.debug(TAG, "updateHighlightPosition bookmarkListView == null || bookmarkListView.size() == 0");
            return;
        }
        // Past the last bookmark's end, the player pauses instead of running on.
        if (currentPosition >= bookmarkListView.get(bookmarkListView.size() - 1).getEndPosition()) {
            playerData.player.pause();
            return;
        }
        // The jump target is the first bookmark, in list order, that starts after the position.
        // Example with 10000–20000 and 30000–40000 ms: 15000 stays put, 25000 jumps to 30000, and
        // 5000 jumps to 10000.
        for (BookmarkView bookmark : bookmarkListView) {
            if (bookmark.contains(currentPosition)) {
                return;
            }
            if (currentPosition < bookmark.getStartPosition()) {
                playerData.player.seekTo((int) bookmark.getStartPosition());
                return;
            }
        }
    }

    /**
     * False without PK data; otherwise true only when the PK stream is audio-only.
     */
    private boolean isPkAudioMode() {
        return playerData == null || playerData.pkInfo == null ? false :
                playerData.pkInfo.getPkStream().getLiveMode().equals(LiveMode.AUDIO);
    }

    /**
     * Live streams never poll position. An existing poller on the same player is kept; otherwise a
     * new one is started with this manager as its listener.
     */
    private void updatePositionUpdater() {
        if (isOnAir()) {
            stopPositionUpdater();
            return;
        }
        if (positionUpdater != null && positionUpdater.player == playerData.player) {
            return;
        }
        stopPositionUpdater();
        if (playerData == null || playerData.player == null) {
            return;
        }
        Logger.debug(TAG, "startPositionUpdater");
        positionUpdater = new PlayingTimePoller(playerData.player);
        positionUpdater.listener = this;
        positionUpdater.start();
    }

    /**
     * Clearing the listener as well as stopping means the dropped poller holds no reference back
     * to this manager.
     */
    private void stopPositionUpdater() {
        if (positionUpdater != null) {
            Logger.debug(TAG, "stopPositionUpdater");
            positionUpdater.stop();
            positionUpdater.listener = null;
            positionUpdater = null;
        }
    }

    /**
     * Leaves only when tryToJoinStream recorded a join. Then the stream is left, and the program
     * too if its id is known, and the id is cleared so the leave is sent once.
     */
    private void tryToLeaveStream() {
        Logger.debug(TAG, "tryToLeaveStream alreadyCallJoinStreamId " + joinedStreamId);
        if (!TextUtils.isEmpty(joinedStreamId)) {
            Logger.debug(TAG, "leave streamId " + joinedStreamId);
            if (!TextUtils.isEmpty(joinedStreamId)) {
                PlayerService.leave(new StreamIdRequest(joinedStreamId), new LeaveStreamSubscriber(this));
            }

            String programId = getProgramId();
            Logger.debug(TAG, "leave programId " + programId);
            if (!TextUtils.isEmpty(programId)) {
                ChannelService2.leave(new ProgramIdRequest(programId), new LeaveProgramSubscriber(this));
            }
            // A join check still queued would otherwise record the id again after leaving.
            handler.removeMessages(100);
            joinedStreamId = null;
        }
    }

    /**
     * Detaches the view but keeps the player; for live streams the foreground service is stopped
     * as well.
     */
    private void closeUi() {
        Logger.debug(TAG, "closeUi ");
        if (miniPlayerHolder == null) {
            Logger.debug(TAG, "closeUi miniPlayerHolder == null");
            return;
        }
        if (isOnAir() && playerData != null && playerData.player != null) {
            VideoPlayerService.stopForegroundService(playerData.player);
        }

        // The offset is saved before detaching, so a later showMiniPlayer with no current holder
        // puts the view back where it was.
        savedX = miniPlayerHolder.getTranslationX();
        savedY = miniPlayerHolder.getTranslationY();

        miniPlayerHolder.detachRootView();
        miniPlayerHolder = null;
    }


    private void resetPosition() {
        Logger.debug(TAG, "resetPosition");
        savedX = 0;
        savedY = 0;
    }

    /**
     * Releases the main player and everything tied to it: status pollers, pending join, position
     * poller, stream leave, watch and PK schedules, and the block listener. The rest still runs
     * when the player is already null.
     */
    private void closePlayer() {
        Logger.debug(TAG, "closePlayer");
        if (playerData == null) {
            Logger.debug(TAG, "closePlayer internalStorePlayerData == null");
            return;
        }
        if (playerData.player != null) {
            Logger.debug(TAG, "closePlayer release player.");
            // The position is captured before clearSurface and before the reference is dropped.
            releasePlayerAndStorePosition();
            playerData.player.clearSurface();
            if (playerData.player instanceof RemoteVideoPlayer) {
                ((RemoteVideoPlayer) playerData.player).destroy();
                ((RemoteVideoPlayer) playerData.player).unbindService();
            }
            // Nulling marks the player as gone; the same data object stays in playerData.
            playerData.player = null;
        }
        statusPoller.release();
        subStatusPoller.release();
        handler.removeMessages(100);
        stopPositionUpdater();
        tryToLeaveStream();
        if (watchLogTracker != null) {
            watchLogTracker.clearWatchEvent();
            watchLogTracker = null;
        }
        if (pkInfoPolling != null) {
            pkInfoPolling.stopPolling();
            pkInfoPolling = null;
        }
        ViewerBlockListManager.getInstance().removeListener(this);
    }

    /**
     * True only when playInfo has a stream that reports on air. Missing data counts as not on air,
     * which routes callers to the recorded-content paths.
     */
    private boolean isOnAir() {
        return playerData != null && playerData.playInfo != null &&
                playerData.playInfo.getStream() != null &&
                playerData.playInfo.getStream().isOnAir();
    }

    /**
     * Saves the current position in ms into startTime and sets isLive before releasing. The player
     * stays referenced, so the SUSPEND path can prepare it again later.
     */
    private void releasePlayerAndStorePosition() {
        if (playerData == null) {
            Logger.debug(TAG, "releasePlayerAndStorePlayerPosition " +
                    "internalStorePlayerData == null");
            return;
        }
        if (playerData.player == null) {
            Logger.debug(TAG, "releasePlayerAndStorePlayerPosition " +
                    "internalStorePlayerData == null");
            return;
        }

        playerData.isLive = true;
        playerData.startTime = playerData.player.getCurrentPosition();
        Logger.debug(TAG, "releasePlayerAndStorePlayerPosition " +
                "play position " + playerData.startTime);
        playerData.player.release();
    }

    /**
     * TEXT_ONLY when there is no data; otherwise WITH_IMAGES carrying the title and subtitle.
     */
    private LayerManager.LayerMessageData buildMessageData(String message) {
        if (playerData == null) {
            Logger.debug(TAG, "buildComplexMessageData internalStorePlayerData == null");
            return new LayerManager.LayerMessageData(PipMessageCodes.MessageCodes.TEXT_ONLY, message);
        }
        return new LayerManager.LayerMessageData(PipMessageCodes.MessageCodes.WITH_IMAGES,
                message, playerData.title, playerData.subtitle);
    }

    /**
     * Sub-layer version of buildMessageData, using the PK stream's cover and the PK streamer's
     * profile image; any missing link falls back to text only.
     */
    private LayerManager.LayerMessageData buildSubMessageData(String message) {
        if (playerData == null || playerData.pkInfo == null
                || playerData.pkInfo.getPkStream() == null ||
                playerData.pkInfo.getPkStream().getStreamer() == null) {
            Logger.debug(TAG, "buildSubComplexMessageData internalStorePlayerData == null");
            return new LayerManager.LayerMessageData(PipMessageCodes.MessageCodes.TEXT_ONLY, message);
        }
        return new LayerManager.LayerMessageData(PipMessageCodes.MessageCodes.WITH_IMAGES,
                message,
                playerData.pkInfo.getPkStream().getCoverImageUrl(),
                playerData.pkInfo.getPkStream().getStreamer().getProfileImageUrl());
    }

    /**
     * Cover for the sub layer in PK audio mode; showSubMiniPlayer reaches it only after
     * isPkAudioMode has found pkInfo.
     */
    private LayerManager.LayerMessageData buildCoverMessageData() {
        if (playerData == null) {
            Logger.debug(TAG, "buildComplexMessageData internalStorePlayerData == null");
            return new LayerManager.LayerMessageData(PipMessageCodes.MessageCodes.AUDIO_COVER, "");
        }
        return new LayerManager.LayerMessageData(PipMessageCodes.MessageCodes.AUDIO_COVER, "",
                playerData.pkInfo.getPkStream().getCoverImageUrl(),
                playerData.pkInfo.getPkStream().getStreamer().getProfileImageUrl());
    }

    @Override
    public void onPlayerReady(VideoPlayer player) {
        Logger.debug(TAG, "onPlayerReady ");
        mainLayer.showLayerMessage(LayerManager.LayerType.LAYER_TYPE_2,
                buildMessageData("onPlayerReady"));
    }

    @Override
    public void onPreparing(VideoPlayer player) {
        Logger.debug(TAG, "onPreparing ");
        mainLayer.showLayerMessage(LayerManager.LayerType.LAYER_TYPE_2,
                buildMessageData("onPreparing"));
    }

    @Override
    public void onPrepared(VideoPlayer player) {
        Logger.debug(TAG, "onPrepared ");
        updatePositionUpdater();
        player.start();
    }

    @Override
    public void onBuffering(VideoPlayer player) {
        Logger.debug(TAG, "onBuffering ");
        statusPoller.scheduleNotRecoveredCheck();
        mainLayer.showLayerMessage(LayerManager.LayerType.LAYER_TYPE_2,
                buildMessageData("onBuffering"));
    }

    @Override
    public void onPlaying(VideoPlayer player, boolean playWhenReady) {
        Logger.debug(TAG, "onPlaying ");
        statusPoller.cancelNotRecoveredCheck();
        mainLayer.closeLayerMessage(LayerManager.LayerType.LAYER_TYPE_2);
    }

    @Override
    public void onPaused(VideoPlayer player) {
        Logger.debug(TAG, "onPaused ");
        statusPoller.cancelNotRecoveredCheck();
        mainLayer.showLayerMessage(LayerManager.LayerType.LAYER_TYPE_2,
                new LayerManager.LayerMessageData(PipMessageCodes.MessageCodes.PAUSED, ""));
    }

    @Override
    public void onCompletion(VideoPlayer player) {
        Logger.debug(TAG, "onCompletion ");
        pollStatus("onCompletion");
        if (!isOnAir()) {
            release();
        }
    }

    @Override
    public void onError(VideoPlayer player, Throwable e) {
        Logger.debug(TAG, "onError " + (e != null ? e.getMessage() : ""));
        statusPoller.cancelNotRecoveredCheck();
    }

    @Override
    public void onIOError(VideoPlayer source, int reason, String message) {
        Logger.debug(TAG, "onIOError reason " + reason);
        Logger.debug(TAG, "onIOError message " + message);
        Logger.debug(TAG, "onIOError playing " + (source != null ? source.isPlaying() : "player not exist"));
        pollStatus("onIOError");
        if (!isOnAir()) {
            release();
        }
    }

    @Override
    public void onShouldStartPlayback(long playbackPositionMs, boolean loading, boolean stalled) {
    }

    @Override
    public void onShouldContinueLoading(long totalLoadedBytes, String cacheKey, boolean loading, boolean stalled) {

    }

    @Override
    public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
        Logger.debug(TAG, "onVideoSizeChanged " + "width:" + width + " height:" + height);
        if (miniPlayerHolder != null) {
            miniPlayerHolder.updateVideoSize(width, height, pixelWidthHeightRatio);
        }
    }

    @Override
    public void onTracksSelected(long video, long audio, long position, long duration, long cachedPosition) {
        Logger.debug(TAG, "onTracksSelected ");
    }

    @Override
    public void onVolumeChanged(VideoPlayer source, int volume) {

    }

    @Override
    public void onFpsChanged(int current, int max) {
        Logger.debug(TAG, "onFpsChanged ");
    }

    /**
     * Status polling is used only for on-air streams.
     */
    private boolean needStatusPolling() {
        Logger.debug(TAG, "needStartGetStatusPolling ");
        if (isOnAir()) {
            return true;
        }
        return false;
    }

    /**
     * Starts main status polling with the container's stream id and tags the request with the
     * reason it was started.
     */
    private void pollStatus(String reason) {
        if (needStatusPolling()) {
            statusPoller.startPolling(getStreamId(), reason);
        }
    }

    /**
     * Falls back to an empty id when the data or containerState is missing.
     */
    private String getStreamId() {
        Logger.trace("getStreamId ");
        String streamId = "";
        if (playerData != null && playerData.containerState != null) {
            streamId = playerData.containerState.streamId;
        }
        return streamId;
    }

    /**
     * Id of the PK stream, or empty when no PK stream is known.
     */
    private String getSubStreamId() {
        Logger.trace("getSubStreamId ");
        String streamId = "";
        if (playerData != null && playerData.pkInfo != null
                && playerData.pkInfo.getPkStream() != null) {
            streamId = playerData.pkInfo.getPkStream().getStreamId();
        }
        return streamId;
    }

    @Override
    public void onGetStatusPollingStarted(StreamStatusManager poller) {
        Logger.debug(TAG, "onGetStatusPollingStarted ");
    }

    @Override
    public void onGetStatusPollingStopped(StreamStatusManager poller) {
        Logger.debug(TAG, "onGetStatusPollingStopped ");
    }

    /**
     * Retry state for the main player. bufferingCount counts buffering results toward a forced
     * re-prepare, rtmpPreparedTimes counts re-prepares of a non-RTMP play URL, and
     * requestPlayAgain asks the next on-air result to prepare again.
     */
    private int bufferingCount = 0;
    private int rtmpPreparedTimes = 0;
    private boolean requestPlayAgain = false;
    private boolean subRequestPlayAgain = false;

    @Override
    public void onGetStatusResult(StreamStatusManager poller, OnAirStatusView liveStatus, Throwable error) {
        Logger.debug(TAG, "onGetStatusResult ");
        if (liveStatus == null) {
            Logger.debug(TAG, "onGetStatusResult liveStatus == null");
            mainLayer.showLayerMessage(LayerManager.LayerType.LAYER_TYPE_2,
                    buildMessageData("Network error"));
            requestPlayAgain = true;
            return;
        }
        if (playerData == null) {
            Logger.debug(TAG, "onGetStatusResult internalStorePlayerData == null ");
            poller.stopPolling();
            mainLayer.showLayerMessage(LayerManager.LayerType.LAYER_TYPE_2,
                    buildMessageData("get status internalStorePlayerData == null"));
            return;
        }
        if (liveStatus.getStatus() == StreamStatus.ON_AIR) {
            Logger.debug(TAG, "onGetStatusResult ON_AIR requestPlayAgain " + requestPlayAgain);
            Logger.debug(TAG, "onGetStatusResult ON_AIR status "+(playerData.subSettings!=null?
                    playerData.subSettings.status:""));
            // A tracker still at INIT means the player never started, so the result is treated as
            // a replay request.
            if (playerData.subSettings != null &&
                    playerData.subSettings.status == StatusTrackingListener.PlayerStatus.PLAYER_STATUS_INIT) {
                requestPlayAgain = true;
            }
            if (playerData.player.isPlaying()) {
                Logger.debug(TAG, "onGetStatusResult playerController.isPlaying()");
                poller.stopPolling();
                mainLayer.closeLayerMessage(LayerManager.LayerType.LAYER_TYPE_2);
                return;
            }
            if (requestPlayAgain) {
                Logger.debug(TAG, "onGetStatusResult requestPlayAgain ");
                poller.stopPolling();
                playerData.player.prepare(Uri.parse(playerData.channelId));
                requestPlayAgain = false;
                return;
            }
            if (playerData != null && !TextUtils.isEmpty(playerData.hlsUrl)) {
                Logger.debug(TAG, "onGetStatusResult hlsUrl " + playerData.hlsUrl);
                poller.stopPolling();
                playerData.player.prepare(Uri.parse(playerData.hlsUrl));
                return;
            }
            if (playerData.subSettings != null &&
                    playerData.subSettings.status == StatusTrackingListener.PlayerStatus.PLAYER_STATUS_BUFFERING) {
                Logger.debug(TAG, "onGetStatusResult playerController.isBuffering receivedBuffingCallbackCount " + bufferingCount);
                bufferingCount++;
                // While buffering, results only show a retry message until the third one, which
                // forces a re-prepare of channelId and resets the count. Example: counts 1 and 2
                // return early, and count 3 prepares.
                if (bufferingCount < 3) {
                    mainLayer.showLayerMessage(LayerManager.LayerType.LAYER_TYPE_2,
                            buildMessageData("get status buffering retry"));
                    return;
                }
                poller.stopPolling();
                playerData.player.prepare(Uri.parse(playerData.channelId));
                bufferingCount = 0;
                // For a non-RTMP play URL, every fifth forced re-prepare stores that URL in
                // hlsUrl, so the next on-air result prepares it; the other times hlsUrl is
                // cleared. Example: rtmpPreparedTimes of 5 or 10 sets hlsUrl, and 1 to 4 clear it.
                if (playerData.playInfo == null || TextUtils.isEmpty(playerData.playInfo.getPlayUrl()) ||
                        playerData.playInfo.getPlayUrl().startsWith("rtmp")) {
                    return;
                }
                rtmpPreparedTimes ++;
                Logger.debug(TAG, "onGetStatusResult playerController.isBuffering rtmpPreparedTimes " + rtmpPreparedTimes);
                if (rtmpPreparedTimes % 5 == 0) {
                    playerData.hlsUrl = playerData.playInfo.getPlayUrl();
                } else {
                    playerData.hlsUrl = null;
                }
            }
        } else {
            // A suspended stream releases the player while keeping its position, and flags a
            // replay for when it is on air again; other non-live statuses change nothing here.
            if (liveStatus.getStatus() == StreamStatus.SUSPEND) {
                Logger.debug(TAG, "onGetStatusResult SUSPEND");
                requestPlayAgain = true;
                if (playerData.player != null) {
                    releasePlayerAndStorePosition();
                }
                mainLayer.showLayerMessage(LayerManager.LayerType.LAYER_TYPE_2,
                        buildMessageData("suspend"));
            }
        }
    }

    /**
     * Main polling restarts when the buffering check was not cancelled in time.
     */
    @Override
    public void onStreamNotRecovered(StreamStatusManager poller) {
        pollStatus("continue over 5 sec since onBuffering called");
    }

    @Override
    public void onStreamBanned(StreamStatusManager poller, StreamerBannedView bannedInfo) {
        Logger.debug(TAG, "onStreamBanned " + bannedInfo);
        release();
    }

    @Override
    public void onStreamFinished(StreamStatusManager poller, OnAirResultView result) {
        Logger.debug(TAG, "onStreamFinished " + result);
        release();
    }

    @Override
    public void onReturnToHome(StreamStatusManager poller) {
        Logger.debug(TAG, "onReturnToHome ");
        release();
    }

    /**
     * Posted from onCompletedBlock.
     */
    private void closeOnBlock() {
        release();
    }

    @Override
    public void onCompletedBlock(String userId, @Nullable ResultContainer response) {
        if (playerData != null &&playerData.playInfo != null &&
                playerData.playInfo.getStream() != null &&
                playerData.playInfo.getStream().getStreamer() != null &&
                ViewerBlockListManager.getInstance().isBlocked(playerData.playInfo.getStream().getStreamer().getId())) {
            new Handler(Looper.getMainLooper()).post(this::closeOnBlock);
        }
    }

    @Override
    public void onFailedBlock(Throwable error) {

    }

    @Override
    public void onCompletedUnBlock(String userId, @Nullable ResultContainer response) {

    }

    @Override
    public void onFailedUnBlock(Throwable error) {

    }

    /**
     * Status listener for the PK sub player. It mirrors the main logic using channelName,
     * subHlsUrl, the tracker kept in mainSettings and the sub counters, and it only ever closes
     * the sub player.
     */
    private final StreamStatusManager.StreamStatusListener getStatusListener = new StreamStatusManager.StreamStatusListener() {
        @Override
        public void onGetStatusPollingStarted(StreamStatusManager poller) {
            Logger.debug(TAG, "sub onGetStatusPollingStarted ");
        }

        @Override
        public void onGetStatusPollingStopped(StreamStatusManager poller) {
            Logger.debug(TAG, "sub onGetStatusPollingStopped ");
        }

        @Override
        public void onGetStatusResult(StreamStatusManager poller, OnAirStatusView liveStatus, Throwable error) {
            Logger.debug(TAG, "sub onGetStatusResult ");
            if (liveStatus == null) {
                Logger.debug(TAG, "sub onGetStatusResult liveStatus == null");
                subLayer.showLayerMessage(LayerManager.LayerType.LAYER_TYPE_2,
                        buildSubMessageData("Network error"));
                subRequestPlayAgain = true;
                return;
            }
            if (playerData == null) {
                Logger.debug(TAG, "sub onGetStatusResult internalStorePlayerData == null ");
                poller.stopPolling();
                subLayer.showLayerMessage(LayerManager.LayerType.LAYER_TYPE_2,
                        buildSubMessageData("get status internalStorePlayerData == null"));
                return;
            }
            if (liveStatus.getStatus() == StreamStatus.ON_AIR) {
                Logger.debug(TAG, "sub onGetStatusResult ON_AIR subRequestPlayAgain " + subRequestPlayAgain);
                Logger.debug(TAG, "sub onGetStatusResult ON_AIR status "+(playerData.mainSettings!=null?
                        playerData.mainSettings.status:""));
                if (playerData.mainSettings != null &&
                        playerData.mainSettings.status == StatusTrackingListener.PlayerStatus.PLAYER_STATUS_INIT) {
                    subRequestPlayAgain = true;
                }
                // Unlike the main path, the sub player may be absent, so every prepare checks for
                // it first.
                if (playerData.miniPlayer != null && playerData.miniPlayer.isPlaying()) {
                    Logger.debug(TAG, "sub onGetStatusResult playerController.isPlaying()");
                    poller.stopPolling();
                    subLayer.closeLayerMessage(LayerManager.LayerType.LAYER_TYPE_2);
                    return;
                }
                if (subRequestPlayAgain) {
                    Logger.debug(TAG, "sub onGetStatusResult subRequestPlayAgain ");
                    poller.stopPolling();
                    if (playerData.miniPlayer != null && playerData.channelName != null) {
                        playerData.miniPlayer.prepare(Uri.parse(playerData.channelName));
                    }
                    subRequestPlayAgain = false;
                    return;
                }
                if (playerData != null && !TextUtils.isEmpty(playerData.subHlsUrl)) {
                    Logger.debug(TAG, "sub onGetStatusResult hlsUrl " + playerData.subHlsUrl);
                    poller.stopPolling();
                    if (playerData.miniPlayer != null) {
                        playerData.miniPlayer.prepare(Uri.parse(playerData.subHlsUrl));
                    }
                    return;
                }
                if (playerData.mainSettings != null &&
                        playerData.mainSettings.status == StatusTrackingListener.PlayerStatus.PLAYER_STATUS_BUFFERING) {
                    Logger.debug(TAG, "sub onGetStatusResult playerController.isBuffering receivedBuffingCallbackCount " + subBufferingCount);
                    subBufferingCount++;
                    // Same third-result threshold as the main player: for example, a
                    // subBufferingCount of 3 re-prepares channelName and resets the count.
                    if (subBufferingCount < 3) {
                        subLayer.showLayerMessage(LayerManager.LayerType.LAYER_TYPE_2,
                                buildSubMessageData("get status buffering retry"));
                        return;
                    }
                    poller.stopPolling();
                    if (playerData.miniPlayer != null && playerData.channelName != null) {
                        playerData.miniPlayer.prepare(Uri.parse(playerData.channelName));
                    }
                    subBufferingCount = 0;
                    if (playerData.pkInfo == null || playerData.pkInfo.getPkStream() == null ||
                            TextUtils.isEmpty(playerData.pkInfo.getPkStream().getPlayUrl()) ||
                            playerData.pkInfo.getPkStream().getPlayUrl().startsWith("rtmp")) {
                        return;
                    }
                    subRtmpPreparedTimes ++;
                    Logger.debug(TAG, "sub onGetStatusResult playerController.isBuffering rtmpPreparedTimes " + subRtmpPreparedTimes);
                    // Every fifth forced re-prepare of a non-RTMP PK URL switches the sub player
                    // to that URL through subHlsUrl.
                    if (subRtmpPreparedTimes % 5 == 0) {
                        playerData.subHlsUrl = playerData.pkInfo.getPkStream().getPlayUrl();
                    } else {
                        playerData.subHlsUrl = null;
                    }
                }
            } else {
                // On suspend the sub player is released but stays referenced, so a later replay
                // can prepare it again.
                if (liveStatus.getStatus() == StreamStatus.SUSPEND) {
                    Logger.debug(TAG, "sub onGetStatusResult SUSPEND");
                    subRequestPlayAgain = true;
                    if (playerData != null && playerData.miniPlayer != null) {
                        playerData.miniPlayer.release();
                    }
                    subLayer.showLayerMessage(LayerManager.LayerType.LAYER_TYPE_2, buildSubMessageData("suspend"));
                }
            }
        }

        @Override
        public void onStreamNotRecovered(StreamStatusManager poller) {
            poller.startPolling(getSubStreamId(), "onStreamNotRecovered");
        }

        @Override
        public void onStreamBanned(StreamStatusManager poller, StreamerBannedView bannedInfo) {
            // Problems with the PK stream close only the sub player; the main mini player keeps
            // playing.
            Logger.debug(TAG, "sub onStreamBanned " + bannedInfo);
            closeSubMiniPlayer();
        }

        @Override
        public void onStreamFinished(StreamStatusManager poller, OnAirResultView result) {
            Logger.debug(TAG, "sub onStreamFinished " + result);
            closeSubMiniPlayer();
        }

        @Override
        public void onReturnToHome(StreamStatusManager poller) {
            Logger.debug(TAG, "sub onReturnToHome ");
            closeSubMiniPlayer();
        }
    };

    /**
     * Declared after getStatusListener because field initializers run in textual order; declared
     * earlier, the listener passed here would still be null.
     */
    private final StreamStatusManager subStatusPoller = new StreamStatusManager(getStatusListener);

    /**
     * Returns the holder to the main-only layout, then releases the sub player.
     */
    private void closeSubMiniPlayer() {
        Logger.debug(TAG, "closeSubMiniPlayer ");
        closeSubUi();
        closeSubPlayer();
    }

    /**
     * Release, surface clearing and service unbinding mirror closePlayer, but no position is saved
     * and no stream is left.
     */
    private void closeSubPlayer() {
        Logger.debug(TAG, "closeSubPlayer");
        if (playerData == null) {
            Logger.debug(TAG, "closeSubPlayer internalStorePlayerData == null");
            return;
        }
        if (playerData.miniPlayer != null) {
            Logger.debug(TAG, "closeSubMiniPlayer release player.");
            playerData.miniPlayer.release();
            playerData.miniPlayer.clearSurface();
            if (playerData.miniPlayer instanceof RemoteVideoPlayer) {
                ((RemoteVideoPlayer) playerData.miniPlayer).destroy();
                ((RemoteVideoPlayer) playerData.miniPlayer).unbindService();
            }
            playerData.miniPlayer = null;
        }
        subStatusPoller.release();
    }


    /**
     * Leaves the sub player itself running; only the layout changes.
     */
    private void closeSubUi() {
        Logger.debug(TAG, "closeSubUi ");
        if (miniPlayerHolder != null) {
            miniPlayerHolder.showMainPlayer();
        }
    }

    /**
     * One-shot request to reopen the full player when the app returns to the foreground; set by
     * setPlayerState and cleared in onAppStart.
     */
    private boolean resumeSubOnForeground = false;

    @Override
    public final void setPlayerState(int playerState) {
        // XOR gives zero only for identical values, so the flag is true exactly when playerState
        // equals this constant, and false for any other value such as 0.
        resumeSubOnForeground = (playerState ^ 0x10400000) == 0;
    }

    /**
     * Shows the sub player only when a holder, PK data and a sub player all exist; otherwise it
     * keeps the main-only layout.
     */
    final void showSubMiniPlayer() {
        Logger.debug(TAG, "showSubMiniPlayer ");
        if (miniPlayerHolder == null) {
            Logger.debug(TAG, "showSubMiniPlayer miniPlayerHolder == null");
            return;
        }
        if (playerData == null || playerData.pkInfo == null) {
            Logger.debug(TAG, "showSubMiniPlayer internalStorePlayerData == null || " +
                    "internalStorePlayerData.pkInfoView == null");
            miniPlayerHolder.showMainPlayer();
            return;
        }

        if (playerData.miniPlayer == null) {
            Logger.debug(TAG, "showSubMiniPlayer init player failed!!");
            miniPlayerHolder.showMainPlayer();
            return;
        }
        playerData.miniPlayer.setVideoPlayerLogger(subPlayerLogger);

        // The sub player's tracker is kept in mainSettings and forwards to subPlayerListener.
        if (playerData.mainSettings == null) {
            StorePlayerData playerInfo = this.playerData;
            StatusTrackingListener statusTrackingListener = new StatusTrackingListener();
            statusTrackingListener.delegate = subPlayerListener;
            playerInfo.mainSettings = statusTrackingListener;
        }
        VideoPlayer subPlayer = playerData.miniPlayer;
        StatusTrackingListener subTracker = playerData.mainSettings;
        subTracker.delegate = subPlayerListener;
        subPlayer.setVideoPlayerListener(subTracker);
        miniPlayerHolder.bindSubPlayer();
        subLayer.bindLayer(miniPlayerHolder.getSubLayerViewGroup());

        if (isPkAudioMode()) {
            subLayer.showLayerMessage(LayerManager.LayerType.LAYER_TYPE_1,
                    buildCoverMessageData());
        } else {
            subLayer.closeLayerMessage(LayerManager.LayerType.LAYER_TYPE_1);
        }

        // Same status-to-layer mapping as the main player, applied to the sub layer; COMPLETION
        // closes only the sub player.
        if (playerData.miniPlayer.isPlaying() && playerData.mainSettings != null
                && playerData.mainSettings.status == StatusTrackingListener.PlayerStatus.PLAYER_STATUS_PLAYING) {
            subLayer.closeLayerMessage(LayerManager.LayerType.LAYER_TYPE_2);
        } else {
            StatusTrackingListener.PlayerStatus status = playerData.mainSettings.status;
            switch (status) {
                case PLAYER_STATUS_INIT:
                case PLAYER_STATUS_BUFFERING:
                case PLAYER_STATUS_PREPARING:
                case PLAYER_STATUS_PREPARED:
                    subLayer.showLayerMessage(LayerManager.LayerType.LAYER_TYPE_2,
                            buildSubMessageData(status.toString()));
                    break;
                case PLAYER_STATUS_READY:
                    if (playerData.miniPlayer.isPlaying()) {
                        subLayer.closeLayerMessage(LayerManager.LayerType.LAYER_TYPE_2);
                    } else {
                        subLayer.showLayerMessage(LayerManager.LayerType.LAYER_TYPE_2,
                                buildSubMessageData(status.toString()));
                    }
                    break;
                case PLAYER_STATUS_PLAYING:
                    subLayer.closeLayerMessage(LayerManager.LayerType.LAYER_TYPE_2);
                    break;
                case PLAYER_STATUS_PAUSED:
                    subLayer.showLayerMessage(LayerManager.LayerType.LAYER_TYPE_2,
                            new LayerManager.LayerMessageData(PipMessageCodes.MessageCodes.PAUSED, ""));
                    break;
                case PLAYER_STATUS_COMPLETION:
                    closeSubMiniPlayer();
                    break;
            }
        }
    }

    /**
     * Bundle handed over through storeVideoPlayer and read by every path; only restoreVideoPlayer
     * sets it back to null.
     */
    private StorePlayerData playerData;

    /**
     * Sub-player counterparts of bufferingCount and rtmpPreparedTimes.
     */
    private int subBufferingCount = 0;
    private int subRtmpPreparedTimes = 0;

    /**
     * Callbacks for the PK sub player, arriving through the tracker kept in mainSettings; they
     * drive subLayer and subStatusPoller.
     */
    VideoPlayerListener subPlayerListener = new VideoPlayerListener() {
        @Override
        public void onPlayerReady(VideoPlayer source) {
            Logger.debug(TAG, "sub onPlayerReady ");
            subLayer.showLayerMessage(LayerManager.LayerType.LAYER_TYPE_2,
                    buildSubMessageData("onPlayerReady"));
        }

        @Override
        public void onPreparing(VideoPlayer source) {
            Logger.debug(TAG, "sub onPreparing ");
            subLayer.showLayerMessage(LayerManager.LayerType.LAYER_TYPE_2,
                    buildSubMessageData("onPreparing"));
        }

        @Override
        public void onPrepared(VideoPlayer source) {
            // The sub player starts right after preparing; no position poller is kept for it.
            Logger.debug(TAG, "sub onPrepared ");
            source.start();
        }

        @Override
        public void onBuffering(VideoPlayer source) {
            Logger.debug(TAG, "sub onBuffering ");
            subStatusPoller.scheduleNotRecoveredCheck();
            subLayer.showLayerMessage(LayerManager.LayerType.LAYER_TYPE_2,
                    buildSubMessageData("onBuffering"));
        }

        @Override
        public void onPlaying(VideoPlayer source, boolean playWhenReady) {
            Logger.debug(TAG, "sub onPlaying ");
            subStatusPoller.cancelNotRecoveredCheck();
            subLayer.closeLayerMessage(LayerManager.LayerType.LAYER_TYPE_2);
        }

        @Override
        public void onPaused(VideoPlayer source) {
            Logger.debug(TAG, "sub onPaused ");
            subStatusPoller.cancelNotRecoveredCheck();
            subLayer.showLayerMessage(LayerManager.LayerType.LAYER_TYPE_2,
                    new LayerManager.LayerMessageData(PipMessageCodes.MessageCodes.PAUSED, ""));
        }

        @Override
        public void onCompletion(VideoPlayer source) {
            Logger.debug(TAG, "sub onCompletion ");
            subStatusPoller.startPolling(getSubStreamId(), "sub onCompletion");
        }

        @Override
        public void onError(VideoPlayer source, Throwable e) {
            Logger.debug(TAG, "sub onError " + (e != null ? e.getMessage() : ""));
            subStatusPoller.cancelNotRecoveredCheck();
        }

        @Override
        public void onIOError(VideoPlayer source, int reason, String message) {
            Logger.debug(TAG, "sub onIOError reason " + reason);
            Logger.debug(TAG, "sub onIOError message " + message);
            Logger.debug(TAG, "sub onIOError playing " + (source != null ? source.isPlaying() : "player not exist"));
            subStatusPoller.startPolling(getSubStreamId(), "sub onIOError");
        }

        @Override
        public void onShouldStartPlayback(long playbackPositionMs, boolean loading, boolean stalled) {
            Logger.debug(TAG, "sub onShouldStartPlayback ");
        }

        @Override
        public void onShouldContinueLoading(long totalLoadedBytes, String cacheKey, boolean loading, boolean stalled) {

        }

        @Override
        public void onVideoSizeChanged(int width, int height, float pixelWidthHeightRatio) {
            Logger.debug(TAG, "sub onVideoSizeChanged " + "width:" + width + " height:" + height);
            if (miniPlayerHolder != null) {
                miniPlayerHolder.updateSubVideoSize(width, height, pixelWidthHeightRatio);
            }
        }

        @Override
        public void onTracksSelected(long video, long audio, long position, long duration, long cachedPosition) {
            Logger.debug(TAG, "sub onTracksSelected ");
        }

        @Override
        public void onVolumeChanged(VideoPlayer source, int volume) {

        }

        @Override
        public void onFpsChanged(int current, int max) {
            Logger.debug(TAG, "sub onFpsChanged ");
        }
    };

    /**
     * Bound to the looper of the thread that constructs the manager, so tryToJoinStream runs on
     * that thread. Message 100 is the delayed join check posted by showMiniPlayer.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    tryToJoinStream();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Records the play-info stream id as joined unless it is empty or already recorded;
     * tryToLeaveStream later uses this id to decide whether to leave.
     */
    private void tryToJoinStream() {
        if (playerData == null || playerData.playInfo == null || playerData.playInfo.getStream() == null) {
            Logger.debug(TAG, "tryToJoinStream internalStorePlayerData == null || " +
                    "internalStorePlayerData.playInfoView == null || " +
                    "internalStorePlayerData.playInfoView.getStream() == null!!!");
            return;
        }
        String streamId = playerData.playInfo.getStream().getStreamId();
        Logger.debug(TAG, "tryToJoinStream streamId " + streamId);
        Logger.debug(TAG, "tryToJoinStream alreadyCallJoinStreamId " + joinedStreamId);
        if (TextUtils.isEmpty(streamId) || streamId.equals(joinedStreamId)) {
            Logger.debug(TAG, "tryToJoinStream TextUtils.isEmpty(streamId) || streamId.equals(alreadyCallJoinStreamId) !!!");
            return;
        }
        joinedStreamId = streamId;
    }

    /**
     * Builds the PK sub player into playerData.miniPlayer. Returns false when no activity is
     * available, which makes updatePkInfo skip showing and preparing it.
     */
    private boolean initSubPlayer() {
        Logger.debug(TAG, "initPlayer - remote player:" + FeatureFlags.enableRemotePlayer.getValue());
        Activity activity = activityRef != null ? activityRef.get() : null;
        if (activity == null) {
            Logger.debug(TAG, "initPlayer activity == null");
            return false;
        }
        // With the remote flag on, the player is built on the application context with
        // LiveVideoPlayerService; otherwise an in-process wrapper is built on the activity. Both
        // take the same eight buffer settings.
        if (FeatureFlags.enableRemotePlayer.getValue()) {
            playerData.miniPlayer = new RemoteVideoPlayer(LineCastApp.getInstance(),
                    LiveVideoPlayerService.class,
                    true,
                    FeatureFlags.rtmpMinBufferMs.getValue(),
                    FeatureFlags.rtmpMaxBufferMs.getValue(),
                    FeatureFlags.rtmpBufferForPlaybackMs.getValue(),
                    FeatureFlags.rtmpBufferForPlaybackAfterRebufferMs.getValue(),
                    FeatureFlags.hlsMinBufferMs.getValue(),
                    FeatureFlags.hlsMaxBufferMs.getValue(),
                    FeatureFlags.hlsBufferForPlaybackMs.getValue(),
                    FeatureFlags.hlsBufferForPlaybackAfterRebufferMs.getValue());
        } else {
            playerData.miniPlayer = new VideoPlayerWrapper(activity,
                    FeatureFlags.rtmpMinBufferMs.getValue(),
                    FeatureFlags.rtmpMaxBufferMs.getValue(),
                    FeatureFlags.rtmpBufferForPlaybackMs.getValue(),
                    FeatureFlags.rtmpBufferForPlaybackAfterRebufferMs.getValue(),
                    FeatureFlags.hlsMinBufferMs.getValue(),
                    FeatureFlags.hlsMaxBufferMs.getValue(),
                    FeatureFlags.hlsBufferForPlaybackMs.getValue(),
                    FeatureFlags.hlsBufferForPlaybackAfterRebufferMs.getValue());
        }
        // A remote player binds its service here, and its connection callback is handed this
        // manager.
        if (playerData.miniPlayer instanceof RemoteVideoPlayer) {
            ((RemoteVideoPlayer) playerData.miniPlayer).bindService();
            ((RemoteVideoPlayer) playerData.miniPlayer).setServiceConnection(new SubMiniPlayerConnection(this));
        }
        // Logging arguments come from the activity in both cases.
        playerData.miniPlayer.setArguments(PlayerLogBundleFactory.createLogArguments(activity));
        return true;
    }

    /**
     * Stream id recorded by tryToJoinStream; a non-empty value means a leave request is sent on
     * close.
     */
    private String joinedStreamId;

    /**
     * Prefers the program object's id and falls back to programId; the result is empty when the
     * data or containerState is missing.
     */
    private String getProgramId() {
        String programId;
        if (playerData == null || playerData.containerState == null) {
            programId = "";
            Logger.debug(TAG, "getProgramId internalStorePlayerData == null || internalStorePlayerData." +
                    "arguments == null!!!");
        } else {
            programId = playerData.containerState.program == null ?
                    playerData.containerState.programId :
                    playerData.containerState.program.getProgramId();
        }
        return programId;
    }
}
