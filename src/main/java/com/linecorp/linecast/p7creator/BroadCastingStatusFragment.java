/*
 * Drives the on-screen status overlay of a live broadcast: it inflates one of two layouts,
 * depending on whether a CheckScheduleView was supplied, and shows the streamer's title, level,
 * animated viewer, like and ruby counts, the stream clock and a horizontal list of active viewers.
 * Taps are turned into Uri actions for the host's StatusInteractionListener or into EventBus
 * QueryItem events. A TimeUpdater calls back into onUpdateTime each tick, which refreshes the
 * clock, posts a StatusEvent and schedules timed notices. The host is expected to call startRecord
 * when the stream goes live and updateContents on each stats refresh; updateContents is what
 * actually starts the timer.
 */
package com.linecorp.linecast.p7creator;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.caller.ApiException;
import com.linecorp.linecast.apiclient.caller.HeaderResponse;
import com.linecorp.linecast.apiclient.callback.BaseContextSubscriber;
import com.linecorp.linecast.apiclient.p7model.BlockRequest;
import com.linecorp.linecast.apiclient.p7model.ChannelView;
import com.linecorp.linecast.apiclient.p7model.CheckScheduleView;
import com.linecorp.linecast.apiclient.p7model.PlayInfoView;
import com.linecorp.linecast.apiclient.p7model.UserView;
import com.linecorp.linecast.apiclient.p7model.enums.AccessPolicy;
import com.linecorp.linecast.apiservice.ChannelService2;
import com.linecorp.linecast.events.FollowStatusEvent;
import com.linecorp.linecast.level.StreamerLevelViews;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.network.obs.ImageSize;
import com.linecorp.linecast.p7chat.ActiveViewerManager;
import com.linecorp.linecast.p7chat.model.data.User;
import com.linecorp.linecast.p7creator.event.QueryItem;
import com.linecorp.linecast.util.FragmentUtils;
import com.linecorp.linecast.p7creator.pk.TimeFormatter;
import com.linecorp.linecast.p7creator.pk.TimeUpdater;
import com.linecorp.linecast.ui.animation.HeartAnimator;
import com.linecorp.linecast.ui.common.CountAnimator;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.common.component.LevelTextView;
import com.linecorp.linecast.ui.common.listing.itemview.ActiveViewerItem;
import com.linecorp.linecast.util.CountFormatter;
import com.linecorp.linecast.util.ViewLayoutUtils;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.Locale;

public class BroadCastingStatusFragment extends BaseFragment implements View.OnClickListener, TimeUpdater.TimeUpdateListener {
    private static final String TAG = "BroadCastingStatusFragment";

    /**
     * Thresholds are remaining time in milliseconds; the zero entry marks the start-of-stream
     * notice rather than an amount of time left.
     */
    private static final long FULLTIME_MINUTE = 0L;
    private static final long FIFTEEN_MINUTE = FULLTIME_MINUTE + (15 * 60 * 1000L);
    private static final long FIVE_MINUTE = FULLTIME_MINUTE + (5 * 60 * 1000L);
    private static final long ONE_MINUTE = FULLTIME_MINUTE + (1 * 60 * 1000L);
    /**
     * Width of the window, 30 s, in which a threshold notice may still be shown after the
     * remaining time crosses it; it also bounds the start-of-stream notice to the first 30 s
     * elapsed.
     */
    private static final long NOTI_DURATION = 1L * 30 * 1000L;

    private StatusInteractionListener mListener;

    private TextView tvRecordTitle;
    private TextView tvRecordTime;
    private ImageView recordTime;
    private ImageView inviteListBtn;
    private ImageView followBtn;
    private View vipButton;
    private TextView vipText;

    private TextView tvWatchCount;
    private TextView tvLikeCount;
    private TextView tvRubyCount;
    private ImageView actionbarStop;
    private TextView tvChannelTitle;
    private ImageView imageViewStreamerImage;
    private LevelTextView textViewStreamerLevel;
    private ViewGroup rubyGroupInPk;
    private TextView tvRubyCountInPk;
    private TextView tvWatchCountInPk;

