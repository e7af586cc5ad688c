/*
 * Shows a streamer's profile page: a collapsing header with avatar, counts, levels and follow and
 * chat buttons, above a child stream list. getStreamerHome fills streamerHome, and bindStreamer or
 * showEmptyProfile turn that result into views. fetchRelation runs separately for the session
 * user, and updateChatButtonState combines the block and chat flags into the chat button's look.
 * App bar scroll offsets drive header fading and icon swaps, and together with EventBus events
 * they decide whether pull-to-refresh is allowed. Block results arrive through UserBlockManager
 * listener callbacks, and a login event either reloads the page or swaps in MyPageFragment when
 * the streamer is the current user.
 */
package com.linecorp.linecast.ui.streamerpage;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import androidx.annotation.DrawableRes;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.appcompat.widget.Toolbar;
import android.text.TextUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.callback.ApiCallback;
import com.linecorp.linecast.apiclient.p7model.BlockRequest;
import com.linecorp.linecast.apiclient.p7model.PushFollowingAlertRequest;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.ShareUrl;
import com.linecorp.linecast.apiclient.p7model.StreamerHomeView;
import com.linecorp.linecast.apiclient.p7model.StreamerView;
import com.linecorp.linecast.apiservice.P7UserService;
import com.linecorp.linecast.apiservice.StreamerApiService;
import com.linecorp.linecast.apiservice.UserRelationApiService;
import com.linecorp.linecast.events.user.FollowStateEvent;
import com.linecorp.linecast.events.LoginEvent;
import com.linecorp.linecast.messageboard.MessageBoardFragment;
import com.linecorp.linecast.messageboard.model.UserPenalty;
import com.linecorp.linecast.network.error.ErrorMessages;
import com.linecorp.linecast.network.obs.ImageLoader;
import com.linecorp.linecast.p7chat.UserBlockManager;
import com.linecorp.linecast.p7chat.UserBlocker;
import com.linecorp.linecast.ui.BaseFragment;
import com.linecorp.linecast.ui.MessageBoardActivity;
import com.linecorp.linecast.ui.Navigator;
import com.linecorp.linecast.ui.common.FollowController;
import com.linecorp.linecast.ui.common.LoadingViewChanger;
import com.linecorp.linecast.ui.common.ViewVisibility;
import com.linecorp.linecast.ui.common.component.FollowCheckBox;
import com.linecorp.linecast.ui.common.component.ImageSpanTextView;
import com.linecorp.linecast.ui.common.component.LevelTextView;
import com.linecorp.linecast.ui.p7player.pledge.PledgeListFragment;
import com.linecorp.linecast.ui.userpage.MyPageFragment;
import com.linecorp.linecast.ui.userpage.event.SwipeRefreshEnableEvent;
import com.linecorp.linecast.util.CountFormatter;
import com.linecorp.linecast.util.LoginUtil;
import com.linecorp.linecast.util.ShareHelper;
import com.linecorp.linecast.util.StringUtil;
import com.linecorp.linecast.util.image.ImageOptions;
import com.linecorp.linecast.widget.ErrorView;
import com.linecorp.linecast.widget.TextViewCompat;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements every listener itself, so views, the block manager, the follow controller and the
 * error view all call back into the one instance that owns the page state.
 */
