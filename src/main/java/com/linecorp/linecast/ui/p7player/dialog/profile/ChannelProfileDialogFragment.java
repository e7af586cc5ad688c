/*
 * Shows a bottom-anchored popup with a channel's name, description, icon, follow and apply
 * buttons, and an embedded child list of upcoming items for the same channel. newInstance packs
 * the channel id and the streamer and guest-call flags, which onCreate reads back. onCreateView
 * binds the views and embeds the list, and onActivityCreated sizes the window and hides the root.
 * onStart requests the profile; on success the result is stored, bindView fills the views and the
 * root fades in. Click handlers read that stored data and post tracking events, where isStreamer
 * mostly picks QueryItem over AnalyticsEvent, and a successful follow or unfollow schedules a
 * delayed close that onDismiss cancels.
 */
package com.linecorp.linecast.ui.p7player.dialog.profile;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7ChannelApi;
import com.linecorp.linecast.apiclient.callback.BaseApiSubscriber;
import com.linecorp.linecast.apiclient.callback.BaseContextSubscriber;
import com.linecorp.linecast.apiclient.caller.ApiException;
import com.linecorp.linecast.apiclient.caller.HeaderResponse;
import com.linecorp.linecast.apiclient.p7model.ChannelProfileView;
import com.linecorp.linecast.apiclient.p7model.ChannelView;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiservice.AuthRequestManager;
import com.linecorp.linecast.apiservice.ChannelService2;
import com.linecorp.linecast.events.FollowStatusEvent;
import com.linecorp.linecast.tracking.constants.ClickLabels;
import com.linecorp.linecast.network.error.ErrorMapper;
import com.linecorp.linecast.network.obs.ImageSize;
import com.linecorp.linecast.p7creator.event.QueryItem;
import com.linecorp.linecast.ui.channel.ChannelPageFragment;
import com.linecorp.linecast.ui.channel.UpcomingListFragment;
import com.linecorp.linecast.ui.common.LabeledRunnable;
import com.linecorp.linecast.ui.common.NoticeUrls;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.PageNavigator;
import com.linecorp.linecast.ui.p7player.PlayerFragment;
import com.linecorp.linecast.ui.p7player.event.AnalyticsEvent;
import com.linecorp.linecast.ui.setting.P7WebViewActivity;
import com.linecorp.linecast.util.DisplayUtil;
import com.linecorp.linecast.util.LoginHelper;
import com.linecorp.linecast.util.ScreenOrientationUtils;
import com.linecorp.linecast.util.SystemUiUtils;
import com.linecorp.linecast.util.image.CircleBorderTransformation;
import com.linecorp.linecast.util.image.ImageLoader;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements the upcoming-list callback so the embedded child list can report taps here, which are
 * then relayed to iEventListener.
 */
public class ChannelProfileDialogFragment extends DialogFragment implements UpcomingListFragment.OnUpcomingEventListener {

    public static final String TAG = "ChannelProfileDialogFragment";

    private static final String ARGS_CHANNEL_ID = "ARGS_CHANNEL_ID";
    private static final String ARGS_IS_STREAMER = "ARGS_IS_STREAMER";
    private static final String ARGS_GUESTCALL_RUNNING = "ARGS_GUESTCALL_RUNNING";

    /**
     * Fallback channel id used whenever no id arrives through the arguments.
     */
    public static final String DEBUG_CHANNEL_ID = "cfcf2dec6a345f9a2992b09329fadea9e";