    // header group
    private View headerChannelInfoGroup;
    private View headerChannelInfoContainer;
    private View headerInfoGroup;
    private View headerButtonGroup;
    private View headerTimeGroup;

    /**
     * Blinking animation for the clock in the last minute; it is non-null only while blinking,
     * which keeps onUpdateTime from restarting it on every tick.
     */
    private Animation redTimeAnimation;

    private CountAnimator watchCountUpdater;
    private CountAnimator likeCountUpdater;
    private CountAnimator rubyCountUpdater;
    private CountAnimator watchCountInPkUpdater;
    private CountAnimator rubyCountInPkUpdater;

    private ViewGroup profileInfoGroup;
    private ViewGroup profileGroup;
    private ViewGroup levelGroupInNormalMode;
    private RecyclerView activeUserRecyclerView;

    /**
     * False until the first updateContents call after a view is created, so the first stats jump
     * straight to their values and later ones animate.
     */
    private boolean contentUpdated = false;

    private TimeUpdater timeUpdater;

    /**
     * Built lazily in notice order (start, 15 min, 5 min, 1 min); entries are removed as they are
     * handled, so each notice is considered at most once per fragment.
     */
    private ArrayList<Pair<Long, String>> notiContitions;

    /**
     * When set, the clock counts down the remaining time instead of up, and the follow button acts
     * on this channel's id.
     */
    ChannelView channelView;

    /**
     * Chooses the inflated layout, so it has to be set before onCreateView; newInstance does this.
     */
    CheckScheduleView checkScheduleView;

    public CheckScheduleView getCheckScheduleView() {
        return checkScheduleView;
    }

    public void setCheckScheduleView(CheckScheduleView checkScheduleView) {
        this.checkScheduleView = checkScheduleView;
    }

    public static BroadCastingStatusFragment newInstance(CheckScheduleView checkScheduleView) {
        BroadCastingStatusFragment broadCastingStatusFragment = new BroadCastingStatusFragment();
        broadCastingStatusFragment.setCheckScheduleView(checkScheduleView);
        return broadCastingStatusFragment;
    }

    public BroadCastingStatusFragment() {
    }

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.log(TAG, "onCreateView");

        View rootView;

        // Several views looked up below, such as the channel info container, follow and VIP
        // buttons, earn container and channel title, may not exist in the inflated layout, hence
        // their null checks.
        if (checkScheduleView == null) {
            rootView = inflater.inflate(R.layout.fragment_broad_casting_status_new, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_broad_casting_status_user_channel_new, container, false);
        }

        profileGroup = rootView.findViewById(R.id.root);
        profileGroup.setVisibility(View.GONE); // GONE until stream started

        headerChannelInfoGroup = rootView.findViewById(R.id.header_user_channel_info_group);
        headerChannelInfoContainer = rootView.findViewById(R.id.channel_info_container);
        if (headerChannelInfoContainer!= null) {
            headerChannelInfoContainer.setOnClickListener(this);
        }
        headerInfoGroup = rootView.findViewById(R.id.header_channel_info_group);
        headerButtonGroup = rootView.findViewById(R.id.header_button_group);
        headerTimeGroup = rootView.findViewById(R.id.header_time_group);

        tvRecordTitle = rootView.findViewById(androidx.media.R.id.title);
        recordTime = rootView.findViewById(R.id.icon_time);
        tvRecordTime = rootView.findViewById(R.id.player_chat_time);
        tvWatchCount = rootView.findViewById(R.id.player_viewer_count);
        // The like counter is the only one built without the extra boolean flag, and its animateTo
        // return value drives the heart effect in setRecordInfo.
        watchCountUpdater = new CountAnimator(tvWatchCount, true);
        tvLikeCount = rootView.findViewById(R.id.player_like_count);
        likeCountUpdater = new CountAnimator(tvLikeCount);
        tvRubyCount = rootView.findViewById(R.id.player_ruby_count);
        rubyCountUpdater = new CountAnimator(tvRubyCount, true);
        actionbarStop = rootView.findViewById(R.id.actionbar_stop);
        actionbarStop.setOnClickListener(this);

