/*
 * Static helpers that drive the app's screen changes: they switch tabs inside the main fragment
 * container, push screens as new SingleFragmentActivity instances, start the stream player and
 * recorder, and turn incoming URIs into those moves. navigateToFragmentWithTag is the fork: with
 * addToBackStack false it replaces the fragment in R.id.main_container, with true it launches a
 * separate activity. Two static fields are shared by every caller: navigationBlocked makes the
 * player entry points do nothing, and navigationThrottle drops a player or recorder launch that
 * follows an accepted one within 1000 ms. handleUri classifies a URI with UriRouter, diverts board
 * links, stops at a login popup for login-only destinations, and then dispatches on the
 * destination.
 */
package com.linecorp.linecast.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.caller.BaseResponse;
import com.linecorp.linecast.apiclient.caller.HeaderResponse;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.CashOutUrl;
import com.linecorp.linecast.apiclient.p7model.CheckScheduleView;
import com.linecorp.linecast.apiclient.p7model.P7Stream;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.StreamView;
import com.linecorp.linecast.apiclient.p7model.UserOnAirView;
import com.linecorp.linecast.apiclient.p7model.UserView;
import com.linecorp.linecast.apiclient.p7model.extension.P7StreamExtensionKt;
import com.linecorp.linecast.apiservice.ChannelService2;
import com.linecorp.linecast.apiservice.P7UserService;
import com.linecorp.linecast.category.CategoryFragment;
import com.linecorp.linecast.config.FeatureFlags;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.p7creator2.MarkerInterface;
import com.linecorp.linecast.p7creator2.RecorderNavigationActivity;
import com.linecorp.linecast.prototype.pip.PipPlayer;
import com.linecorp.linecast.ui.billing.BillingCoinHistoryFragment;
import com.linecorp.linecast.ui.billing.BillingCoinListActivity;
import com.linecorp.linecast.ui.channel.ChannelPageFragment;
import com.linecorp.linecast.ui.common.NoticeUrls;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.dm.DMMessageListActivity;
import com.linecorp.linecast.ui.dm.DMMessagePageActivity;
import com.linecorp.linecast.ui.fan.FanRankingListFragment;
import com.linecorp.linecast.ui.following.FollowerListFragment;
import com.linecorp.linecast.ui.following.FollowingListFragment;
import com.linecorp.linecast.ui.home.HomeFragment;
import com.linecorp.linecast.ui.notification.NotificationFragment;
import com.linecorp.linecast.ui.p7player.PlayerContainerFragment;
import com.linecorp.linecast.ui.p7player.pledge.PledgeScoresFragment;
import com.linecorp.linecast.ui.rankingevent.RankingEventDetailFragment;
import com.linecorp.linecast.ui.rankingevent.RankingEventListFragment;
import com.linecorp.linecast.ui.setting.P7WebViewActivity;
import com.linecorp.linecast.ui.setting.SettingsFragment;
import com.linecorp.linecast.ui.setting.account.AccountSettingFragment;
import com.linecorp.linecast.ui.setting.profile.ProfileEditFragment;
import com.linecorp.linecast.ui.streamerpage.StreamerPageEndFragment;
import com.linecorp.linecast.ui.userpage.MyInventoryFragment;
import com.linecorp.linecast.ui.userpage.MyPageFragment;
import com.linecorp.linecast.ui.userpage.MyPageListFragment;
import com.linecorp.linecast.ui.userpage.attendance.CheckInPageFragment;
import com.linecorp.linecast.ui.userpage.gem.GemFragment;
import com.linecorp.linecast.ui.userpage.shop.ItemShopFragment;
import com.linecorp.linecast.ui.userpage.userlevel.LevelType;
import com.linecorp.linecast.ui.userpage.userlevel.UserStreamerLevelFragment;
import com.linecorp.linecast.ui.userpage.vip.VipSubscriptionActivity;
import com.linecorp.linecast.util.DelayedValue;
import com.linecorp.linecast.util.IntentUtils;
import com.linecorp.linecast.util.LoginHelper;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;

import jp.quatenex.common.android.notice.NoticeSdk;
import jp.quatenex.common.android.notice.util2.NoticeCache;

public class PageNavigator {

    /**
     * Tag for the Logger.debug and Logger.warn calls in this class; Logger.error, Logger.info and
     * Logger.logException are called without it.
     */
    private static final String logTag = "g";
    /**
     * Shared by the play*, playChannelProgram and startRecorder entry points. Each accepted launch
     * calls setValueDelayed(true, false, 1000), and each check uses Boolean.TRUE.equals(value), so
     * a value that was never set (null) does not block.
     */
    private static DelayedValue<Boolean> navigationThrottle = new DelayedValue<>();
    /**
     * While true, every play* method and navigateToPlayer return without doing anything.
     * openStreamerPage, the other open* methods and startRecorder do not read it. Set only through
     * setNavigationBlocked.
     */
    private static boolean navigationBlocked = false;

