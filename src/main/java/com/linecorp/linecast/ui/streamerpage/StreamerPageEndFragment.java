/*
 * Shows a streamer's home page and keeps it in step with follow, block, login and app-bar changes.
 * Each resume fetches the streamer's home data; the success callback stores it in homeStreamer,
 * fills the toolbar, follow and chat buttons and the profile and info items, and adds or reloads a
 * child StreamListFragment in the container view. Fields such as homeStreamer, isBlock and
 * livePushSetting are written by the load and block callbacks and read later by the toolbar menu,
 * the block dialog and the push-alert option. The fragment is a block-list listener from
 * onCreateView to onDestroyView and an EventBus subscriber from onCreate to onDestroy, receiving
 * login, swipe-enable, profile-photo and VIP events. onOffsetChanged, given the app bar's scroll
 * offset, fades and swaps the toolbar icons, and on the user's own page a birthday banner can be
 * loaded from the notice banner store.
 */
package com.linecorp.linecast.ui.streamerpage;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.appbar.AppBarLayout;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7StreamerApi;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.BlockRequest;
import com.linecorp.linecast.apiclient.p7model.PushFollowingAlertRequest;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.ShareUrl;
import com.linecorp.linecast.apiclient.p7model.StreamerHomeView;
import com.linecorp.linecast.apiclient.p7model.StreamerView;
import com.linecorp.linecast.apiclient.p7model.UserProfileView;
import com.linecorp.linecast.apiclient.p7model.enums.UserType;
import com.linecorp.linecast.apiservice.AuthRequestManager;
import com.linecorp.linecast.apiservice.P7UserService;
import com.linecorp.linecast.apiservice.StreamerService;
import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.linecast.events.FollowStatusEvent;
import com.linecorp.linecast.events.LoginEvent;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.messageboard.model.UserPenalty;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.p7chat.BlockListManager;
import com.linecorp.linecast.p7chat.ViewerBlockListManager;
import com.linecorp.linecast.ui.P7BaseFragment;
import com.linecorp.linecast.ui.PageNavigator;
import com.linecorp.linecast.ui.common.FollowButtonController;
import com.linecorp.linecast.ui.common.LabeledRunnable;
import com.linecorp.linecast.ui.common.LoadingViewChanger;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.common.component.FollowCheckBox;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewApngManager;
import com.linecorp.linecast.ui.dm.DMMessagePageActivity;
import com.linecorp.linecast.ui.p7player.PlayingStreamerManager;
import com.linecorp.linecast.ui.p7player.pledge.PledgeScoresFragment;
import com.linecorp.linecast.ui.setting.profile.ProfileEditFragment;
import com.linecorp.linecast.ui.userpage.MyPageFragment;
import com.linecorp.linecast.ui.userpage.TouchImageViewActivity;
import com.linecorp.linecast.ui.userpage.flags.BooleanHolder;
import com.linecorp.linecast.ui.userpage.vip.VipSubscriptionActivity;
import com.linecorp.linecast.util.ClickableTextUtils;
import com.linecorp.linecast.util.FragmentUtils;
import com.linecorp.linecast.util.LoginHelper;
import com.linecorp.linecast.util.ShareUtils;
import com.linecorp.linecast.util.ViewLayoutUtils;
import com.linecorp.linecast.widget.ErrorView;
import com.linecorp.live.R;

import java.util.List;

import jp.quatenex.common.android.notice.NoticeBannerStore;
import jp.quatenex.common.android.notice.notification.model.Notification2;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Serves as its own checkbox, swipe-refresh, block-list, follow-view-state and error-reload
 * listener, so the callbacks below are entered both from the bound views and from the managers it
 * registers with.
 */
