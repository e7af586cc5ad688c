/*
 * Runs the home screen: a tab pager whose set and order of tabs come from a remote misc config,
 * plus a message badge, an event button and several red dots. onCreateView binds the views and
 * starts loadMiscConfig. On success, initTabSequence filters the server order through the
 * whitelist into tabsFromServer, and setTabs builds the pages, custom tab views and listeners from
 * that list. The field tab holds the current tab's name and is shared by page logging,
 * onHiddenChanged, scrollToTop and the page listener, which turn it back into a pager index with
 * indexOf. Two auto-play players live from onCreateView to onDestroyView, and the badge
 * subscriptions live from onStart to onStop. Each time the screen is created or revealed, a notice
 * request runs, and afterwards at most one popup is launched: a custom notice or a
 * profile-completion sign-up screen.
 */
package com.linecorp.linecast.ui.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.booking.rtlviewpager.RtlViewPager;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.CustomNoticeView;
import com.linecorp.linecast.apiclient.p7model.MiscConfigView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.UserProfileView;
import com.linecorp.linecast.apiclient.p7model.enums.Gender;
import com.linecorp.linecast.apiservice.ConfigService;
import com.linecorp.linecast.apiservice.P7UserService;
import com.linecorp.linecast.config.FeatureFlags;
import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.linecast.config2.RedDotRevisionUpdater;
import com.linecorp.linecast.gcm.NotificationHelper;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.player.LiveVideoPlayerService;
import com.linecorp.linecast.player.PlayerLogBundleFactory;
import com.linecorp.linecast.player.PlayerProvider;
import com.linecorp.linecast.prefs.BooleanPref;
import com.linecorp.linecast.ui.NotificationBadgeManager;
import com.linecorp.linecast.ui.P7BaseFragment;
import com.linecorp.linecast.ui.PageNavigator;
import com.linecorp.linecast.ui.ScrollToTopable;
import com.linecorp.linecast.ui.auth.signup.SignUpActivity;
import com.linecorp.linecast.ui.common.LoadingViewChanger;
import com.linecorp.linecast.ui.common.pager.TabPagerAdapter;
import com.linecorp.linecast.ui.customnotice.CustomNoticeActivity;
import com.linecorp.linecast.ui.dm.DMMessageListActivity;
import com.linecorp.linecast.util.DefaultSubscriber;
import com.linecorp.linecast.util.FragmentUtils;
import com.linecorp.linecast.util.LoginHelper;
import com.linecorp.linecast.widget.ErrorView;
import com.linecorp.live.R;
import com.linecorp.videoplayer.VideoPlayer;
import com.linecorp.videoplayer.service.RemoteVideoPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import jp.quatenex.common.android.notice.NoticeCallback;
import jp.quatenex.common.android.notice.NoticeManager;
import jp.quatenex.common.android.notice.NoticeSdk;
import jp.quatenex.common.android.notice.util.NoticeConfigManager;
import jp.quatenex.common.android.notice.model.NoticeCallbackResult;
import jp.quatenex.common.android.notice.notification.model.NotificationResult;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Implements ScrollToTopable so a host can ask for a scroll reset, and ErrorView.ReloadListener so
 * the reload button on the config error view runs loadMiscConfig again.
 */
