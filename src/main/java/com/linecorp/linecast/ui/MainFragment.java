/*
 * Hosts the bottom navigation bar and switches four tab fragments inside content_area using this
 * fragment's child FragmentManager. Each tab fragment is created lazily, added once under a tag
 * equal to its GnbTab ordinal, and afterwards only hidden and shown, so its state survives tab
 * switches. After recreation, onCreate re-finds those instances by tag. A tab requested through
 * newInstance is read in onCreate and applied in onCreateView, once the buttons are bound. The
 * fragment also listens on the default EventBus for schedule events, checking each schedule and
 * opening at most one wait popup on the main thread, and it resets the channel timers whenever the
 * network reconnects.
 */
package com.linecorp.linecast.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.callback.BaseApiSubscriber;
import com.linecorp.linecast.apiclient.caller.HeaderResponse;
import com.linecorp.linecast.apiclient.caller.BaseResponse;
import com.linecorp.linecast.apiclient.p7model.UserScheduleView;
import com.linecorp.linecast.config.FeatureFlags;
import com.linecorp.linecast.apiservice.ChannelService2;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.home.HomeFragment;
import com.linecorp.linecast.ui.ranking.RankingFragment;
import com.linecorp.linecast.ui.search.SearchTabFragment;
import com.linecorp.linecast.ui.userpage.MyPageFragment;
import com.linecorp.linecast.util.LoginHelper;
import com.linecorp.linecast.util.NetworkMonitor;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import android.content.DialogInterface;

import java.util.ArrayList;

public class MainFragment extends P7BaseFragment implements BackPressHandler, NetworkMonitor.NetworkStateListener {

    private static final String TAG = "MainFragment";

    private static final String ARG_TAB = "arg_tab";
    private static final String ARG_TAB_ARGUMENTS = "arg_tab_arguments";

    @Bind(R.id.btn_gnb_home)
    ImageButton btnHome;
    @Bind(R.id.btn_gnb_ranking)
    ImageButton btnRanking;
    @Bind(R.id.btn_gnb_search)
    ImageButton btnSearch;
    @Bind(R.id.btn_gnb_user)
    ImageButton btnUserPage;
    @Bind(R.id.bottom_toolbar)
    View bottomToolbar;
    @Bind(R.id.content_area)
    FrameLayout contentArea;

    /**
     * Buttons in index order home, search, ranking, user. updateGnbTab compares each index with a
     * GnbTab ordinal, so this order must match GnbTab.ordinalOf or the wrong button is
     * highlighted.
     */
    private ArrayList<ImageButton> gnbButtons = new ArrayList<>();

    /**
     * Cached tab instances, created by getTabFragment and reused afterwards; after recreation they
     * are re-found by tag rather than rebuilt.
     */
    private HomeFragment homeFragment;
    private SearchTabFragment searchTabFragment;
    private RankingFragment rankingFragment;
    private MyPageFragment myPageFragment;
    /**
     * The tab shown last. goGnbTab hides it before showing the next one, and back presses and
     * scroll-to-top requests go to it. It is null until the first goGnbTab.
     */
    private Fragment currentFragment = null;

    /**
     * Tab ordinal and extra arguments from newInstance, held from onCreate until onCreateView
     * consumes and clears them. Both stay null when the fragment is restored from saved state.
     */
    private Integer requestedTab = null;
    private Bundle requestedGnbArgument = null;

    // Listen to network connectivity
    private NetworkMonitor connectivityHelper;

    public static MainFragment newInstance(@NonNull GnbTab tab) {
        return newInstance(tab, null);
    }

    /**
     * Stores the tab as a Serializable and stores the extra bundle only when it is non-null;
     * onCreateView later sets that bundle as the selected tab fragment's own arguments.
     */
    public static MainFragment newInstance(@NonNull GnbTab tab, @Nullable Bundle arguments) {
        MainFragment fragment = new MainFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_TAB, tab);

