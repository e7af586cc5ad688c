/*
 * Shows a channel's home page. It fetches the channel's home data from the channel API, fills the
 * header views (profile, name, description, apply and follow buttons, live banner) and hosts a
 * child stream list fragment under it. Pull-to-refresh and the error view's reload button both go
 * through loadChannelInfo. On success, loadChannelInfo stores the response in channelStreamer,
 * builds or reloads the child list, redraws the header and creates a new FollowButtonController.
 * App bar offset changes fade the header and swap the toolbar icons. They also decide whether
 * swipe refresh is allowed, and a BooleanHolder event on EventBus can narrow that further. The
 * EventBus registration spans onCreate to onDestroy, while the offset listener and loading views
 * are released in onDestroyView.
 */
package com.linecorp.linecast.ui.channel;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7ChannelApi;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.ChannelHomeView;
import com.linecorp.linecast.apiclient.p7model.ChannelView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.UrlView;
import com.linecorp.linecast.apiservice.AuthRequestManager;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.network.obs.ImageSize;
import com.linecorp.linecast.ui.P7BaseFragment;
import com.linecorp.linecast.ui.common.FollowButtonController;
import com.linecorp.linecast.ui.common.LoadingViewChanger;
import com.linecorp.linecast.ui.common.component.FollowCheckBox;
import com.linecorp.linecast.ui.common.component.ImageSpanTextView;
import com.linecorp.linecast.ui.common.NoticeUrls;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.PageNavigator;
import com.linecorp.linecast.ui.setting.P7WebViewActivity;
import com.linecorp.linecast.ui.streamerpage.ChannelStreamListFragment;
import com.linecorp.linecast.ui.userpage.flags.BooleanHolder;
import com.linecorp.linecast.util.CountFormatter;
import com.linecorp.linecast.util.LoginHelper;
import com.linecorp.linecast.util.ShareUtils;
import com.linecorp.linecast.util.image.ImageLoader;
import com.linecorp.linecast.widget.ErrorView;
import com.linecorp.linecast.widget.SquareAppBarLayout;
import com.linecorp.linecast.widget.TextViewCompat;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ChannelPageFragment extends P7BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, AppBarLayout.OnOffsetChangedListener,
        FollowButtonController.ViewStateListener, ErrorView.ReloadListener {
    public static final String TAG = ChannelPageFragment.class.getSimpleName();

    /**
     * Bundle key for the channel id; newInstance writes it and onCreate reads it into channelId.
     */
    public static final String ARG_CHANNEL_ID = "ARG_CHANNEL_ID";

    @Bind(R.id.toolbar)
    Toolbar toolbar;
    @Bind(R.id.title_view)
    TextView titleView;
    @Bind(R.id.back_menu)
    ImageView backView;
    @Bind(R.id.btn_share)
    ImageView shareButton;
    @Bind(R.id.collapsing_toolbar)
    protected CollapsingToolbarLayout collapsingToolbarLayout;
    @Bind(R.id.swipelayout)
    SwipeRefreshLayout swipelayout;
    @Bind(R.id.viewer_count)
    TextView viewerCountView;
    @Bind(R.id.follow_button)
    FollowCheckBox followButton;
    @Bind(R.id.content_container)
    View contentView;
    @Bind(R.id.channel_name)
    ImageSpanTextView channelNameView;
    @Bind(R.id.introduction)
    TextViewCompat introductionView;
    @Bind(R.id.apply_button)
    TextView applyButton;
    @Bind(R.id.empty_text)
    TextView emptyTextView;
    @Bind(R.id.appbar)
    SquareAppBarLayout appBarLayout;
    @Bind(R.id.profile_image)
    ImageView profileImage;
    @Bind(R.id.profile_container)
    ViewGroup profileContainer;
    @Bind(R.id.buttons_layout)
    LinearLayout bottomLayout;
    @Bind(R.id.follow_button_container)
    ViewGroup followButtonContainer;
    @Bind(R.id.live_banner_layout)
    ViewGroup liveBanner;
    @Bind(R.id.cover_image)
    ImageView coverImageView;
    @Bind(R.id.stream_title)
    TextView bannerTitleView;
    @Bind(R.id.name_streamer)
    TextView streamerName;
    @Bind(R.id.live_badge)
    ImageView liveView;
    /**
     * Live badge animation started by setAnimation; refreshView sets it to null when the response
     * has no home program.
     */
    private AnimationDrawable mAnimation;

    /**
     * True only while the app bar offset is 0. It starts true so swipe refresh is allowed before
     * the first offset callback, and onSwipeRefreshEnableEvent combines it with the event flag.
     */
    private boolean isAppBarExpanded = true;
    private String channelId;
    /**
     * Drawables keyed by resource id, so onOffsetChanged, which runs on every scroll step, reuses
     * one instance per icon instead of loading it again.
     */
    private final SparseArray<Drawable> optionMenuIconDrawable = new SparseArray<>();

    /**
     * Created on the first successful load; later loads only ask it to reload its list.
     */
    ChannelStreamListFragment channelListStream;
    /**
     * Assigned in onCreateView, so it is null until the first view is created despite the
     * annotation.
     */
    @NonNull
    private LoadingViewChanger loadingViewChanger;
    /**
     * Last response whose channel was non-null; null until then, which the share click checks
     * before using it.
     */
    @Nullable
    private ChannelHomeView channelStreamer;
    /**
     * Replaced on every successful load; while it is null, onClickFollow does nothing.
     */
    @Nullable
    private FollowButtonController followCheckBoxViewController;

    /**
     * A null channel id leaves the key out, so channelId stays null and loadChannelInfo shows the
     * no-broadcast error without making a request.
     */
    public static ChannelPageFragment newInstance(String channelId) {
        Bundle args = new Bundle();
        if (channelId != null) {
            args.putString(ChannelPageFragment.ARG_CHANNEL_ID, channelId);
        }

        ChannelPageFragment fragment = new ChannelPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            channelId = args.getString(ChannelPageFragment.ARG_CHANNEL_ID);
        }

        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_channelpage, container, false);
        ButterKnife.bind(this, view);

        // Clearing the outline provider removes the app bar's elevation shadow; outline providers
        // only exist from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            appBarLayout.setOutlineProvider(null);
        }
        // Follow and apply stay hidden until refreshView sets them from the loaded channel.
        followButton.setVisibility(View.GONE);
        applyButton.setVisibility(View.GONE);

        loadingViewChanger = new LoadingViewChanger();
        // Passes this fragment as the reload listener, so the error view's reload button lands in
        // onClickReloadButton.
        loadingViewChanger.bindViews(view, view.findViewById(R.id.container), this);

        swipelayout.setOnRefreshListener(this);
        appBarLayout.addOnOffsetChangedListener(this);
        // Consume touches so they don't reach the views below the button bar
        bottomLayout.setOnTouchListener((v, event) -> true);
        // Each view creation starts a fresh load with the full-screen progress, not the swipe
        // spinner.
        loadChannelInfo(false);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logs the page view only when the app process is in the foreground.
        if (!LineCastApp.getProcessLifecycle().isInBackground()) {
            LineCastApp.getEventTracker().logPage("ChannelPage");
        }
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Releases the loading views and removes the offset listener before the views are torn
        // down; the EventBus registration stays until onDestroy.
        loadingViewChanger.release();
        appBarLayout.removeOnOffsetChangedListener(this);
        super.onDestroyView();
    }

    /**
     * Only the first call creates the child, passing the current channelStreamer and channelId;
     * later loads call loadStreamList and do not pass the new response.
     */
    private void replaceStreamListFragment() {
        if (channelListStream == null) {
            channelListStream = ChannelStreamListFragment.newInstance(channelStreamer, channelId);
            // Uses commitAllowingStateLoss because this runs from an asynchronous result callback
            // that can arrive after the state has been saved.
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, channelListStream, "ChannelStreamListFragment")
                    .commitAllowingStateLoss();
        } else {
            channelListStream.loadStreamList();
        }
    }

    @Override
    public void onClickReloadButton() {
        // Reload from the error view uses the full-screen progress; onRefresh below uses the swipe
        // spinner instead.
        loadChannelInfo(false);
    }

    @Override
    public void onRefresh() {
        loadChannelInfo(true);
    }

    @OnClick({R.id.back_menu, R.id.btn_share})
    public void onClickOptionMenu(View view) {
        switch (view.getId()) {
            case R.id.back_menu:
                getActivity().onBackPressed();
                break;
            case R.id.btn_share:
                // Sharing waits until a channel has loaded, since requestShareChannel reads its id
                // and name.
                if (channelStreamer != null && channelStreamer.getChannelWithFollowing() != null && channelStreamer.getChannelWithFollowing().getChannel() != null) {
                    requestShareChannel();
                    LineCastApp.getEventTracker().logAction("ChannelPage", "Share_Click");
                }
                break;
        }
    }

    @OnClick(R.id.follow_button)
    public void onClickFollow() {
        // The local variable shadows the checkbox field, so the checkbox is reached through
        // this.followButton.
        FollowButtonController followButton = followCheckBoxViewController;
        if (followButton == null) {
            return;
        }

        // The checked state picks the action: checked follows and logs the click, unchecked goes
        // through unfollowWithConfirm and logs nothing here.
        if (this.followButton.isChecked()) {
            followButton.follow();
            LineCastApp.getEventTracker().logAction("ChannelPage", "Follow_Click");
        } else {
            followButton.unfollowWithConfirm();
        }
    }

    @OnClick(R.id.apply_button)
    public void onClickApply() {
        // Without a login it shows the login popup and returns before the click is logged.
        // Otherwise it opens the channel's apply URL in the web view, with language and country
        // parameters added.
        if (!LoginHelper.isLoggedIn()) {
            LoginHelper.showLoginPopup(getContext());
            return;
        } else {
            Intent intent = P7WebViewActivity.createIntent(getActivity(), getString(R.string.liveglobal_channelapplicationweb_title_apply),
                    NoticeUrls.addLangCountryParams(channelStreamer.getChannelWithFollowing().getChannel().getApplyUrl(), null));
            startActivity(intent);
        }
        LineCastApp.getEventTracker().logActionWithTarget("ChannelPage", "Apply_Click", channelStreamer.getChannelWithFollowing().getChannel().getApplyUrl());
    }

    @OnClick(R.id.live_banner_layout)
    public void onClickLive() {
        if (!LoginHelper.isLoggedIn()) {
            LoginHelper.showLoginPopup(getContext());
            return;
        }

        // Returns without navigating or logging when no on-air program id is available.
        if (channelStreamer.getChannelWithFollowing().getChannel().getOnAirProgramProp() == null ||
                channelStreamer.getChannelWithFollowing().getChannel().getOnAirProgramProp().getProgramId() == null) {
            return;
        }

        PageNavigator.playChannelProgram(getActivity(),
                channelStreamer.getChannelWithFollowing().getChannel().getOnAirProgramProp().getProgramId());

        // Logs the channel id and the home program's streamer id as keyed pairs.
        LineCastApp.getEventTracker().logActionWithPairs("ChannelPage", "Stream_Click", "Live",
                new Pair<>(1, channelStreamer.getChannelWithFollowing().getChannel().getChannelId()),
                new Pair<>(3, channelStreamer.getChannelHomeProgram().getStreamer().getId()));
    }

    @OnClick(R.id.introduction)
    public void onCopyIntroductionClick() {
        // Copies the introduction text to the clipboard and shows a toast, unless the view is
        // GONE.
        if (introductionView.getVisibility() == View.GONE) {
            return;
        }

        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text-copy", introductionView.getText()));
        UiUtil.showToast(getString(R.string.liveglobal_common_toast_copied));
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Offset 0 means fully expanded. Swipe refresh is turned on or off only while no refresh
        // is running, so a running spinner is never disabled mid-refresh.
        isAppBarExpanded = verticalOffset == 0;
        if (!swipelayout.isRefreshing()) {
            swipelayout.setEnabled(isAppBarExpanded);
        }

        // t is the fraction of the collapsing layout scrolled away. For a 600px layout and a 100px
        // toolbar the range is 500, so an offset of -400 gives t = 0.8.
        final int collapsingToolbarScrollRange = collapsingToolbarLayout.getHeight() - toolbar.getHeight();
        float t = -((float) verticalOffset) / (collapsingToolbarScrollRange);
        float appbarY = appBarLayout.getY();
        float totalScrollRange = appBarLayout.getTotalScrollRange();
        // alpha = 1 + y / totalScrollRange. For example, y = -150 with a range of 500 gives an
        // alpha of 0.7, fading the profile as the bar scrolls up.
        float scrollTweak = (appbarY / totalScrollRange) * -1;
        float alpha = 1f - scrollTweak;
        // t2 rises from 0 at t = 2/3 to 1 at t = 1. For example, t = 0.8 gives 3 - 2.5 = 0.5. It
        // is negative below t = 2/3 and negative infinity at t = 0, but it is only applied in the
        // second-half branch.
        final float t2 = Math.min(3f - 2f / t, 1f);

        profileContainer.setAlpha(alpha);

        // True while less than half of the range is scrolled. For example, an offset of -200 with
        // a range of 500 gives 400 < 500, so the icons fade with alpha and the title is hidden.
        // Past half, the other icon variants are shown and the title and icons fade in with t2.
        boolean isCollapsing = Math.abs(verticalOffset) * 2 < appBarLayout.getTotalScrollRange();

        if (isCollapsing) {
            backView.setAlpha(alpha);
            shareButton.setAlpha(alpha);
            titleView.setAlpha(alpha);
            titleView.setVisibility(View.INVISIBLE);

            setImageDrawableFromResource(backView, R.drawable.img_live_actionbar_back_02_direction);
            setImageDrawableFromResource(shareButton, R.drawable.img_live_actionbar_share);
        } else {
            shareButton.setAlpha(t2);
            backView.setAlpha(t2);
            titleView.setAlpha(t2);
            titleView.setVisibility(View.VISIBLE);

            setImageDrawableFromResource(backView, R.drawable.img_live_actionbar_back_direction);
            setImageDrawableFromResource(shareButton, R.drawable.img_live_actionbar_share_02);
        }
    }

    private void setImageDrawableFromResource(@NonNull ImageView imageView, @DrawableRes int resId) {
        imageView.setImageDrawable(getCachedBackgroundDrawable(resId));
    }

    /**
     * Loads the drawable from resources on the first request and caches it for the fragment's
     * life. Each shown resource id is set on only one view, so no drawable instance is shared.
     */
    private Drawable getCachedBackgroundDrawable(@DrawableRes int resId) {
        Drawable drawable = optionMenuIconDrawable.get(resId);
        if (drawable == null) {
            drawable = ContextCompat.getDrawable(getContext(), resId);
            optionMenuIconDrawable.put(resId, drawable);
        }
        return drawable;
    }

    /**
     * With loadForRefresh the swipe spinner stands in for the center progress view. Otherwise the
     * full-screen progress is shown. Both are cleared in finishLoading for every outcome of the
     * request; without a channel id the spinner is stopped before the error message is shown.
     */
    private void loadChannelInfo(final boolean loadForRefresh) {
        // When the gesture has already started the spinner, neither setRefreshing nor hideProgress
        // runs here.
        if (loadForRefresh) {
            if (swipelayout != null && !swipelayout.isRefreshing()) {
                swipelayout.setRefreshing(true);
                loadingViewChanger.hideProgress();
            }
        } else {
            loadingViewChanger.showProgress();
        }

        // Without a channel id no request is made. The swipe spinner is stopped, and the error
        // message replaces the progress.
        if (channelId == null) {
            if (loadForRefresh && swipelayout != null) {
                swipelayout.setRefreshing(false);
            }
            loadingViewChanger.showErrorMessage(getResources().getString(R.string.player_error_no_broadcast));
            return;
        }

        AuthRequestManager.getInstance().requestWithRefresh(
                LineCastApp.getService(P7ChannelApi.class).getHome(channelId), new LifecycleObservedApiSubscriber<ResultContainer<ChannelHomeView>>(this) {
                    @Override
                    public boolean onNotFound() {
                        finishLoading();
                        showEmptyView();
                        return true;
                    }

                    @Override
                    public void onResult(ResultContainer<ChannelHomeView> result) {
                        finishLoading();

                        ChannelHomeView responseData = result.getResult();
                        // A response missing the channel takes the same empty-view path as a
                        // not-found response, and the content view is not shown.
                        if (responseData == null || responseData.getChannelWithFollowing() == null || responseData.getChannelWithFollowing().getChannel() == null) {
                            showEmptyView();
                        } else {
                            loadingViewChanger.showContent();

                            // channelStreamer must be set before the next two calls, because the
                            // child fragment is created from it and refreshView reads it.
                            channelStreamer = responseData;
                            replaceStreamListFragment();
                            refreshView();
                            // Each success builds a new controller bound to this fragment, so
                            // follow state changes reach setViewStates.
                            followCheckBoxViewController = new FollowButtonController(followButton, responseData.getChannelWithFollowing().getChannel().getChannelId());
                            followCheckBoxViewController.setViewStateListener(ChannelPageFragment.this);
                        }
                    }

                    @Override
                    public void handleUnhandledError(Throwable e) {
                        // Shows the mapped error icon and message, with a reload label on the
                        // error view's button.
                        finishLoading();
                        loadingViewChanger.showError(
                                ErrorMapper.iconForError(e),
                                ErrorMapper.messageForError(e),
                                R.string.common_reload);
                    }

                    private void finishLoading() {
                        if (loadForRefresh && swipelayout != null) {
                            swipelayout.setRefreshing(false);
                        }
                        loadingViewChanger.hideProgress();
                    }
                }, false);
    }

    private void showEmptyView() {
        // The introduction and name are made INVISIBLE, which keeps their space, and the empty
        // text is shown in their place.
        UiUtil.setViewsVisibility(View.INVISIBLE, introductionView, channelNameView);
        UiUtil.setViewsVisibility(View.VISIBLE, emptyTextView);
    }

    private void refreshView() {
        // Does nothing until a response with a channel is stored.
        if (channelStreamer == null || channelStreamer.getChannelWithFollowing() == null || channelStreamer.getChannelWithFollowing().getChannel() == null) {
            return;
        }

        ChannelView channelView = channelStreamer.getChannelWithFollowing().getChannel();

        ImageSize.ProfileL.loadWithScaleType(profileImage, channelView.getProfileImageUrl(), ImageLoader.ScaleType.CenterCrop, false, null);
        channelNameView.setText(channelView.getName());
        titleView.setText(channelView.getName());

        // An empty description hides the introduction with INVISIBLE, not GONE, so its layout
        // space is kept.
        if (TextUtils.isEmpty(channelView.getDescription())) {
            introductionView.setVisibility(View.INVISIBLE);
        } else {
            introductionView.setText(channelView.getDescription());
            introductionView.setVisibility(View.VISIBLE);
        }

        if (channelStreamer.getChannelWithFollowing().getChannel().isEnableToApply()) {
            applyButton.setVisibility(View.VISIBLE);
        } else {
            applyButton.setVisibility(View.GONE);
        }

        // Both branches show the button; only the checked state and label differ, following the
        // server's follow flag.
        if (channelStreamer.getChannelWithFollowing().isFollowing()) {
            followButton.setVisibility(View.VISIBLE);
            followButton.setChecked(true);
            followButton.setText(getResources().getString(R.string.liveglobal_channelprofile_button_following));
        } else {
            followButton.setVisibility(View.VISIBLE);
            followButton.setChecked(false);
            followButton.setText(getResources().getString(R.string.liveglobal_channelprofile_button_follow));
        }

        // Syncs the container's activated state with the button's checked state, as the controller
        // does later through the same method.
        setViewStates(followButton.isChecked());

        // The live banner appears only when there is a home program; its streamer is read without
        // a null check.
        if (channelStreamer.getChannelHomeProgram() != null) {
            liveBanner.setVisibility(View.VISIBLE);
            setAnimation();
            ImageSize.ProfileS.load(coverImageView, channelStreamer.getChannelHomeProgram().getStreamer().getProfileImageUrl(), true);
            bannerTitleView.setText(channelStreamer.getChannelHomeProgram().getProgramTitle());
            streamerName.setText(channelStreamer.getChannelHomeProgram().getStreamer().getName());
            viewerCountView.setText(CountFormatter.formatCount(channelStreamer.getChannelHomeProgram().getViewerCount()));
        } else {
            // The reference is dropped, but the badge drawable itself is not stopped here.
            mAnimation = null;
            liveBanner.setVisibility(View.GONE);
        }
    }

    private void requestShareChannel() {
        // The channel id is used as the share request's key.
        final String userId = channelStreamer.getChannelWithFollowing().getChannel().getChannelId();
        final String name = channelStreamer.getChannelWithFollowing().getChannel().getName();
        // An empty id or name only produces a debug log, and no request is made.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(name)) {
            Logger.d("userId=" + userId + ", name=" + name);
            return;
        }

        if (shareButton != null) {
            // Disabled while the share URL request is in flight; both the result and the error
            // callbacks enable it again.
            shareButton.setEnabled(false);
        }

        AuthRequestManager.getInstance().requestWithRefresh(
                LineCastApp.getService(P7ChannelApi.class).getShareUrl(userId),
                new LifecycleObservedApiSubscriber<ResultContainer<UrlView>>(getActivity()) {
                    @Override
                    public void onResult(ResultContainer<UrlView> result) {
                        // Opens the share flow with the channel name and the returned URL.
                        ShareUtils.shareChannel(getContext(), name, result.getResult().getUrl());
                        enableShareButton();
                    }

                    @Override
                    public void handleUnhandledError(Throwable e) {
                        LineCastApp.getConfig().showRes(ErrorMapper.messageForError(e), 0);
                        enableShareButton();
                    }

                    private void enableShareButton() {
                        if (shareButton != null) {
                            shareButton.setEnabled(true);
                        }
                    }
                }, false);
    }

    @Subscribe
    public void onSwipeRefreshEnableEvent(BooleanHolder event) {
        // Swipe refresh is allowed only when the bar is expanded and the event allows it. The next
        // onOffsetChanged sets it from isAppBarExpanded alone, without the event flag.
        if (!swipelayout.isRefreshing()) {
            swipelayout.setEnabled(isAppBarExpanded && event.enabled);
        }
    }

    private void setAnimation() {
        // The cast needs badge_icon_live to be an animation drawable, otherwise it throws
        // ClassCastException. Calling this again on a later load swaps in a freshly started
        // animation.
        liveView.setImageResource(R.drawable.badge_icon_live);
        mAnimation = (AnimationDrawable) liveView.getDrawable();
        mAnimation.start();
    }

    @Override
    public void setViewStates(boolean isChecked) {
        followButtonContainer.setActivated(isChecked);
    }
}