public class HomeFragment extends P7BaseFragment implements ScrollToTopable,
    ErrorView.ReloadListener {

    /**
     * Names are compared as strings with category names from the server config. DEFAULT is never
     * added as a page; setTabs reads it only as a marker for selecting the first page.
     */
    public enum HomeTab {
        DEFAULT,
        DISCOVER,
        PK,
        GROUP,
        FEATURED
    }

    private static final String TAG = "HomeFragment";

    @Bind(R.id.appbar) AppBarLayout appbar;
    @Bind(R.id.tabs) TabLayout tabLayout;
    @Bind(R.id.homeViewPager) RtlViewPager viewPager;
    @Bind(R.id.new_icon) TextView layoutNotificationNewBadge;
    @Bind(R.id.layout_notification) View layoutNotification;
    @Bind(R.id.event_redDot_View) View  eventRedDotView;
    /**
     * Holds the last ViewPager scroll state reported by onPageScrollStateChanged, so the tab
     * listener can check whether FEATURED was selected while the pager was settling. Its initial
     * value 0 equals SCROLL_STATE_IDLE.
     */
    private int viewPageDragFlag = 0;

    /**
     * Bound to the main looper, so the delayed popup work and the notice request run on the UI
     * thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Makes NoticeConfigManager.loadConfig run at most once per fragment instance, and only on the
     * delayed path of showPopupIfNecessary.
     */
    private boolean requestSetup = true;

    /**
     * Created by bindPlayer and set to null by unbindPlayer, so the getters below return null
     * before onCreateView and after onDestroyView.
     */
    private VideoPlayer autoPlayVideoPlayerDiscover;

    private VideoPlayer autoPlayVideoPlayerFeatured;

    public VideoPlayer getAutoPlayVideoPlayerDiscover() {
        return this.autoPlayVideoPlayerDiscover;
    }

    public VideoPlayer getAutoPlayVideoPlayerFeatured() {
        return this.autoPlayVideoPlayerFeatured;
    }

    /**
     * Sets no arguments, so setTabs falls back to DEFAULT and panel index 0 unless a caller
     * supplies arguments.
     */
    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    /**
     * Must exist before loadMiscConfig runs, because that method shows progress through it
     * straight away.
     */
    private LoadingViewChanger loadingViewChanger;

    /**
     * Starts with the default order and is replaced by initTabSequence. setTabs adds one page per
     * entry in this order, so an entry's index here is its pager position.
     */
    ArrayList<String> tabsFromServer = new ArrayList<String>() {
        {
            add(HomeTab.DISCOVER.name());
            add(HomeTab.PK.name());
            add(HomeTab.GROUP.name());
            add(HomeTab.FEATURED.name());
        }
    };

    // tabs(OK)
    ArrayList<String> tabsWhiteList = new ArrayList<String>() {
        {
            // initTabSequence drops any server category name not listed here. Every name listed
            // has a case in setTabs, so each kept name yields exactly one page.
            add(HomeTab.DISCOVER.name());
            add(HomeTab.PK.name());
            add(HomeTab.GROUP.name());
            add(HomeTab.FEATURED.name());
        }
    };

    /**
     * Name of the tab currently shown. initTabSequence, setTabs and onPageSelected update it, and
     * readers convert it back to a position with tabsFromServer.indexOf.
     */
    private String tab = HomeTab.DISCOVER.name();

    /**
     * The two badge inputs below are combined in updateNoticeAndMessageRedDot. Any number of
     * unread notices counts as one, while every unread chat room counts in full.
     */
    private boolean hasUnreadNotice = false;
    private int unreadChatRoomCount = 0;
    /**
     * Mirrors the last onHiddenChanged value, and the delayed popup step checks it before
     * launching anything.
     */
    private boolean isHidden = false;

    /**
     * Both subscriptions are created in onStart and cancelled in onStop. onStop relies on onStart
     * having run first, which the fragment lifecycle guarantees.
     */
    private Subscription newNoticeSubscription = null;
    private Subscription newMessageSubscription = null;

    /**
     * Stored preference that defaults to true, so the GROUP tab shows a dot until that tab is
     * first selected and the cached value is set to false.
     */
    private BooleanPref showRadioRedDot = new BooleanPref("HOME_RADIO_RED_DOT", true);

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Views must be bound before any code below touches appbar, tabLayout or viewPager.
        ButterKnife.bind(this, view);

        // setOutlineProvider exists only from API 21. A null provider gives the app bar no
        // outline, so it casts no elevation shadow.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            appbar.setOutlineProvider(null);
        }

        loadingViewChanger = new LoadingViewChanger();
        loadingViewChanger.bindViews(view, view.findViewById(R.id.container), this);

        // Runs after loadingViewChanger is bound, because the first thing the load does is switch
        // that changer to its progress state.
        loadMiscConfig();

        bindPlayer(getActivity());

        // savedInstanceState is null only on first creation, so a fragment recreated from saved
        // state does not log the "Home" page a second time.
        if (savedInstanceState == null) {
            LineCastApp.getEventTracker().logPage("Home");
        }

        // The observer touches bound views, so onDestroyView removes it again before the views are
        // unbound.
        GlobalConfigManager.getInstance().revisionUpdator.redDotRevisionUpdator.notifier.addObserver(featureEventReddotUpdateObserver);
        showPopupIfNecessary();

        return view;
    }

    @Override
    public void onDestroyView() {
        // Players are released and the observer removed before ButterKnife.unbind, so no red-dot
        // callback reaches views that are already unbound.
        unbindPlayer();
        GlobalConfigManager.getInstance().revisionUpdator.redDotRevisionUpdator.notifier.deleteObserver(featureEventReddotUpdateObserver);
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Both streams are observed on the main thread because their handlers change the badge
        // TextView.
        newNoticeSubscription = NotificationBadgeManager.getInstance().notificationCount.asObservable().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultSubscriber<Integer>() {
                    @Override
                    public void onNext(Integer integer) {
                        // Example: 5 unread notices and 3 unread rooms make hasUnreadNotice true,
                        // and the badge shows 1 + 3 = 4.
                        hasUnreadNotice = integer > 0;
                        updateNoticeAndMessageRedDot();
                    }
                });

        newMessageSubscription = NotificationBadgeManager.getInstance().directMessageCount.asObservable().observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DefaultSubscriber<Integer>() {
                    @Override
                    public void onNext(Integer integer) {
                        unreadChatRoomCount = integer;
                        updateNoticeAndMessageRedDot();
                    }
                });

        // Logs the page only when the fragment is visible and the app is in the foreground. GROUP
        // is logged as Home_Audio, and DISCOVER or any other name is logged as "Home".
        if (isVisible() && !LineCastApp.getProcessLifecycle().isInBackground() && tab != null) {
            if (tab.equals(HomeTab.FEATURED.name())) {
                LineCastApp.getEventTracker().logPage("Home_Featured");
            } else if (tab.equals(HomeTab.PK.name())) {
                LineCastApp.getEventTracker().logPage("Home_PK");
            } else if (tab.equals(HomeTab.GROUP.name())) {
                LineCastApp.getEventTracker().logPage("Home_Audio");
            } else {
                LineCastApp.getEventTracker().logPage("Home");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Asks for a fresh direct-message count. The badge itself changes only through the
        // directMessageCount subscription opened in onStart.
        NotificationBadgeManager.getInstance().fetchDirectMessageCount();
        // Login state and the red-dot revisions can change while another screen is in front, so
        // all four indicators are refreshed on every resume.
        updateNotificationIconVisibility();
        updateFeatureRedDotVisibility();
        updateRadioRedDotVisibility();
        updateEventRedDotVisibility();
    }

    @Override
    public void onStop() {
        // Cancels both badge streams, so their handlers stop changing views while the fragment is
        // stopped.
        newNoticeSubscription.unsubscribe();
        newMessageSubscription.unsubscribe();
        super.onStop();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Show and hide transactions do not drive start or stop callbacks. This method therefore
        // passes the app bar state to the current child page and redoes the work done on reveal.
        super.onHiddenChanged(hidden);
        isHidden = hidden;

        // An unknown tab gives indexOf a value of -1, which is passed unchanged to the adapter
        // lookup.
        Fragment fragment = getFragmentByIndex(tabsFromServer.indexOf(tab));

        if (hidden) {
            if (fragment != null && fragment instanceof AppBarStateListener) {
                ((AppBarStateListener) fragment).onStateChanged(AppBarStateListener.AppBarState.HIDDEN);
            }

        } else {
            if (fragment != null && fragment instanceof AppBarStateListener) {
                ((AppBarStateListener) fragment).onStateChanged(AppBarStateListener.AppBarState.REVEALED);
            }

            // Badge counts are refreshed only for a logged-in user, matching
            // updateNotificationIconVisibility, which hides the icon otherwise.
            if (LoginHelper.isLoggedIn()) {
                NotificationBadgeManager.getInstance().refresh();
            }

            updateNotificationIconVisibility();

            // Clears both the system tray notifications and the session's unread list, since the
            // user is now looking at the home screen.
            NotificationHelper.cancelAllNotifications(getContext());
            LineCastApp.getSession().clearUnreadNotifications();

            LineCastApp.getEventTracker().logPage("Home");

            if (tab != null && viewPager.getAdapter() != null) {
                // Page 0 is the first tab in server order, which is DISCOVER only when the server
                // lists it first. If DISCOVER is absent, indexOf returns -1, which is below any
                // page count, so the pager still returns to page 0.
                if (tabsFromServer.indexOf(HomeTab.DISCOVER.name()) < viewPager.getAdapter().getCount()) {
                    // back to default
                    viewPager.setCurrentItem(0);
                }
            }

            showPopupIfNecessary();
        }
    }

    @Override
    public void scrollToTop() {
        // Expands the app bar first, then lets the current page scroll its own content if it
        // supports ScrollToTopable.
        appbar.setExpanded(true);
        Fragment fragment = getFragmentByIndex(tabsFromServer.indexOf(tab));
        if (fragment != null && fragment instanceof ScrollToTopable) {
            ((ScrollToTopable) fragment).scrollToTop();
        }
    }

    @Override
    public void onClickReloadButton() {
        loadMiscConfig();
    }

    @OnClick(R.id.event_btn)
    void onClickEventIcon() {
        // Saves the event revision before updateEventRedDotVisibility runs, so the dot disappears
        // on this same click.
        GlobalConfigManager.getInstance().revisionUpdator.redDotRevisionUpdator.saveRedDot(RedDotRevisionUpdater.RedDotType.event);
        updateEventRedDotVisibility();
        LineCastApp.getEventTracker().logAction("Home", "Events_Click");
        PageNavigator.openRankingEventList(getActivity());
    }

    @OnClick(R.id.notification_layout)
    void onClickNoticeIcon() {
        LineCastApp.getEventTracker().logAction("Home", "Messages_Click");
        // "Home" is passed as the source of the message list screen, the same label used for the
        // action log.
        startActivity(DMMessageListActivity.MessageListCompanion.newIntent(getContext(), "Home"));
    }

    /**
     * Blocks a second config request while one is still running, for example after repeated taps
     * on reload.
     */
    private boolean isLoading = false;

    private void loadMiscConfig() {

        if (isLoading) {
            return;
        }
        isLoading = true;
        loadingViewChanger.showProgress();
        loadingViewChanger.hideContent();

        // Clears tab and page listeners for the duration of the load; setTabs adds new ones when
        // it builds the tabs.
        tabLayout.clearOnTabSelectedListeners();
        viewPager.clearOnPageChangeListeners();

        ConfigService.fetchMiscConfig(new LifecycleObservedApiSubscriber<ResultContainer<MiscConfigView>>(this) {
            @Override
            public void onResult(ResultContainer<MiscConfigView> container) {
                // finishLoading runs first on both the success and error paths, so isLoading is
                // reset and a later reload can go ahead.
                finishLoading();
                initTabSequence(container.getResult());
                // Pages are built only while the tab layout is still empty, so a reload after a
                // successful build does not add them a second time.
                if (tabLayout.getTabCount() == 0) {
                    setTabs();
                }
            }

            private void finishLoading() {
                isLoading = false;
                loadingViewChanger.showContent();
            }

            @Override
            public void handleUnhandledError(Throwable e) {
                finishLoading();
                // Shows the error with a reload button whose click returns here through
                // onClickReloadButton.
                loadingViewChanger.showError(ErrorMapper.iconForError(e), ErrorMapper.messageForError(e), R.string.common_reload);
            }
        });
    }

    private void showPopupIfNecessary() {
        // No notice or popup work starts at all while the picture-in-picture player is on screen.
        if (LineCastApp.getInstance().getPipPlayer().isShowing()) {
            return;
        }

        // When user data has not been loaded yet, everything waits 2000 ms. The notice config is
        // loaded once at that point, and then the notices are shown. With user data present,
        // notices are shown at once.
        if (GlobalConfigManager.getInstance().revisionUpdator.userDataRevisionUpdater.getData() == null) {
            Logger.debug(TAG, "onStart() - country is not updated");

            // country not known yet: set up the notice SDK and show notices after a delay
            handler.postDelayed
            (
                new Runnable()
                {
                    @Override
                    public void run() {
                        if (requestSetup) {
                            NoticeConfigManager.loadConfig();
                            requestSetup = false;
                        }

                        showNotices();
                    }
                }
                , 2000
            );
        } else {
            showNotices();
        }
    }

    private void showNotices() {
        // The country value is read at call time, so on the delayed path it reflects whatever user
        // data has arrived within the 2000 ms.
        String country = GlobalConfigManager.getInstance().getCountry2();

        Logger.debug(TAG, "showNotices:" + country);

        NoticeSdk.setCountry(country);

        handler.post(new Runnable() {
            @Override
            public void run() {
                NoticeManager.request(null, new NoticeCallback<NotificationResult>() {
                    @Override
                    public void onResult(boolean success, final NoticeCallbackResult<NotificationResult> result) {
                        // Ignores both the success flag and the result, so popups are considered
                        // 200 ms later whether or not the notice request succeeded.
                        new Handler(Looper.getMainLooper()).postDelayed(() -> showPopupsAfterNotices(), 200);
                    }

                    private void showPopupsAfterNotices() {
                        // The request and the 200 ms delay leave time for the user to leave the
                        // screen, so state is checked again here and nothing is launched unless
                        // the fragment is visible and resumed.
                        if (isHidden || !isResumed()) {
                            Logger.debug(TAG, "showNotices break!!!!! isHidden:" + isHidden + " isResumed():" + isResumed());
                            return;
                        }

                        Activity activity = LineCastApp.getInstance().getCurrentActivity();
                        if (activity == null) {
                            return;
                        }

                        // The activity is compared by its full class name. When the notice SDK's
                        // own notification screen is in front, no custom notice is launched, and
                        // only the session's sign-up user id is cleared if the sign-up check
                        // passed.
                        if ("jp.quatenex.common.android.notice.notification.NoticeNotificationActivity".equals(activity.getComponentName().getClassName())) {
                            if (canShowCustomPopup()) {
                                // Postponed: nothing is recorded, so the popup is offered again the next time.
                            }

                            if (canShowSignUpOptional()) {
                                LineCastApp.getSession().setSignUpUserId("");
                            }
                        } else {
                            showCustomNoticePopup();
                        }
                    }
                });
            }
        });
    }

    private void updateNoticeAndMessageRedDot() {
        // Example: no unread notice and 150 unread rooms give a count of 150, which is shown as
        // "99+". A count of 0 makes the badge INVISIBLE, so it still takes up its layout space.
        int count = (hasUnreadNotice ? 1 : 0) + unreadChatRoomCount;
        layoutNotificationNewBadge.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
        if (count >= 100) {
            layoutNotificationNewBadge.setText("99+");
        } else {
            layoutNotificationNewBadge.setText(String.valueOf(count));
        }
    }

    private boolean canShowCustomPopup() {
        boolean result = false;
        // The notice is read again from the revision updater each time, and showCustomNoticePopup
        // reads it once more for the intent extra.
        CustomNoticeView customNotice = GlobalConfigManager.getInstance().revisionUpdator.noticeRevisionUpdator.getNoticeToShow();

        // The result is true whenever a notice is available, whatever its type.
        if (customNotice != null) {
            if (customNotice.getNoticeType() != null && customNotice.getNoticeType().equals("DURATION")) {
                result = true;
            }

            result = true;
        }

        return result;
    }

    private void showCustomNoticePopup() {
        // A custom notice takes the place of the sign-up prompt in this pass. If the prompt was
        // due, its user id is cleared here, so the custom notice is the only popup opened.
        if (canShowCustomPopup()) {
            Intent intent = new Intent();
            intent.setClass(getContext(), CustomNoticeActivity.class);
            // The notice is passed under the "data" extra, which CustomNoticeActivity reads on its
            // side.
            intent.putExtra("data", GlobalConfigManager.getInstance().revisionUpdator.noticeRevisionUpdator.getNoticeToShow());
            startActivity(intent);

            if (canShowSignUpOptional()) {
                LineCastApp.getSession().setSignUpUserId("");
            }
        } else {
            startSignUpOptionalFragment();
        }
    }

    // 회원가입

    private boolean canShowSignUpOptional() {
        // When the user privacy policy flag is on, the sign-up prompt is never offered, even with
        // the feature flag set.
        if (GlobalConfigManager.getInstance().isUserPrivacyPolicyOn()) {
            return false;
        }

        // Eligible only when a stored sign-up user id exists and matches the logged-in user. An
        // empty stored id, or an id stored for another user, gives false.
        String userIdWhenSignUp = LineCastApp.getSession().preferences.getString("key.SignUpUserId", "");
        String currentUserId = LineCastApp.getSession().getUserId();
        boolean canShow = !TextUtils.isEmpty(userIdWhenSignUp) && userIdWhenSignUp.equals(currentUserId);

        // The feature flag forces the prompt once, for a logged-in user id only, and is reset
        // straight away, so the next call goes back to the stored-id rule.
        if (FeatureFlags.alwaysShowSignUpPopup.getValue() && !TextUtils.isEmpty(currentUserId)) {
            FeatureFlags.alwaysShowSignUpPopup.resetValue();
            canShow = true;
        }

        return canShow;
    }

    private void startSignUpOptionalFragment() {
        // Eligibility is checked again here before the profile request is made.
        if (canShowSignUpOptional()) {
            checkUserProfileBeforeStart();
        }
    }

    private void checkUserProfileBeforeStart() {
        P7UserService.getProfile(new LifecycleObservedApiSubscriber<ResultContainer<UserProfileView>>(this) {
            @Override
            public void onResult(ResultContainer<UserProfileView> container) {
                // The sign-up id is cleared as soon as the profile arrives, before any check, so
                // this prompt is offered only once for that id.
                LineCastApp.getSession().setSignUpUserId("");

                UserProfileView user = container.getResult();

                if (user == null) {
                    return;
                }

                String birthday = user.getBirthday();
                Gender gender = user.getUser().getGender();

                // The sign-up screen opens when the birthday is empty or the gender is NONE, and
                // it receives the current values so only the missing parts need input.
                if (TextUtils.isEmpty(birthday) || Gender.NONE == gender) {
                    Intent intent = new Intent(getActivity(), SignUpActivity.class);
                    intent.putExtra("KEY_GENDER", gender);
                    intent.putExtra("KEY_BIRTHDAY", birthday);
                    startActivity(intent);
                }
            }
        });
    }

    // Player

    private void bindPlayer(Activity activity) {
        Logger.debug(TAG, "bindPlayer");
        // The null checks mean a second call does not create extra players. Remote players bind
        // their service as soon as they are created, and both players get log arguments built from
        // the same activity.
        if (autoPlayVideoPlayerDiscover == null) {
            autoPlayVideoPlayerDiscover = PlayerProvider.createPlayer(activity, LiveVideoPlayerService.class);
            if (autoPlayVideoPlayerDiscover instanceof RemoteVideoPlayer) {
                ((RemoteVideoPlayer) autoPlayVideoPlayerDiscover).bindService();
            }
            autoPlayVideoPlayerDiscover.setArguments(PlayerLogBundleFactory.createLogArguments(activity));
        }
        if (autoPlayVideoPlayerFeatured == null) {
            autoPlayVideoPlayerFeatured = PlayerProvider.createPlayer(activity, LiveVideoPlayerService.class);
            if (autoPlayVideoPlayerFeatured instanceof RemoteVideoPlayer) {
                ((RemoteVideoPlayer) autoPlayVideoPlayerFeatured).bindService();
            }
            autoPlayVideoPlayerFeatured.setArguments(PlayerLogBundleFactory.createLogArguments(activity));
        }
    }

    /**
     * Unbinds the service of each remote player, then drops the reference, so the getters return
     * null from here on.
     */
    private void unbindPlayer() {
        Logger.debug(TAG, "unbindPlayer");
        if (autoPlayVideoPlayerDiscover != null) {
            if (autoPlayVideoPlayerDiscover instanceof RemoteVideoPlayer) {
                ((RemoteVideoPlayer) autoPlayVideoPlayerDiscover).unbindService();
            }
            autoPlayVideoPlayerDiscover = null;
        }

        if (autoPlayVideoPlayerFeatured != null) {
            if (autoPlayVideoPlayerFeatured instanceof RemoteVideoPlayer) {
                ((RemoteVideoPlayer) autoPlayVideoPlayerFeatured).unbindService();
            }
            autoPlayVideoPlayerFeatured = null;
        }
    }

    private void initTabSequence(MiscConfigView miscConfig) {
        if (miscConfig != null) {
            // Uses the explicit home order when present, falls back to the list of valid category
            // types, and returns without touching tab when both are null or empty.
            List<String> order = miscConfig.getHomeCategoryOrder();
            if (order == null || order.size() == 0) {
                order = miscConfig.getValidHomeCategoryTypes();
            }

            if (order == null || order.size() == 0) {
                return;
            }

            ArrayList<String> newTabs = new ArrayList<>();
            // Example: an order of FEATURED, RADIO, PK filters to FEATURED, PK. That replaces the
            // list, and tab becomes FEATURED.
            for (int i = 0; i < order.size(); i++) {
                if (tabsWhiteList.contains(order.get(i))) {
                    newTabs.add(order.get(i));
                }
            }

            if (!newTabs.isEmpty()) {
                tabsFromServer.clear();
                tabsFromServer.addAll(newTabs);
            }
        }

        // When miscConfig is null, or the whitelist filter empties the list, this get(0) reads the
        // current or default list.
        tab = tabsFromServer.get(0);
    }

    private void setTabs() {
        // The keys sub_selected_tab and sub_tab_selected_index come from the fragment arguments.
        // The index is passed on only to the GROUP page.
        Bundle arguments = getArguments();
        String selectedTab = HomeTab.DEFAULT.name();
        int index = 0;
        if (arguments != null) {
            selectedTab = arguments.getString("sub_selected_tab", HomeTab.DEFAULT.name());
            index = arguments.getInt("sub_tab_selected_index", 0);
        }

        TabPagerAdapter adapter = new TabPagerAdapter(getActivity(), getChildFragmentManager());

        // for PanelFragment
        Bundle panelFragmentData = new Bundle();
        panelFragmentData.putInt("selected_tab_index", index);

        // Pages are added in list order, so adapter position i matches tabsFromServer index i,
        // which the tab listener relies on.
        for (int i = 0; i < tabsFromServer.size(); i++) {

            switch (tabsFromServer.get(i)) {
                case "DISCOVER":
                    adapter.addTab(DiscoverFragment.class, null, getString(R.string.liveglobal_home_tab_discover));
                    break;
                case "PK":
                    adapter.addTab(PkFragment.class, null, getString(R.string.liveglobal_home_tab_battles));
                    break;
                case "GROUP":
                    adapter.addTab(PanelFragment.class, panelFragmentData, getString(R.string.liveglobal_homebroadcastbadge_desc_panel));
                    break;
                case "FEATURED":
                    adapter.addTab(FeaturedFragment.class, null, getString(R.string.liveglobal_home_tab_featured));
                    break;
                default:
                    break;
            }
        }

        viewPager.setAdapter(adapter);
        // Keeps every other page alive: 4 tabs give a limit of 3. With one tab the value is 0, and
        // ViewPager raises any value below 1 to its default of 1.
        viewPager.setOffscreenPageLimit(tabsFromServer.size() -1); // without myself

        // This creates one tab per adapter page from the adapter titles, and the loop below then
        // replaces each tab's view with a custom one.
        tabLayout.setupWithViewPager(viewPager);

        // DEFAULT maps to the first page. A name missing from tabsFromServer gives indexOf of -1,
        // which is clamped to 0.
        final int selectedTabIndex = Math.max(0, (selectedTab.equals(HomeTab.DEFAULT.name()) ? 0 : tabsFromServer.indexOf(selectedTab)));

        // Selecting the page before the custom views are built means the styling loop can compare
        // against selectedTabIndex directly.
        viewPager.setCurrentItem(selectedTabIndex);
        tab = tabsFromServer.get(selectedTabIndex);

        // resource
        for (int i = 0, count = tabLayout.getTabCount(); i < count; i++) {
            // Each tab gets its own inflated view containing a title and a red-dot view. The red
            // dot is found later by R.id.event_redDot_View.
            View view = LayoutInflater.from(adapter.context).inflate(R.layout.tab_text_item_with_reddot_home, null);
            TextView titleView = (TextView) view.findViewById(R.id.title);
            if (selectedTabIndex == i) {
                TextViewCompat.setTextAppearance(titleView, R.style.text_home_tab_btn);
            } else {
                TextViewCompat.setTextAppearance(titleView, R.style.text_home_tab_btn_not_selected);
            }
            titleView.setText(adapter.titles.get(i));

            final View.OnTouchListener touchListener;
            // The featured tab is recognised by comparing its title text with the featured string,
            // not by its position.
            if (tabLayout.getTabAt(i).getText().equals(getString(R.string.liveglobal_home_tab_featured))) {
                touchListener = new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Marks the featured red dot as seen on the first touch. Returning false
                        // leaves the event to the tab's normal click handling, so the tab is still
                        // selected.
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            GlobalConfigManager.getInstance().revisionUpdator.redDotRevisionUpdator.saveRedDot(RedDotRevisionUpdater.RedDotType.featured);
                            updateFeatureRedDotVisibility();
                        }
                        return false;
                    }
                };
            } else {
                touchListener = null;
            }

            view.setOnTouchListener(touchListener);

            tabLayout.getTabAt(i).setCustomView(view);
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Only custom views that are ViewGroups are restyled, which covers the views set
                // in the loop above.
                if (tab.getCustomView() instanceof ViewGroup) {
                    ViewGroup tabViewGroup = (ViewGroup)tab.getCustomView();
                    TextView titleView = (TextView) tabViewGroup.findViewById(R.id.title);
                    TextViewCompat.setTextAppearance(titleView, R.style.text_home_tab_btn);
                }

                // tab.getPosition() indexes tabsFromServer directly, because pages were added in
                // the same order. DISCOVER has no case, so selecting it logs nothing here.
                switch (tabsFromServer.get(tab.getPosition())) {
                    case "PK":
                        LineCastApp.getEventTracker().logPage("Home_PK");
                        break;
                    case "FEATURED":
                        LineCastApp.getEventTracker().logPage("Home_Featured");
                        // Selecting FEATURED marks its red dot as seen only when the last recorded
                        // pager state is SETTLING. A direct touch on the tab is already handled by
                        // the touch listener set above.
                        if (viewPageDragFlag == ViewPager.SCROLL_STATE_SETTLING) {
                            GlobalConfigManager.getInstance().revisionUpdator.redDotRevisionUpdator.saveRedDot(RedDotRevisionUpdater.RedDotType.featured);
                            updateFeatureRedDotVisibility();
                        }
                        break;
                    case "GROUP":
                        LineCastApp.getEventTracker().logPage("Home_Audio");
                        // Sets only the cached value, and updateRadioRedDotVisibility then hides
                        // the GROUP tab's dot.
                        showRadioRedDot.setCachedValue(false);
                        updateRadioRedDotVisibility();
                        break;
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() instanceof ViewGroup) {
                    ViewGroup tabViewGroup = (ViewGroup)tab.getCustomView();
                    TextView titleView = (TextView) tabViewGroup.findViewById(R.id.title);
                    TextViewCompat.setTextAppearance(titleView, R.style.text_home_tab_btn_not_selected);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab p1) {
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                // The previous page must be found before tab is reassigned, because its index is
                // taken from the old name.
                Fragment fragment = getFragmentByIndex(tabsFromServer.indexOf(tab));
                if (fragment != null && fragment instanceof AppBarStateListener) {
                    ((AppBarStateListener) fragment).onStateChanged(AppBarStateListener.AppBarState.HIDDEN);
                }

                tab = tabsFromServer.get(i);

                fragment = getFragmentByIndex(i);
                if (fragment != null && fragment instanceof AppBarStateListener) {
                    ((AppBarStateListener) fragment).onStateChanged(AppBarStateListener.AppBarState.REVEALED);
                }

            }

            @Override
            public void onPageScrollStateChanged(int i) {
                // Keeps the latest scroll state for the FEATURED check in onTabSelected.
                viewPageDragFlag = i;
            }
        });
    }

    private void updateNotificationIconVisibility() {
        // The message entry point is removed from the layout entirely for users who are not logged
        // in.
        layoutNotification.setVisibility(LoginHelper.isLoggedIn() ? View.VISIBLE : View.GONE);
    }

    private void updateEventRedDotVisibility() {
        // A changed event revision shows the dot. INVISIBLE, unlike the GONE used for the tab
        // dots, keeps the button layout stable.
        if (GlobalConfigManager.getInstance().revisionUpdator.redDotRevisionUpdator.hasChanged(RedDotRevisionUpdater.RedDotType.event)) {
            eventRedDotView.setVisibility(View.VISIBLE);
        } else {
            eventRedDotView.setVisibility(View.INVISIBLE);
        }
    }

    private void updateRadioRedDotVisibility() {
        for (int i = 0, count = tabLayout.getTabCount(); i < count; i++) {
            // The GROUP tab is found by its title text, and the loop stops early if that tab's
            // view has no red-dot child.
            if (tabLayout.getTabAt(i).getText().equals(getString(R.string.liveglobal_homebroadcastbadge_desc_panel))) {
                View radioRedDotView = tabLayout.getTabAt(i).getCustomView().findViewById(R.id.event_redDot_View);

                if (radioRedDotView == null) {
                    return;
                }

                if (showRadioRedDot.getCachedValue()) {
                    radioRedDotView.setVisibility(View.VISIBLE);
                } else {
                    radioRedDotView.setVisibility(View.GONE);
                }
            }
        }
    }

    private void updateFeatureRedDotVisibility() {
        // Safe to call before setTabs: with no tabs the loop does not run, and a tab without a
        // custom view or dot view ends the search.
        for (int i = 0, count = tabLayout.getTabCount(); i < count; i++) {
            if (tabLayout.getTabAt(i).getText().equals(getString(R.string.liveglobal_home_tab_featured))) {
                View customView = tabLayout.getTabAt(i).getCustomView();

                if (customView == null) {
                    return;
                }

                View featureredDotView = customView.findViewById(R.id.event_redDot_View);

                if (featureredDotView == null) {
                    return;
                }

                if (GlobalConfigManager.getInstance().revisionUpdator.redDotRevisionUpdator.hasChanged(RedDotRevisionUpdater.RedDotType.featured)) {
                    featureredDotView.setVisibility(View.VISIBLE);
                } else {
                    featureredDotView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Nullable
    private Fragment getFragmentByIndex(final int index) {
        // Returns null until setTabs has given the pager an adapter, which covers calls made while
        // the config is still loading.
        TabPagerAdapter adapter = (TabPagerAdapter) viewPager.getAdapter();
        if (adapter == null) {
            return null;
        }
        return adapter.getFragment(viewPager, index);
    }

    private Observer featureEventReddotUpdateObserver = new Observer()
    {
        @Override
        public void update(Observable observable, Object data)
        {
            // Red-dot notifications can arrive while the fragment is detached, and in that case
            // they are ignored.
            if (!FragmentUtils.isAttached(HomeFragment.this))
            {
                return;
            }

            // Only red-dot observables are handled, and each one refreshes both the featured tab
            // dot and the event button dot.
            if (observable instanceof RedDotRevisionUpdater.RedDotObservable) {
                updateFeatureRedDotVisibility();
                updateEventRedDotVisibility();
            }
        }
    };
}
