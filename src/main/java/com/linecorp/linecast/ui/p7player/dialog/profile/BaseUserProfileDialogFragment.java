/*
 * Base for user mini-profile pop-ups. onCreateDialog builds a title-less, transparent dialog
 * anchored at the bottom and binds its views. It keeps the root hidden, shows the name and framed
 * avatar of the User the subclass supplies, and then requests that user's profile when a hashed id
 * exists. On success, the StreamerHomeView is stored, handed to the subclass through bindViews,
 * and the root fades in. A not-found answer shows a toast and closes, and other errors simply
 * close. Clicks are routed to abstract handlers, follow and unfollow go through the base class,
 * and between onCreateDialog and onDestroyView the fragment listens to viewer block events to hide
 * or show the follow and reply buttons.
 */
package com.linecorp.linecast.ui.p7player.dialog.profile;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.tracking.constants.ClickLabels;
import com.linecorp.linecast.apiclient.callback.LifecycleObservedApiSubscriber;
import com.linecorp.linecast.apiclient.p7model.ResultContainer;
import com.linecorp.linecast.apiclient.p7model.StreamerHomeView;
import com.linecorp.linecast.apiservice.StreamerService;
import com.linecorp.linecast.network.obs.ImageSize;
import com.linecorp.linecast.p7chat.BlockListManager;
import com.linecorp.linecast.p7chat.ViewerBlockListManager;
import com.linecorp.linecast.p7chat.model.data.User;
import com.linecorp.linecast.p7chat.model.extension.UserExtensionKt;
import com.linecorp.linecast.ui.common.LabeledRunnable;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.common.component.FrameThumbnail;
import com.linecorp.linecast.ui.common.component.LevelTextView;
import com.linecorp.linecast.ui.p7player.event.AnalyticsEvent;
import com.linecorp.linecast.util.LoginHelper;
import com.linecorp.linecast.util.image.CircleBorderTransformation;
import com.linecorp.linecast.widget.GemView;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseUserProfileDialogFragment extends BaseProfileDialogFragment implements BlockListManager.BlockListener {
    @Bind(R.id.root)
    View rootView;
    @Bind(R.id.user_image_container)
    FrameThumbnail userImageContainer;
    @Bind(R.id.name)
    TextView userNameView;
    @Bind(R.id.gender)
    ImageView userGenderView;
    @Bind(R.id.manage)
    TextView manageButton;
    @Bind(R.id.fan)
    TextView fanCountView;
    @Bind(R.id.follow)
    TextView followerCountView;
    @Bind(R.id.description)
    TextView descriptionView;
    @Bind(R.id.streamer_level)
    LevelTextView streamerLevelView;
    @Bind(R.id.level_divider)
    View levelDivider;
    @Bind(R.id.user_level)
    LevelTextView viewerLevelView;
    @Bind(R.id.user_profile_bottom_btn_group)
    View btnGroup;
    @Bind(R.id.btn_follow)
    TextView followButton;
    @Bind(R.id.btn_reply)
    View replyButton;
    @Bind(R.id.btn_guestcall)
    View guestCallButton;
    @Bind(R.id.vip_icon)
    ImageView vipIcon;
    @Bind(R.id.gemCount)
    GemView gemCount;

    @Bind(R.id.gender_badge)
    TextView genderBadge;
    @Bind(R.id.divider_gender)
    View dividerGender;
    @Bind(R.id.country_badge)
    ImageView countryBadge;
    @Bind(R.id.country_text)
    TextView countryText;
    @Bind(R.id.divider_country)
    View dividerCountry;

    /**
     * Stays null until the profile request succeeds, and stays null entirely when the user has no
     * hashed id. The avatar and follow click handlers check it first.
     */
    protected StreamerHomeView streamerView;

    /**
     * A subclass can set this to false so that avatar taps do nothing.
     */
    protected boolean isPossibleToMoveStreamerPage = true;

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Dialog dialog = new Dialog(getContext());
        // requestFeature has to come before setContentView or the window throws, which fixes this
        // order of steps.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
        // The transparent background leaves only the layout's own drawing visible. The width is
        // set later in onActivityCreated of the base class.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        dialog.setContentView(R.layout.dialog_fragment_mini_profile_user);
        // The subclass hook runs after the content is set and before the views are bound.
        setupDialog(dialog);

        // Binding uses the dialog as the source because the views live in the dialog's content
        // view, not in a fragment view.
        ButterKnife.bind(this, dialog);
        // The root stays hidden until the profile arrives, and startFadeInAnimation is what makes
        // it visible. When no request is made, it is left invisible.
        rootView.setVisibility(View.INVISIBLE);
        initViews();
        // Paired with removeListener in onDestroyView.
        ViewerBlockListManager.getInstance().addListener(this);

        // getUser must return a non-null User. Its name and avatar are shown at once, before any
        // network result.
        final User user = getUser();
        setUserInfo(user);

        String hashedId = user.getHashedId();
        if (hashedId != null) {
            loadUserInfoById(hashedId);
        }
        return dialog;
    }

    private void setUserInfo(@NonNull User user) {
        userNameView.setText(user.getDisplayName());
        // The circle transformation is set before showFrameModel so the avatar image is loaded
        // with it. It uses the white and black10 colour resources.
        userImageContainer.imageTarget = new CircleBorderTransformation(getContext(),
                ContextCompat.getColor(getContext(), R.color.white),
                ContextCompat.getColor(getContext(), R.color.black10));

        userImageContainer.showFrameModel(
                FrameThumbnail.FrameSize.EXTRA_LARGE,
                ImageSize.ProfileM,
                user.getProfileImageUrl(getBase()),
                UserExtensionKt.getFrameViewModel(user));
    }

    private void loadUserInfoById(@NonNull String id) {
        StreamerService.getProfile2(id, new LifecycleObservedApiSubscriber(this) {
            @Override
            public final void onResult(Object result) {
                ResultContainer data = (ResultContainer) result;
                // streamerView is stored before bindViews, so the click handlers find it non-null
                // once data is on screen.
                streamerView = (StreamerHomeView) data.getResult();
                bindViews(streamerView);
                // The fade-in follows binding, so the pop-up appears with its fields already
                // filled.
                startFadeInAnimation(rootView);
            }

            @Override
            public final void handleUnhandledError(Throwable error) {
                // Any error not handled by the other callbacks closes the pop-up without a
                // message.
                BaseUserProfileDialogFragment.this.dismissAllowingStateLoss();
            }

            @Override
            public final boolean onNotFound() {
                // Not found: show the deleted-user toast, then close the pop-up.
                LineCastApp.getConfig().show(getString(R.string.linelivede_chat_toast_deleteduser), 0, -1);
                BaseUserProfileDialogFragment.this.dismissAllowingStateLoss();
                return true;
            }
        });
    }

    protected abstract void initViews();

    protected abstract void setupDialog(Dialog dialog);

    protected abstract User getUser();

    protected abstract void bindViews(@NonNull StreamerHomeView streamerView);

    protected abstract String getBase();

    @Override
    public void onDestroyView() {
        // Unbinding sets the view fields to null. The block listener is removed here too, so
        // onCompletedBlock cannot run against null buttons.
        ButterKnife.unbind(this);

        ViewerBlockListManager.getInstance().removeListener(this);
        super.onDestroyView();
    }

    @OnClick(R.id.manage)
    void onClickManageButton() {
        handleManageButtonClickEvent();
    }

    @OnClick(R.id.btn_reply)
    void onClickReplyButton() {
        handleReplyButtonClickEvent();
    }

    @OnClick(R.id.user_image_container)
    void onClickUserImageContainerButton() {
        // The tap opens the channel only when allowed and after the profile has loaded. Before the
        // load it does nothing.
        if (!isPossibleToMoveStreamerPage) {
            return;
        }

        if (streamerView != null) {
            handleChannelButtonClickEvent(streamerView.getStreamer().getId());
        }
    }

    @OnClick(R.id.btn_guestcall)
    void onClickGuestCallButton() {
        handleGuestCallButtonClickEvent();
    }

    @OnClick(R.id.btn_follow)
    void onClickFollowButton() {
        // Ignored until the profile has loaded, because both the follow state and the streamer id
        // come from streamerView.
        if (streamerView == null) {
            return;
        }

        if (LoginHelper.isLoggedIn()) {
            // Already following: ask for confirmation first. Unfollow runs only on Yes, and No
            // does nothing.
            if (streamerView.isFollowing()) {
                Context context = followButton.getContext();

                UiUtil.showButtonDialog(
                        context,
                        followButton.getResources().getString(R.string.channel_alert_unfollow),
                        new LabeledRunnable(followButton.getResources().getString(R.string.common_yes)) {
                            @Override
                            public void run() {
                                handleFollowButtonClickEvent(false);
                                unfollow(streamerView.getStreamer().getId());
                            }
                        },
                        new LabeledRunnable(followButton.getResources().getString(R.string.common_no)) {
                            @Override
                            public void run() { }
                        });

                // Called as soon as the confirmation dialog is shown, not after the user answers
                // it.
                handleNotifyUnfollowButtonClickEvent();

            } else {
                // Not following: report the tap and send the follow request at once, with no
                // confirmation.
                handleFollowButtonClickEvent(true);
                follow(streamerView.getStreamer().getId());
            }

            // Dismisses right away on both branches (the player closes its pop-ups on the follow
            // too). The dialog from showButtonDialog and the pending API call outlive the popup,
            // so the success hooks find the views unbound.
            dismissAllowingStateLoss();

        } else {
            // Logged out: one analytics event is posted right away with false, and another with
            // true from the runnable handed to showLoginPopupThen.
            LoginHelper.showLoginPopupThen(getActivity(), new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new AnalyticsEvent("UserPopup_Detail",
                            ClickLabels.buildUserLabel("Follow", true), null));
                }
            });
            EventBus.getDefault().post(new AnalyticsEvent("UserPopup_Detail",
                    ClickLabels.buildUserLabel("Follow", false), null));

            dismissAllowingStateLoss();
        }
    }

    protected abstract void handleManageButtonClickEvent();

    protected abstract void handleReplyButtonClickEvent();

    protected abstract void handleChannelButtonClickEvent(String id);

    protected abstract void handleGuestCallButtonClickEvent();

    /**
     * Receives true for a follow tap and false for a confirmed unfollow. It is called before the
     * request is sent, not when the request succeeds.
     */
    protected abstract void handleFollowButtonClickEvent(boolean followingSuccess);

    protected abstract void handleNotifyUnfollowButtonClickEvent();

    @Override
    public void onCompletedBlock(String id, ResultContainer resultContainer) {
        // Any block completion hides follow and reply, and an unblock shows them again. The id is
        // not compared with the user shown.
        followButton.setVisibility(View.GONE);
        replyButton.setVisibility(View.GONE);
    }

    @Override
    public void onCompletedUnBlock(String id, ResultContainer resultContainer) {
        followButton.setVisibility(View.VISIBLE);
        replyButton.setVisibility(View.VISIBLE);
    }

    /**
     * A failed block or unblock leaves the buttons as they are.
     */
    @Override
    public void onFailedBlock(Throwable throwable) {

    }

    @Override
    public void onFailedUnBlock(Throwable throwable) {

    }

    /**
     * The popup is gone (and its views unbound) by the time the answer arrives when the tap closed
     * it; then there is no button left to update.
     */
    @Override
    protected void followSuccess() {
        if (followButton == null) {
            return;
        }
        // After a follow, the label switches to unfollow and the button is disabled, so it cannot
        // be tapped again before the delayed close.
        followButton.setText(R.string.profilepopup_unfollow);
        followButton.setEnabled(false);
    }

    @Override
    protected void unFollowSuccess() {
        if (followButton == null) {
            return;
        }
        // After an unfollow, the label switches back to follow and the button is disabled until
        // the delayed close.
        followButton.setText(R.string.profilepopup_follow);
        followButton.setEnabled(false);
    }
}
