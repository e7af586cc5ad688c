/*
 * Shows one ranking event's detail page for a given streamer. loadData fetches the event info and
 * stores it in rankingEventInfoView. updateView then fills the header, derives userEventState from
 * the server schedule and the join flags, and sets the join button and one of two bottom bars: the
 * streamer's rank or a "calculating" notice. initTab builds or refreshes a two-page
 * ranking/description pager whose scrolling slides that bottom bar. Pull-to-refresh is enabled
 * only while the app bar is fully expanded and no pager drag is in progress; isAppBarExpanded and
 * isRunningViewPaging carry that shared state. A successful join posts a RankingEventChangedEvent
 * on the default EventBus.
 */
package com.linecorp.linecast.ui.rankingevent;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.util.Pair;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.booking.rtlviewpager.RtlViewPager;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7StreamerRankingEventApi;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.RankingEventIdRequest;
import com.linecorp.linecast.apiclient.p7model.RankingEventInfoView;
import com.linecorp.linecast.apiclient.p7model.RankingEventStatView;
import com.linecorp.linecast.apiclient.p7model.RankingEventTinyInfoView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.ServerTime;
import com.linecorp.linecast.apiclient.p7model.StreamerView;
import com.linecorp.linecast.apiclient.p7model.enums.ScoreMetric;
import com.linecorp.linecast.apiservice.AuthRequestManager;
import com.linecorp.linecast.apiservice.RankingEventService;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.network.obs.ImageSize;
import com.linecorp.linecast.ui.P7BaseFragment;
import com.linecorp.linecast.ui.PageNavigator;
import com.linecorp.linecast.ui.common.LabeledRunnable;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.common.component.LevelTextView;
import com.linecorp.linecast.ui.common.pager.TabPagerAdapter;
import com.linecorp.linecast.util.CountFormatter;
import com.linecorp.linecast.util.DisplayUtil;
import com.linecorp.linecast.util.LoginHelper;
import com.linecorp.linecast.util.ViewLayoutUtils;
import com.linecorp.linecast.util.date.DateFormats;
import com.linecorp.linecast.util.image.ImageLoader;
import com.linecorp.linecast.widget.ErrorView;
import com.linecorp.live.R;
import org.greenrobot.eventbus.EventBus;

/**
 * Acts as its own refresh and app-bar offset listener. bindView registers both, and onDestroyView
 * removes the offset listener again.
 */