    /**
     * The values are only written when channelId is non-null. A null id leaves the bundle empty,
     * so onCreate falls back to DEBUG_CHANNEL_ID and to false for both flags.
     */
    public static ChannelProfileDialogFragment newInstance(String channelId, boolean isStreamer, boolean isGuestCallRunning) {
        Bundle arg = new Bundle();
        if (channelId != null) {
            arg.putString(ARGS_CHANNEL_ID, channelId);
            arg.putBoolean(ARGS_IS_STREAMER, isStreamer);
            arg.putBoolean(ARGS_GUESTCALL_RUNNING, isGuestCallRunning);
        }

        ChannelProfileDialogFragment fragment = new ChannelProfileDialogFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    /**
     * Resolved in onAttach; it stays null when neither the host activity nor the parent fragment
     * implements the interface, and every relay checks for that.
     */
    private UpcomingListFragment.OnUpcomingEventListener iEventListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity is checked first, so it wins when both the activity and the parent fragment
        // implement the listener.
        if (context instanceof UpcomingListFragment.OnUpcomingEventListener) {
            iEventListener = (UpcomingListFragment.OnUpcomingEventListener) context;
        } else if (getParentFragment() instanceof UpcomingListFragment.OnUpcomingEventListener) {
            iEventListener = (UpcomingListFragment.OnUpcomingEventListener) getParentFragment();
        }
    }

    @Bind(R.id.root) View rootView;
    @Bind(R.id.btn_apply) TextView applyView;
    @Bind(R.id.btn_follow) TextView followView;
    @Bind(R.id.title_view) TextView titleView;
    @Bind(R.id.desc_view) TextView descView;
    @Bind(R.id.channel_icon) ImageView iconView;
    @Bind(R.id.profile_home) View homeView;

    private ChannelProfileView channelProfileView;
    private ChannelView channelView;
    /**
     * These defaults only survive when getArguments() returns null; otherwise onCreate overwrites
     * them.
     */
    private String channelId = DEBUG_CHANNEL_ID;
    private Boolean isStreamer = false;
    private boolean isGuestCallRunning;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Falls back to DEBUG_CHANNEL_ID when the key is absent, which is the case for the
            // bundle newInstance builds from a null id.
            channelId = args.getString(ARGS_CHANNEL_ID, DEBUG_CHANNEL_ID);
            isStreamer = args.getBoolean(ARGS_IS_STREAMER, isStreamer);
            isGuestCallRunning = args.getBoolean(ARGS_GUESTCALL_RUNNING, false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_fragment_profile_channel, container, false);
        ButterKnife.bind(this, v);

        // commitNow runs the transaction synchronously, so the child list exists before the view
        // is returned. It uses the channelId that onCreate has already set.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.upcoming_layout, UpcomingListFragment.newInstance(channelId))
                .commitNow();
        return v;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Requested here, before the dialog's content is set, because Android rejects window
        // features requested after that.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // A transparent window background leaves only the layout's own drawing visible, and the
        // gravity anchors the popup to the bottom centre.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

