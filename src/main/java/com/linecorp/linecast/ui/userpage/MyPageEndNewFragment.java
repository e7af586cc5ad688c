/*
 * Shows the signed-in user's own page: a pull-to-refresh list with a profile header item followed
 * by menu rows, under a toolbar whose icons change as the header scrolls. The user home passed
 * through newInstance fills the first list; updateContent fetches a newer home, copies parts of it
 * into the app session and rebuilds the list through refreshDisplay. Header taps, menu row taps,
 * scroll-to-top and swipe-enable requests arrive on a per-view EventBus, while follow changes and
 * profile image updates come on the default bus; both registrations run from onCreateView to
 * onDestroyView. A profile image upload locks the profile views and blocks refreshes until one of
 * the upload listener callbacks unlocks them.
 */
package com.linecorp.linecast.ui.userpage;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.android.material.appbar.AppBarLayout;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.caller.ApiException;
import com.linecorp.linecast.apiclient.p7model.CashOutUrl;
import com.linecorp.linecast.apiclient.p7model.ObsInfo;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.UserHome;
import com.linecorp.linecast.apiclient.p7model.UserProfileImageInfos;
import com.linecorp.linecast.apiservice.P7UserService;
import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.linecast.config2.RedDotRevisionUpdater;
import com.linecorp.linecast.events.FollowStatusEvent;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.ui.MainActivityNew;
import com.linecorp.linecast.ui.NotificationBadgeManager;
import com.linecorp.linecast.ui.P7BaseFragment;
import com.linecorp.linecast.ui.PageNavigator;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.ListingAdapter2;
import com.linecorp.linecast.ui.p7player.pledge.PledgeScoresFragment;
import com.linecorp.linecast.ui.setting.profile.ProfileMultipleImageEditFragment;
import com.linecorp.linecast.ui.streamerpage.StreamerLinearLayoutManager;
import com.linecorp.linecast.ui.userpage.attendance.CheckInPageFragment;
import com.linecorp.linecast.ui.userpage.controller.MyOptionMenuController;
import com.linecorp.linecast.ui.userpage.flags.BooleanHolder;
import com.linecorp.linecast.ui.userpage.flags.PlaceholderMarker;
import com.linecorp.linecast.ui.userpage.gem.GemFragment;
import com.linecorp.linecast.ui.userpage.shop.ItemShopFragment;
import com.linecorp.linecast.ui.userpage.userlevel.LevelType;
import com.linecorp.linecast.ui.userpage.userlevel.UserStreamerLevelFragment;
import com.linecorp.linecast.ui.userpage.vip.VipSubscriptionActivity;
import com.linecorp.linecast.util.DelayedValue;
import com.linecorp.linecast.widget.ErrorView;
import com.linecorp.live.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyPageEndNewFragment extends P7BaseFragment
        implements ProfileMultipleImageEditFragment.ProfileImageUploadListener, SwipeRefreshLayout.OnRefreshListener {

    public static final String REACT_BUNDLE_NAME = "index.android.bundle";
    public static final String REACT_ENTRY_NAME = "index";
    public static final String REACT_MODULE_NAME = "MyLevel";
    public static final String INITIAL_PROPERTY_NAME = "initialTab";

    /**
     * Kinds of menu row carried by UserPageItemHolder; duleWithItemEvent picks the destination
     * page from this value.
     */
    public enum MyPageItemType {
        RUBY,
        COIN,
        STAR,
        MISSION,
        STREAM,
        LEVEL,
        STREAMER_LEVEL,
        USER_LEVEL,
        CHECK_IN,
        INVENTORY,
        EVENT,
        ITEM_SHOP,
        VIP
    }

    public static final String FRAGMENT_TAG = "MyPageEndNewFragment";
    /**
     * Bundle key under which newInstance stores the serialized UserHome and onCreate reads it
     * back.
     */
    private static final String ARG_USER_HOME = "arg.user_home";

    @Bind(R.id.swipelayout)
    SwipeRefreshLayout swipeRefreshLayout;

    @Bind(R.id.appbar)
    protected AppBarLayout appBarLayout;

    @Bind(R.id.toolbar)
    protected Toolbar toolbar;

    @Bind(R.id.error)
    ErrorView errorView;

    /**
     * Set in onCreate, replaced by each successful fetch in updateContent and changed in place by
     * handleFollowEvent.
     */
    @NonNull
    public UserHome home;

    /**
     * Created in onCreate and attached to each new RecyclerView in onCreateView, so it outlives
     * view rebuilds.
     */
    protected ListingAdapter2 adapter;

    @Bind(R.id.list_container)
    RecyclerView recyclerView;

    /**
     * True only while the last reported app bar offset was exactly zero; pull-to-refresh is
     * allowed only in that state.
     */
    private boolean isAppBarExpanded = true;
    /**
     * Bus for events from this view's list items, created per view in onCreateView and handed to
     * the header item and the builder.
     */
    private EventBus uiEventBus;
    private MyOptionMenuController optionMenuController;
    private UserInfoItem userInfoItem;
    private UserPageItemBuilder userInfoListItemManager;
    /**
     * Backing list passed to the item builder when it is first created; 9 is only the initial
     * capacity.
     */
    private ArrayList<UserPageMenuItem> userInfoListItemViewArrayList = new ArrayList<UserPageMenuItem>(9);
    /**
     * True while a profile image upload is in flight; updateContent returns early while it is set.
     */
    private boolean isUpdatingProfile = false;

    /**
     * Guard against back-to-back home fetches; updateContent reads its value and arms it.
     */
    private final DelayedValue<Boolean> preventContinuousApiCallActionFlag = new DelayedValue<>();

    public static MyPageEndNewFragment newInstance(@NonNull UserHome home) {
        MyPageEndNewFragment instance = new MyPageEndNewFragment();
        Bundle args = new Bundle();
        // Stores home in the arguments bundle so the fragment can be recreated with the same home.
        args.putSerializable(ARG_USER_HOME, home);
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        // Arguments are expected from newInstance; without them getArguments returns null and this
        // line throws.
        home = (UserHome) arguments.getSerializable(ARG_USER_HOME);

        if (adapter == null) {
            adapter = new ListingAdapter2();
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mypage_new_loggedin_fragment, container, false);
        ButterKnife.bind(this, view);
        // The option menu controller must exist before refreshDisplay below, which sets its title;
        // it also reads home, so onCreate must already have run.
        initOptionMenuController(view);
        // A fresh bus for each view, created before refreshDisplay so that the header item and the
        // builder receive this one.
        uiEventBus = new EventBus();
        uiEventBus.register(this);
        EventBus.getDefault().register(this);

        // Fills the adapter before it is attached; the bound recyclerView is already available and
        // is handed to the header item.
        refreshDisplay();

        StreamerLinearLayoutManager layoutManager = new StreamerLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The header offset drives the toolbar only while the first row is at the top;
                // once it scrolls past, the last applied state stays.
                if (layoutManager.findFirstVisibleItemPosition() > 0) return;
                int offset = layoutManager.getScrollOffset();
                setToolBarAlpha(offset);
            }
        });

        // A null outline provider on API 21 and above removes the app bar's elevation shadow.
        if (Build.VERSION.SDK_INT >= 21) {
            appBarLayout.setOutlineProvider(null);
        }
        swipeRefreshLayout.setOnRefreshListener(this);

        // Reloading from the error screen runs a plain fetch, without the swipe spinner.
        errorView.setListener(new ErrorView.ReloadListener() {
            @Override
            public void onClickReloadButton() {
                updateContent();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        // Badge counts are requested again each time the page comes back into view.
        NotificationBadgeManager.getInstance().refresh();
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (userInfoListItemManager != null) {
            if (userInfoListItemManager.fragment != null) {
                userInfoListItemManager.fragment = null;
            }
        }
        // The header item and builder hold this view's bus and list, so they are rebuilt with the
        // next view.
        userInfoListItemManager = null;
        userInfoItem = null;
        uiEventBus.unregister(this);
        EventBus.getDefault().unregister(this);
        // Stops the option menu's three subscriptions and empties its drawable cache so nothing
        // keeps updating the discarded view.
        optionMenuController.hasNewSubscription.unsubscribe();
        optionMenuController.unreadCountSubscription.unsubscribe();
        optionMenuController.redDotSubscription.unsubscribe();
        optionMenuController.drawableCache.clear();
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Subscribe
    public void handleFollowEvent(FollowStatusEvent followStatusEvent) {

        // The signed-in user followed or unfollowed someone, so their following count changes.
        int followingCount = home.getStreamer().getFollowingCount();
        // Following adds one; unfollowing subtracts one but never goes below zero, so a count of 0
        // stays 0 rather than becoming -1.
        if (followStatusEvent.getFollowing()) {
            followingCount++;
        } else {
            followingCount = Math.max(followingCount - 1, 0);
        }
        home.getStreamer().setFollowingCount(followingCount);
        // Rebuilds the list so the header shows the new count; no server call is made.
        refreshDisplay();
    }

    /**
     * Rebuilds the whole list from home. The header item and the builder are created once per view
     * and then only repointed at the new home and a fresh list.
     */
    private void refreshDisplay() {

        ArrayList<ItemView> listItems = new ArrayList<ItemView>();
        if (userInfoItem == null) {
            userInfoItem = new UserInfoItem(home, recyclerView, this, uiEventBus);
        }
        userInfoItem.userHome = home;
        // Asks the header to reload its image URLs after it is repointed, so it reads the new
        // home.
        userInfoItem.loadProfileImageUrls();

        // The first call builds the builder around listItems; later calls swap in the current home
        // and the new empty list and call populateItems.
        if (userInfoListItemManager == null) {
            userInfoListItemManager = UserPageItemBuilder.getInstance(
                    userInfoListItemViewArrayList,
                    home,
                    listItems,
                    this,
                    uiEventBus);
        } else {
            userInfoListItemManager.home = home;
            userInfoListItemManager.listItems = listItems;
            userInfoListItemManager.populateItems();
        }

        // The header is added to listItems only after the builder has been created or repopulated;
        // the adapter then receives whatever buildListItems returns.
        listItems.add(userInfoItem);

        adapter.setItems(userInfoListItemManager.buildListItems());
        // Keeps the toolbar title in step with the name in the current home.
        optionMenuController.setTitle(home.getStreamer().getName());
    }

    private void initOptionMenuController(View view) {
        // Which ViewStub hosts the menu depends on whether the host activity is MainActivityNew;
        // both stubs are looked up in this fragment's view.
        if (getActivity() instanceof MainActivityNew) {
            // with GNB
            optionMenuController = new MyOptionMenuController(
                    getActivity(),
                    (ViewStub) view.findViewById(R.id.mypage_option_menu_with_gnb_stub), this);
        } else {
            // without GNB
            optionMenuController = new MyOptionMenuController(
                    getActivity(),
                    (ViewStub) view.findViewById(R.id.mypage_option_menu_without_gnb_stub), this);
        }
        optionMenuController.setTitle(home.getStreamer().getName());
    }

    private void setToolBarAlpha(int offset) {
        // Scroll-driven toolbar changes apply only when this fragment is nested in a
        // MyPageFragment; the threshold is 25 dp converted to pixels by UiUtil.dipToPixelsInt.
        if (getParentFragment() instanceof MyPageFragment) {
            this.onOffsetChanged(offset, UiUtil.dipToPixelsInt(25), true);
        }
    }

    public void onOffsetChanged(int verticalOffset, float threshold, boolean isFromLayout) {
        // Calls that do not come from the layout only force icon mode and leave the swipe and
        // expanded state alone.
        if (!isFromLayout) {
            optionMenuController.setIconMode(true);
            return;
        }

        // Only an offset of exactly zero counts as expanded; pull-to-refresh follows that state,
        // but not while a refresh is showing, so the enabled state never changes mid-refresh.
        isAppBarExpanded = verticalOffset == 0;
        if (!swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setEnabled(isAppBarExpanded);
        }
        // Example: with a threshold of 50 px, an offset of -30 keeps icon mode, while -60 makes
        // the title fully opaque and turns icon mode off.
        if (Math.abs(verticalOffset) < threshold) {
            optionMenuController.setIconMode(true);
        } else {
            optionMenuController.titleView.setAlpha(1f);
            optionMenuController.setIconMode(false);
        }
    }

    @Override
    public void onRefresh() {
        // A pull refreshes badge counts and fetches with fromRefresh set to true, so updateContent
        // manages the spinner.
        NotificationBadgeManager.getInstance().refresh();
        updateContent(true);
    }

    public void updateContent() {
        this.updateContent(false);
    }

    /**
     * Each early return below turns the spinner off when the call came from a pull; otherwise the
     * pull would leave it spinning.
     */
    private void updateContent(final boolean fromRefresh) {
        // An upload in progress, marked by updateProfileState, blocks the fetch.
        if (isUpdatingProfile) {
            if (fromRefresh && swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            return;
        }

        // prevent continuous API calls.
        if (Boolean.TRUE.equals(preventContinuousApiCallActionFlag.value)) {
            Logger.info("MyPageEndNewFragment", "Prevented API(getMyHome) from being called consecutively.");
            if (fromRefresh && swipeRefreshLayout != null) {
                swipeRefreshLayout.setRefreshing(false);
            }
            return;
        }
        // Arms the guard only after both checks pass; while its value reads TRUE, the check above
        // drops further calls, whether from a pull or a reload.
        preventContinuousApiCallActionFlag.setValueDelayed(true, false, 1000);
        // A pull already shows the spinner; this covers refresh calls that arrive without one.
        if (fromRefresh && swipeRefreshLayout != null && !swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }
        P7UserService.getHome(new LifecycleObservedApiSubscriber<ResultContainer<UserHome>>(this) {
            @Override
            public void onResult(ResultContainer<UserHome> result) {
                hideRefreshing();
                // A null result only hides the spinner; the current home and the current screen
                // stay as they were.
                UserHome newHome = result.getResult();
                if (newHome != null) {
                    home = newHome;
                    // Copies the new level and profile image URL into the app session, and stores
                    // the first profile image info's oid as the main one when that list is
                    // non-empty.
                    LineCastApp.getSession().setUserLevel(home.getStreamer().getUserLevel());
                    LineCastApp.getSession().setProfileImageUrl(home.getStreamer().getProfileImageUrl());
                    if (home.getProfileImageInfoList() != null &&
                            home.getProfileImageInfoList().getProfileImageInfos() != null &&
                            home.getProfileImageInfoList().getProfileImageInfos().size() > 0) {
                        LineCastApp.getSession().setMainObsOid(home.getProfileImageInfoList().getProfileImageInfos().get(0).getOid());
                    }
                    refreshDisplay();
                    // A successful fetch also replaces any error screen left by an earlier
                    // failure.
                    showContentView();
                }
            }

            @Override
            public void handleUnhandledError(Throwable e) {
                hideRefreshing();
                // The error screen is shown only inside MainActivityNew; elsewhere a failure only
                // stops the spinner.
                if (getActivity() instanceof MainActivityNew) {
                    errorView.showError(0, ErrorMapper.messageForError(e), R.string.common_reload);
                    showErrorView();
                }
            }

            private void hideRefreshing() {
                if (fromRefresh && swipeRefreshLayout != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    public void showContentView() {
        appBarLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    /**
     * Content and error screen are mutually exclusive; the app bar hides together with the list
     * while the error is shown.
     */
    private void showErrorView() {
        appBarLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    private void copyId() {
        // Returns without a toast when there is no display ID, so nothing is copied.
        if (home == null || home.getStreamer() == null ||
                TextUtils.isEmpty(home.getStreamer().getDisplayId())) return;

        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text-copy", home.getStreamer().getDisplayId());
        clipboard.setPrimaryClip(clip);
        UiUtil.showToast(getString(R.string.liveglobal_myprofile_toast_useridcopied));
    }

    private void copyIntroduction(String introductionString) {
        // Copies the given text without checking it.
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("text-copy", introductionString);
        clipboard.setPrimaryClip(clip);
        UiUtil.showToast(getString(R.string.liveglobal_common_toast_copied));
    }

    /**
     * Routes a tapped menu row by its type: USER_LEVEL and STREAMER_LEVEL open the same page with
     * different level types, RUBY also needs the row's view, and types without a branch are
     * ignored.
     */
    private void duleWithItemEvent(UserPageItemBuilder.UserPageItemHolder holder) {
        if (holder.type.equals(MyPageItemType.USER_LEVEL)) {
            this.enterStreamerLevelPage(true);
        } else if (holder.type.equals(MyPageItemType.STREAMER_LEVEL)) {
            this.enterStreamerLevelPage(false);
        } else if (holder.type.equals(MyPageItemType.STREAM)) {
            this.enterStreamPage();
        } else if (holder.type.equals(MyPageItemType.MISSION)) {
            this.enterMissionPage();
        } else if (holder.type.equals(MyPageItemType.COIN)) {
            this.enterCoinPage();
        } else if (holder.type.equals(MyPageItemType.RUBY)) {
            this.enterRubyPage(holder.view);
        } else if (holder.type.equals(MyPageItemType.CHECK_IN)) {
            this.enterCheckInPage();
        } else if (holder.type.equals(MyPageItemType.EVENT)) {
            this.enterEventPage();
        } else if (holder.type.equals(MyPageItemType.INVENTORY)) {
            this.enterInventoryPage();
        } else if (holder.type.equals(MyPageItemType.ITEM_SHOP)) {
            this.enterItemShopPage();
        } else if (holder.type.equals(MyPageItemType.VIP)) {
            this.enterVipPage();
        } else if (holder.type.equals(MyPageItemType.STAR)) {
            this.enterStarPage();
        }
    }

    private void enterStreamerLevelPage(boolean userLevel) {
        FragmentActivity activity = getActivity();

        // true selects LevelType.USER, false selects STREAMER.
        LevelType levelType = userLevel ? LevelType.USER : LevelType.STREAMER;
        PageNavigator.onDeprecated_navigateToFragment(activity,
                UserStreamerLevelFragment.Companion.newInstance(levelType));
    }

    private void enterStreamPage() {
        PageNavigator.openMyPageList(getActivity());
    }

    private void enterMissionPage() {
        PageNavigator.onDeprecated_navigateToFragment(getActivity(), PledgeScoresFragment.Companion.newInstance(null, true, 0));
    }

    private void enterCoinPage() {
        // Logs the coin page action with the session's user ID before navigating.
        LineCastApp.getEventTracker().logActionWithPairs("Coin", "CoinPage", null,
                new Pair<Integer, String>(5, LineCastApp.getSession().getUserId()));
        PageNavigator.openCoinList(getActivity());
    }

    private void enterRubyPage(final View button) {
        // The progress dialog and the disabled button keep a second tap from starting another
        // cash-out request.
        final Dialog progressDialog = UiUtil.showProgressDialog(getContext());
        button.setEnabled(false);

        P7UserService.getCashOutUrl2(P7UserService.CashOutType.INCOME, new LifecycleObservedApiSubscriber<ResultContainer<CashOutUrl>>(this) {
            @Override
            public void onResult(ResultContainer<CashOutUrl> result) {
                // Opens the returned URL with whatever app handles ACTION_VIEW.
                getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(result.getResult().getUrl())));
                hideRefreshing();
            }

            @Override
            public boolean onServerError(ApiException e) {
                // Server errors show a network error dialog; other failures go to
                // handleUnhandledError below.
                hideRefreshing();
                UiUtil.showInformWithCallbacks(getContext(), MyPageEndNewFragment.this.getString(R.string.common_error_network), null, null);
                return true;
            }

            @Override
            public void handleUnhandledError(Throwable e) {
                hideRefreshing();
                LineCastApp.getConfig().showRes(ErrorMapper.messageForError(e), 0);
            }

            // Every outcome ends here: the dialog is dismissed at once and the button is
            // re-enabled 1000 ms later, which also limits rapid repeats.
            private void hideRefreshing() {
                progressDialog.dismiss();
                button.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        button.setEnabled(true);
                    }
                }, 1000);
            }
        });
    }

    private void enterCheckInPage() {
        PageNavigator.onDeprecated_navigateToFragment(getActivity(), CheckInPageFragment.newInstance());
        LineCastApp.getEventTracker().logPage("MyPage - CheckIn");
    }

    private void enterEventPage() {
        // The red dot for the event type is saved before leaving; enterItemShopPage does the same
        // for the item shop.
        GlobalConfigManager.getInstance().revisionUpdator.redDotRevisionUpdator.saveRedDot(RedDotRevisionUpdater.RedDotType.event);
        PageNavigator.openRankingEventList(getActivity());
        LineCastApp.getEventTracker().logAction("MyPage", "Events_Click");
        LineCastApp.getEventTracker().logPage("MyPage - Events");
    }

    private void enterInventoryPage() {
        PageNavigator.onDeprecated_navigateToFragment(getActivity(), MyInventoryFragment.newInstance());
        LineCastApp.getEventTracker().logPage("MyPage - Items");
    }

    private void enterItemShopPage() {
        GlobalConfigManager.getInstance().revisionUpdator.redDotRevisionUpdator.saveRedDot(RedDotRevisionUpdater.RedDotType.itemshop);
        PageNavigator.onDeprecated_navigateToFragment(getActivity(), ItemShopFragment.newInstance());
    }

    private void enterVipPage() {
        // VIP opens as a separate activity, not as a fragment.
        Intent intent = VipSubscriptionActivity.createIntent(this.getActivity());
        getActivity().startActivity(intent);
    }

    private void enterStarPage() {
        PageNavigator.onDeprecated_navigateToFragment(getActivity(), GemFragment.newInstance());
    }

    @Subscribe
    public void onSwipeRefreshEnableEvent(BooleanHolder s) {
        // Pull-to-refresh needs both the sender's request and an expanded app bar, so enabled set
        // to false disables it even at the top; nothing changes while a refresh is running.
        if (!swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setEnabled(isAppBarExpanded && s.enabled);
        }
    }

    @Subscribe
    public void onClickUserInfoItemEvent(UserInfoItem.Action s) {
        // Header actions: copy the ID, copy the introduction text carried in value, or open the
        // user's own streamer page with the session user ID.
        if (s.type.equals(UserInfoItem.Action.ActionType.IDCopy)) {
            this.copyId();
        } else if (s.type.equals(UserInfoItem.Action.ActionType.IntroductionCopy)) {
            this.copyIntroduction(s.value);
        } else if (s.type.equals(UserInfoItem.Action.ActionType.EnterMyStreamerPage)) {
            PageNavigator.openStreamerEndPage(getActivity(), LineCastApp.getSession().getUserId());
        }
    }

    @Subscribe
    public void onScrollToTopEvent(PlaceholderMarker s) {
        // This page answers a scroll-to-top request by expanding the app bar.
        appBarLayout.setExpanded(true);
    }

    @Subscribe
    public void onEnterUserListItemEvent(UserPageItemBuilder.UserPageItemHolder s) {
        this.duleWithItemEvent(s);
    }

    @Subscribe
    public void updateProfileImageInfo(ProfileMultipleImageEditFragment.ProfileUpdateEvent event) {
        // Ignores empty events and events started from another screen, since the default bus may
        // carry profile updates from other places.
        if (event == null || event.obsInfos == null || event.obsInfos.size() <= 0) {
            Logger.warn("ProfileEditFragment", "updateProfileImageInfo event == null || event.list == null!!!!");
            return;
        }
        if (!ProfileMultipleImageEditFragment.START_FROM_MY_PAGE.equals(event.startFrom)) {
            return;
        }

        // Shows the new main image at once, before the upload finishes.
        if (userInfoItem != null && !TextUtils.isEmpty(event.mainImageUrl)) {
            userInfoItem.loadProfileImage(event.mainImageUrl);
        }
        // Locks the profile views and blocks updateContent until upLoadProfileSuccess or
        // upLoadProfileFailed unlocks them; this fragment is passed as the upload listener.
        updateProfileState(false);
        ProfileMultipleImageEditFragment.updateProfileImage(getActivity(), event.obsInfos, this);
    }

    @Override
    public void upLoadProfileSuccess(UserProfileImageInfos result) {
        if (result != null) {
            List<ObsInfo> profileImageInfoList = result.getProfileImageInfos();
            // Keeps only non-null image URLs, in order; for example infos with URLs a, null and b
            // give [a, b]. A null result or list leaves the stored URLs as they were but still
            // unlocks.
            if (userInfoItem != null && profileImageInfoList != null) {
                ArrayList<String> urls = new ArrayList<>();
                for (ObsInfo obsInfo : profileImageInfoList) {
                    String url = obsInfo.getImageUrl();
                    if (url != null) {
                        urls.add(url);
                    }
                }
                userInfoItem.profileImageUrls = urls;
            }
        }
        updateProfileState(true);
    }

    @Override
    public void upLoadProfileFailed() {
        // Puts back the first stored image in place of the one shown early, if any URL is stored.
        if (userInfoItem != null && userInfoItem.profileImageUrls != null && userInfoItem.profileImageUrls.size() > 0) {
            userInfoItem.loadProfileImage(userInfoItem.profileImageUrls.get(0));
        }
        updateProfileState(true);
    }

    private void updateProfileState(boolean clickable) {
        // These views are in the header row and are found only while it is attached; missing ones
        // are skipped, but the flag is set anyway.
        View profileImageView = recyclerView.findViewById(R.id.profile_image);
        View profileIconView = recyclerView.findViewById(R.id.edit_profile_icon);
        if (profileImageView != null) {
            profileImageView.setEnabled(clickable);
        }
        if (profileIconView != null) {
            profileIconView.setEnabled(clickable);
        }
        isUpdatingProfile = !clickable;
    }
}