public class RankingEventDetailFragment extends P7BaseFragment implements
        SwipeRefreshLayout.OnRefreshListener,
        AppBarLayout.OnOffsetChangedListener {
    /**
     * Argument keys written by newInstance and read back in onCreate.
     */
    public static final String ARG_EVENT_ID = "arg_event_id";
    public static final String ARG_STREAMER_ID = "arg_streamer_id";
    public static final String ARG_FROM_RECORDER = "arg_from_recorder";

    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.appbar)
    AppBarLayout appBarLayout;
    @Bind(R.id.swipe_layout)
    SwipeRefreshLayout swipeRefreshLayout;

    @Bind(R.id.main_container)
    ViewGroup mainContainer;
    @Bind(R.id.progress)
    ProgressBar progressBar;
    @Bind(R.id.join_layout)
    ViewGroup joinViewGroup;
    @Bind(R.id.join_view)
    TextView joinView;

    @Bind(R.id.streamer_profile_container)
    ViewGroup streamerProfileViewGroup;
    @Bind(R.id.event_image)
    ImageView eventImageView;
    @Bind(R.id.event_title)
    TextView titleView;
    @Bind(R.id.event_time)
    TextView timeView;
    @Bind(R.id.profile_image)
    ImageView profileImageView;
    @Bind(R.id.user_name)
    TextView userName;
    @Bind(R.id.rank_text)
    TextView rankingPositionView;
    @Bind(R.id.ranking_score)
    TextView rankingScore;
    @Bind(R.id.level)
    LevelTextView level;

    @Bind(R.id.counting_layout)
    ViewGroup countingLayout;
    @Bind(R.id.error)
    ErrorView errorView;
    @Bind(R.id.tab_layout)
    TabLayout tabLayout;
    @Bind(R.id.viewpager)
    RtlViewPager viewPager;

    /**
     * May be null. When a logged-out user logs in through the join button and this is empty, it is
     * filled with the session's user id.
     */
    @Nullable
    private String streamerId;
    /**
     * A value of zero or less makes loadData and the join click return without doing anything.
     * This is also what a missing argument yields, since getLong defaults to 0.
     */
    private long eventId;
    /**
     * Created once by the first successful initTab; later loads reuse it and push new info into
     * its pages.
     */
    private TabPagerAdapter adapter;
    /**
     * True only while the app bar's vertical offset is 0. It starts true because the bar is laid
     * out expanded.
     */
    private boolean isAppBarExpanded = true;
    /**
     * Set by the pager's touch listener from the first touch until ACTION_UP or ACTION_CANCEL, so
     * onOffsetChanged won't re-enable refresh mid-drag.
     */
    private boolean isRunningViewPaging;

    /**
     * Cleared at the end of the first updateView, so the "EventDetailPage(Join)" page log can fire
     * at most once per fragment.
     */
    private boolean showGaScreen = true;
    /**
     * Stays false until initTab finishes its first build, so tab selections made during setup are
     * not logged as detail-tab clicks.
     */
    private boolean showTabDetail = false;

    /**
     * Set by updateCountingView; read by the page-scroll listener to decide which bottom bar to
     * slide.
     */
    private boolean showBottomCounting;
    /**
     * Set by updateStreamerProfile. When both flags are true, the page-scroll listener slides the
     * ranking bar, not the counting bar.
     */
    private boolean showBottomRanking;
    private boolean fromRecorder;

    /**
     * Default until the first updateView computes the real state from loaded data.
     */
    private UserEventState userEventState = UserEventState.FINISHED_OR_UPCOMING_EVENT;

    /**
     * Null until the first successful load, then replaced by each later successful load.
     */
    @Nullable
    RankingEventInfoView rankingEventInfoView;

    /**
     * Same as the three-argument factory with fromRecorder false.
     */
    public static RankingEventDetailFragment newInstance(@Nullable String streamerId, long eventId) {
        return newInstance(streamerId, eventId, false);
    }

    /**
     * Packs all three values into the arguments bundle so they survive fragment recreation.
     */
    public static RankingEventDetailFragment newInstance(@Nullable String streamerId, long eventId,
            boolean fromRecorder) {
        Bundle args = new Bundle();
        args.putString(ARG_STREAMER_ID, streamerId);
        args.putLong(ARG_EVENT_ID, eventId);
        args.putBoolean(ARG_FROM_RECORDER, fromRecorder);

        RankingEventDetailFragment fragment = new RankingEventDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Posted on the default EventBus after a join request succeeds. eventType holds an EventAction
     * constant, and eventInfo holds the info the server returned for the join.
     */
    public static final class RankingEventChangedEvent {
        /**
         * Int constants for eventType; JOIN is the only one defined.
         */
        public static final class EventAction {
            protected EventAction() {
            }

            public static final int JOIN = 1;


            private static final int[] values = new int[]{
                    JOIN
            };
        }

        public int eventType;
        public RankingEventInfoView eventInfo;

        protected RankingEventChangedEvent(int eventType, @NonNull RankingEventInfoView eventInfo) {
            this.eventType = eventType;
            this.eventInfo = eventInfo;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects arguments set by newInstance. A missing streamer id comes back null and a
        // missing flag comes back false.
        final Bundle b = getArguments();
        this.eventId = b.getLong(ARG_EVENT_ID);
        this.streamerId = b.getString(ARG_STREAMER_ID);
        this.fromRecorder = b.getBoolean(ARG_FROM_RECORDER);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // ButterKnife.bind fills every @Bind field, so it must run before bindView or the toolbar
        // setup touches them.
        View view = inflater.inflate(R.layout.fragment_ranking_event_detail, container, false);
        ButterKnife.bind(this, view);

        // Assumes the host activity is an AppCompatActivity and makes this fragment's toolbar its
        // action bar, with a back arrow and the events title.
        AppCompatActivity c = (AppCompatActivity) getActivity();
        c.setSupportActionBar(toolbar);
        ActionBar actionBar = c.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeAsUpIndicator(R.drawable.live_actionbar_back);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setTitle(getString(R.string.liveglobal_events_title_events));
        }

        setHasOptionsMenu(true);
        bindView();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        loadData();
    }

    private void bindView() {
        swipeRefreshLayout.setOnRefreshListener(this);
        // On Lollipop and later, a null outline provider removes the app bar's elevation shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            appBarLayout.setOutlineProvider(null);

        appBarLayout.addOnOffsetChangedListener(this);
        // The error view's retry goes through the same guarded loadData as refresh.
        errorView.setListener(this::loadData);
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 1 is the description tab, the second one added in initTab. Selections
                // before showTabDetail is set are not logged.
                if (tab.getPosition() == 1 && showTabDetail) {
                    LineCastApp.getEventTracker().logActionWithTarget("EventDetailPage", "DetailTab_Click", null);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logs the page view only while the app process is in the foreground.
        if (!LineCastApp.getProcessLifecycle().isInBackground()) {
            LineCastApp.getEventTracker().logPage("EventDetailPage");
        }
    }

    @Override
    public void onDestroyView() {
        // Removed before the view goes away so later offset callbacks can't reach the released
        // swipe layout.
        appBarLayout.removeOnOffsetChangedListener(this);
        super.onDestroyView();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initTab() {
        if (rankingEventInfoView == null) {
            return;
        }

        // Reuse path: the adapter already has pages and is still attached to the pager. Each
        // existing RankingEventFragment gets the new info; a page fragment not yet created fails
        // the instanceof check and is skipped. The pager then moves to the ranking tab (0) if the
        // list has entries, else to the description tab (1), the same rule as the first build.
        if (adapter != null && adapter.getCount() > 0 && viewPager.getAdapter() == adapter) {
            final int pagerCount = adapter.getCount();
            for (int i = 0; i < pagerCount; i++) {
                Fragment fragment = adapter.getFragment(viewPager, i);
                if (fragment instanceof RankingEventFragment) {
                    RankingEventFragment rankingFragment = (RankingEventFragment) fragment;
                    rankingFragment.updateEventInfo(rankingEventInfoView);
                }
            }
            //set currentItem
            viewPager.setCurrentItem(rankingEventInfoView.getRankingList() == null
                    || rankingEventInfoView.getRankingList().size() == 0 ?
                    1 : 0);
            return;
        }

        // First build: both tabs use the same fragment class and differ only in the TabType packed
        // by createBundle. Ranking is index 0 and description is index 1.
        adapter = new TabPagerAdapter(getActivity(), getChildFragmentManager());
        adapter.addTab(RankingEventFragment.class,
                createBundle(rankingEventInfoView, RankingEventFragment.TabType.RANKING),
                getString(RankingEventFragment.TabType.RANKING.titleResId));
        adapter.addTab(RankingEventFragment.class,
                createBundle(rankingEventInfoView, RankingEventFragment.TabType.DESCRIPTION),
                getString(RankingEventFragment.TabType.DESCRIPTION.titleResId));
        viewPager.setAdapter(adapter);
        // With two pages, a limit of 2 keeps both page fragments alive instead of recreating them
        // when swiped away.
        viewPager.setOffscreenPageLimit(2);

        // A null or empty ranking list opens the description tab instead of an empty ranking page.
        if (rankingEventInfoView.getRankingList() != null
                && rankingEventInfoView.getRankingList().size() != 0) {
            viewPager.setCurrentItem(0);
        } else {
            viewPager.setCurrentItem(1);
        }
        // Runs after the adapter and current item are set so the tabs mirror the pages and the
        // selected one.
        tabLayout.setupWithViewPager(viewPager);

        // Slides the visible bottom bar sideways together with the ranking page while the pager is
        // dragged.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the leading page. Anything other than 0 means the description page
                // fully fills the view, so both bars are hidden.
                if (position != 0) {
                    UiUtil.setViewsVisibility(View.GONE, countingLayout, streamerProfileViewGroup);
                    return;
                }

                // Picks the bar to move. The ranking bar takes precedence, and with neither flag
                // set nothing moves.
                ViewGroup groupLayout = null;
                if (showBottomRanking) {
                    groupLayout = streamerProfileViewGroup;
                } else if (showBottomCounting) {
                    groupLayout = countingLayout;
                }

                if (groupLayout == null) {
                    return;
                }

                if (groupLayout.getVisibility() == View.GONE) {
                    groupLayout.setVisibility(View.VISIBLE);
                }

                // Full-width shift: negative, to the left, in left-to-right layouts and positive
                // in right-to-left ones, so the bar leaves in the same direction as the page.
                final float base = ViewLayoutUtils.isViewRtl(viewPager)
                        ? DisplayUtil.getScreenWidth()
                        : DisplayUtil.getScreenWidth() * -1;
                // Pixels the pager has moved away from page 0. For example, on a 1080 px screen an
                // offset of 0.5 gives 540.
                final float offsetSize = positionOffset * DisplayUtil.getScreenWidth();

                // Offsets within 10 px of either edge snap to fully shown or fully moved out,
                // which absorbs small jitter at rest.
                if (0f <= offsetSize && offsetSize < 10f) {
                    groupLayout.setTranslationX(0f);
                } else if (offsetSize >= 10f && offsetSize < DisplayUtil.getScreenWidth() - 10f) {
                    // Proportional slide. With 540 px of 1080 in a left-to-right layout, the
                    // translation is -1080 * 540 / 1080 = -540.
                    groupLayout.setTranslationX(base * offsetSize / DisplayUtil.getScreenWidth());
                } else {
                    // Also covers offsets within 10 px of the full width, e.g. 1075 of 1080, which
                    // jump straight to the full shift.
                    groupLayout.setTranslationX(base);
                }
            }
        });
        // Disables pull-to-refresh from the first touch so a sideways drag isn't read as a pull.
        // Returning false leaves the touch to the pager itself.
        viewPager.setOnTouchListener((v, event) -> {
            if (event.getAction() != MotionEvent.ACTION_UP
                    && event.getAction() != MotionEvent.ACTION_CANCEL) {
                isRunningViewPaging = true;
                swipeRefreshLayout.setEnabled(false);
            } else {
                isRunningViewPaging = false;
                // After a release, refresh is re-enabled 200 ms later using isAppBarExpanded as
                // read when the task runs, so a collapse during the delay keeps it off.
                new Handler().postDelayed(() -> swipeRefreshLayout.setEnabled(isAppBarExpanded), 200);
            }
            return false;
        });

        // Remains true for the rest of the fragment's life, enabling detail-tab click logging.
        showTabDetail = true;
    }

    /**
     * Page arguments: the tab type value, the recorder flag, the whole info object as a
     * Serializable, and the event id. The info is the snapshot from the first build; later data
     * reaches pages through updateEventInfo.
     */
    private Bundle createBundle(RankingEventInfoView info, RankingEventFragment.TabType type) {
        Bundle bundle = new Bundle();
        bundle.putInt("arg_tab_type", type.value);
        bundle.putBoolean("arg_from_recorder", fromRecorder);
        bundle.putSerializable("arg_ranking_info", info);
        bundle.putLong("arg_event_id", eventId);
        return bundle;
    }

    /**
     * Needs loaded info. It reads the event info and its schedule without null checks, and it must
     * run before initTab so the bottom-bar flags are set first.
     */
    private void updateView() {
        if (rankingEventInfoView == null) {
            return;
        }

        final RankingEventTinyInfoView info = rankingEventInfoView.getEventInfo();

        // Loads the big banner as an animated image, with the default banner drawable as a
        // fallback.
        ImageLoader.loadAnimated(eventImageView.getContext(),
                info.getBigBannerImageUrl(),
                R.drawable.img_live_banner_default,
                new GlideDrawableImageViewTarget(eventImageView), false);

        titleView.setText(info.getTitle());

        ServerTime scheduleTime = info.getEventScheduleTimeInfo();

        getContext();
        timeView.setText(DateFormats.formatRange(
                scheduleTime.getStartTime(), scheduleTime.getEndTime()));

        // Uses the server's current time. The event counts as running when start <= now <= end,
        // inclusive at both ends. For example, with start 100 and end 200, now 200 is running and
        // now 201 is not.
        boolean eventNotProceeding = !(scheduleTime.getEndTime() >= scheduleTime.getCurrentTime()
                && scheduleTime.getStartTime() <= scheduleTime.getCurrentTime());

        // A non-running event is FINISHED_OR_UPCOMING regardless of join status. For a joined
        // streamer, a stat with a non-zero rank position means EXIST_RANKING and anything else
        // means NO_RANKING; otherwise isJoinable splits the two not-joined states.
        if (eventNotProceeding) {
            userEventState = UserEventState.FINISHED_OR_UPCOMING_EVENT;
        } else if (rankingEventInfoView.isJoined()) {
            if (rankingEventInfoView.getStreamerEventStat() != null && rankingEventInfoView.getStreamerEventStat().getRankPosition() != 0) {
                userEventState = UserEventState.ALREADY_JOINED_AND_EXIST_RANKING;
            } else {
                userEventState = UserEventState.ALREADY_JOINED_AND_NO_RANKING;
            }
        } else {
            if (rankingEventInfoView.isJoinable()) {
                userEventState = UserEventState.NOT_JOINED_AND_SUFFICIENT_JOIN_CONDITION;
            } else {
                userEventState = UserEventState.NOT_JOINED_AND_UNSUFFICIENT_JOIN_CONDITION;
            }
        }

        // Must follow the state computation, because updateJoinView and updateStreamerProfile read
        // userEventState. updateCountingView sets showBottomCounting for the pager listener.
        updateJoinView();
        updateStreamerProfile(rankingEventInfoView.getStreamer());
        updateCountingView();

        // Logs the join page view only if the first update leaves the button visible with the join
        // label. showGaScreen is cleared either way.
        if (joinViewGroup.getVisibility() == View.VISIBLE &&
                joinView.getText()
                        .equals(getString(R.string.liveglobal_events_button_joinevent))
                && showGaScreen) {
            LineCastApp.getEventTracker().logPage("EventDetailPage(Join)");
        }
        showGaScreen = false;
    }

    /**
     * Logged-out users see a join button for any state except finished/upcoming. Logged-in users
     * viewing another streamer's event never see it; on their own page the state decides.
     */
    private void updateJoinView() {
        if (!LoginHelper.isLoggedIn()) {
            if (userEventState == UserEventState.FINISHED_OR_UPCOMING_EVENT) {
                joinViewGroup.setVisibility(View.GONE);
            } else {
                joinView.setText(getString(R.string.liveglobal_events_button_joinevent));
                joinViewGroup.setVisibility(View.VISIBLE);
            }
            return;
        }

        if (rankingEventInfoView == null) {
            return;
        }

        if (!LineCastApp.isCurrentUser(streamerId)) {
            joinViewGroup.setVisibility(View.GONE);
            return;
        }

        switch (userEventState) {
            case FINISHED_OR_UPCOMING_EVENT:
                joinViewGroup.setVisibility(View.GONE);
                break;

            case ALREADY_JOINED_AND_NO_RANKING:
                // When opened from the recorder, the start-now button is hidden; otherwise it
                // offers to start broadcasting.
                if (fromRecorder) {
                    joinViewGroup.setVisibility(View.GONE);
                } else {
                    joinView.setText(getString(R.string.liveglobal_events_button_startnow));
                    joinViewGroup.setVisibility(View.VISIBLE);
                }
                break;

            case ALREADY_JOINED_AND_EXIST_RANKING:
                joinViewGroup.setVisibility(View.GONE);
                break;

            // Both not-joined states show the same join label; eligibility is checked only when
            // the button is clicked.
            case NOT_JOINED_AND_SUFFICIENT_JOIN_CONDITION:
            case NOT_JOINED_AND_UNSUFFICIENT_JOIN_CONDITION:
                joinView.setText(getString(R.string.liveglobal_events_button_joinevent));
                joinViewGroup.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Fills the bottom rank bar. It is hidden when the streamer, event info or stat is missing,
     * when not joined, while results are calculating, or when the ranking list is empty.
     */
    private void updateStreamerProfile(StreamerView streamerInfo) {
        if (streamerInfo == null || rankingEventInfoView == null
                || rankingEventInfoView.getEventInfo() == null
                || rankingEventInfoView.getStreamerEventStat() == null) {
            streamerProfileViewGroup.setVisibility(View.GONE);
            return;
        }

        // A missing or empty ranking list hides the bar, as in initTab. While results are being
        // calculated, the counting bar is shown instead of this one.
        if (!rankingEventInfoView.isJoined()
                || rankingEventInfoView.getEventInfo().isCalculating()
                || rankingEventInfoView.getRankingList() == null
                || rankingEventInfoView.getRankingList().isEmpty()) {
            streamerProfileViewGroup.setVisibility(View.GONE);
            return;
        }

        // On the user's own page, being joined with no rank hides the bar; for another streamer,
        // only the not-joined states do. FINISHED_OR_UPCOMING and EXIST_RANKING keep the bar, so a
        // finished event still shows its last rank.
        boolean noRanking;

        if (LineCastApp.isCurrentUser(streamerId)) {
            noRanking = userEventState == UserEventState.ALREADY_JOINED_AND_NO_RANKING
                    || userEventState == UserEventState.NOT_JOINED_AND_SUFFICIENT_JOIN_CONDITION
                    || userEventState == UserEventState.NOT_JOINED_AND_UNSUFFICIENT_JOIN_CONDITION;
        } else {
            noRanking = userEventState == UserEventState.NOT_JOINED_AND_SUFFICIENT_JOIN_CONDITION
                    || userEventState == UserEventState.NOT_JOINED_AND_UNSUFFICIENT_JOIN_CONDITION;
        }

        if (noRanking) {
            streamerProfileViewGroup.setVisibility(View.GONE);
            showBottomRanking = false;
            return;
        }

        showBottomRanking = true;
        streamerProfileViewGroup.setVisibility(View.VISIBLE);

        RankingEventTinyInfoView tinyInfo = rankingEventInfoView.getEventInfo();
        RankingEventStatView statView = rankingEventInfoView.getStreamerEventStat();

        // -1 marks "no badge". Metrics other than RUBY and HEART leave the score's current
        // compound drawable unchanged.
        int scoreBadgeId = -1;
        ScoreMetric metric = tinyInfo.getScoreMetric();
        if (metric.equals(ScoreMetric.RUBY)) {
            scoreBadgeId = R.drawable.ic_ranking_ruby_badge_03;
        } else if (metric.equals(ScoreMetric.HEART)) {
            scoreBadgeId = R.drawable.ic_ranking_heart_badge_02;
        }

        if (scoreBadgeId != -1) {
            // The drawable arguments are left, top, right, bottom, so the badge sits on the right
            // in right-to-left layouts and on the left otherwise.
            if (ViewLayoutUtils.isViewRtl(rankingScore)) {
                rankingScore.setCompoundDrawablesWithIntrinsicBounds(0, 0, scoreBadgeId, 0);
            } else {
                rankingScore.setCompoundDrawablesWithIntrinsicBounds(scoreBadgeId, 0, 0, 0);
            }
        }
        rankingScore.setText(CountFormatter.formatCount(statView.getRankScore()));
        userName.setText(streamerInfo.getName());
        // Celebrities get the celeb level style and everyone else the streamer style, both
        // compact.
        level.setLevel(streamerInfo.isCelebrity()
                ? LevelTextView.LevelType.CELEB : LevelTextView.LevelType.STREAMER,
                LevelTextView.LevelStyle.COMPACT,
                streamerInfo.getStreamerLevel());

        rankingPositionView.setText(statView.getRankPositionText());

        ImageSize.ProfileM.loadWithDefaults(profileImageView, streamerInfo.getProfileImageUrl(), true);
    }

    /**
     * The counting bar is shown only while the event's results are being calculated, and the flag
     * tracks that for the pager listener.
     */
    private void updateCountingView() {
        if (rankingEventInfoView == null
                || rankingEventInfoView.getEventInfo() == null
                || !rankingEventInfoView.getEventInfo().isCalculating()) {
            countingLayout.setVisibility(View.GONE);
            showBottomCounting = false;
            return;
        }

        countingLayout.setVisibility(View.VISIBLE);
        showBottomCounting = true;
    }

    @OnClick(R.id.join_view)
    public void onJoinEventClick() {
        // Every click is logged as "All" with the event id, before any checks.
        LineCastApp.getEventTracker().logActionWithPairs("EventDetailPage", "Join_Click", "All",
                new Pair<>(4, eventId + ""));

        // Logged out: log, ask for login, and after login fill an empty streamerId with the
        // session user, log again and reload. The reload then recomputes the state and button.
        if (!LoginHelper.isLoggedIn()) {
            LineCastApp.getEventTracker().logActionWithPairs("EventDetailPage", "Join_Click", "Unsigned",
                    new Pair<>(4, eventId + ""));
            LoginHelper.showLoginPopupThen(getActivity(), () -> {
                if (TextUtils.isEmpty(streamerId)) {
                    streamerId = LineCastApp.getSession().getUserId();
                }

                LineCastApp.getEventTracker().logActionWithPairs("EventDetailPage", "Join_Click", "Unsigned_Login",
                        new Pair<>(4, eventId + ""));
                loadData();
            });

            return;
        }

        // Nothing more happens without a valid event id and loaded info.
        if (eventId <= 0 || rankingEventInfoView == null) {
            return;
        }

        // The action follows the state computed by the last updateView.
        switch (userEventState) {
            case FINISHED_OR_UPCOMING_EVENT:
            case ALREADY_JOINED_AND_EXIST_RANKING:
                break;
            case ALREADY_JOINED_AND_NO_RANKING:
                // Joined but not yet ranked: the button opens the recorder.
                PageNavigator.startRecorder(getActivity(), -1);
                break;
            case NOT_JOINED_AND_SUFFICIENT_JOIN_CONDITION: {
                String description;
                // If the streamer's stat belongs to another event, e.g. stat event 7 while viewing
                // event 9, the dialog warns about leaving that event for this one. An empty joined
                // title falls back to "".
                if (rankingEventInfoView.getStreamerEventStat() != null
                        && rankingEventInfoView.getEventInfo().getId()
                        != rankingEventInfoView.getStreamerEventStat().getEventId()) {
                    String newEventTitle = rankingEventInfoView.getEventInfo().getTitle();
                    String joinedEventTitle = rankingEventInfoView.getStreamerEventStat().getTitle();
                    joinedEventTitle = TextUtils.isEmpty(joinedEventTitle) ? "" : joinedEventTitle;
                    description = getString(R.string.liveglobal_events_popupdesc_leaveeventjoinnewone,
                            joinedEventTitle, newEventTitle);
                } else {
                    description = getString(R.string.liveglobal_events_popupdesc_joinevent);
                }

                // The confirm button sends the join request; the second button only closes the
                // dialog.
                UiUtil.showButtonDialog(getContext(),
                        description,
                        new LabeledRunnable(getString(R.string.liveglobal_events_popupbutton_confirmandjoin)) {
                            @Override
                            public void run() {
                                RankingEventIdRequest request = new RankingEventIdRequest(eventId);

                                LifecycleObservedApiSubscriber<ResultContainer<RankingEventInfoView>> callback =
                                        new LifecycleObservedApiSubscriber<ResultContainer<RankingEventInfoView>>(
                                                RankingEventDetailFragment.this) {
                                            @Override
                                            public void onResult(ResultContainer<RankingEventInfoView> result) {
                                                // Reloads first so this page shows the joined state,
                                                // then notifies EventBus subscribers only when the
                                                // server returned info.
                                                loadData();

                                                if (result.getResult() != null) {
                                                    EventBus.getDefault()
                                                            .post(new RankingEventChangedEvent(
                                                                    RankingEventChangedEvent.EventAction.JOIN,
                                                                    result.getResult()));
                                                }

                                                // When opened from the recorder, a successful join
                                                // closes the activity.
                                                if (fromRecorder) {
                                                    getActivity().finish();
                                                }
                                            }

                                            @Override
                                            public boolean onNotFound() {
                                                // A not-found reply is treated as a finished or
                                                // unavailable event. The join button is hidden, and
                                                // returning true marks the error as handled.
                                                userEventState = UserEventState.FINISHED_OR_UPCOMING_EVENT;
                                                updateJoinView();
                                                return true;
                                            }

                                            @Override
                                            public void handleUnhandledError(Throwable error) {
                                                // Any other failure shows the mapped error message
                                                // as a toast.
                                                UiUtil.showToastResource(
                                                        ErrorMapper.messageForError(error));
                                            }
                                        };

                                // Sends the join through AuthRequestManager.requestWithRefresh,
                                // with the callback tied to this fragment's lifecycle.
                                AuthRequestManager.getInstance().requestWithRefresh(
                                        LineCastApp.getService(P7StreamerRankingEventApi.class)
                                                .join(request),
                                        callback, false);
                            }
                        },
                        LabeledRunnable.noAction()
                );
                break;
            }
            case NOT_JOINED_AND_UNSUFFICIENT_JOIN_CONDITION:
                // Ineligible users get an information dialog whose OK button does nothing more.
                UiUtil.showInformWithCallbacks(getContext(),
                        getString(R.string.liveglobal_events_popupdesc_ineligibletojoin),
                        null,
                        new LabeledRunnable(getString(R.string.liveglobal_events_popupbutton_ok)) {
                            @Override
                            public void run() {

                            }
                        });
                break;
            default:
                break;
        }
    }

    private void loadData() {
        // A visible progress bar acts as the in-flight marker: showProgress sets it and
        // showContentView or showErrorView clear it. Calls from resume, refresh, retry, login or
        // join while a load runs are dropped.
        if (eventId <= 0 || progressBar.getVisibility() == View.VISIBLE) {
            return;
        }

        // Starts the swipe spinner for loads not begun by a pull, so every load shows it.
        if (!swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }

        showProgress();

        RankingEventService.getInfo3(streamerId, eventId,
                new LifecycleObservedApiSubscriber<ResultContainer<RankingEventInfoView>>(this) {
                    @Override
                    public void onResult(ResultContainer<RankingEventInfoView> result) {
                        // Runs before the result check so the spinner stops on both outcomes.
                        // Swipe is re-enabled only if the app bar is expanded.
                        stopRefreshing();
                        if (result == null || result.getResult() == null) {
                            showErrorView();
                            return;
                        }

                        // Order matters: store the info, let updateView compute the state and bar
                        // flags, build or refresh tabs from the stored info, then clear the
                        // progress marker so later loads are allowed.
                        rankingEventInfoView = result.getResult();
                        updateView();
                        initTab();
                        showContentView();
                    }

                    @Override
                    public void handleUnhandledError(Throwable throwable) {
                        // Any unhandled error shows the error view, whose retry calls loadData.
                        stopRefreshing();
                        showErrorView();
                    }

                    private void stopRefreshing() {
                        swipeRefreshLayout.setEnabled(isAppBarExpanded);
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void onOffsetChanged(final AppBarLayout appBarLayout, final int verticalOffset) {
        // Offset 0 means fully expanded; any collapse, e.g. -40, disables refresh. A running pager
        // drag also keeps it off.
        isAppBarExpanded = verticalOffset == 0;
        swipeRefreshLayout.setEnabled(isAppBarExpanded && !isRunningViewPaging);
    }

    /**
     * Content visible, progress marker cleared, error hidden.
     */
    private void showContentView() {
        mainContainer.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    /**
     * Keeps content visible under the progress bar; the visible bar blocks new loads.
     */
    private void showProgress() {
        mainContainer.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    /**
     * Hides content and clears the progress marker so a retry can start a new load.
     */
    private void showErrorView() {
        mainContainer.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * Computed in updateView and read by updateJoinView, updateStreamerProfile and
     * onJoinEventClick.
     */
    enum UserEventState {
        ALREADY_JOINED_AND_EXIST_RANKING,
        ALREADY_JOINED_AND_NO_RANKING,
        NOT_JOINED_AND_SUFFICIENT_JOIN_CONDITION,
        NOT_JOINED_AND_UNSUFFICIENT_JOIN_CONDITION,
        FINISHED_OR_UPCOMING_EVENT
    }

}