        levelGroupInNormalMode = rootView.findViewById(R.id.level_group_in_normal_mode);
        textViewStreamerLevel = rootView.findViewById(R.id.streamer_level);
        imageViewStreamerImage = rootView.findViewById(R.id.profile);

        rubyGroupInPk = rootView.findViewById(R.id.ruby_group_in_pk_mode);
        tvRubyCountInPk = rootView.findViewById(R.id.ruby_count_in_pk_mode);
        rubyCountInPkUpdater = new CountAnimator(tvRubyCountInPk,
            5000L, true, new CountAnimator.CountFormatter() {
            @Override public Long parse(String formattedCount) {
                return CountFormatter.parseCount(formattedCount);
            }

            @Override public String format(long count) {
                return CountFormatter.formatCountUpTo(count, 100 * 1000 * 1000);
            }
        });

        tvWatchCountInPk = rootView.findViewById(R.id.viewer_count_in_pk_mode);
        watchCountInPkUpdater = new CountAnimator(tvWatchCountInPk,
            5000L, true, new CountAnimator.CountFormatter() {
            @Override public Long parse(String formattedCount) {
                return CountFormatter.parseCount(formattedCount);
            }

            @Override public String format(long count) {
                return CountFormatter.formatCountUpTo(count, 10 * 1000);
            }
        });

        profileInfoGroup = rootView.findViewById(R.id.profile_info);
        profileInfoGroup.setOnClickListener(this);