        SystemUiUtils.applyImmersiveToDialog(dialog);

        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        params.dimAmount = 0.2f;
        // Portrait uses the full screen width. Landscape uses 360 dp converted to pixels, for
        // example 720 px at a density of 2.
        params.width = ScreenOrientationUtils.isPortrait(getActivity())
                ? DisplayUtil.getScreenWidth()
                : DisplayUtil.dpToPx(360.0f);
        getDialog().getWindow().setAttributes(params);
        // The root stays hidden until loadData succeeds and startFadeInAnimation shows it; a
        // failed load dismisses the dialog without ever showing it.
        rootView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning from the background re-requests the profile and
        // rebinds and re-animates on success.
        loadData();
    }

    @Override
    public void showStreamerProfile(String streamerId) {
        // Closes this popup before relaying, so the streamer profile shows in its place.
        dismissAllowingStateLoss();

        if (iEventListener != null) {
            iEventListener.showStreamerProfile(streamerId);
        }

        if (isStreamer) {
            EventBus.getDefault().post(new QueryItem("UserPopup_Click", "Channel_TimeTable", null));
        } else {
            EventBus.getDefault().post(new AnalyticsEvent("UserPopup_Click", "Channel_TimeTable", null));
        }
    }

    @Override
    public void onFollowButtonClickEvent() {
        if (iEventListener != null) {
            iEventListener.onFollowButtonClickEvent();
        }

        if (isStreamer) {
            EventBus.getDefault().post(new QueryItem("UserPopup_Click", "TimetableUser_Follow", null));
        } else {
            EventBus.getDefault().post(new AnalyticsEvent("UserPopup_Click", "TimetableUser_Follow", null));
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Drops any pending delayed close so the runnable cannot fire after the dialog is gone.
        closeDialogHandler.removeCallbacks(closeDialogRunnable);
    }

    private void bindView() {
        // Requires channelView, which only loadData's success path sets; until then the views keep
        // their layout defaults.
        if (channelView == null) return;

        if (channelView.isEnableToApply()) {
            applyView.setVisibility(View.VISIBLE);
        } else {
            applyView.setVisibility(View.GONE);
        }

        followView.setText(R.string.liveglobal_channelprofile_button_follow);
        if (channelProfileView != null) {
            // getChannelWithFollowing() is non-null here because loadData dismisses before storing
            // a result that lacks it.
            followView.setText(channelProfileView.getChannelWithFollowing().isFollowing() ? R.string.profilepopup_unfollow : R.string.liveglobal_channelprofile_button_follow);
        }
        titleView.setText(channelView.getName());
        descView.setText(channelView.getDescription());

        // Streamer and guest-call modes hide the home view and the apply button, overriding the
        // isEnableToApply choice made above.
        if (isStreamer) {
            homeView.setVisibility(View.INVISIBLE);
            applyView.setVisibility(View.GONE);
        } else if (isGuestCallRunning) {
            homeView.setVisibility(View.INVISIBLE);
            applyView.setVisibility(View.GONE);
        }

        ImageLoader.load(channelView.getProfileImageUrl(), ImageSize.ProfileM.placeholderRes, ImageSize.ProfileM.errorRes, new CircleBorderTransformation(getContext()), iconView);
    }

    private void loadData() {
        // The request uses the id captured at call time.
        String channelId = this.channelId;
        BaseApiSubscriber apiSubscriber = new BaseApiSubscriber() {
            @Override
            public void onSuccess(Object o) {
                ResultContainer<ChannelProfileView> channelProfileViewResultContainer = (ResultContainer<ChannelProfileView>) o;

                // Any missing link in the result chain (container, result, following wrapper or
                // channel) closes the popup instead of binding partial data.
                if (channelProfileViewResultContainer == null
                        || channelProfileViewResultContainer.getResult() == null
                        || channelProfileViewResultContainer.getResult().getChannelWithFollowing() == null
                        || channelProfileViewResultContainer.getResult().getChannelWithFollowing().getChannel() == null) {
                    // Uses the state-loss variant because the response can arrive after the
                    // fragment's state was saved.
                    dismissAllowingStateLoss();
                    return;
                }

                channelProfileView = channelProfileViewResultContainer.getResult();
                channelView = channelProfileView.getChannelWithFollowing().getChannel();

                bindView();
                startFadeInAnimation(rootView);
            }

            @Override
            public void handleUnhandledError(Throwable e) {
                dismissAllowingStateLoss();
            }

            @Override
            public boolean onNotFound() {
                // A not-found response shows the deleted-channel toast before closing.
                LineCastApp.getConfig().show(getString(R.string.liveglobal_player_toast_deletedchannel), 0, -1);
                dismissAllowingStateLoss();
                return true;
            }
        };

        AuthRequestManager.getInstance().requestWithRefresh(LineCastApp.getService(P7ChannelApi.class).getProfile(channelId), apiSubscriber, false);
    }

    protected void startFadeInAnimation(View v) {
        // setAnimation only attaches the animation, so it plays on the view's next draw, which the
        // visibility change below triggers.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.popup_enter);
        v.setAnimation(animation);
        v.setVisibility(View.VISIBLE);
    }

    @OnClick(R.id.root)
    public void onClickClosePopup(View v) {
        dismissAllowingStateLoss();
    }

    @OnClick({R.id.title_view, R.id.desc_view, R.id.channel_icon})
    public void onClickToChannelPage(View v) {
        // Navigation is blocked in streamer and guest-call modes, matching bindView hiding the
        // home view there.
        if (isStreamer || isGuestCallRunning) {
            return;
        }

        dismissAllowingStateLoss();

        Fragment parentFragment = getParentFragment();
        // The player is stored before the page navigation, but only when the parent is a
        // PlayerFragment; instanceof already excludes null.
        if (parentFragment != null && parentFragment instanceof PlayerFragment) {
            PlayerFragment playerFragment = (PlayerFragment) parentFragment;
            playerFragment.storePlayer();
        }

        PageNavigator.onDeprecated_navigateToFragment(getActivity(), ChannelPageFragment.newInstance(channelId));

        EventBus.getDefault().post(new AnalyticsEvent("UserPopup_Detail", "ChannelPage", null));
    }

    @OnClick(R.id.btn_follow)
    public void onClickFollow(View v) {
        // A logged-out user gets the login popup and the dialog closes. The event labelled false
        // is posted now, and the one labelled true is posted by the runnable the popup is given.
        if (!LoginHelper.isLoggedIn()) {
            LoginHelper.showLoginPopupThen(getActivity(), new Runnable() {
                @Override
                public void run() {
                    if (isStreamer) {
                        EventBus.getDefault().post(new QueryItem("ChannelPopup_Detail", ClickLabels.buildUserLabel("Follow", true), null));
                    } else {
                        EventBus.getDefault().post(new AnalyticsEvent("ChannelPopup_Detail", ClickLabels.buildUserLabel("Follow", true), null));
                    }
                }
            });

            if (isStreamer) {
                EventBus.getDefault().post(new QueryItem("ChannelPopup_Detail", ClickLabels.buildUserLabel("Follow", false), null));
            } else {
                EventBus.getDefault().post(new AnalyticsEvent("ChannelPopup_Detail", ClickLabels.buildUserLabel("Follow", false), null));
            }
            dismissAllowingStateLoss();
            return;
        }

        // Ignores taps until the profile has loaded.
        if (channelProfileView == null || channelView == null) {
            return;
        }

        // Already following: ask for confirmation first. Yes unfollows with the id from
        // channelView, and No does nothing. The Unfollow event is posted when the dialog is shown,
        // not when the user confirms.
        if (channelProfileView.getChannelWithFollowing().isFollowing()) {
            UiUtil.showButtonDialog(
                    getContext(),
                    getResources().getString(R.string.liveglobal_channelunfollowpopup_desc_confirmunfollow),
                    new LabeledRunnable(getResources().getString(R.string.common_yes)) {
                        @Override
                        public void run() {
                            unfollow(channelView.getChannelId());
                        }
                    },
                    new LabeledRunnable(getResources().getString(R.string.common_no)) {
                        @Override
                        public void run() {

                        }
                    });

            if (isStreamer) {
                EventBus.getDefault().post(new QueryItem("ChannelPopup_Detail", "Unfollow", null));
            } else {
                EventBus.getDefault().post(new AnalyticsEvent("ChannelPopup_Detail", "Unfollow", null));
            }
        } else {
            // Follow uses the fragment's own channelId, and the Follow event is posted as soon as
            // the request is sent.
            follow(channelId);
            if (isStreamer) {
                EventBus.getDefault().post(new QueryItem("ChannelPopup_Detail", "Follow", null));
            } else {
                EventBus.getDefault().post(new AnalyticsEvent("ChannelPopup_Detail", "Follow", null));
            }
        }
    }

    @OnClick(R.id.btn_apply)
    public void onClickApply(View v) {
        // Same login flow as onClickFollow, but every event here is an AnalyticsEvent, whatever
        // isStreamer is.
        if (!LoginHelper.isLoggedIn()) {
            LoginHelper.showLoginPopupThen(getActivity(), new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new AnalyticsEvent("ChannelPopup_Detail", ClickLabels.buildUserLabel("Apply", true), null));
                }
            });

            EventBus.getDefault().post(new AnalyticsEvent("ChannelPopup_Detail", ClickLabels.buildUserLabel("Apply", false), null));
            dismissAllowingStateLoss();
            return;
        }

        // Checks again that applying is allowed, since this also runs before the profile has
        // loaded.
        if (channelView == null || !channelView.isEnableToApply()) {
            return;
        }

        dismissAllowingStateLoss();
        // Closes the popup and opens the channel's apply URL in the in-app web view, with language
        // and country parameters added.
        startActivity(P7WebViewActivity.createIntent(getActivity(), getString(R.string.liveglobal_channelapplicationweb_title_apply),
                NoticeUrls.addLangCountryParams(channelView.getApplyUrl(), null)));

        EventBus.getDefault().post(new AnalyticsEvent("ChannelPopup_Detail", "Apply", null));
    }

    /**
     * new Handler() binds to the looper of the thread that constructs the fragment, and
     * closeDialogRunnable runs there.
     */
    private Handler closeDialogHandler = new Handler();
    private Runnable closeDialogRunnable = () -> dismissAllowingStateLoss();

    private void delayedCloseDialog() {
        // Removing before posting keeps at most one close pending, so repeated calls restart the
        // 800 ms wait instead of stacking.
        closeDialogHandler.removeCallbacks(closeDialogRunnable);
        closeDialogHandler.postDelayed(closeDialogRunnable, 800L);
    }

    /**
     * On success it shows a toast and posts a sticky FollowStatusEvent, so subscribers that
     * register later still receive it. The button flips to unfollow and is disabled until the
     * delayed close fires.
     */
    protected void follow(final String channelId) {
        ChannelService2.follow(channelId, new BaseContextSubscriber(getContext()) {
            @Override
            public boolean onServerError(ApiException apiException) {
                // Shows the message that ErrorMapper picks for the server error and returns true,
                // as onForbidden does.
                LineCastApp.getConfig().showRes(ErrorMapper.messageForError(apiException), 0);
                return true;
            }

            @Override
            public boolean onForbidden(HeaderResponse headerResponse) {
                // getContext() here is the subscriber's own context
                UiUtil.showInformWithCallbacks(getContext(), headerResponse.getMessage(), (Runnable) null, (Runnable) null);
                return true;
            }

            @Override
            public void onSuccess(Object result) {
                LineCastApp.getConfig().showRes(R.string.profilepopup_follow_toast, 0);
                EventBus.getDefault().postSticky(new FollowStatusEvent(channelId, true, true));
                followView.setText(R.string.profilepopup_unfollow);
                followView.setEnabled(false);

                delayedCloseDialog();
            }
        });
    }

    /**
     * Mirrors follow: the sticky event carries false, and the button flips back to follow and is
     * disabled until the delayed close. There is no onForbidden override here.
     */
    protected void unfollow(final String channelId) {
        ChannelService2.unfollow(channelId, new BaseContextSubscriber(getContext()) {
            @Override
            public boolean onServerError(ApiException apiException) {
                LineCastApp.getConfig().showRes(ErrorMapper.messageForError(apiException), 0);
                return true;
            }

            @Override
            public void onSuccess(Object result) {
                LineCastApp.getConfig().showRes(R.string.profilepopup_unfollow_toast, 0);
                EventBus.getDefault().postSticky(new FollowStatusEvent(channelId, false, true));
                followView.setText(R.string.liveglobal_channelprofile_button_follow);
                followView.setEnabled(false);

                delayedCloseDialog();
            }
        });
    }

}