        if (arguments != null) {
            args.putBundle(ARG_TAB_ARGUMENTS, arguments);
        }

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Maps a GnbTab ordinal to its fragment, creating it on first use and returning the same
     * instance afterwards. It returns null if the tab matches none of the four cases.
     */
    private Fragment getTabFragment(int position) {
        GnbTab gnbTab = GnbTab.fromOrdinal(position);
        switch (gnbTab) {
            case HOME:
                if (homeFragment == null) {
                    homeFragment = HomeFragment.newInstance();
                }
                return homeFragment;
            case SEARCH:
                if (searchTabFragment == null) {
                    searchTabFragment = new SearchTabFragment();
                }
                return searchTabFragment;
            case RANKING:
                if (rankingFragment == null) {
                    rankingFragment = RankingFragment.newInstance();
                }
                return rankingFragment;
            case MY_PAGE:
                if (myPageFragment == null) {
                    myPageFragment = MyPageFragment.newInstance();
                }
                return myPageFragment;
        }
        return null;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Arguments are read only on a fresh start. After recreation, requestedTab stays null, so
        // onCreateView selects HOME.
        if (savedInstanceState == null) {
            if (getArguments() != null) {
                if (getArguments().containsKey(ARG_TAB)) {
                    GnbTab gnbTab = (GnbTab) getArguments().getSerializable(ARG_TAB);
                    requestedTab = GnbTab.ordinalOf(gnbTab);
                    if (getArguments().containsKey(ARG_TAB_ARGUMENTS)) {
                        requestedGnbArgument = getArguments().getBundle(ARG_TAB_ARGUMENTS);
                    }
                }

            }
        }

        if (savedInstanceState != null) {
            // The fragment manager recreates the child fragments; re-find their refs by tag.
            homeFragment = getFragmentByTag(String.valueOf(GnbTab.ordinalOf(GnbTab.HOME)));
            searchTabFragment =
                    getFragmentByTag(String.valueOf(GnbTab.ordinalOf(GnbTab.SEARCH)));
            rankingFragment =
                    getFragmentByTag(String.valueOf(GnbTab.ordinalOf(GnbTab.RANKING)));
            myPageFragment =
                    getFragmentByTag(String.valueOf(GnbTab.ordinalOf(GnbTab.MY_PAGE)));

            // Hide all restored tabs; goGnbTab shows the selected one again.
            hideFragment(homeFragment, searchTabFragment, rankingFragment, myPageFragment);
        }

        connectivityHelper = new NetworkMonitor(getContext());
        connectivityHelper.listener = this;
        connectivityHelper.startMonitoring();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_main, container, false);
        ButterKnife.bind(this, view);

        // Cleared first because onCreateView runs again whenever the view is recreated; without
        // this, duplicate buttons would be appended.
        gnbButtons.clear();
        gnbButtons.add(btnHome);
        gnbButtons.add(btnSearch);
        gnbButtons.add(btnRanking);
        gnbButtons.add(btnUserPage);

        // The extra arguments are set before goGnbTab adds the tab, so the tab sees them when it
        // is created. The request is then cleared, so it applies only once and later view
        // creations open HOME.
        if (requestedTab != null) {
            if (requestedGnbArgument != null) {
                Fragment fragment = getTabFragment(requestedTab);
                fragment.setArguments(requestedGnbArgument);
            }

            goGnbTab(GnbTab.fromOrdinal(requestedTab));
            requestedTab = null;
            requestedGnbArgument = null;
        } else {
            goGnbTab(GnbTab.HOME);
        }

        // Swallow touches so they don't reach the content below the toolbar.
        bottomToolbar.setOnTouchListener((view1, motionEvent) -> true);