public class StreamerEndFragment extends BaseFragment implements AppBarLayout.OnOffsetChangedListener, SwipeRefreshLayout.OnRefreshListener,
        CompoundButton.OnCheckedChangeListener, UserBlocker.Listener, FollowController.Listener, ErrorView.RetryListener {

    @Bind(R.id.appbar) AppBarLayout appBarLayout;
    @Bind(R.id.collapsing_toolbar) protected CollapsingToolbarLayout collapsingToolbarLayout;
    @Bind(R.id.toolbar) Toolbar toolbar;
    @Bind(R.id.title_view) TextView titleView;
    @Bind(R.id.back_menu) ImageView backView;
    @Bind(R.id.more_icon) ImageView moreView;
    @Bind(R.id.share_menu) ImageView shareView;

    @Bind(R.id.swipelayout) SwipeRefreshLayout swipelayout;
    @Bind(R.id.follow_button) FollowCheckBox followButton;
    @Bind(R.id.profile_container) ViewGroup profileContainer;
    @Bind(R.id.profile_image) ImageView profileImage;
    @Bind(R.id.live_onair) ImageView liveView;
    @Bind(R.id.streamer_name) ImageSpanTextView streamerNameView;
    @Bind(R.id.display_id) TextView displayIdView;
    @Bind(R.id.introduction) TextViewCompat introductionView;
    @Bind(R.id.ruby_count) TextView rubyCountView;
    @Bind(R.id.fan_count) TextView fanCountView;
    @Bind(R.id.follower_count) TextView followerCountView;
    @Bind(R.id.streamer_level) LevelTextView streamerLevelView;
    @Bind(R.id.user_level) LevelTextView userLevelView;
    @Bind(R.id.follow_button_container) ViewGroup followButtonContainer;
    @Bind(R.id.chat_button) Button chatButton;
    @Bind(R.id.streamer_info) ViewGroup profileAreaView;
    @Bind(R.id.divider) View levelDivider;
    @Bind(R.id.content_container) View contentView;
    @Bind(R.id.buttonGroup) ViewGroup followAndChatView;
    @Bind(R.id.pledge_menu) ViewGroup pledgeView;
    @Bind(R.id.pledge_icon) ImageView pledgeIconView;
    @Bind(R.id.appbar_overlay) View appbarOverlay;

    @Bind(R.id.empty_text) TextView emptyTextView;
    @Bind(R.id.pledge_new_icon) ImageView pledgeBadgeView;
    /**
     * Holds the started live badge animation while the streamer is on air, and is null otherwise.
     */
    private AnimationDrawable liveAnimation;
    /**
     * Switches the container between progress, content and error; it is created and attached in
     * onCreateView and detached in onDestroyView.
     */
    private LoadingViewChanger loadingViewChanger;
    /**
     * Rebuilt for the loaded streamer id on each successful home load; while it is null,
     * onClickFollow does nothing.
     */
    private FollowController followController;

    /**
     * The more-menu dialog that is currently open, kept so a second tap does not stack another
     * dialog; access$5100 clears it.
     */
    Dialog moreMenuDialog;
    /**
     * The last getStreamerHome result; it is null before the first success, and every success
     * reassigns it, possibly to null.
     */
    StreamerHomeView streamerHome;
    String streamerId, boardId;
    /**
     * Prevents loadFollowStatus from sending a second relation request while one is pending; it is
     * set before the request and cleared through access$5200.
     */
    boolean fetchingRelation = false;
    /**
     * Chooses the more-menu label between disabling and enabling notifications; it is set from the
     * home response and overwritten by onCheckedChanged.
     */
    boolean livePushEnabled;
    /**
     * Picks the block or unblock label in the more menu; every completed block or unblock callback
     * flips it.
     */
    boolean blocked;
    /**
     * True only when the app bar offset is exactly 0, i.e. fully expanded; pull-to-refresh is
     * enabled only in that state.
     */
    private boolean appBarExpanded = true;
    /**
     * Keyed by drawable resource id, so each action bar icon is loaded once per fragment instead
     * of on every scroll callback.
     */
    private final SparseArray<Drawable> drawableCache = new SparseArray<>();

    /**
     * On a miss it loads the drawable and stores it; later calls with the same id reuse that same
     * Drawable instance.
     */
    private void setCachedActionIcon(ImageView imageView, @DrawableRes int drawableRes) {
        Drawable drawable = drawableCache.get(drawableRes);
        if (drawable == null) {
            drawable = ContextCompat.getDrawable(getContext(), drawableRes);
            drawableCache.put(drawableRes, drawable);
        }
        imageView.setImageDrawable(drawable);
    }

    /**
     * Skips setVisibility when the view already has the target value, because onOffsetChanged
     * calls this on every scroll step.
     */
    private static void setVisibilityIfChanged(View view, int visibility) {
        if (view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    /**
     * These flags start true, so a logged-in user's chat button stays disabled until loaded data
     * clears them; blockedByStreamer is taken from the home response.
     */
    private boolean blockedByStreamer = true;
    boolean chatLocked = true;
    boolean chatRestricted = true;
    boolean chatBannedByViolation = true;

    // Sends the live push alert setting for this streamer to the server.
    static void access$4300(StreamerEndFragment fragment, boolean enabled) {
        // Reads the id from streamerHome, so it needs a loaded home with a streamer; the closure
        // receives the fragment and the requested value.
        P7UserService.updatePushFollowingAlert(new PushFollowingAlertRequest(fragment.streamerHome.getStreamer().getId(), enabled),
                new StreamerEndFragmentClosure7(fragment, fragment, enabled));
    }

    static Dialog access$5100(StreamerEndFragment fragment) {
        // Clears the dialog reference so the next more-icon tap can open a new dialog; the method
        // always returns null.
        fragment.moreMenuDialog = null;
        return null;
    }

    static boolean access$5200(StreamerEndFragment fragment) {
        // Releases the loadFollowStatus guard so a later call can fetch the relation again; the
        // method always returns false.
        fragment.fetchingRelation = false;
        return false;
    }

    static void access$5400(StreamerEndFragment fragment, boolean block) {
        // Goes through the shared UserBlockManager, which this fragment joins as a listener in
        // onCreateView; onBlockCompleted, onUnblockCompleted and onBlockFailed then update the
        // page.
        if (block) {
            UserBlockManager.getInstance().block(fragment.getActivity(), new BlockRequest(fragment.streamerId, null));
        } else {
            UserBlockManager.getInstance().unblock(new BlockRequest(fragment.streamerId, null));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            // ARG_STREAMER_ID is the only source of streamerId; without arguments it stays null
            // and is still passed to the loads.
            streamerId = b.getString("ARG_STREAMER_ID");
        }
        // The registration spans onCreate to onDestroy, which outlives the view between
        // onDestroyView and onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.streamer_page_fragment, container, false);
        // Fills the @Bind fields and wires the @OnClick handlers from this inflated view, so
        // nothing below may touch them before this call.
        ButterKnife.bind(this, v);

        if (Build.VERSION.SDK_INT >= 21) {
            // A null outline provider gives the app bar no outline, which removes its elevation
            // shadow on API 21 and later.
            appBarLayout.setOutlineProvider(null);
        }

        loadingViewChanger = new LoadingViewChanger();
        // Has to be attached before loadStreamerHome, which calls showProgress on it.
        loadingViewChanger.attach(v, v.findViewById(R.id.container), this);

        swipelayout.setOnRefreshListener(this);
        appBarLayout.addOnOffsetChangedListener(this);
        followButton.setOnCheckedChangeListener(this);
        // The home load starts here, while the relation load waits until onActivityCreated.
        loadStreamerHome();
        // Paired with removeListener in onDestroyView, so block callbacks only reach a fragment
        // that has a view.
        UserBlockManager.getInstance().addListener(this);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadFollowStatus();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logs the page view on every start unless the tracking settings skip screen tracking.
        if (!LineCastApp.getTrackingSettings().skipScreenTracking) {
            LineCastApp.getEventTracker().logPage("UserPage");
        }
    }

    @Override
    public void onDestroyView() {
        // Undoes the registrations made in onCreateView before the bound views go away.
        UserBlockManager.getInstance().removeListener(this);
        loadingViewChanger.detach();
        appBarLayout.removeOnOffsetChangedListener(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @OnClick(R.id.chat_button)
    public void onChatButtonClick() {
        // The checks run in order: login first, then a ban for violating the terms gets its own
        // message, and only when no flag blocks chat does the board open; any other case shows the
        // generic chat-disabled toast.
        if (!LoginUtil.isLoggedIn()) {
            LoginUtil.showLoginRequired(getContext());
        } else if (chatBannedByViolation) {
            ViewVisibility.showToast(R.string.liveglobal_chatdeactivatedpopup_desc_violationofterms);
        } else if (!blockedByStreamer && !chatLocked && !chatRestricted) {
            MessageBoardFragment.Params boardArgs = new MessageBoardFragment.Params();
            boardArgs.userId = streamerHome.getStreamer().getId();
            boardArgs.boardId = boardId;
            MessageBoardActivity.start(getActivity(), boardArgs);
            // The streamer id is logged under pair key 2, the same key that the follow click uses.
            LineCastApp.getEventTracker().logActionWithAndroidPairs("UserPage", "ChatBoard_Click", null, new Pair<>(2, streamerHome.getStreamer().getId()));
        } else {
            ViewVisibility.showToast(R.string.liveglobal_userprofile_toast_chatdisabled);
        }
    }

    private void loadFollowStatus() {
        // Runs before the early returns, so the chat button reflects the login state even when no
        // relation is fetched.
        updateChatButtonState();

        // Without a session user id there is no relation to ask about.
        if (StringUtil.isEmpty(LineCastApp.getSession().getUserId())) {
            return;
        }
        if (fetchingRelation) {
            return;
        }
        // Set before the request starts, so a refresh or login event arriving in the meantime
        // returns early instead of duplicating it.
        fetchingRelation = true;
        UserRelationApiService.fetchRelation(streamerId, LineCastApp.getSession().getUserId(),
                new StreamerEndFragmentClosure8(this, this));
    }

    private void loadStreamerHome() {
        // When the user pulled to refresh, the swipe spinner already shows progress, so the
        // full-screen progress is skipped.
        if (swipelayout != null && !swipelayout.isRefreshing()) {
            loadingViewChanger.showProgress();
        }
        StreamerApiService.getStreamerHome(streamerId,
                new ApiCallback(this) {
                    @Override
                    public void onSuccess(Object o) {
                        ResultContainer result = (ResultContainer) o;
                        stopRefreshing();
                        loadingViewChanger.showContent();
                        streamerHome = (StreamerHomeView) result.getResult();

                        if (streamerHome != null && streamerHome.getStreamer() != null) {
                            // Stores the follow state in the shared cache before binding;
                            // bindStreamer then sets the checkbox through setCheckedByUserId.
                            LineCastApp.getFollowStateCache().putFollowState(streamerHome.getStreamer().getId(), streamerHome.isFollowing());
                            showStreamListFragment();
                            bindStreamer();

                            // A new controller is made on every success, and the previous one is
                            // dropped along with its listener.
                            followController = new FollowController(followButton, streamerHome.getStreamer().getId());
                            followController.setListener(StreamerEndFragment.this);

                            livePushEnabled = streamerHome.isLivePushSetting();
                            blocked = streamerHome.isBlock();
                            blockedByStreamer = streamerHome.isBlockedByStreamer();
                            // Must run after blockedByStreamer is copied, since the button state
                            // reads it.
                            updateChatButtonState();
                        }
                        else {
                            // A response without a streamer is shown as the empty profile, not as
                            // an error.
                            showEmptyProfile();
                        }
                    }

                @Override
                protected void onFailure(Throwable error) {
                    stopRefreshing();
                    // Hides the profile and button areas so only the error view, with its reload
                    // action, remains.
                    hideProfile();
                    loadingViewChanger.showError(ErrorMessages.getErrorKind(error), ErrorMessages.getMessage(error), R.string.common_reload);
                }

                @Override
                protected boolean onNoContent() {
                    // No content is treated the same way as a response without a streamer.
                    stopRefreshing();
                    showEmptyProfile();
                    return true;
                }

                // Shared by all three outcomes; it re-enables swiping regardless of
                // appBarExpanded, and the next offset change applies that flag again.
                private void stopRefreshing() {
                    if (swipelayout != null) {
                        swipelayout.setRefreshing(false);
                        swipelayout.setEnabled(true);
                    }
                    loadingViewChanger.hideProgress();
                }
            });
    }

    private void showEmptyProfile() {
        // INVISIBLE rather than GONE keeps these views' space, so the header keeps its height.
        ViewVisibility.setVisibility(View.INVISIBLE, streamerLevelView, levelDivider, userLevelView, introductionView, titleView, shareView, moreView, followButtonContainer, chatButton, streamerNameView, displayIdView, pledgeView);
        ViewVisibility.setVisibility(View.VISIBLE, emptyTextView);

        // Disabled counts make onClick ignore taps on the count containers.
        rubyCountView.setEnabled(false);
        fanCountView.setEnabled(false);
        followerCountView.setEnabled(false);
        profileImage.setImageResource(R.drawable.img_live_profile_default_03);

        rubyCountView.setText("-");
        fanCountView.setText("-");
        followerCountView.setText("-");

        // The stream list is still attached or refreshed for an empty profile.
        showStreamListFragment();
    }

    private void bindStreamer() {
        if (streamerHome != null && streamerHome.getStreamer() != null) {
            followAndChatView.setVisibility(View.VISIBLE);
            followAndChatView.setOnTouchListener(new StreamerEndFragmentClosure2(this));
            profileAreaView.setVisibility(View.VISIBLE);
            // Reverses showEmptyProfile, except that the introduction is shown or hidden
            // separately below.
            ViewVisibility.setVisibility(View.VISIBLE, streamerLevelView, levelDivider, userLevelView, titleView, shareView, moreView, followButtonContainer, chatButton, streamerNameView, displayIdView, pledgeView);
            ViewVisibility.setVisibility(View.GONE, emptyTextView);
            rubyCountView.setEnabled(true);
            fanCountView.setEnabled(true);
            followerCountView.setEnabled(true);
            StreamerView streamer = streamerHome.getStreamer();
            ImageLoader.ProfileL.load(profileImage, streamer.getProfileImageUrl(), ImageOptions.Shape.PROFILE, false, null);
            streamerNameView.setText(streamer.getName());

            // There is no default branch, so any other gender value sets no trailing icon.
            switch (streamer.getGender()){
                case MALE:
                    streamerNameView.setTrailingIcon(R.drawable.live_gender_male);
                    break;
                case FEMALE:
                    streamerNameView.setTrailingIcon(R.drawable.live_gender_female);
            }

            streamerLevelView.setLevel(LevelTextView.Type.STREAMER, streamer.getStreamerLevel());
            userLevelView.setLevel(LevelTextView.Type.VIEWER, streamer.getUserLevel());
            // Overwrites the text set by setLevel with the localized label, a space and the level,
            // e.g. a label and 12 give the label followed by " 12".
            userLevelView.setText(getString(R.string.userpage_userlevel_level) + ' ' + streamer.getUserLevel());

            if (TextUtils.isEmpty(streamer.getDescription())) {
                introductionView.setVisibility(View.GONE);
            } else {
                introductionView.setText(streamer.getDescription());
                introductionView.setVisibility(View.VISIBLE);
            }

            rubyCountView.setText(CountFormatter.format(streamer.getRubyCount()));
            fanCountView.setText(CountFormatter.format(streamer.getFanCount()));
            followerCountView.setText(CountFormatter.format(streamer.getFollowerCount()));
            displayIdView.setText(streamerHome.getStreamer().getDisplayId());
            followButton.setCheckedByUserId(streamer.getId());
            // Syncs the container's activated state with the checkbox state just set from the user
            // id.
            onFollowStateChanged(followButton.isChecked());

            // The label comes from the server's isFollowing flag, not from the checkbox state set
            // above.
            if (streamerHome.isFollowing()) {
                followButton.setText(getResources().getString(R.string.following_btn));
            } else {
                followButton.setText(getResources().getString(R.string.follow_btn));
            }

            if (streamer.isOnAir()) {
                liveView.setVisibility(View.VISIBLE);
                liveView.setImageResource(R.drawable.badge_icon_live);
                // The cast requires badge_icon_live to be an AnimationDrawable; any other drawable
                // type throws ClassCastException here.
                liveAnimation = (AnimationDrawable) liveView.getDrawable();
                liveAnimation.start();
            } else {
                liveAnimation = null;
                liveView.setVisibility(View.GONE);
            }

            titleView.setText(streamer.getName());

            if (streamerHome != null) {
                // The badge marks an ongoing pledge; otherwise it is hidden.
                if (streamerHome.isOngoingPledge()) {
                    pledgeBadgeView.setVisibility(View.VISIBLE);
                } else {
                    pledgeBadgeView.setVisibility(View.GONE);
                }
            }
        }
    }

    private void hideProfile() {
        followAndChatView.setVisibility(View.GONE);
        profileAreaView.setVisibility(View.GONE);
    }

    private void showStreamListFragment() {
        // Looks the child up by tag so repeated loads refresh the existing list instead of adding
        // another one.
        StreamListFragment fragment = (StreamListFragment) getChildFragmentManager().findFragmentByTag("StreamListFragment");
        if (fragment == null) {
            getChildFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, StreamListFragment.newInstance(streamerId), "StreamListFragment")
                    .commitAllowingStateLoss();
        } else {
            fragment.refresh();
        }
    }

    @Override
    public final void onRetry() {
        // The error view's retry runs the same double reload as a pull-to-refresh.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        loadStreamerHome();
        // Both loads run; loadFollowStatus returns early if a relation request is still pending.
        loadFollowStatus();
    }

    @OnClick({R.id.ruby_container, R.id.fan_container, R.id.follower_container})
    void onClick(View v) {
        // The ruby and fan containers both open the fan ranking, and both check rubyCountView's
        // enabled state; bindStreamer and showEmptyProfile set all three count views together.
        switch (v.getId()) {
            case R.id.ruby_container:
                if (rubyCountView.isEnabled()) {
                    Navigator.openFanRanking(getActivity(), streamerId);
                    LineCastApp.getEventTracker().logAction("UserPage", "Rubies_Click");
                }
                break;
            case R.id.fan_container:
                if (rubyCountView.isEnabled()) {
                    Navigator.openFanRanking(getActivity(), streamerId);
                    LineCastApp.getEventTracker().logAction("UserPage", "Fans_Click");
                }
                break;
            case R.id.follower_container:
                if (followerCountView.isEnabled()) {
                    Navigator.openFollowerList(getActivity(), streamerId);
                    LineCastApp.getEventTracker().logAction("UserPage", "Followers_Click");
                }
                break;
        }
    }

    @OnClick({R.id.back_menu, R.id.more_icon, R.id.share_menu, R.id.pledge_menu})
    public void onClickOptionMenu(View v) {
        switch (v.getId()) {
            case R.id.pledge_menu:
                // Pledges need a login; logged-out users get the login prompt instead.
                if (!LoginUtil.isLoggedIn()) {
                    LoginUtil.showLoginRequired(getContext());
                    return;
                }
                Navigator.openFragment(getActivity(), PledgeListFragment.newInstance(streamerId, false));
                break;
            case R.id.more_icon:
                // The menu needs a loaded streamer, and a dialog that is already showing is not
                // opened twice.
                if (streamerHome == null || streamerHome.getStreamer() == null) {return;}
                if (moreMenuDialog != null && moreMenuDialog.isShowing()) return;

                // The label is chosen when the menu opens, from the current blocked flag.
                StreamerEndFragmentClosure4 blockActionListener = new StreamerEndFragmentClosure4(this,
                        blocked ? R.string.userpage_unblock : R.string.userpage_block);

                StreamerEndFragmentClosure5 pushSettingsActionListener = null;
                // The push notification item exists only while the checkbox shows following;
                // otherwise a one-item dialog with only block or unblock is shown.
                if (followButton.isChecked()) {
                    boolean pushEnabled = livePushEnabled;
                    pushSettingsActionListener = new StreamerEndFragmentClosure5(this,
                            pushEnabled ? R.string.linelivede_userprofile_button_disablenoti : R.string.linelivede_userprofile_button_enablenoti, pushEnabled);
                }

                if (followButton.isChecked()) {
                    moreMenuDialog = ViewVisibility.showTwoItemMenuDialog(getContext(), pushSettingsActionListener, blockActionListener);
                } else {
                    moreMenuDialog = ViewVisibility.showOneItemMenuDialog(getContext(), blockActionListener);
                }

                // The dismiss closure receives the fragment; access$5100 is the shown way to clear
                // the stored dialog.
                moreMenuDialog.setOnDismissListener(new StreamerEndFragmentClosure6(this));
                break;
            case R.id.share_menu:
                if(streamerHome != null && streamerHome.getStreamer() != null) {
                    // Disabled while the URL request runs so repeated taps don't start several
                    // shares; both callbacks enable it again.
                    shareView.setEnabled(false);
                    StreamerApiService.getShareUrl(streamerHome.getStreamer().getId(),
                            new ApiCallback(getActivity()) {
                                @Override
                                public void onSuccess(Object o) {
                                    ResultContainer result = (ResultContainer) o;
                                    // Reads the streamer name from streamerHome when the response
                                    // arrives, not when the tap happened.
                                    ShareHelper.share(getHostActivity(), streamerHome.getStreamer().getName(), ((ShareUrl) result.getResult()).getUrl());
                                    enableShareButton();
                                }

                                private void enableShareButton() {
                                    shareView.setEnabled(true);
                                }

                                @Override
                                protected void onFailure(Throwable error) {
                                    LineCastApp.getConfig().showRes(ErrorMessages.getMessage(error), 0);
                                    enableShareButton();
                                }
                            });
                    LineCastApp.getEventTracker().logAction("UserPage", "Share_Click");
                }
                break;
            case R.id.back_menu:
                // Back is delegated to the host activity.
                getActivity().onBackPressed();
                break;
        }
    }

    @OnClick(R.id.follow_button)
    public void onClickFollow() {
        if (followController != null) {
            // The checkbox has already toggled before this click handler runs, so isChecked is the
            // requested new state: checked means follow, unchecked means unfollow.
            if (followButton.isChecked()) {
                followController.follow();
                if (streamerHome != null && streamerHome.getStreamer() != null) {
                    LineCastApp.getEventTracker().logActionWithAndroidPairs("UserPage", "Follow_Click", "UserPage", new Pair<>(2, streamerHome.getStreamer().getId()));
                }
            } else {
                followController.unfollow();
            }
        }
    }

    @OnClick(R.id.introduction)
    public void onCopyIntroductionClick() {
        // A GONE introduction means there is no description, so there is nothing to copy.
        if (introductionView.getVisibility() != View.GONE) {
            ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("text-copy", introductionView.getText());
            clipboard.setPrimaryClip(clip);
            ViewVisibility.showToastText(getString(R.string.liveglobal_common_toast_copied));
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        // The offset is 0 when expanded and grows more negative as the bar collapses; a swipe that
        // is already refreshing keeps its enabled state.
        appBarExpanded = offset == 0;

        if (!swipelayout.isRefreshing()) {
            swipelayout.setEnabled(appBarExpanded);
        }

        // Collapse progress over the header minus toolbar and profile area: with heights 600, 112
        // and 200 the range is 288, so offset -144 gives 0.5 and -288 gives 1.0.
        float factor =  -offset / (float) (collapsingToolbarLayout.getHeight() - toolbar.getHeight() - profileAreaView.getHeight());
        // Fades with the bar's position: with y = -100 and a scroll range of 400, alpha = 1 - 0.25
        // = 0.75.
        float alpha = ( 1.0f - ( appBarLayout.getY() / appBarLayout.getTotalScrollRange() * -1 ) );
        // Steep curve that reaches 1 at factor 1: factor 0.75 gives 3 - 2.67 = 0.33, and 0.5 gives
        // -1. At offset 0 it is negative infinity, but that case takes the other branch.
        float headerAlpha = Math.min(3.0f - 2.0f / factor, 1f);

        profileContainer.setAlpha(alpha);

        // With a scroll range of 400 the transparent state lasts while |offset| < 400 / 2.8 ≈
        // 142.9; past that the white header state takes over.
        boolean hideActionBar = Math.abs(offset) * 2.8f < appBarLayout.getTotalScrollRange();

        if (hideActionBar) {
            titleView.setAlpha(alpha);
            shareView.setAlpha(alpha);
            moreView.setAlpha(alpha);
            backView.setAlpha(alpha);

            toolbar.setBackgroundColor(Color.TRANSPARENT);
            toolbar.setAlpha(alpha);
            appbarOverlay.setBackgroundColor(Color.TRANSPARENT);

            setVisibilityIfChanged(titleView, View.INVISIBLE);

            setCachedActionIcon(pledgeIconView, R.drawable.img_live_actionbar_pledge);
            setCachedActionIcon(shareView, R.drawable.img_live_actionbar_share);
            setCachedActionIcon(moreView, R.drawable.img_live_actionbar_more);
            setCachedActionIcon(backView, R.drawable.img_live_actionbar_back_02_direction);
        } else {
            titleView.setAlpha(headerAlpha);
            shareView.setAlpha(headerAlpha);
            moreView.setAlpha(headerAlpha);
            backView.setAlpha(headerAlpha);

            // The toolbar turns white only once the header is nearly opaque, at 0.9 or more, and
            // stays transparent below that.
            if (headerAlpha >= 0.9f) {
                toolbar.setBackgroundColor(Color.WHITE);
                toolbar.setAlpha(headerAlpha);
            } else {
                toolbar.setBackgroundColor(Color.TRANSPARENT);
            }

            appbarOverlay.setBackgroundColor(Color.WHITE);
            appbarOverlay.setAlpha(headerAlpha);

            setVisibilityIfChanged(titleView, View.VISIBLE);

            // The _02 icon set replaces the other set while the white header is shown, and the
            // reverse happens in the branch above.
            setCachedActionIcon(pledgeIconView, R.drawable.img_live_actionbar_pledge_02);
            setCachedActionIcon(shareView, R.drawable.img_live_actionbar_share_02);
            setCachedActionIcon(moreView, R.drawable.img_live_actionbar_more_02);
            setCachedActionIcon(backView, R.drawable.img_live_actionbar_back_direction);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Every checkbox change, follow or unfollow, overwrites the push flag that the more menu
        // reads.
        livePushEnabled = isChecked;
    }

    @Override
    public final void onBlockCanceled() {

    }

    @Override
    public final void onBlockCompleted(String userId, ResultContainer result) {
        // Flips instead of setting true, so the flag depends on each callback arriving once per
        // change.
        blocked = !blocked;
        LineCastApp.getConfig().show(getString(R.string.userpage_block_remove_done), 0, -1);
        // After a block, the page shows not-following and spreads that state through an event and
        // the shared follow cache.
        if (blocked) {
            followButton.setChecked(false);
            onFollowStateChanged(false);
            followButton.setText(getResources().getString(R.string.follow_btn));
            EventBus.getDefault().post(new FollowStateEvent(streamerId, false, false));
            LineCastApp.getFollowStateCache().putFollowState(streamerId, false);
        }
    }

    @Override
    public final void onUnblockCompleted(String userId, ResultContainer result) {
        // Flips the flag the same way the block callback does.
        blocked = !blocked;
        LineCastApp.getConfig().show(getString(R.string.linelivede_unblockuser_toast_unblocked), 0, -1);
    }

    @Override
    public final void onBlockFailed(Throwable error) {
        LineCastApp.getConfig().showRes(ErrorMessages.getMessage(error), 0);
    }

    @OnClick(R.id.live_onair)
    public void onClickLiveIcon(){
        if (!LoginUtil.isLoggedIn()) {
            LoginUtil.showLoginRequired(getContext());
        } else {
            // Needs a loaded on-air stream; opens the player for that stream id with 0L as the
            // second argument and no extra data.
            if (streamerHome != null && streamerHome.getStreamer() != null && streamerHome.getStreamer().getOnAirStreamProp() != null) {
                Navigator.openLivePlayer(getActivity(), streamerHome.getStreamer().getOnAirStreamProp().getOnAirStreamId(), 0L, null);
            }
        }
    }

    @Subscribe
    public void onSwipeRefreshEnableEvent(SwipeRefreshEnableEvent event) {
        // Both the expanded app bar and the event must allow swiping; a swipe that is already
        // refreshing is left alone.
        if (!swipelayout.isRefreshing()) {
            swipelayout.setEnabled(appBarExpanded && event.enabled);
        }
    }

    @Subscribe
    public void onLoginEvent(LoginEvent event) {
        if (event.loggedIn) {
            // After logging in as this streamer, the page is replaced in the activity's container
            // by the user's own page.
            if (LineCastApp.isCurrentUser(streamerId)) {
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fragment_container, new MyPageFragment(), null)
                        .commitAllowingStateLoss();
            } else {
                loadStreamerHome();
                loadFollowStatus();
            }
        }
    }

    UserPenalty userPenalty = null;

    final void updateChatButtonState() {
        // Logged-out users keep an enabled button, so a tap reaches onChatButtonClick and shows
        // the login prompt.
        if (!LoginUtil.isLoggedIn()) {
            chatButton.setBackgroundResource(R.drawable.live_btn_board_chat);
            chatButton.setEnabled(true);
        } else if (blockedByStreamer || chatLocked || chatBannedByViolation || chatRestricted) {
            chatButton.setBackgroundResource(R.drawable.live_btn_board_chat_disabled);
            chatButton.setEnabled(false);
        } else {
            chatButton.setBackgroundResource(R.drawable.live_btn_board_chat);
            chatButton.setEnabled(true);
        }
    }

    @Override
    public final void onFollowStateChanged(boolean checked) {
        // Also called from bindStreamer and onBlockCompleted, which keeps the container's
        // activated look in step with the checkbox.
        followButtonContainer.setActivated(checked);
    }
}