public class StreamerPageEndFragment extends P7BaseFragment
        implements CompoundButton.OnCheckedChangeListener, SwipeRefreshLayout.OnRefreshListener,
        BlockListManager.BlockListener, FollowButtonController.ViewStateListener, ErrorView.ReloadListener {

    /**
     * Bundle key written by newInstance and read back in onCreate.
     */
    private static final String ARG_STREAMER_ID = "ARG_STREAMER_ID";

    /**
     * Holds the follow and chat buttons; hidden on the user's own page and when a load fails.
     */
    @Bind(R.id.buttonGroup) ViewGroup followAndChatView;
    @Bind(R.id.follow_button_container) ViewGroup followButtonContainer;
    @Bind(R.id.follow_button) FollowCheckBox followButton;
    @Bind(R.id.chat_button) Button chatButton;

    @Bind(R.id.appbar) AppBarLayout appBarLayout;
    @Bind(R.id.toolbar) Toolbar toolbar;
    @Bind(R.id.title_view) TextView titleView;
    @Bind(R.id.my_streamer_bar_profile) TextView myStreamerProfile;
    @Bind(R.id.streamer_bar_container) ViewGroup streamerBarContainer;
    @Bind(R.id.back_menu) ImageView backView;

    @Bind(R.id.birthday_banner_container) ViewGroup birthdayBannerContainer;
    @Bind(R.id.birthday_banner_view) ImageView birthdayBannerView;

    @Bind(R.id.pledge_menu) ViewGroup pledgeView;
    @Bind(R.id.pledge_icon) ImageView pledgeIconView;
    @Bind(R.id.pledge_new_icon) ImageView pledgeBadgeView;
    @Bind(R.id.share_menu) ImageView shareView;
    @Bind(R.id.more_icon) ImageView moreView;

    @Bind(R.id.swipelayout) SwipeRefreshLayout swipelayout;

    /**
     * Bound to this fragment's lifecycle in onCreate, cleared at the end of each refreshView and
     * dropped in onDestroy.
     */
    private RecyclerItemViewApngManager recyclerApngManager;

    /**
     * Comes only from the arguments, so it stays null when the fragment is created without
     * newInstance.
     */
    private String streamerId;
    private String bannedReason;
    /**
     * Child list fragment, found again by its tag before each use so a restored instance is
     * reused.
     */
    private StreamListFragment streamListFragment;

    /**
     * Null until the first successful load; a new controller is made on every successful load, and
     * onClickFollow does nothing while it is null.
     */
    @Nullable private FollowButtonController followCheckBoxViewController;

    /**
     * Seeded from the home data and flipped by the block and unblock completion callbacks; picks
     * the block or unblock wording in the menu.
     */
    private boolean isBlock;
    /**
     * Seeded from the home data, overwritten by every follow checkbox change and by a successful
     * alert update; read when the menu is built.
     */
    private boolean livePushSetting;
    /**
     * True only while the app bar offset is exactly 0; pull-to-refresh is allowed only then.
     */
    private boolean isAppBarExpanded = true;

    /**
     * Rebuilt in refreshView and showEmptyView; null until the first load answers.
     */
    public StreamerInfoItem streamerInfoItem = null;
    public StreamerProfileListItem streamerProfileListItem = null;

    /**
     * Drawables cached by resource id, so the many onOffsetChanged calls during a scroll reuse one
     * instance instead of loading again.
     */
    private final SparseArray<Drawable> optionMenuIconDrawable = new SparseArray<>();

    private boolean runningGetSetting = false;
    private UserPenalty myPenalty = null;

    /**
     * Created in onCreateView and released in onDestroyView, so it is only usable while the view
     * exists.
     */
    @NonNull private LoadingViewChanger loadingViewChanger;

    /**
     * Last home result; null before the first answer or when the server returns no result.
     */
    @Nullable private StreamerHomeView homeStreamer;

    public StreamerInfoItem getStreamerInfoItem() {
        return streamerInfoItem;
    }

    /**
     * Returns the banner's height plus a 10dp gap, for example 200px + 20px = 220px at density 2;
     * returns 0 when the view is unbound or the banner is not visible.
     */
    public int getBirthdayBannerHeight() {
        if (birthdayBannerContainer != null && birthdayBannerContainer.getVisibility() == View.VISIBLE) {
            return birthdayBannerContainer.getHeight() + UiUtil.dipToPixelsInt(10);
        }
        return 0;
    }

    public StreamerProfileListItem getStreamerProfileListItem() {
        return streamerProfileListItem;
    }

    @Nullable
    public StreamerHomeView getHomeStreamer() {
        return homeStreamer;
    }

    /**
     * The only shown way to pass the streamer id; onCreate reads it back from the arguments.
     */
    public static StreamerPageEndFragment newInstance(@NonNull String streamerId) {
        Bundle bundle = new Bundle();
        bundle.putString(ARG_STREAMER_ID, streamerId);

        StreamerPageEndFragment fragment = new StreamerPageEndFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Registration here is undone in onDestroy, so events keep arriving while the view is torn
        // down and rebuilt.
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            streamerId = args.getString(ARG_STREAMER_ID);
        }
        recyclerApngManager = new RecyclerItemViewApngManager(getLifecycle());
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.streamer_page_end_fragment, container, false);
        // Must come before anything below that touches a bound view.
        ButterKnife.bind(this, rootView);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A null outline provider removes the app bar's elevation shadow on Lollipop and
            // later.
            appBarLayout.setOutlineProvider(null);
        }

        loadingViewChanger = new LoadingViewChanger();
        // Passing this as the last argument routes the error view's reload button to
        // onClickReloadButton.
        loadingViewChanger.bindViews(rootView, rootView.findViewById(R.id.container), this);

        swipelayout.setOnRefreshListener(this);

        followButton.setOnCheckedChangeListener(this);

        // Stays unclickable until refreshView sets up another streamer's page.
        chatButton.setClickable(false);

        // Paired with removeListener in onDestroyView so block results only reach a fragment that
        // has a view.
        ViewerBlockListManager.getInstance().addListener(this);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only refreshes the chat button; the network load starts in onResume.
        getNecessaryData();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logs the page view only when the app process is in the foreground.
        if (!LineCastApp.getProcessLifecycle().isInBackground()) {
            LineCastApp.getEventTracker().logPage("UserPage");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so returning from another screen shows fresh follow and block
        // state.
        loadStreamerInfo();
    }

    @Override
    public void onDestroyView() {
        ViewerBlockListManager.getInstance().removeListener(this);
        loadingViewChanger.release();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        recyclerApngManager = null;
        super.onDestroy();
    }

    /**
     * A logged-out user gets the login popup instead of the message screen.
     */
    @OnClick(R.id.chat_button) public void onChatButtonClick() {
        if (!LoginHelper.isLoggedIn()) {
            LoginHelper.showLoginPopup(getContext());
            return;
        }
        LineCastApp.getEventTracker().logAction("UserPage", "DirectMessage_Click");

        getActivity().startActivity(DMMessagePageActivity.Companion.createIntent(getActivity(), streamerId, "UserPage"));
    }

    private boolean isMyStreamerPage() {
        return LineCastApp.isCurrentUser(streamerId);
    }

    public void getNecessaryData() {
        updateChatButtonUI();
    }

    /**
     * Loads the home data and routes the answer to refreshView, showEmptyView or the error view.
     * The full-screen progress is skipped while the pull-to-refresh spinner is already showing.
     */
    private void loadStreamerInfo() {
        if (swipelayout != null && !swipelayout.isRefreshing()) {
            loadingViewChanger.showProgress();
        }

        final LifecycleObservedApiSubscriber<ResultContainer<StreamerHomeView>> subscriber = new LifecycleObservedApiSubscriber<ResultContainer<StreamerHomeView>>(this) {
            @Override
            public void onResult(@NonNull ResultContainer<StreamerHomeView> result) {
                // Runs first in every branch so the spinner and progress view never stay up.
                finishLoading();
                final StreamerHomeView container = result.getResult();
                homeStreamer = container;
                if (homeStreamer != null && homeStreamer.getStreamer() != null) {
                    // Stores the server's follow state under the streamer id before the views read
                    // it.
                    LineCastApp.getDataStore().setFlag(StreamerPageEndFragment.this.homeStreamer.getStreamer().getId(), container.isFollowing());

                    refreshView();

                    replaceStreamListFragment();

                    // A new controller per load binds the checkbox to the streamer id that was
                    // just returned.
                    followCheckBoxViewController = new FollowButtonController(followButton, homeStreamer.getStreamer().getId());
                    followCheckBoxViewController.setViewStateListener(StreamerPageEndFragment.this);

                    livePushSetting = container.isLivePushSetting();
                    isBlock = container.isBlock();

                    updateChatButtonUI();
                } else {
                    // An answer with no streamer is shown the same way as a not-found answer.
                    showEmptyView();
                }
            }

            // Shared by all three outcomes: stops the spinner, enables pull-to-refresh again and
            // shows the content area.
            private void finishLoading() {
                if (swipelayout != null) {
                    swipelayout.setRefreshing(false);
                    swipelayout.setEnabled(true);
                }
                loadingViewChanger.showContent();
            }

            // Hides the list and the follow and chat group, then shows the mapped error with a
            // reload button that leads back to onRefresh.
            @Override public void handleUnhandledError(Throwable e) {
                finishLoading();
                if (streamListFragment != null) {
                    streamListFragment.hideContentView();
                }
                hideContent();
                loadingViewChanger.showError(ErrorMapper.iconForError(e), ErrorMapper.messageForError(e), R.string.common_reload);
            }

            // A not-found answer shows the empty page instead of the error view.
            @Override
            public boolean onNotFound() {
                finishLoading();
                StreamerPageEndFragment.this.showEmptyView();
                return true;
            }
        };

        AuthRequestManager.getInstance().requestWithRefresh(LineCastApp.getService(P7StreamerApi.class).getHome(streamerId), subscriber, false);
    }

    /**
     * Makes the toolbar controls INVISIBLE rather than GONE so the toolbar layout keeps its shape.
     * The items are built with no profile images and with homeStreamer, which may be null here.
     */
    private void showEmptyView() {
        UiUtil.setViewsVisibility(View.INVISIBLE,
                this.titleView, this.shareView, this.moreView,
                this.followButtonContainer, this.chatButton,
                this.pledgeView);

        if (streamListFragment != null) {
            streamListFragment.showRecyclerView();
        }

        // Rebuilt even on the empty page so the list still has an info item to show.
        streamerInfoItem = StreamerInfoItem.create(streamerId, homeStreamer, StreamerPageEndFragment.this);
        if (streamerProfileListItem == null) {
            streamerProfileListItem = new StreamerProfileListItem(null, homeStreamer, this,
                                                                  recyclerApngManager, EventBus.getDefault());
        } else {
            streamerProfileListItem.updateData(null, homeStreamer);
        }

        replaceStreamListFragment();
    }

    /**
     * Fills every view from homeStreamer; returns early when it or its streamer is null.
     */
    private void refreshView() {
        if (homeStreamer == null || homeStreamer.getStreamer() == null) {
            return;
        }

        // The profile item is created once and then only updated, so views that hold it keep the
        // same instance.
        if (streamerProfileListItem == null) {
            streamerProfileListItem = new StreamerProfileListItem(homeStreamer.getProfileImageInfoList().getProfileImageInfos(),
                                                                  homeStreamer, this,
                                                                  recyclerApngManager, EventBus.getDefault());
        } else {
            streamerProfileListItem.updateData(homeStreamer.getProfileImageInfoList().getProfileImageInfos(), homeStreamer);
        }

        streamerInfoItem = StreamerInfoItem.create(streamerId, homeStreamer, StreamerPageEndFragment.this);
        // Undoes showEmptyView when an earlier load found nothing.
        UiUtil.setViewsVisibility(View.VISIBLE, titleView, shareView, followButtonContainer, chatButton, pledgeView);

        StreamerView streamer = homeStreamer.getStreamer();

        // The user's own page shows the profile entry in place of the streamer bar and hides the
        // follow and chat group.
        if (isMyStreamerPage()) {
            streamerBarContainer.setVisibility(View.GONE);
            myStreamerProfile.setVisibility(View.VISIBLE);
            followAndChatView.setVisibility(View.GONE);
        } else {
            streamerBarContainer.setVisibility(View.VISIBLE);
            myStreamerProfile.setVisibility(View.GONE);
            followAndChatView.setVisibility(View.VISIBLE);
            // Returning true consumes touches that reach the button group itself, so taps between
            // the buttons do not reach the views beneath.
            followAndChatView.setOnTouchListener(new View.OnTouchListener() {
                @Override public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            followButton.setCheckedByUserId(streamer.getId());
            chatButton.setClickable(true);
            // Copies the checkbox state onto the container's activated state.
            setViewStates(followButton.isChecked());

            // The label follows the server's isFollowing value, not the checkbox state.
            if (homeStreamer.isFollowing()) {
                followButton.setText(getResources().getString(R.string.following_btn));
            } else {
                followButton.setText(getResources().getString(R.string.follow_btn));
            }
        }

        // UserType.OA accounts get no more menu.
        if (homeStreamer.getStreamer().getUserType() == UserType.OA) {
            moreView.setVisibility(View.GONE);
        } else {
            moreView.setVisibility(View.VISIBLE);
        }

        titleView.setText(ViewLayoutUtils.wrapLtr(streamer.getName()));

        if (homeStreamer != null) {
            // The badge over the pledge icon tracks the ongoing-pledge flag on each refresh.
            if (homeStreamer.isOngoingPledge()) {
                pledgeBadgeView.setVisibility(View.VISIBLE);
            } else {
                pledgeBadgeView.setVisibility(View.GONE);
            }
        }

        // The banner is tried only on the user's own page, before the banner was clicked, while
        // the birthday is blank and the privacy-policy flag is off.
        if (needShowBirthdayBanner() && !GlobalConfigManager.getInstance().isUserPrivacyPolicyOn()) {
            tryToShowBirthdayBanner();
        }

        recyclerApngManager.clearViews();
    }

    /**
     * Looks up the child by tag so a restored or earlier child is reloaded rather than added
     * twice. commitAllowingStateLoss lets this run from a network callback that may answer after
     * the state was saved.
     */
    private void replaceStreamListFragment() {
        streamListFragment = (StreamListFragment) getChildFragmentManager()
                .findFragmentByTag("StreamListFragment");
        if (streamListFragment == null) {
            streamListFragment = StreamListFragment.newInstance(streamerId);
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, streamListFragment, "StreamListFragment")
                    .commitAllowingStateLoss();
        } else {
            streamListFragment.reloadList();
        }
    }

    private void showFragment(Fragment newFragment) {
        PageNavigator.onDeprecated_navigateToFragment(getActivity(), newFragment);
    }

    @Override
    public void onClickReloadButton() {
        onRefresh();
    }

    /**
     * Shared by pull-to-refresh and the error view's reload button.
     */
    @Override
    public void onRefresh() {
        loadStreamerInfo();
        getNecessaryData();
    }

    /**
     * Routes each toolbar tap by view id. More and share do nothing until a home result with a
     * streamer is loaded, and the pledge page needs a login.
     */
    @OnClick({R.id.share_menu, R.id.back_menu, R.id.more_icon, R.id.my_streamer_bar_profile, R.id.pledge_menu})
    public void onClickOptionMenu(View view) {
        switch (view.getId()) {
            case R.id.back_menu:
                getActivity().onBackPressed();
                break;
            case R.id.more_icon:
                if (homeStreamer == null || homeStreamer.getStreamer() == null) {
                    break;
                }
                showMoreOperationMenu();
                break;
            case R.id.my_streamer_bar_profile:
                showFragment(new ProfileEditFragment());
                break;
            case R.id.pledge_menu:
                if (!LoginHelper.isLoggedIn()) {
                    LoginHelper.showLoginPopup(getContext());
                    return;
                }
                LineCastApp.getEventTracker().logAction("UserPage", "PKAndMissions_Click");
                PageNavigator.onDeprecated_navigateToFragment(getActivity(), PledgeScoresFragment.newInstance(streamerId, false, 0));
                break;
            case R.id.share_menu:
                if (homeStreamer == null || homeStreamer.getStreamer() == null) {
                    break;
                }
                // Disabled while the share URL is requested so repeated taps do not start more
                // requests; both the result and the error path enable it again.
                shareView.setEnabled(false);
                StreamerService.getShareUrl3(homeStreamer.getStreamer().getId(), new LifecycleObservedApiSubscriber<ResultContainer<ShareUrl>>(getActivity()) {
                    @Override
                    public void onResult(@NonNull ResultContainer<ShareUrl> result) {
                        ShareUtils.shareChannel(getContext(), homeStreamer.getStreamer().getName(), result.getResult().getUrl());
                        enableShareButton();
                    }
                    @Override
                    public void handleUnhandledError(Throwable e) {
                        LineCastApp.getConfig().showRes(ErrorMapper.messageForError(e), 0);
                        enableShareButton();
                    }
                    private void enableShareButton() {
                        shareView.setEnabled(true);
                    }
                });
                LineCastApp.getEventTracker().logAction("UserPage", "Share_Click");
                break;
        }
    }

    /**
     * Does nothing before the first load. When the checkbox reads checked, the controller's
     * toggleFollow runs and the click is logged with the streamer id under pair key 2; otherwise
     * unfollow runs.
     */
    @OnClick(R.id.follow_button_container) public void onClickFollow() {
        if (followCheckBoxViewController == null) {
            return;
        }

        if (followButton.isChecked()) {
            followCheckBoxViewController.toggleFollow();
            if (homeStreamer != null && homeStreamer.getStreamer() != null) {
                LineCastApp.getEventTracker().logActionWithAndroidPairs("UserPage", "Follow_Click", "UserPage",
                                                    new Pair<>(2, homeStreamer.getStreamer().getId()));
            }
        } else {
            followCheckBoxViewController.unfollow();
        }
    }

    public void onOffsetChanged(int offset, int maxScroll) {
        float alpha;
        // Worked example: with maxScroll 400, an offset of 0 sets true and every other offset sets
        // false.
        isAppBarExpanded = offset == 0;

        // Pull-to-refresh stays on only while the bar is fully expanded; a running refresh is left
        // alone.
        if (!swipelayout.isRefreshing()) swipelayout.setEnabled(isAppBarExpanded);

        // The last quarter of the scroll range is the collapse zone: with maxScroll 400 it starts
        // at 300.
        float collapseStart = 3.0f * maxScroll / 4.0f;
        // Falls from 1 at offset 0 toward 0, clamped at 0; offset 100 of 400 gives 0.75.
        float expandedAlpha = Math.max(1.0f - offset / (float) maxScroll, 0.0f);
        // Rises from 0 at the zone start to 1 at maxScroll; offset 350 of 400 gives (350 - 300) /
        // 100 = 0.5.
        float collapsedAlpha = (offset - collapseStart) / (maxScroll / 4.0f);

        // 떠 있을때
        if (Math.abs(offset) < collapseStart) {
            // Expanded state: the icons fade with expandedAlpha and the title stays hidden, as it
            // appears only in the collapsed toolbar.
            alpha = expandedAlpha;
            titleView.setAlpha(alpha);
            shareView.setAlpha(alpha);
            moreView.setAlpha(alpha);
            backView.setAlpha(alpha);

            if (isMyStreamerPage()) {
                myStreamerProfile.setAlpha(alpha);
                myStreamerProfile.setTextColor(getResources().getColor(R.color.white));
            }

            toolbar.setBackgroundColor(Color.TRANSPARENT);
            toolbar.setAlpha(alpha);

            setVisibleView(titleView, View.INVISIBLE);

            // Each icon swaps to its expanded-state drawable; the collapsed branch swaps in the
            // paired alternate set.
            setImageDrawableFromResource(pledgeIconView, R.drawable.pk_userpage_top_scores);
            setImageDrawableFromResource(shareView, R.drawable.img_live_actionbar_share);
            setImageDrawableFromResource(moreView, R.drawable.img_live_actionbar_more);
            setImageDrawableFromResource(backView, R.drawable.img_live_actionbar_back_02_direction);
        }
        // 붙어 있을때
        else {
            alpha = collapsedAlpha;
            titleView.setAlpha(alpha);
            shareView.setAlpha(alpha);
            moreView.setAlpha(alpha);
            backView.setAlpha(alpha);

            if (isMyStreamerPage()) {
                myStreamerProfile.setAlpha(alpha);
                myStreamerProfile.setTextColor(getResources().getColor(R.color.black));
            }

            // The toolbar turns white only from alpha 0.5 up, for example offset 350 of 400;
            // offset 320 gives 0.2 and keeps it transparent.
            if (alpha >= 0.5f) {
                toolbar.setBackgroundColor(Color.WHITE);
                toolbar.setAlpha(alpha);

            } else {
                toolbar.setBackgroundColor(Color.TRANSPARENT);
            }

            setVisibleView(titleView, View.VISIBLE);

            setImageDrawableFromResource(pledgeIconView, R.drawable.pk_userpage_item_scores);
            setImageDrawableFromResource(shareView, R.drawable.img_live_actionbar_share_02);
            setImageDrawableFromResource(moreView, R.drawable.img_live_actionbar_more_02);
            setImageDrawableFromResource(backView, R.drawable.img_live_actionbar_back_direction);
        }
    }

    private void setImageDrawableFromResource(@NonNull ImageView view, @DrawableRes int drawableId) {
        view.setImageDrawable(getCachedBackgroundDrawable(drawableId));
    }

    /**
     * Skips setVisibility when nothing changes, since onOffsetChanged calls this on every scroll
     * step.
     */
    private void setVisibleView(@NonNull View view, int visibility) {
        if (view.getVisibility() == visibility) {
            return;
        }

        view.setVisibility(visibility);
    }

    /**
     * Returns the cached drawable for the id, loading and storing it on the first miss.
     */
    private Drawable getCachedBackgroundDrawable(@DrawableRes int key) {
        Drawable drawable = optionMenuIconDrawable.get(key);
        if (drawable == null) {
            drawable = ContextCompat.getDrawable(getContext(), key);
            optionMenuIconDrawable.put(key, drawable);
        }

        return drawable;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Every change of the follow checkbox overwrites the push setting with its checked state.
        livePushSetting = isChecked;
    }

    /**
     * Tracks the open menu so a second tap does not stack dialogs; cleared when it is dismissed.
     */
    private Dialog moreOperationDialog;

    /**
     * Builds the option dialog: always a block or unblock entry, plus a push-alert entry only
     * while the follow checkbox is checked. Labels are chosen from isBlock and livePushSetting
     * when the menu opens.
     */
    private void showMoreOperationMenu() {
        if (moreOperationDialog != null && moreOperationDialog.isShowing()) {
            return;
        }

        // Asks for login first. The confirm text is the unblock prompt when blocked, the
        // block-and-unfollow prompt when following, and the plain block prompt otherwise.
        final LabeledRunnable blockUserRunnable = new LabeledRunnable(isBlock ? R.string.userpage_unblock : R.string.userpage_block) {
            @Override
            public void run() {
                if (!LoginHelper.isLoggedIn()) {
                    LoginHelper.showLoginPopup(getContext());
                    return;
                }

                final String streamerName = ViewLayoutUtils.wrapLtr(homeStreamer.getStreamer().getName());
                String msg;
                if (isBlock) {
                    msg = getString(R.string.linelivede_miniprofileunblockpopup_desc_confirmunblock, streamerName);
                } else if (followButton.isChecked()) {
                    msg = getString(R.string.linelivede_blockfollowedpopup_desc_blockandunfollow, streamerName);
                } else {
                    msg = getString(R.string.linelivede_blockconfirmpopup_desc_ifyoublock);
                }

                if (followButton.isChecked() || isBlock) {
                    // Only the prompts that include the streamer's name get line breaks fitted to
                    // 180dp.
                    msg = ViewLayoutUtils.insertLineBreak(msg, UiUtil.dipToPixelsInt(180), getContext());
                }

                String confirmLabel = getString(isBlock ? R.string.userpage_unblock : R.string.userpage_block);
                String cancelLabel = getString(R.string.common_cancel);
                UiUtil.showButtonDialog(getContext(), msg, new LabeledRunnable(confirmLabel) {
                    @Override
                    public void run() {
                        // Reads isBlock when the confirm button is tapped, so it requests the
                        // opposite of the state at that moment.
                        requestBlock(!isBlock);
                    }
                }, new LabeledRunnable(cancelLabel) {
                    @Override
                    public void run() {
                        // do nothing
                    }
                });

                // Only the block direction is logged, not unblock.
                if (!isBlock) {
                    LineCastApp.getEventTracker().logAction("UserPage", "Block_Click"); // event tracking
                }
            }
        };

        @Nullable
        final LabeledRunnable updateLivePushSettingRunnable;
        if (followButton.isChecked()) {
            // Captures the setting shown in the label, so the tap requests its opposite: with
            // alerts on, the entry reads disable and sends false.
            final boolean enablePush = livePushSetting;
            updateLivePushSettingRunnable = new LabeledRunnable(livePushSetting ? R.string.linelivede_userprofile_button_disablenoti : R.string.linelivede_userprofile_button_enablenoti) {
                @Override
                public void run() {
                    updateLivePushSetting(!enablePush);
                }
            };
        } else {
            updateLivePushSettingRunnable = null;
        }

        if (followButton.isChecked()) {
            moreOperationDialog = UiUtil.showOptionDialog(getContext(), updateLivePushSettingRunnable, blockUserRunnable);
        } else {
            moreOperationDialog = UiUtil.showOptionDialog(getContext(), blockUserRunnable);
        }

        moreOperationDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                moreOperationDialog = null;
            }
        });
    }

    /**
     * Sends the new alert state for the loaded streamer; livePushSetting changes only on success,
     * and a failure logs and shows a generic error toast.
     */
    private void updateLivePushSetting(final boolean enablePush) {
        P7UserService.updateFollowingAlert2(new PushFollowingAlertRequest(homeStreamer.getStreamer().getId(), enablePush), new LifecycleObservedApiSubscriber<ResultContainer>(StreamerPageEndFragment.this) {
            @Override
            public void handleUnhandledError(Throwable e) {
                Logger.error(e, "Failed to update following alert setting: " + e.getMessage());
                UiUtil.showToastResource(R.string.common_error_unknown);
            }

            @Override
            public void onResult(@NonNull ResultContainer result) {
                Logger.debug("Success update following alert setting ");
                livePushSetting = enablePush;
            }
        });
    }

    /**
     * true blocks and false unblocks; both requests carry only the streamer id.
     */
    private void requestBlock(final boolean request) {
        if (request) ViewerBlockListManager.getInstance().blockUser(getActivity(), new BlockRequest(streamerId, null));
        else ViewerBlockListManager.getInstance().unblockUser(new BlockRequest(streamerId, null));
    }

    @Override
    public void onCompletedBlock(String userId, ResultContainer result) {
        // Ignores results for other users; a null id is treated as this streamer.
        if (userId != null && !userId.equals(streamerId)) {
            return;
        }

        isBlock = !isBlock;
        LineCastApp.getConfig().show(getString(R.string.userpage_block_remove_done), 0, -1);

        // After a block, the follow UI is reset, other screens get an unfollowed event and the
        // stored follow flag is cleared, matching the server's unfollow.
        if (isBlock) {
            followButton.setChecked(false);
            setViewStates(false);
            followButton.setText(getResources().getString(R.string.follow_btn));
            updateChatButtonUI();
            EventBus.getDefault().post(new FollowStatusEvent(streamerId, false, false));
            LineCastApp.getDataStore().setFlag(streamerId, false);
        }

        // Finish the screen if this streamer is currently playing.
        PlayingStreamerManager manager = PlayingStreamerManager.getInstance();
        String userId2 = streamerId;
        Logger.log("PlayingStreamerManager", "has " + userId2);
        // Closes the hosting activity when the blocked streamer is in the playing list.
        if (manager.playingStreamers.contains(userId2) && getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onFailedBlock(Throwable t) {

    }

    @Override
    public void onCompletedUnBlock(String userId, ResultContainer result) {
        // Same user filter as onCompletedBlock, so only this streamer's unblock flips isBlock.
        if (userId != null && !userId.equals(streamerId)) {
            return;
        }

        isBlock = !isBlock;
        updateChatButtonUI();
        LineCastApp.getConfig().show(getString(R.string.linelivede_unblockuser_toast_unblocked), 0, -1);
    }

    @Override
    public void onFailedUnBlock(Throwable t) {
        LineCastApp.getConfig().showRes(ErrorMapper.messageForError(t), 0);
    }

    @Subscribe
    public void onLoginEvent(LoginEvent loginEvent) {
        if (!loginEvent.isLoginSuccess()) {
            return;
        }

        if (LineCastApp.isCurrentUser(streamerId)) {
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fragment_container, MyPageFragment.newInstance(), null)
                    .commitAllowingStateLoss();
            return;
        }

        loadStreamerInfo();
        getNecessaryData();
    }

    private void updateChatButtonUI() {
        if (!LoginHelper.isLoggedIn()) {
            chatButton.setBackgroundResource(R.drawable.live_btn_board_chat);
            chatButton.setEnabled(true);
        } else {
            chatButton.setBackgroundResource(R.drawable.live_btn_board_chat);
            chatButton.setEnabled(true);
        }
    }

    private void hideContent() {
        followAndChatView.setVisibility(View.GONE);
    }

    @Subscribe
    public void onSwipeRefreshEnableEvent(BooleanHolder booleanHolder) {
        if (!swipelayout.isRefreshing()) swipelayout.setEnabled(isAppBarExpanded && booleanHolder.enabled);
    }

    @Override
    public void setViewStates(boolean following) {
        followButtonContainer.setActivated(following);
    }

    @Subscribe
    public void onProfileItemEvent(StreamerProfileListItem.ProfilePhotoEvent event) {
        if (!isVisible() || !isResumed()) {
            return;
        }

        // A gallery tap opens the full-screen viewer at the tapped position; a ranking-event tap
        // opens that event.
        if (event.imageUrls != null && event.type == StreamerProfileListItem.ProfilePhotoEvent.ProfilePhotoEventType.PHOTO_GALLERY) {
            Intent intent = new Intent(getActivity(), TouchImageViewActivity.class);
            intent.putExtra("arg.url", event.imageUrls);
            intent.putExtra("arg.position", event.position);
            getActivity().startActivity(intent);
            getActivity().overridePendingTransition(R.anim.slide_in_from_bottom_to_top, android.R.anim.fade_out);

            LineCastApp.getEventTracker().logAction("UserPage", "ProfilePhotos_Click"); // event tracking
        } else if (event.type == StreamerProfileListItem.ProfilePhotoEvent.ProfilePhotoEventType.RANKING_EVENT) {
            PageNavigator.openRankingEvent(getActivity(), streamerId, event.eventId);

            LineCastApp.getEventTracker().logAction("UserPage", "Event_Click"); // event tracking
        }
    }

    @Subscribe
    public void onVipItemEvent(VipIconViewHolder.VipIconEvent event) {
        if (!FragmentUtils.isFragmentActive(this)) {
            return;
        }

        if (!LoginHelper.isLoggedIn()) {
            LoginHelper.showLoginPopup(getContext());
            return;
        }

        getActivity().startActivity(VipSubscriptionActivity.createIntent(getActivity()));

    }

    /**
     * Reads homeStreamer's streamer without a null check, so it is only called from refreshView
     * after that method's null check.
     */
    private boolean needShowBirthdayBanner() {
        return isMyStreamerPage() && !LineCastApp.getSession().isBirthdayBannerClicked()
                && ClickableTextUtils.isBlank(this.homeStreamer.getStreamer().getBirthday());
    }

    @OnClick({R.id.birthday_banner_view})
    public void onClickBirthdayBanner() {
        birthdayBannerContainer.setVisibility(View.GONE);

        if (TextUtils.isEmpty(bannerLinkUrl)) {
            return;
        }

        Logger.debug("onClickBirthdayBanner bannerLinkUrl " + bannerLinkUrl);
        LineCastApp.getSession().preferences.edit().putBoolean("key.BirthdayBannerClicked", true).apply();
        PageNavigator.handleUri(getActivity(), Uri.parse(bannerLinkUrl));
    }

    /**
     * Keeps one profile request at a time; reset on both the result and the error path.
     */
    private boolean isLoadingBirthdayData = false;
    private String bannerLinkUrl = "";

    /**
     * Repeats the own-page and clicked checks because it can run while an earlier request is in
     * flight.
     */
    private void tryToShowBirthdayBanner() {
        if (!isMyStreamerPage()) {
            Logger.debug("tryToShowBirthdayBanner !isMyStreamerPage()");
            return;
        }

        if (LineCastApp.getSession().isBirthdayBannerClicked()) {
            Logger.debug("tryToShowBirthdayBanner !LineCastApp.getPreferenceUtils().isBirthdayBannerClicked()");
            return;
        }

        if (isLoadingBirthdayData) {
            Logger.debug("tryToShowBirthdayBanner isLoadingBirthdayData ");
            return;
        }

        isLoadingBirthdayData = true;
        // Fetches the current user's profile so the banner shows only while the saved birthday is
        // still blank.
        P7UserService.getProfile(new LifecycleObservedApiSubscriber<ResultContainer<UserProfileView>>(StreamerPageEndFragment.this) {
            @Override
            public void onResult(@NonNull ResultContainer<UserProfileView> result) {
                isLoadingBirthdayData = false;
                if (result == null || result.getResult() == null) {
                    return;
                }

                UserProfileView profile = result.getResult();
                // A profile with no user or with a birthday hides the banner.
                if (profile.getUser() == null || !ClickableTextUtils.isBlank(profile.getBirthday())) {
                    birthdayBannerContainer.setVisibility(View.GONE);
                    return;
                }

                // Only the first Home_Banner entry is used, and only its image bytes.
                List<Notification2> banners = NoticeBannerStore.getBanners("Home_Banner");
                if (banners == null || banners.size() <= 0) {
                    Logger.debug("tryToShowBirthdayBanner banners == null || banners.size() <= 0 ");
                    return;
                }

                Notification2 banner = banners.get(0);
                if (banner == null || banner.data == null) {
                    Logger.debug("tryToShowBirthdayBanner banner == null || banner.getBannerImg() == null ");
                    return;
                }

                try {
                    byte[] bannerImgData = banner.data;
                    // The container is shown and the link saved only when the bytes decode to a
                    // bitmap; any exception here leaves the banner as it was.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(bannerImgData, 0, bannerImgData.length);
                    if (bitmap != null) {
                        birthdayBannerContainer.setVisibility(View.VISIBLE);
                        birthdayBannerView.setImageBitmap(bitmap);
                        bannerLinkUrl = banner.linkUrl;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void handleUnhandledError(Throwable e) {
                super.handleUnhandledError(e);
                isLoadingBirthdayData = false;
            }
        });
    }
}