        // Main-looper handler used by onUserChannelTimerControllerEvent to move bus deliveries,
        // which may come from any thread, onto the UI thread. The bus registration here is undone
        // in onDestroyView.
        handler = new Handler(getActivity().getMainLooper());
        uiEventBus.register(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Selects exactly the button whose index equals position and clears the rest; a position
     * outside 0..size-1 leaves every button unselected.
     */
    private void updateGnbTab(int position) {
        for (int i = 0; i < gnbButtons.size(); i++) {
            ImageButton btn = gnbButtons.get(i);
            btn.setSelected(i == position);
        }
    }

    @Override
    public void onDestroyView() {
        // Drops the view references and the bus registration made in onCreateView, so the next
        // onCreateView can bind and register again without a duplicate registration.
        ButterKnife.unbind(this);
        uiEventBus.unregister(this);

        connectivityHelper.stopMonitoring();

        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Each tab button first asks the current tab to scroll to top, which only happens when the
     * tapped tab is already shown. It then switches tabs and logs a GNB analytics event.
     */
    @OnClick(R.id.btn_gnb_home)
    void onClickGnbHome() {
        sendToTopScrollEvent(GnbTab.HOME);
        goGnbTab(GnbTab.HOME);
        LineCastApp.getEventTracker().logAction("GNB", "Home");
    }

    @OnClick(R.id.btn_gnb_search)
    void onClickGnbSearch() {
        sendToTopScrollEvent(GnbTab.SEARCH);
        goGnbTab(GnbTab.SEARCH);
        LineCastApp.getEventTracker().logAction("GNB", "Search");
    }

    @OnClick(R.id.btn_gnb_ranking)
    void onClickGnbRanking() {
        sendToTopScrollEvent(GnbTab.RANKING);
        goGnbTab(GnbTab.RANKING);
        LineCastApp.getEventTracker().logAction("GNB", "Ranking");
    }

    @OnClick(R.id.btn_gnb_user)
    void onClickGnbUser() {
        sendToTopScrollEvent(GnbTab.MY_PAGE);
        goGnbTab(GnbTab.MY_PAGE);
        LineCastApp.getEventTracker().logAction("GNB", "MyPage");
    }

    /**
     * When no user is logged in, this shows the login popup and returns, so neither the recorder
     * nor the Broadcasting event is triggered.
     */
    @OnClick(R.id.btn_gnb_recoding)
    void onClickGnbRecording() {
        if (!LoginHelper.isLoggedIn()) {
            LoginHelper.showLoginPopup(getActivity());
            return;
        }

        PageNavigator.startRecorder(getActivity(), -1);

        LineCastApp.getEventTracker().logAction("GNB", "Broadcasting");
    }

    public boolean isHome() {
        return currentFragment instanceof HomeFragment;
    }

    public void goGnbTab(GnbTab gnbTab) {
        goGnbTab(GnbTab.ordinalOf(gnbTab));
    }

    /**
     * Highlights the button, then hides the old tab and shows the new one in a single transaction.
     * A tab not yet added is added under the tag String.valueOf(position), the tag onCreate
     * searches for; if ordinalOf(RANKING) were 2, its tag would be "2". commit() is asynchronous,
     * so the switch takes effect when the transaction executes on the main thread.
     */
    public void goGnbTab(int position) {
        updateGnbTab(position);

        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }

        currentFragment = getTabFragment(position);
        if (currentFragment.isAdded()) {
            transaction.show(currentFragment);
        } else {
            transaction.add(R.id.content_area, currentFragment, String.valueOf(position));
        }

        transaction.commit();
    }

    /**
     * Runs before goGnbTab, so currentFragment is still the previous tab. Tapping Home while Home
     * is shown scrolls it to top if it is ScrollToTopable; tapping Home while Search is shown does
     * nothing here. The class must equal fragmentClass exactly, so a subclass does not match.
     */
    private void sendToTopScrollEvent(GnbTab tab) {

        if (currentFragment == null) {
            return;
        }

        if (!currentFragment.getClass().equals(tab.fragmentClass)) {
            return;
        }

        if (currentFragment instanceof ScrollToTopable) {
            ((ScrollToTopable) currentFragment).scrollToTop();
            return;
        }
    }

    /**
     * Hides every non-null fragment in one transaction and commits only if at least one was
     * hidden, so an all-null call commits nothing.
     */
    private void hideFragment(@Nullable Fragment... fragments) {
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        boolean doHide = false;
        for (Fragment fragment : fragments) {
            if (fragment != null) {
                doHide = true;
                fragmentTransaction.hide(fragment);
            }
        }
        if (doHide) {
            fragmentTransaction.commit();
        }
    }

    /**
     * Returns null when no fragment has the tag. The unchecked cast takes the caller's target
     * type, so a fragment of another class under that tag fails with ClassCastException at the
     * assignment.
     */
    @Nullable
    private <T> T getFragmentByTag(@NonNull String tag) {
        FragmentManager manager = getChildFragmentManager();
        return (T) manager.findFragmentByTag(tag);
    }

    /**
     * Returns the visible tab's answer when the tab handles back presses; otherwise it returns
     * false, so the caller performs the default back action.
     */
    @Override
    public boolean handleOnBackPressed() {
        if (currentFragment instanceof BackPressHandler) {
            BackPressHandler handler = (BackPressHandler) currentFragment;
            return handler.handleOnBackPressed();
        }

        return false;
    }

    @Subscribe
    public void onGnbEvent(FeatureFlags s) {

    }

    /**
     * The whole check is skipped while a popup is open. The work is posted to the main-thread
     * handler because it creates and tracks a dialog.
     */
    @Subscribe
    public void onUserChannelTimerControllerEvent(final UserScheduleView scheduleView) {

        handler.post(new Runnable() {
            @Override
            public void run() {
                if (dialog == null) {
                    Logger.trace("onUserChannelTimerControllerEvent");

                    ChannelService2.checkSchedule(scheduleView.getScheduleId(), new BaseApiSubscriber() {
                        @Override
                        public boolean onForbidden(HeaderResponse err) {
                            return super.onForbidden(err);
                        }

                        @Override
                        public void onError(Throwable err) {
                            // Only a 503 status shows the channel-full toast; any other error is
                            // dropped without feedback.
                            if ((err instanceof BaseResponse) && (((BaseResponse) err).code == 503)) {
                                UiUtil.showToastResource(R.string.preview_error_ch_full);
                            }
                        }

                        @Override
                        public void onSuccess(Object result) {
                            // Checked again because the request is asynchronous and another
                            // event's request may have opened a popup meanwhile. The dismiss
                            // listener clears the field so a later event can open a new popup.
                            if (dialog == null) {
                                dialog = UserChannelWaitPopup.show(MainFragment.this.getActivity(), getContext(), scheduleView);

                                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialogInterface) {
                                        dialog = null;
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });

    }

    // Network connectivity
    @Override
    public void onNetworkConnect() {
        Logger.trace("onNetworkConnect");
        // Network connected, reset timers.
        UserChannelTimerController.getInstance().cancelTimers();
    }

    @Override
    public void onNetworkDisconnect() {
        Logger.trace("onNetworkDisconnect");
    }

    @Override
    public void onNetworkTypeChanged(int type) {
        Logger.trace("onNetworkTypeChanged " + type);
    }

    private Handler handler;
    private EventBus uiEventBus = EventBus.getDefault();
    /**
     * Set when the wait popup opens and cleared by its dismiss listener; while it is non-null, new
     * schedule events are ignored.
     */
    UserChannelWaitPopup dialog = null;
}