        activeUserRecyclerView = rootView.findViewById(R.id.active_user_recycler_view);
        // Each drag of the active viewer list is reported as an ActiveViewer_Swipe event, once per
        // drag start rather than per scroll step.
        activeUserRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    EventBus.getDefault().post(new QueryItem("ActiveViewer_Swipe", null, null));
                }
            }
        });

        inviteListBtn = rootView.findViewById(R.id.invitation_list_btn);
        followBtn = rootView.findViewById(R.id.btn_follow);
        if (followBtn != null) {
            followBtn.setOnClickListener(this);
        }

        vipButton = rootView.findViewById(R.id.vip_button);
        if (vipButton != null) {
            vipButton.setOnClickListener(this);
        }

        vipText = rootView.findViewById(R.id.vip_text);

        initActiveUserList();

        View earnContainer = rootView.findViewById(R.id.earn_container);
        if (earnContainer != null) {
            earnContainer.setOnClickListener(this);
        }

        tvChannelTitle = rootView.findViewById(R.id.channel_title);

        // Resetting here means a recreated view shows zeros and then takes its first real stats
        // without animation.
        contentUpdated = false;
        setRecordInfo(0, 0, 0, false);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {

        // The adapter comes from the activity's ActiveViewerManager and outlives this view, so it
        // is detached here so it does not keep referring to the destroyed RecyclerView; the blink
        // is cancelled and cleared so the next view starts with a fresh one.
        activeUserRecyclerView.clearOnScrollListeners();
        activeUserRecyclerView.setAdapter(null);
        if (redTimeAnimation != null) {
            redTimeAnimation.cancel();
            redTimeAnimation = null;
        }

        super.onDestroyView();
    }

    // The timer ticks from updateContents on, once the stream's time window is known; started
    // without it, its first tick finds no time left and ends the broadcast.
    private void initTimer() {
        timeUpdater = new TimeUpdater();
        timeUpdater.listener = this;
    }

    // region for active logging user
    private void initActiveUserList() {
        // Active viewers scroll horizontally; under right-to-left layout the fading edge is
        // switched off.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        activeUserRecyclerView.setLayoutManager(layoutManager);
        activeUserRecyclerView.setHasFixedSize(true);
        if (ViewLayoutUtils.isViewRtl(activeUserRecyclerView)) {
            activeUserRecyclerView.setHorizontalFadingEdgeEnabled(false);
        }

        // The adapter is only attached when the host is BroadCastingMainActivity; with any other
        // host the list stays empty.
        if (getActivity() instanceof BroadCastingMainActivity) {
            ActiveViewerManager activeViewerManager = ((BroadCastingMainActivity) getActivity()).activeLogger;
            activeUserRecyclerView.setAdapter(activeViewerManager.listing);
        }
    }
    // endregion

    // region setup view
    public void setupView(String titleTxt) {
        if (!FragmentUtils.isValid(this)) {
            return;
        }

        tvRecordTitle.setText(titleTxt);
        tvRecordTitle.requestLayout();

        BroadcastingView recorderManager = this.getRecorderManager();

        // Only private broadcasts show the invitation list button; the listener is attached at the
        // same time because onCreateView never sets one for it.
        if (recorderManager.getAccessPolicy() == AccessPolicy.PRIVATE) {
            inviteListBtn.setVisibility(View.VISIBLE);
            inviteListBtn.setOnClickListener(this);
        } else {
            inviteListBtn.setVisibility(View.GONE);
        }

        if (recorderManager != null) {
            UserView broadcaster = recorderManager.getUser();

            ImageSize.ProfileS.loadWithDefaults(imageViewStreamerImage, broadcaster.getProfileImageUrl(), true);
            PlayInfoView playInfoView = recorderManager.getPlayInfo();
            if (playInfoView != null) {
                if (playInfoView.getStream().getStreamer().isCelebrity()) {
                    textViewStreamerLevel.setLevel(LevelTextView.LevelType.CELEB,
                        playInfoView.getStream().getStreamer().getStreamerLevel(),
                        true,
                        true);
                } else {
                    textViewStreamerLevel.setLevel(LevelTextView.LevelType.STREAMER,
                        playInfoView.getStream().getStreamer().getStreamerLevel(),
                        true,
                        true);

                }
                StreamerLevelViews.applyLiveLevelBackground(playInfoView.getStream().getStreamer().getStreamerLevel(), profileInfoGroup,
                    playInfoView.getStream().getStreamer().isCelebrity());

            }
        }

    }
    // endregion

    // region timer
    private void setTitleAlpha() {
        // Resets the title to full opacity, with a hardware layer switched on only for the
        // duration of that change.
        tvRecordTitle.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        tvRecordTitle.setAlpha(1f);
        tvRecordTitle.setLayerType(View.LAYER_TYPE_NONE, null);
    }

    public void setMuted(boolean muted) {
        this.getRecorderManager().getLiveService().setMute(muted);
    }

    /**
     * Makes the overlay live: it makes sure a timer object exists without starting it, uses the
     * broadcaster's name as the title and reveals the profile group and counters hidden since view
     * creation.
     */
    public void startRecord() {
        if (!FragmentUtils.isValid(this)) {
            return;
        }

        if (timeUpdater == null) {
            initTimer();
        }

        setTitleAlpha();
        setupView(getRecorderManager().getUser().getName());

        profileGroup.setVisibility(View.VISIBLE);
        tvWatchCount.setVisibility(View.VISIBLE);
        tvLikeCount.setVisibility(View.VISIBLE);
        tvRubyCount.setVisibility(View.VISIBLE);
        activeUserRecyclerView.setVisibility(View.VISIBLE);

        checkRadioMode();
    }

    /**
     * Stops the clock and hides the counters and viewer list; the profile group stays visible.
     */
    public void stopRecord() {
        if (!FragmentUtils.isValid(this)) {
            return;
        }

        if (timeUpdater != null) {
            timeUpdater.stop();
        }

        tvWatchCount.setVisibility(View.GONE);
        tvLikeCount.setVisibility(View.GONE);
        tvRubyCount.setVisibility(View.GONE);
        activeUserRecyclerView.setVisibility(View.GONE);
    }
    // endregion

    // region callbacks
    @Override
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onStreamerActionUri(uri);
        }
    }

    /**
     * Throws at attach time when the host does not implement StatusInteractionListener, so every
     * later mListener use only has to guard against detach.
     */
    @Override
    protected void onAttachToContext(Context context) {
        if (context instanceof StatusInteractionListener) {
            mListener = (StatusInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnStatusFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        // The timer is stopped before the listener is dropped, so no further ticks reach this
        // fragment after detach.
        if (timeUpdater != null) {
            timeUpdater.stop();
        }

        super.onDetach();
        mListener = null;
    }

    @Override
    public void onUpdateTime(TimeUpdater timeUpdater, long duration, long remain) {
        // Without a channel the clock shows elapsed time, duration - remain: with duration
        // 3,600,000 and remain 3,000,000 it shows 600,000 ms. With a channel it shows remain
        // itself.
        if (channelView == null) {
            tvRecordTime.setText(TimeFormatter.formatDuration(duration - remain));
        } else {
            tvRecordTime.setText(TimeFormatter.formatDuration(remain));
        }
        EventBus.getDefault().post(new StatusEvent(StatusEvent.UpdateType.UPDATE));

        // At or below zero remaining, guests are disconnected and no notice or colour change is
        // applied for that tick.
        if (remain <= 0) {
            BroadCastingMainActivity mainActivity = (BroadCastingMainActivity) getActivity();
            if (mainActivity != null) {
                mainActivity.disconnectGuests();
            }
        } else {
            final long elapsed = duration - remain;

            // In the last minute the text turns yellow, the icon switches and both blink with a
            // 500 ms fade that reverses forever; the null check on redTimeAnimation keeps this a
            // one-time setup.
            if (remain < ONE_MINUTE) {  // under 1 minute
                showDurationNotiToast(elapsed, remain);
                if (tvRecordTime != null) {
                    if (redTimeAnimation == null) {
                        redTimeAnimation = new AlphaAnimation(1, 0);
                        redTimeAnimation.setRepeatMode(Animation.REVERSE);
                        redTimeAnimation.setRepeatCount(Animation.INFINITE);
                        redTimeAnimation.setDuration(500);

                        Context context = getContext();
                        if (context != null) {
                            tvRecordTime.setTextColor(ContextCompat.getColor(context, R.color.yellow_02));
                        }
                        if (recordTime != null) {
                            recordTime.setImageResource(R.drawable.img_live_ic_time_05);
                            recordTime.setAnimation(redTimeAnimation);
                        }

                        tvRecordTime.setAnimation(redTimeAnimation);
                        redTimeAnimation.start();
                    }
                }
            } else {
                // Above one minute, the normal icon and white text are reapplied on every tick.
                showDurationNotiToast(elapsed, remain);
                if (recordTime != null) {
                    recordTime.setImageResource(R.drawable.img_live_ic_time_04);

                }
                if (tvRecordTime != null) {
                    Context context = getContext();
                    if (context != null) {
                        tvRecordTime.setTextColor(ContextCompat.getColor(context, R.color.white));
                    }
                }
            }
        }
    }

    /**
     * Picks at most one notice per tick. In the first 30 s elapsed, only the start notice is
     * eligible, shown once for 15 s. After that, the first remaining entry whose threshold is at
     * or above remain is consumed: it is shown for 5 s only if remain is still within 30 s below
     * the threshold. For example remain 890,000 against the 15 min entry (900,000) gives 920,000 >
     * 900,000, so it shows; remain 850,000 gives 880,000, so the entry is dropped silently.
     */
    private void showDurationNotiToast(long elapsed, long remain) {
        if (notiContitions == null) {
            notiContitions = new ArrayList<>();
            notiContitions.add(new Pair<>(FULLTIME_MINUTE, getResources().getString(R.string.recording_begin_time_range_android)));
            notiContitions.add(new Pair<>(FIFTEEN_MINUTE, getResources().getString(R.string.recording_left_15min)));
            notiContitions.add(new Pair<>(FIVE_MINUTE, getResources().getString(R.string.recording_left_5min)));
            notiContitions.add(new Pair<>(ONE_MINUTE, getResources().getString(R.string.recording_left_1min)));
        }

        if (elapsed < NOTI_DURATION) {
            if (notiContitions.size() > 0) {
                Pair<Long, String> pair = notiContitions.get(0);
                // The start notice is taken only while it is still first in the list, which holds
                // until it has been removed.
                if (pair.first == 0) {
                    notiContitions.remove(pair);
                    Logger.log(TAG, "showDurationNotiToast:(" + pair.first + "): remain:" + remain + " msg:" + pair.second);
                    BroadCastingMainActivity mainActivity = (BroadCastingMainActivity) getActivity();
                    mainActivity.showNotification(pair.second, 15 * 1000);
                }
            }
            return;
        }

        // The start entry's threshold of 0 never matches here because remain is positive, so the
        // scan moves on to the later entries. Removing only one entry per call means that on a
        // short stream the 15 min and 5 min entries are each dropped on a separate tick before the
        // matching one is reached.
        for (int i = 0; i < notiContitions.size(); i++) {
            Pair<Long, String> pair = notiContitions.get(i);
            if (remain <= pair.first) {
                if ((remain + NOTI_DURATION) > pair.first) {
                    Logger.log(TAG, "showDurationNotiToast:(" + pair.first + "): remain:" + remain + " msg:" + pair.second);
                    BroadCastingMainActivity mainActivity = (BroadCastingMainActivity) getActivity();
                    mainActivity.showNotification(pair.second, 5 * 1000);
                }

                notiContitions.remove(i);
                break;
            }
        }
    }

    @UiThread
    public void updateContents(long watchCount, long likeCount, long rubyCount, long duration, long startAt, long remain, int interval, String name, int level, boolean isCeleb) {
        if (timeUpdater == null) {
            initTimer();
        }
        timeUpdater.start(startAt, remain, duration);

        // interval is in seconds and becomes every counter's animation length, e.g. 3 gives 3000
        // ms; the product is computed in int before widening to long.
        long durationtmillis = interval * 1000;
        watchCountUpdater.duration = durationtmillis;
        likeCountUpdater.duration = durationtmillis;
        rubyCountUpdater.duration = durationtmillis;
        rubyCountInPkUpdater.duration = durationtmillis;
        watchCountInPkUpdater.duration = durationtmillis;

        // The first call after view creation jumps straight to the values, and later calls animate
        // from the previous ones.
        setRecordInfo(watchCount, likeCount, rubyCount, contentUpdated);
        contentUpdated = true;

        if (isCeleb) {
            textViewStreamerLevel.setLevel(LevelTextView.LevelType.CELEB, level);
        } else {
            textViewStreamerLevel.setLevel(LevelTextView.LevelType.STREAMER, level);
        }

        // set level background
        StreamerLevelViews.applyLiveLevelBackground(level, profileInfoGroup, isCeleb);

    }

    private void setRecordInfo(long watchCount, long likeCount, long rubyCount, boolean animate) {

        if (!FragmentUtils.isValid(this)) {
            return;
        }

        // When animating, a positive increase in likes posts a heart event sized to that increase
        // and timed to the like animation. The PK counters animate only while their group is
        // visible; otherwise they are set directly so they are current when PK mode shows them.
        if (animate) {
            watchCountUpdater.animateTo(watchCount);
            int likeDelta = likeCountUpdater.animateTo(likeCount);
            if (likeDelta > 0) {
                EventBus.getDefault().post(HeartAnimator.HeartEvent.of(likeDelta, (int) likeCountUpdater.duration));
            }
            rubyCountUpdater.animateTo(rubyCount);
            if (rubyGroupInPk.getVisibility() == View.VISIBLE) {
                rubyCountInPkUpdater.animateTo(rubyCount);
                watchCountInPkUpdater.animateTo(watchCount);
            } else {
                rubyCountInPkUpdater.updateValue(rubyCount);
                watchCountInPkUpdater.updateValue(watchCount);
            }
        } else {
            watchCountUpdater.updateValue(watchCount);
            likeCountUpdater.updateValue(likeCount);
            rubyCountUpdater.updateValue(rubyCount);
            rubyCountInPkUpdater.updateValue(rubyCount);
            watchCountInPkUpdater.updateValue(watchCount);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.earn_container) {
            onButtonPressed(Uri.parse("go_heart_view"));
            EventBus.getDefault().post(new QueryItem("FanRanking_Click", null, null));
        } else if (id == tvLikeCount.getId()) {
            onButtonPressed(Uri.parse("go_heart_view"));
            EventBus.getDefault().post(new QueryItem("FanRanking_Click", null, null));
        } else if (id == profileInfoGroup.getId()) {
            onButtonPressed(Uri.parse("streamer_mini_profile"));
            EventBus.getDefault().post(new QueryItem("UserPopup_Click", "Streamer", null));
        } else if (id == inviteListBtn.getId()) {
            onButtonPressed(Uri.parse("invitation_list"));
            EventBus.getDefault().post(new QueryItem("PrivateInvite_Click", null, null));
        } else if (id == actionbarStop.getId()) {
            onButtonPressed(Uri.parse("stop"));
        } else if (id == R.id.channel_info_container) {
            onButtonPressed(Uri.parse("user_channel_info"));
            EventBus.getDefault().post(new QueryItem("UserPopup_Click", "Channel", null));
        } else if (id == R.id.btn_follow) {
            // Relies on channelView having been set through setChannelView before the follow
            // button is tapped.
            channelFollow(channelView.getChannelId());
        } else if (id == R.id.vip_button) {
            onButtonPressed(Uri.parse("vip"));
        }
    }

    /**
     * Reacts only to follow changes for the channel on screen, matching ids without regard to
     * case; following hides the button and unfollowing shows it again.
     */
    @Subscribe
    public void onFollowEvent(FollowStatusEvent event) {
        if (channelView != null && channelView.getChannelId().equalsIgnoreCase(event.getTargetId())) {
            if (event.getFollowing()) {
                setVisibilityFollowBtn(View.GONE);
            } else {
                setVisibilityFollowBtn(View.VISIBLE);
            }
        }
    }

    /**
     * Server errors show a toast with the mapped error message, and forbidden responses show the
     * header's message in a dialog with no callbacks. On success the button is hidden right away
     * instead of waiting for a FollowStatusEvent.
     */
    protected void channelFollow(String channelId) {

        ChannelService2.follow(channelId, new BaseContextSubscriber(getContext()) {
            @Override
            public boolean onServerError(ApiException e) {
                LineCastApp.getConfig().showRes(ErrorMapper.messageForError(e), 0);
                return true;
            }

            @Override
            public boolean onForbidden(HeaderResponse header) {
                UiUtil.showInformWithCallbacks(getContext(), header.getMessage(), (Runnable) null, (Runnable) null);
                return true;
            }

            @Override
            public void onSuccess(Object ignore) {
                LineCastApp.getConfig().showRes(R.string.profilepopup_follow_toast, 0);

                setVisibilityFollowBtn(View.GONE);
            }
        });
    }

    public void setVisibilityFollowBtn(int visibility) {
        followBtn.setVisibility(visibility);
    }

    /**
     * Opens the tapped viewer's profile keyed by the hashed id, which also serves as the block
     * request target. Viewers with a positive rank are logged as top senders through the event
     * tracker, and others through a QueryItem.
     */
    @Subscribe
    public void onAcviveViewerItemEvent(ActiveViewerItem.ClickEvent event) {
        User user = event.user;
        Logger.log(TAG, "onAcviveViewerItemEvent:" + event.user.getDisplayName());

        if (getActivity() instanceof BroadCastingMainActivity) {
            BroadCastingMainActivity activity = (BroadCastingMainActivity) getActivity();

            String hashedUserId = user.getHashedId();
            activity.showUserProfile(hashedUserId, new BlockRequest(hashedUserId, null));

            activity.sendRecorderGa("OnAir Recorder", "active_user_icon");

            // Logging
            if (event.rank > 0) {
                String channelName = ((BroadCastingMainActivity) getActivity()).getOnAirScreenName();
                LineCastApp.getEventTracker().logActionWithTarget(channelName, "UserPopup_Click", "TopSender_ActiveViewer");
            } else {
                EventBus.getDefault().post(new QueryItem("UserPopup_Click", "Viewer_ActiveViewer", null));
            }
        }
    }

    /**
     * With ignoreButton set, the button and time groups are left as they are, so callers can
     * toggle the header info without overriding what PK mode hid.
     */
    public void setHeaderVisibility(int visibility, boolean ignoreButton) {
        if (headerChannelInfoGroup != null) {
            headerChannelInfoGroup.setVisibility(visibility);
        }

        headerInfoGroup.setVisibility(visibility);
        if (!ignoreButton) {
            headerButtonGroup.setVisibility(visibility);
            headerTimeGroup.setVisibility(visibility);
        }
    }

    /**
     * Entering PK mode hides the header buttons, clock and normal level badge and shows the PK
     * ruby group. Leaving it restores the buttons and clock only if the header info is visible, so
     * a header hidden through setHeaderVisibility stays hidden.
     */
    public void onSetPKMode(boolean isPkMode) {
        if (isPkMode) {
            // rubymode
            headerButtonGroup.setVisibility(View.GONE);
            headerTimeGroup.setVisibility(View.GONE);

            levelGroupInNormalMode.setVisibility(View.GONE);
            rubyGroupInPk.setVisibility(View.VISIBLE);
        } else {
            if (headerInfoGroup.getVisibility() == View.VISIBLE) {
                headerButtonGroup.setVisibility(View.VISIBLE);
                headerTimeGroup.setVisibility(View.VISIBLE);
            }
            levelGroupInNormalMode.setVisibility(View.VISIBLE);
            rubyGroupInPk.setVisibility(View.GONE);
        }
    }

    public void updateAccessPolicy(AccessPolicy policy) {
        if (policy == AccessPolicy.PRIVATE) {
            inviteListBtn.setVisibility(View.VISIBLE);
            inviteListBtn.setOnClickListener(this);
        } else {
            inviteListBtn.setVisibility(View.GONE);
        }
    }

    public void updateChannelFollowState(boolean isFollowing) {
        followBtn.setVisibility(isFollowing ? View.GONE : View.VISIBLE);
    }

    /**
     * Besides updating the title, a non-null channel switches onUpdateTime to countdown display
     * from the next tick on.
     */
    public void setChannelView(ChannelView channelView) {
        this.channelView = channelView;

        if (tvChannelTitle != null) {
            tvChannelTitle.setText(channelView.getName());
        }
    }

    public void setCloseButtonVisible(boolean visibility) {
        actionbarStop.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    /**
     * Hides the button for counts of zero or less. Counts up to 10 show as "+n", e.g. 3 gives
     * "+3"; anything above 10 shows "+11". The badge text is set even when the button is hidden.
     */
    public void setVipButtonVisible(int activeVipCount) {
        if (vipButton != null) {
            final String badge = (activeVipCount > 10) ? "+11" :
                String.format(Locale.ENGLISH, "+%d", activeVipCount);

            vipButton.setVisibility((activeVipCount <= 0) ? View.GONE : View.VISIBLE);
            vipText.setText(badge);
        }
    }

    public interface StatusInteractionListener {
        void onStreamerActionUri(Uri uri);
    }

    /**
     * Posted on every timer tick so other components can refresh alongside the clock; UPDATE is
     * the only type defined.
     */
    public static final class StatusEvent {

        public final int updateType;

        StatusEvent(int type) {
            updateType = type;
        }

        public static final class UpdateType {

            public static final int UPDATE = 1;

            @SuppressWarnings("unused")
            private static final int[] values = new int[]{
                UPDATE,
            };
        }
    }

    // for Radio Mode
    private void checkRadioMode() {}
}