    /**
     * Handles a back press and returns true when something here consumed it. If the back stack has
     * entries, the result is always true, whether the top fragment handled the press or an entry
     * was popped. With an empty back stack, the MainFragment gets the press first; if it declines
     * and is not on home, the HOME tab is shown and a ReturnedToHomeEvent is posted. False means
     * nothing here used the press.
     */
    public static boolean goBack2(FragmentActivity activity) {
        Logger.debug(logTag, "goBack() activity=" + activity);

        FragmentManager fm = activity.getSupportFragmentManager();
        int eCnt = fm.getBackStackEntryCount();
        if (eCnt > 0) {
            boolean isBackHandled = false;
            // The top fragment is whatever sits in R.id.main_container, so it can veto the pop by
            // returning true from handleOnBackPressed.
            Fragment top = findCurrentFragment(activity);
            if (top instanceof BackPressHandler) {
                BackPressHandler backPressHandler = (BackPressHandler) top;
                isBackHandled = backPressHandler.handleOnBackPressed();
            }

            if (!isBackHandled) {
                if (top instanceof PlayerContainerFragment) {
                    // For the player this pops every entry down to and including the one named
                    // PlayerContainerFragment.FRAGMENT_TAG, queued asynchronously. Any other
                    // fragment drops only the top entry, and does so at once.
                    fm.popBackStack(PlayerContainerFragment.FRAGMENT_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                } else {
                    fm.popBackStackImmediate();
                }

                return true;
            }

            return true;
        }

        // findMainFragment returns null unless the fragment currently in main_container is a
        // MainFragment, so in other activities this block is skipped and false is returned.
        MainFragment mainFragment = findMainFragment(activity);
        if (mainFragment != null) {
            if (mainFragment.handleOnBackPressed()) {
                return true;
            }

            if (!mainFragment.isHome()) {
                // Reuses the existing MainFragment, with forceCreate false, and switches it to
                // HOME instead of building a new one.
                openTabOrReuse(activity, GnbTab.HOME, false);
                EventBus.getDefault().post(new ReturnedToHomeEvent());
                return true;
            }
        }

        return false;
    }

    /**
     * Empties the back stack by queuing one popBackStack call per entry. With 3 entries, three
     * pops are queued, and the stack is empty once the fragment manager runs them.
     */
    private static void popAllBackStack(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        int backStackCount = fm.getBackStackEntryCount();

        if (backStackCount == 0) {
            return;
        }

        for (int i = backStackCount; i > 0; i--) {
            fm.popBackStack();
        }
    }

    /**
     * Leaves the current screen. A SingleFragmentActivity is finished outright; in any other
     * activity the back stack is popped, using the same player-versus-other rule as goBack2. A
     * null activity is ignored.
     */
    public static void navigateBack(FragmentActivity activity) {
        if (activity == null) {
            return;
        }

        if (activity instanceof SingleFragmentActivity) {
            activity.finish();
            SingleFragmentActivity singleFragmentActivity = (SingleFragmentActivity) activity;
            Fragment fragment = singleFragmentActivity.currentFragment;
            // The exit animation is overridden only when the hosted fragment supplies
            // TransitionAnimations and the picture-in-picture player is showing.
            // overridePendingTransition is called after finish so it applies to this closing
            // transition, with no enter animation (0).
            if (fragment != null && fragment instanceof TransitionAnimations &&
                    LineCastApp.getInstance().getPipPlayer().isShowing()) {
                activity.overridePendingTransition(0, ((TransitionAnimations) fragment).exit());
            }
            return;
        }

        FragmentManager fm = activity.getSupportFragmentManager();

        // Here the player is detected by what occupies main_container, not by tag lookup as in
        // navigateToPlayer.
        Fragment mainContainerFragment = fm.findFragmentById(R.id.main_container);
        if (mainContainerFragment instanceof PlayerContainerFragment) {
            fm.popBackStack(PlayerContainerFragment.FRAGMENT_TAG, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            fm.popBackStack();
        }
    }

    /**
     * Opens a tab and reuses any MainFragment already in the container.
     */
    public static void openTab(FragmentActivity activity, final GnbTab tab) {
        openTabOrReuse(activity, tab, false);
    }

    /**
     * Passes the DEFAULT home sub-tab, which makes openMainTab skip the sub-tab bundle. With
     * forceCreate true, a fresh MainFragment replaces the current one.
     */
    private static void openTabOrReuse(final FragmentActivity activity, final GnbTab tab, final boolean forceCreate) {
        openMainTab(activity, tab, forceCreate, HomeFragment.HomeTab.DEFAULT.name(), 0);
    }

    /**
     * Shows GNB tab `tab` in the main container, optionally with a Home sub-tab selection. When
     * subSelectedTab is not DEFAULT, the new MainFragment gets it and its index in a bundle under
     * "sub_selected_tab" and "sub_tab_selected_index". For example, PANEL_DEBATE in handleUri
     * arrives here as GROUP with index 1.
     */
    private static void openMainTab(final FragmentActivity activity, final GnbTab tab, final boolean forceCreate, final String subSelectedTab, final int subTabSelectedIndex) {
        if (activity == null || activity.getSupportFragmentManager() == null) {
            return;
        }

        // The player is looked up by tag, so it is found even when it is not the fragment in
        // main_container.
        final PlayerContainerFragment f = (PlayerContainerFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(PlayerContainerFragment.FRAGMENT_TAG);

        // If the player consumes a back press, the tab switch is postponed. A one-shot listener
        // removes itself on the next back-stack change and reruns this method with the same
        // arguments, so the tab opens only after the player's own back handling has changed the
        // stack.
        if (f != null && f.handleOnBackPressed()) {
            activity.getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
                @Override
                public void onBackStackChanged() {
                    activity.getSupportFragmentManager().removeOnBackStackChangedListener(this);
                    openMainTab(activity, tab, forceCreate, subSelectedTab, subTabSelectedIndex);
                }
            });

            return;
        }

        // Clears pushed entries first, so the tab is not shown underneath earlier fragments.
        popAllBackStack(activity);

        // forceCreate이면 기존 MainFragment를 재활용하지 않고 새로 생성한다.
        MainFragment mainFragment = findMainFragment(activity);
        // On reuse only the GNB tab changes; subSelectedTab and subTabSelectedIndex are not passed
        // to goGnbTab.
        if (!forceCreate && mainFragment != null) {
            mainFragment.goGnbTab(tab);
            return;
        }
        if (subSelectedTab.equals(HomeFragment.HomeTab.DEFAULT.name())) {
            // addToBackStack false makes this a plain replace of main_container with no back-stack
            // entry and no tag.
            navigateToFragmentWithTag(activity, MainFragment.newInstance(tab), null, false);
            return;
        }
        Bundle homeBuilder = new Bundle();
        homeBuilder.putString("sub_selected_tab", subSelectedTab);
        homeBuilder.putInt("sub_tab_selected_index", subTabSelectedIndex);
        navigateToFragmentWithTag(activity, MainFragment.newInstance(tab, homeBuilder), null, false);
    }

    /**
     * Plays a StreamView, optionally within a list the player can move through; transmissionList
     * may be null, as playStreamView passes it. The throttle is armed before the own-stream check,
     * so a refused attempt still blocks further launches for 1000 ms.
     */
    public static void playStream(FragmentActivity activity, ArrayList<P7Stream> transmissionList, StreamView streamView, @Nullable String previousScreenName) {
        if (navigationBlocked) {
            return;
        }

        if (Boolean.TRUE.equals(navigationThrottle.value)) {
            return;
        }

        navigationThrottle.setValueDelayed(true, false, 1000);
        String userId = LineCastApp.getSession().getUserId();
        // A user may not watch their own stream while it is on air; the check compares the
        // streamer id with the session user id and shows an informational dialog instead. If the
        // session id is null, equals returns false and playback goes ahead.
        if (streamView.isOnAir() && streamView.getStreamer().getId().equals(userId)) {
            UiUtil.showInformWithCallbacks(activity, activity.getString(R.string.player_error_watch_myself), null, null);
            return;
        }
        PlayerContainerFragment.PlayArguments playArguments = new PlayerContainerFragment.PlayArguments().selectStream(streamView);
        playArguments.streams = transmissionList;
        playArguments.previousScreenName = previousScreenName;
        playArguments.startPosition = 0;
        navigateToPlayer(activity, playArguments);
    }

    /**
     * Plays a single StreamView with no surrounding list. Throttling and the own-stream check
     * happen in playStream.
     */
    public static void playStreamView(FragmentActivity activity, StreamView streamView, @Nullable String previousScreenName) {
        if (navigationBlocked) {
            return;
        }

        playStream(activity, null, streamView, previousScreenName);
    }

    /**
     * Builds a StreamView from the user's on-air stream id and the user object, then plays it
     * through playStreamView. The cast to UserView needs onAirView to be one at runtime.
     */
    public static void playOnAirUser(FragmentActivity activity, UserOnAirView onAirView, @Nullable String previousScreenName) {
        if (navigationBlocked) {
            return;
        }

        StreamView streamView = P7StreamExtensionKt.createStreamView(onAirView.getOnAirStreamProp().getOnAirStreamId(), (UserView) onAirView);
        playStreamView(activity, streamView, previousScreenName);
    }

    /**
     * Starts a stream by id from position 0 with highlight playback off.
     */
    public static void playStreamById(FragmentActivity activity, String streamId, @Nullable String previousScreenName) {
        if (navigationBlocked) {
            return;
        }

        playStreamWithOptions(activity, streamId, 0, false, previousScreenName);
    }

    /**
     * Plays by stream id only; the player resolves the rest. startPosition and autoPlayHighlight
     * are passed through unchanged. handleUri fills them from the "t" and "a" query parameters.
     */
    public static void playStreamWithOptions(FragmentActivity activity, String streamId, long startPosition, boolean autoPlayHighlight, @Nullable String previousScreenName) {
        if (navigationBlocked) {
            return;
        }

        if (Boolean.TRUE.equals(navigationThrottle.value)) {
            return;
        }

        navigationThrottle.setValueDelayed(true, false, 1000);
        PlayerContainerFragment.PlayArguments playArguments = new PlayerContainerFragment.PlayArguments();
        playArguments.streamId = streamId;
        playArguments.previousScreenName = previousScreenName;
        playArguments.startPosition = startPosition;
        playArguments.playHighlight = autoPlayHighlight;
        navigateToPlayer(activity, playArguments);
    }

    /**
     * Opens the player on streamPlayFirstId within the given list, with pkStreams carried along as
     * the player's pkMap. For an invite, the first stream id is also set as inviteeAsHost.
     */
    public static void playStreamList(FragmentActivity activity, String streamPlayFirstId, ArrayList<P7Stream> streams, HashMap<String, P7Stream> pkStreams, boolean isInvite) {
        if (navigationBlocked) {
            return;
        }

        if (Boolean.TRUE.equals(navigationThrottle.value)) {
            return;
        }

        navigationThrottle.setValueDelayed(true, false, 1000);
        PlayerContainerFragment.PlayArguments playArguments = new PlayerContainerFragment.PlayArguments();
        playArguments.streamId = streamPlayFirstId;
        playArguments.pkMap = pkStreams;
        playArguments.streams = streams;
        if (isInvite) {
            playArguments.inviteeAsHost = streamPlayFirstId;
        }
        navigateToPlayer(activity, playArguments);
    }

    /**
     * Opens the player for a channel program; programId is the only argument set.
     */
    public static void playChannelProgram(FragmentActivity activity, String programId) {
        if (navigationBlocked) {
            return;
        }

        if (Boolean.TRUE.equals(navigationThrottle.value)) {
            return;
        }

        navigationThrottle.setValueDelayed(true, false, 1000);
        PlayerContainerFragment.PlayArguments playArguments = new PlayerContainerFragment.PlayArguments();
        playArguments.programId = programId;
        navigateToPlayer(activity, playArguments);
    }

    /**
     * Hands play arguments to the player without checking the throttle; the play* callers check
     * it. There are three cases: a player in main_container gets the new arguments and is rebuilt;
     * a player found only by tag is popped and a new one opened; with no player, a new
     * SingleFragmentActivity is started for one.
     */
    public static void navigateToPlayer(FragmentActivity activity, PlayerContainerFragment.PlayArguments playArguments) {
        if (navigationBlocked) {
            return;
        }

        Fragment mainContainerFragment = activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
        PlayerContainerFragment fragment = (PlayerContainerFragment) activity.getSupportFragmentManager().findFragmentByTag(PlayerContainerFragment.FRAGMENT_TAG);

        // The picture-in-picture player is dismissed before any branch, so it is gone whichever
        // path opens the new player.
        PipPlayer.dismiss();

        if (fragment != null) {
            Logger.debug(logTag, "navigateToPlayerNew: fragment != null " + (mainContainerFragment == fragment));

            if (mainContainerFragment == fragment) {
                // PlayerFragment로 부터 요청된 경우
                fragment.setPlayArguments(playArguments);
                // Detaching and re-attaching the same instance destroys and recreates its view, so
                // it restarts with the arguments just set. commitAllowingStateLoss lets this run
                // after state is saved without throwing; the change may be lost if the activity is
                // recreated.
                activity.getSupportFragmentManager().beginTransaction()
                        .detach(mainContainerFragment)
                        .attach(mainContainerFragment)
                        .commitAllowingStateLoss();
            } else {
                // PlayerFragment가 back stack에만 들어 있는 경우
                activity.getSupportFragmentManager().popBackStack(PlayerContainerFragment.FRAGMENT_TAG,
                        FragmentManager.POP_BACK_STACK_INCLUSIVE);
                // With addToBackStack true, the new player opens in a SingleFragmentActivity; the
                // FRAGMENT_TAG passed here is only logged.
                navigateToFragmentWithTag(activity, PlayerContainerFragment.newInstance(playArguments), PlayerContainerFragment.FRAGMENT_TAG, true);
            }
        } else {
            // Computed before the launch: if the current activity is itself a single-fragment
            // player, it is finished right after starting the new one, so players do not pile up
            // as activities.
            boolean navigateFromPlayer = activity instanceof SingleFragmentActivity && ((SingleFragmentActivity) activity).currentFragment instanceof PlayerContainerFragment;
            Logger.debug(logTag, "navigateToPlayerNew: navigateFromPlayer = " + navigateFromPlayer);

            startSingleFragment(activity, PlayerContainerFragment.newInstance(playArguments), PlayerContainerFragment.FRAGMENT_TAG);

            if (navigateFromPlayer) {
                activity.finish();
            }
        }
    }

    /**
     * The current user's own id opens MyPageFragment; any other id opens StreamerPageEndFragment.
     * Both open in a new SingleFragmentActivity.
     */
    public static void openStreamerPage(FragmentActivity activity, @NonNull String streamerId) {
        if (LineCastApp.isCurrentUser(streamerId)) {
            navigateToFragmentWithTag(activity, MyPageFragment.newInstance(), null, true);
        } else {
            navigateToFragmentWithTag(activity, StreamerPageEndFragment.newInstance(streamerId), null, true);
        }
    }

    /**
     * Unlike openStreamerPage, this opens the streamer end page even when streamerId is the
     * current user.
     */
    public static void openStreamerEndPage(FragmentActivity activity, @NonNull String streamerId) {
        navigateToFragmentWithTag(activity, StreamerPageEndFragment.newInstance(streamerId), null, true);
    }

    public static void openChannelPage(FragmentActivity activity, @NonNull String channelId) {
        navigateToFragmentWithTag(activity, ChannelPageFragment.newInstance(channelId), null, true);
    }

    /**
     * isCurrent tells the list fragment whether userId is the signed-in user.
     */
    public static void openFollowerList(FragmentActivity activity, String userId) {
        boolean isCurrent = LineCastApp.isCurrentUser(userId);

        navigateToFragmentWithTag(activity, FollowerListFragment.newInstance(
                userId
                , isCurrent), null, true);
    }

    /**
     * Same current-user flag as openFollowerList, passed to the fan ranking list.
     */
    public static void openFanRanking(FragmentActivity activity, String userId) {
        boolean isCurrent = LineCastApp.isCurrentUser(userId);

        navigateToFragmentWithTag(activity, FanRankingListFragment.newInstance(
                userId
                , isCurrent), null, true);
    }

    public static void openNotifications(FragmentActivity activity) {
        navigateToFragmentWithTag(activity, new NotificationFragment(), null, true);
    }

    public static void openSettings(FragmentActivity activity) {
        navigateToFragmentWithTag(activity, new SettingsFragment(), null, true);
    }

    public static void openCategory(FragmentActivity activity, String keyword, int searchPanelTabIndex, String initialSearchHashTag) {
        navigateToFragmentWithTag(activity, CategoryFragment.newInstance(keyword, searchPanelTabIndex, initialSearchHashTag), null, true);
    }

    public static void openMyPageList(FragmentActivity activity) {
        navigateToFragmentWithTag(activity, MyPageListFragment.newInstance(), null, true);
    }

    public static void openFollowingList(FragmentActivity activity) {
        navigateToFragmentWithTag(activity, FollowingListFragment.newInstance(), null, true);
    }

    public static void openRankingEventList(FragmentActivity activity) {
        // The screen counts as a recorder when the hosting activity implements MarkerInterface.
        boolean isRecorder = activity instanceof MarkerInterface;
        navigateToFragmentWithTag(activity, RankingEventListFragment.newInstance(isRecorder), null, true);
    }

    /**
     * Derives isRecorder from the activity type, as openRankingEventList does, then opens the
     * detail screen.
     */
    public static void openRankingEvent(FragmentActivity activity, String userId, long rankingEventId) {
        boolean isRecorder = activity instanceof MarkerInterface;
        openRankingEventDetail(activity, userId, rankingEventId, isRecorder);
    }

    public static void openRankingEventDetail(FragmentActivity activity, String userId, long rankingEventId, boolean isRecorder) {
        navigateToFragmentWithTag(activity, RankingEventDetailFragment.newInstance(userId, rankingEventId, isRecorder), null, true);
    }

    /**
     * Pushes any fragment in a new SingleFragmentActivity, using the same path as the named open*
     * methods.
     */
    public static void onDeprecated_navigateToFragment(FragmentActivity activity, Fragment fragment) {
        navigateToFragmentWithTag(activity, fragment, null, true);
    }

    /**
     * addToBackStack true does not touch this activity's fragments: it launches
     * SingleFragmentActivity hosting the fragment, and tag is unused apart from the log. False
     * replaces whatever is in main_container, with the given tag and no back-stack entry, so the
     * activity must have a view with that id.
     */
    private static void navigateToFragmentWithTag(FragmentActivity activity, Fragment fragment, String tag, boolean addToBackStack) {
        Logger.debug(logTag, "navigate" + " activity=" + activity + ", fragment=" + fragment + ", tag=" + tag + ", newActivity=" + addToBackStack);

        if (addToBackStack) {
            // New Activity
            SingleFragmentActivity.launch(activity, fragment);
        } else {
            // Replace
            FragmentTransaction ft = activity.getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.main_container, fragment, tag);
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Launches the fragment in SingleFragmentActivity for a result, with a fixed request code of
     * 1; tag only appears in the log.
     */
    private static void startSingleFragment(FragmentActivity activity, Fragment fragment, String tag) {
        int requestCode = 1;
        Logger.debug(logTag, "navigate" + " activity=" + activity + ", fragment=" + fragment + ", tag=" + tag + ", requestCode=" + requestCode);
        SingleFragmentActivity.launchForResult(activity, fragment, requestCode);
    }

    /**
     * An empty or null URL logs a warning and opens nothing. Without a title, the URL goes to
     * ACTION_VIEW so the system picks a handler; with a title, it opens in P7WebViewActivity
     * showing that title.
     */
    private static void openWebPage(FragmentActivity activity, @Nullable String titleText, @Nullable String urlText) {
        if (TextUtils.isEmpty(urlText)) {
            Logger.warn(logTag, "no parameter-url..");
            return;
        }

        if (TextUtils.isEmpty(titleText)) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlText));
            activity.startActivity(intent);
        } else {
            Intent intent = P7WebViewActivity.createIntent(activity, titleText, urlText);
            activity.startActivity(intent);
        }
    }

    public static void openCoinHistory(FragmentActivity activity) {
        navigateToFragmentWithTag(activity, new BillingCoinHistoryFragment(), null, true);
    }

    public static void openCoinList(FragmentActivity activity) {
        activity.startActivity(BillingCoinListActivity.createIntent(activity));
    }

    /**
     * Only intents that carry a data URI are routed; the result is handleUri's, and false for
     * anything else.
     */
    public static boolean handleIntent(FragmentActivity activity, Intent intent) {
        if (intent != null && intent.getData() != null) {
            return handleUri(activity, intent.getData());
        }

        return false;
    }

    /**
     * URL에 대한 Uri Routing 처리를 담당한다.
     *
     * @param activity 현재 작동중인 Activity.
     * @param uri      Routing 하고 싶은 Uri
     * @return 처리된 URL 여부
     */
    public static boolean handleUri(@Nullable FragmentActivity activity, Uri uri) {
        // The router parses the URI once; destination and pageType drive every branch below.
        UriRouter router = new UriRouter(uri);
        Logger.debug(logTag, "url:" + uri + " pattern:" + router.destination);

        // A board link names no screen of its own: the message board reads the link from its intent.
        if (router.pageType != UriRouter.PageType.OTHER) {
            activity.startActivity(new Intent(activity, MessageBoardActivity.class).setData(uri));
            return true;
        }

        // For an unrecognized URI, an app-scheme link shows the generic update toast. Either way
        // false is returned, so the caller can handle the URI another way.
        if (!router.isKnown()) {
            if (router.isAppScheme()) {
                UiUtil.showToast(activity.getString(R.string.linelivede_generic_toast_pleaseupdate));
            }
            return false;
        }

        // Set by the switch below; destinations not listed in it skip the login check.
        boolean loginRequired = false;

        // 로그인이 필요한 Uri 경로는 여기서 먼저 필터링 된다.
        switch (router.destination) {
            case RECORDER:
            case MY_PAGE_PK_AND_MISSIONS_MISSIONS:
            case MY_PAGE_PK_AND_MISSIONS_PKMATCHES:
            case MY_PAGE_USER_PROFILE:
            case MY_PAGE_USER_ACCOUNT:
            case MY_PAGE_MESSAGE:
            case MY_PAGE_MESSAGE_LIST:
            case MY_PAGE_GEM_REWARDS:
            case MY_PAGE_GEM_HISTORY:
            case CHANNEL_RECORDER:
            case SETTINGS_COIN:
            case MY_PAGE_CHARGE:
            case MY_PAGE_VIP:
            case MY_PAGE_SHOP:
            case MY_PAGE_ITEMS:
            case MY_PAGE_STREAMER_LEVEL:
            case MY_PAGE_USER_LEVEL:
            case NOTIFICATIONS:
            case CHECKIN:
            case TRANSFER_STATUS:
                loginRequired = true;
                break;
        }

        // For a guest, the login popup is shown and true is returned. The destination is not
        // opened after login; only IN_APP_BROWSER chains an action after login.
        if (loginRequired && !LoginHelper.isLoggedIn()) {
            LoginHelper.showLoginPopup(activity);
            return true;
        }

        switch (router.destination) {
            case HOME:
                // Inside MainActivityNew the MainFragment is rebuilt (forceCreate true) on the
                // router's tab; from any other activity the URI is handed to the main activity to
                // open.
                if (activity instanceof MainActivityNew) {
                    openTabOrReuse(activity, router.getTab(), true);
                } else {
                    IntentUtils.openMainActivity(activity, uri);
                }
                return true;
            case SEARCH:
            case PANEL_ALL:
            case PANEL_DEBATE:
            case AUDIO:
            case RANKING:
            case FEATURED:
                // Sub-tab mapping: PANEL_ALL and AUDIO open Home's GROUP sub-tab at index 0,
                // PANEL_DEBATE opens GROUP at index 1, FEATURED opens the FEATURED sub-tab, and
                // SEARCH and RANKING just open the router's tab.
                if (activity instanceof MainActivityNew) {
                    switch (router.destination) {
                        case PANEL_ALL:
                        case AUDIO:
                            openMainTab(activity, router.getTab(), true, HomeFragment.HomeTab.GROUP.name(), 0);
                            break;
                        case PANEL_DEBATE:
                            openMainTab(activity, router.getTab(), true, HomeFragment.HomeTab.GROUP.name(), 1);
                            break;
                        case FEATURED:
                            openMainTab(activity, router.getTab(), true, HomeFragment.HomeTab.FEATURED.name(), 0);
                            break;
                        default:
                            openTabOrReuse(activity, router.getTab(), true);
                            break;
                    }
                } else {
                    IntentUtils.openMainActivity(activity, uri);
                }
                return true;

            case STREAM: {
                // The path id is used as the stream id.
                String streamerId = router.getPathId();
                if (TextUtils.isEmpty(streamerId)) {
                    Logger.error("empty streamId error..");
                    return false;
                }

                long positionMillis = 0L;
                boolean highlight = false;

                // Both parameters are read in one try block. A non-numeric "t" such as "abc" is
                // logged, leaves the position at 0, and also skips reading "a", so highlight stays
                // false. "?t=90000&a=true" yields position 90000 and highlight true;
                // Boolean.parseBoolean treats anything other than a case-insensitive "true" as
                // false.
                try {
                    String startParam = uri.getQueryParameter("t");
                    if (!TextUtils.isEmpty(startParam)) {
                        positionMillis = Long.parseLong(startParam);
                    }

                    String highlightParam = uri.getQueryParameter("a");
                    if (!TextUtils.isEmpty(highlightParam)) {
                        highlight = Boolean.parseBoolean(highlightParam);
                    }
                } catch (NumberFormatException nfe) {
                    Logger.logException(nfe);
                }

                playStreamWithOptions(activity, streamerId, positionMillis, highlight, null);
                return true;
            }

            case RECORDER:
                // The request code -1 is only logged by startRecorder.
                startRecorder(activity, -1);
                return true;

            case CHANNEL_PAGE: {
                String channelId = router.getPathId();
                if (TextUtils.isEmpty(channelId)) {
                    Logger.error("empty channelId..");
                    return false;
                }

                navigateToFragmentWithTag(activity, ChannelPageFragment.newInstance(channelId), null, true);
                return true;
            }

            case CHANNEL_RECORDER: {
                // Home is shown first whatever happens next, so an empty or non-numeric channel id
                // still leaves the user on home, and the result is true.
                if (activity instanceof MainActivityNew) {
                    openTabOrReuse(activity, GnbTab.HOME, true);
                } else {
                    IntentUtils.openMainActivity(activity, uri);
                }

                String chnlStr = router.getPathId();
                if (TextUtils.isEmpty(chnlStr)) return true;

                final int channelId;
                try {
                    channelId = Integer.parseInt(chnlStr);
                } catch (NumberFormatException nfe) {
                    Logger.logException(nfe);
                    return true;
                }
                // The schedule check must succeed before the recorder opens, with the channel id
                // as its "schedule_id" extra. This uses the p7creator RecorderNavigationActivity
                // regardless of the feature flag startRecorder reads.
                ChannelService2.checkSchedule(channelId, new LifecycleObservedApiSubscriber<ResultContainer<CheckScheduleView>>(activity) {
                    @Override
                    public void onResult(ResultContainer<CheckScheduleView> response) {
                        Intent intent = new Intent(activity, com.linecorp.linecast.p7creator.RecorderNavigationActivity.class);
                        intent.putExtra("schedule_id", channelId);
                        activity.startActivity(intent);
                    }

                    @Override
                    public boolean onForbidden(HeaderResponse response) {
                        return super.onForbidden(response);
                    }

                    @Override
                    public void handleUnhandledError(Throwable tr) {
                        // Server errors carried as a BaseResponse get specific toasts: 503 shows
                        // the channel-full message and 404 the stream-time-passed message. Any
                        // other error shows the message ErrorMapper picks.
                        if (tr instanceof BaseResponse) {
                            BaseResponse response = (BaseResponse) tr;

                            if (response.code == 503) {
                                UiUtil.showToastResource(R.string.preview_error_ch_full);
                                return;
                            } else if (response.code == 404) {
                                UiUtil.showToastResource(R.string.liveglobal_noti_toast_streamtimepassed);
                                return;
                            }
                        }

                        LineCastApp.getConfig().showRes(ErrorMapper.messageForError(tr), 0);
                    }
                });

                return true;
            }

            case USER_PAGE: {
                String streamerId = router.getPathId();
                if (TextUtils.isEmpty(streamerId)) {
                    Logger.error("empty streamerId..");
                    return false;
                }

                boolean isCurrentUser = LineCastApp.isCurrentUser(streamerId);
                // Same own-page rule as openStreamerPage.
                Fragment newFragment = isCurrentUser ? MyPageFragment.newInstance() : StreamerPageEndFragment.newInstance(streamerId);

                navigateToFragmentWithTag(activity, newFragment, null, true);
                return true;
            }
            case CHANNEL_PLAYER: {
                String programId = router.getPathId();
                if (TextUtils.isEmpty(programId)) {
                    Logger.error("empty programId..");
                    return false;
                }

                playChannelProgram(activity, programId);
                return true;
            }

            case STREAMER_EVENT_LIST:
                openRankingEventList(activity);
                return true;

            case STREAMER_EVENT_DETAIL: {
                // The event id must parse as a long; a non-numeric id is logged and false is
                // returned. The event opens for the signed-in user's id.
                String eventId = router.getPathId();
                if (TextUtils.isEmpty(eventId)) {
                    Logger.error("empty eventId..");
                    return false;
                }

                try {
                    String userId = LineCastApp.getSession().getUserId();
                    long id = Long.parseLong(eventId);

                    openRankingEvent(activity, userId, id);
                    return true;
                } catch (NumberFormatException nfe) {
                    Logger.logException(nfe);
                }

                return false;
            }
            case NOTIFICATIONS:
                navigateToFragmentWithTag(activity, new NotificationFragment(), null, true);
                return true;

            case SETTINGS:
                navigateToFragmentWithTag(activity, new SettingsFragment(), null, true);
                return true;

            case MY_PAGE:
                if (activity instanceof MainActivityNew) {
                    // MainFragment bottomTab에 적용되는 경우.
                    openTabOrReuse(activity, router.getTab(), true);
                } else {
                    // 그 외에는 Main Activity를 연다.
                    IntentUtils.openMainActivity(activity, uri);
                }
                return true;

            case MY_PAGE_PK_AND_MISSIONS_MISSIONS:
                // The third argument is 1 for the missions link and 0 for the PK-matches link
                // below.
                navigateToFragmentWithTag(activity, PledgeScoresFragment.newInstance(LineCastApp.getSession().getUserId(), false, 1), null, true);
                return true;

            case MY_PAGE_PK_AND_MISSIONS_PKMATCHES:
                navigateToFragmentWithTag(activity, PledgeScoresFragment.newInstance(LineCastApp.getSession().getUserId(), false, 0), null, true);
                return true;

            case MY_PAGE_USER_PROFILE:
                navigateToFragmentWithTag(activity, new ProfileEditFragment(), null, true);
                return true;

            case MY_PAGE_MESSAGE: {
                // The path id is the user to message; an empty id returns false.
                String userId = router.getPathId();
                if (TextUtils.isEmpty(userId)) {
                    return false;
                }
                activity.startActivity(DMMessagePageActivity.Companion.createIntent(activity, userId, null));
                return true;
            }

            case MY_PAGE_MESSAGE_LIST: {
                activity.startActivity(DMMessageListActivity.MessageListCompanion.newIntent(activity, ""));
                return true;
            }

            case MY_PAGE_USER_ACCOUNT:
                navigateToFragmentWithTag(activity, new AccountSettingFragment(), null, true);
                return true;
            case MY_PAGE_CHARGE: {
                openCoinList(activity);
                return true;
            }

            case MY_PAGE_VIP: {
                activity.startActivity(VipSubscriptionActivity.createIntent(activity));
                return true;
            }

            case MY_PAGE_SHOP: {
                navigateToFragmentWithTag(activity, ItemShopFragment.newInstance(), null, true);
                return true;
            }

            case MY_PAGE_ITEMS: {
                navigateToFragmentWithTag(activity, MyInventoryFragment.newInstance(), null, true);
                return true;
            }

            case MY_PAGE_GEM_REWARDS:
                navigateToFragmentWithTag(activity, new GemFragment(), null, true);
                return true;

            case MY_PAGE_GEM_HISTORY:
                // GemFragment(1) is the history entry; the rewards case uses the no-argument
                // constructor.
                navigateToFragmentWithTag(activity, new GemFragment(1), null, true);
                return true;

            case SETTINGS_COIN:
                openCoinHistory(activity);
                return true;

            case SETTINGS_ANNOUNCEMENTS: {
                // A URI with no path segments gives null, which is replaced with an empty
                // identifier.
                String identifier = uri.getLastPathSegment();
                if (identifier == null) {
                    identifier = "";
                }
                String noticeUrl = NoticeSdk.documentUrl("notice");
                // The notice URL is built from the notice document URL, the cached board request
                // timestamp (with the current time passed as the fallback argument) and the
                // identifier, then opened in the titled in-app web view.
                long lastSyncTimestamp = NoticeCache.getLong2("board_request_timestamp_notice", System.currentTimeMillis());
                openWebPage(activity, activity.getString(R.string.settings_notice), NoticeUrls.buildNoticeQuery(noticeUrl, lastSyncTimestamp, identifier));
                return true;
            }

            case MY_PAGE_STREAMER_LEVEL: {
                navigateToFragmentWithTag(activity, UserStreamerLevelFragment.Companion.newInstance(LevelType.STREAMER), null, true);
                return true;
            }

            case MY_PAGE_USER_LEVEL: {
                navigateToFragmentWithTag(activity, UserStreamerLevelFragment.Companion.newInstance(LevelType.USER), null, true);
                return true;
            }

            case IN_APP_BROWSER: {
                String url = uri.getQueryParameter("url");
                String title = uri.getQueryParameter("title");
                // Boolean.valueOf returns false for a missing or non-"true" login parameter.
                String login = uri.getQueryParameter("login");

                // Only a guest opening a link marked login=true is asked to log in first, and the
                // page opens after login through the runnable. Everyone else gets the page at
                // once; a missing url makes openWebPage log a warning and return.
                if (!LoginHelper.isLoggedIn() && Boolean.valueOf(login)) {
                    Runnable afterLoginAction = new Runnable() {
                        @Override
                        public void run() {
                            openWebPage(activity, title, url);
                        }
                    };

                    LoginHelper.showLoginPopupThen(activity, afterLoginAction);
                } else {
                    openWebPage(activity, title, url);
                }
                return true;
            }

            case CHECKIN:
                navigateToFragmentWithTag(activity, CheckInPageFragment.newInstance(), null, true);
                return true;

            case TRANSFER_STATUS: {
                // The progress dialog is dismissed in each of the three callbacks, so it closes
                // whether the cash-out URL request succeeds or fails.
                Dialog dialog = UiUtil.showProgressDialog(activity);

                P7UserService.getCashOutUrl2(P7UserService.CashOutType.INCOME_HISTORY, new LifecycleObservedApiSubscriber<ResultContainer<CashOutUrl>>(activity) {
                    @Override
                    public void onResult(ResultContainer<CashOutUrl> result) {
                        dialog.dismiss();

                        // The returned cash-out URL opens with ACTION_VIEW, outside the app's web
                        // view.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(result.getResult().getUrl()));
                        activity.startActivity(intent);
                    }

                    @Override
                    public boolean onForbidden(HeaderResponse response) {
                        dialog.dismiss();
                        return super.onForbidden(response);
                    }

                    @Override
                    public void handleUnhandledError(Throwable tr) {
                        dialog.dismiss();
                        super.handleUnhandledError(tr);
                    }
                });

                return true;
            }

            case WEB_CLOSE:
                // Posts an event and opens nothing.
                EventBus.getDefault().post(new UriRouter.Placeholder());
                return true;

            default:
                // Reached by known destinations that have no case above, so the caller gets false.
                Logger.error("Not defined url=" + uri);
                return false;
        }
    }

    /**
     * Opens the store listing through the market scheme; nothing here handles a device with no app
     * for that scheme.
     */
    public static void openPlayStoreListing(Context context) {
        final String appPackage = "com.linecorp.live";
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + appPackage));
        context.startActivity(intent);
    }

    /**
     * Returns null unless the fragment in main_container is a MainFragment.
     */
    private static MainFragment findMainFragment(FragmentActivity activity) {
        Fragment fragment = findCurrentFragment(activity);
        if (fragment instanceof MainFragment) {
            return (MainFragment) fragment;
        }

        return null;
    }

    private static Fragment findCurrentFragment(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /**
     * Throttled like the player launches, but navigationBlocked is not checked. The feature flag
     * chooses between the p7creator2 and p7creator recorder activities. recorderRequestCode is
     * only logged, because the activity is started with startActivity, not for a result.
     */
    public static void startRecorder(FragmentActivity activity, int recorderRequestCode) {
        if (Boolean.TRUE.equals(navigationThrottle.value)) {
            return;
        }
        navigationThrottle.setValueDelayed(true, false, 1000);

        Intent intent;
        if (FeatureFlags.useNewRecorder.getValue()) {
            intent = new Intent(activity, RecorderNavigationActivity.class);
        } else {
            intent = new Intent(activity, com.linecorp.linecast.p7creator.RecorderNavigationActivity.class);
        }

        Logger.info("start RecorderNavigationActivity : " + intent.toString() + "\n" + recorderRequestCode);
        activity.startActivity(intent);
    }

    /**
     * Called from outside to turn the player entry points on or off; see navigationBlocked.
     */
    public static void setNavigationBlocked(boolean value) {
        navigationBlocked = value;
    }
}
