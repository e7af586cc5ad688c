/*
 * Inflates the player's header from a view stub, binds its views, and fills them from a stream:
 * the streamer or multi-audio title and image, the level badge, live or archive counters, the VIP
 * count, and the mute, radio and PK mode states. Clicks on header views do not act here. Most
 * handlers wrap a type in a HeaderEvent and post it on the default EventBus for whatever
 * subscribes. The constructor must run first, because it inflates and binds every view the other
 * methods use. Counts go both to a StatsCounterViews model and straight into the text views
 * through the static count formatters.
 */
package com.linecorp.linecast.ui.p7player;

import java.util.Locale;
import android.animation.Animator;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.p7model.P7Stream;
import com.linecorp.linecast.apiclient.p7model.StreamFollowingView;
import com.linecorp.linecast.apiclient.p7model.StreamView;
import com.linecorp.linecast.apiclient.p7model.StreamerGradeView;
import com.linecorp.linecast.apiclient.p7model.UserView;
import com.linecorp.linecast.apiclient.p7model.enums.LiveMode;
import com.linecorp.linecast.level.StreamerLevelViews;
import com.linecorp.linecast.network.obs.ImageSize;
import com.linecorp.linecast.ui.common.component.LevelTextView;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.p7player.HeaderViewController.HeaderEvent.HeaderEventType;
import com.linecorp.linecast.util.CountFormatter;
import com.linecorp.linecast.util.DisplayUtil;
import org.greenrobot.eventbus.EventBus;
import com.linecorp.live.R;

/**
 * Holds bound view references only. Header state lives in the views' visibility and text, plus the
 * counters model and an optional animator.
 */
public class HeaderViewController {

    /**
     * Immutable message that carries only its type, so listeners tell clicks apart by that type. A
     * new header action needs a new constant here and a click handler that posts it.
     */
    public static final class HeaderEvent {
        public static enum HeaderEventType {
            STREAMER_PROFILE,
            CHANNEL,
            GUEST_CALL_PROFILE,
            EARN,
            FOLLOW,
            RADIO_MODE,
            VIEWER_CLOSE,
            GUEST_CALL_CLOSE,
            EDIT_BOOKMARK,
            END_EDIT_BOOKMARK,
            VIP,
            GUEST_CALL_VIP,
            MUTE,
            UNMUTE,
            PLEDGE_FAN_LIST_OPEN,
            PLEDGE_FAN_LIST_CLOSE,
        }

        public final HeaderEventType type;

        public HeaderEvent(HeaderEventType type) {
            this.type = type;
        }

        @Override
        public final String toString() {
            // Produces "Type:" followed by the constant name, for example "Type:FOLLOW".
            return String.format("Type:" + type.name());
        }
    }

    Animator animator;

    /**
     * Built in the constructor from the five count views. It receives every counter value in
     * setCountersText and the animation period in updateCounters.
     */
    @NonNull StatsCounterViews counters;

    /**
     * Looked up by hand rather than bound, so a layout without it leaves this null. Its uses check
     * for null.
     */
    View guestVipButton;
    TextView guestVipText;

    @Bind(R.id.header_root) @Nullable View headerRoot;
    @Bind(R.id.header_info_group) View headerInfoGroup;
    @Bind(R.id.header_time_group) View headerTimeGroup;
    @Bind(R.id.header_button_group) View headerButtonGroup;
    @Bind(R.id.header_root_bookmark_edit_mode) @Nullable View headerRootBookmarkEditMode;

    @Bind(R.id.viewer_profile_container) View profileContainer;
    @Bind(R.id.profile) ImageView profileIcon;
    @Bind(R.id.streamer_level) @Nullable LevelTextView streamerLevelView;
    @Bind(R.id.profile_title) TextView titleView;
    @Bind(R.id.profile_bg_frame) ViewGroup headerProfileGroup;

    @Bind(R.id.channel_title) @Nullable TextView channelTitleView;

    @Bind(R.id.muteButton) View muteButton;
    @Bind(R.id.unmuteButton) View unmuteButton;
    @Bind(R.id.muteButtonContainer) FrameLayout muteButtonContainer;

    @Bind(R.id.player_chat_time) TextView playTime;
    @Bind(R.id.player_viewer_count) TextView playerLiveViewerCountView;
    @Bind(R.id.player_like_count) TextView playerLikeCountView;
    @Bind(R.id.player_ruby_count) TextView playerRubyCountView;

    @Bind(R.id.ruby_group_in_pk_mode) @Nullable ViewGroup rubyGroupInPkMode;
    @Bind(R.id.level_group_in_normal_mode) @Nullable ViewGroup levelGroupInNormalMode;
    @Bind(R.id.viewer_count_in_pk_mode) @Nullable TextView tvWatchCountInPkMode;
    @Bind(R.id.ruby_count_in_pk_mode) @Nullable TextView tvRubyCountInPkMode;

    @Bind(R.id.vip_button) View vipButton;
    @Bind(R.id.vip_text) TextView vipText;

    @Bind(R.id.player_chat_count) @Nullable TextView playerChatCountView;
    @Bind(R.id.player_archive_end_at) @Nullable TextView playerArchiveEndAtView;
    @Bind(R.id.player_viewing_count) @Nullable TextView playerArchiveViewingCountView;

    @Bind(R.id.btn_guestcall_radio_mode_on_off) ToggleButton radioModeButton;
    @Bind(R.id.header_radio_dim) View radioHeaderDim;

    @Bind(R.id.guestcall_profile_container) View guestProfileContainer;

    @Bind(R.id.guestcall_profile_thumbnail_01) ImageView guestcallProfileImage1;
    @Bind(R.id.guestcall_profile_thumbnail_02) ImageView guestcallProfileImage2;
    @Bind(R.id.guestcall_profile_thumbnail_03) ImageView guestcallProfileImage3;

    @Bind(R.id.active_user_recycler_view) RecyclerView activeUserRecyclerView;

    @Nullable @Bind(R.id.my_edit_bookmark_container) View myEditBookmarkContainer;
    @Nullable @Bind(R.id.btn_follow) View followButton;
    @Nullable @Bind(R.id.btn_channel_follow) View channelFollowButton;
    @Nullable @Bind(R.id.button_prev) View closeButton;
    @Nullable @Bind(R.id.channel_close_button) View channelCloseButton;
    @Nullable @Bind(R.id.earn_container) View headerEarnGroup;

    @Bind(R.id.imageViewMultiAudioModeImage) ImageView imageViewMultiAudioModeImage;

    public HeaderViewController(@NonNull ViewStub headerViewStub) {
        // The stub is replaced by its layout here, so only one controller can be built per stub; a
        // second inflate on the same stub fails.
        View inflated = headerViewStub.inflate();
        // Binding must follow inflation and come before the counters and margin code below, since
        // both read the bound fields.
        ButterKnife.bind(this, inflated);

        guestVipButton = inflated.findViewById(R.id.guest_vip_button);
        if (guestVipButton != null) {
            guestVipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    EventBus.getDefault().post(new HeaderEvent(HeaderEventType.GUEST_CALL_VIP));
                }
            });
        }
        guestVipText = (TextView) inflated.findViewById(R.id.guest_vip_text);

        // The PK-mode count views are passed as bound, so they are null in layouts that lack them.
        counters = new StatsCounterViews(playerLiveViewerCountView, playerLikeCountView, playerRubyCountView, tvWatchCountInPkMode, tvRubyCountInPkMode);

        // Push the header content below the status bar.
        int margin = DisplayUtil.getStatusBarHeight(headerInfoGroup.getContext()) + DisplayUtil.dpToPx(15.0F);
        // The cast requires the parent to supply margin layout params. Only the top margin
        // changes, and the left, right and bottom margins are kept.
        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) headerInfoGroup.getLayoutParams();
        layoutParams.setMargins(layoutParams.leftMargin, margin, layoutParams.rightMargin,
                layoutParams.bottomMargin);
        headerInfoGroup.setLayoutParams(layoutParams);

        // The same LayoutParams instance goes to the bookmark edit root, so both roots get the
        // status-bar top margin and share one params object.
        if (headerRootBookmarkEditMode != null) {
            headerRootBookmarkEditMode.setLayoutParams(layoutParams);
        }
    }

    /**
     * Does nothing on layouts without a channel title; otherwise it sets the text and makes the
     * title visible.
     */
    public final void setChannelTitle(final String title) {
        if (channelTitleView != null) {
            channelTitleView.setText(title);
            channelTitleView.setVisibility(View.VISIBLE);
        }
    }

    public final void bindStream(final P7Stream stream) {
        final StreamerGradeView view;

        // Multi-audio streams show the stream title and cover image instead of a streamer, and use
        // the level-1, non-celebrity background.
        if (stream.getLiveMode() == LiveMode.MULTI_AUDIO) {
            titleView.setText(stream.getTitle());
            ImageSize.CoverS.loadWithDefaults(imageViewMultiAudioModeImage, stream.getCoverImageUrl(), true);
            StreamerLevelViews.applyLiveLevelBackground(1, headerProfileGroup, false);
        } else {
            // Only these two stream types carry a streamer. For any other type, the title, profile
            // image and level stay as they were.
            if (stream instanceof StreamView) {
                view = ((StreamView) stream).getStreamer();
            } else if (stream instanceof StreamFollowingView) {
                view = ((StreamFollowingView) stream).getStreamer();
            } else {
                view = null;
            }

            if (view != null) {
                titleView.setText(((UserView) view).getName());
                ImageSize.ProfileS.loadWithDefaults(profileIcon, ((UserView) view).getProfileImageUrl(), true);

                if (streamerLevelView != null) {
                    // Celebrities get the CELEB badge type and other streamers get STREAMER, each
                    // with its own flag pair.
                    if (view.isCelebrity()) {
                        streamerLevelView.setLevel(LevelTextView.LevelType.CELEB, view.getStreamerLevel(), false, true);
                    } else {
                        streamerLevelView.setLevel(LevelTextView.LevelType.STREAMER, view.getStreamerLevel(), true, true);
                    }
                }

                // The background follows the same level and celebrity flag as the badge set above.
                StreamerLevelViews.applyLiveLevelBackground(view.getStreamerLevel(), headerProfileGroup, view.isCelebrity());
            }
        }
        // Whenever the PiP player is enabled, the close button gets the PiP image, in either mode.
        if (closeButton != null && LineCastApp.getInstance().getPipPlayer().isEnabled()) {
            closeButton.setBackgroundResource(R.drawable.img_live_pip);
        }
    }

    public final void cancelAnimator() {
        if (animator != null) {
            animator.cancel();
            // Clearing the field makes repeated calls do nothing.
            animator = null;
        }
    }

    /**
     * Package-private static helper. A null view, as left by an absent optional binding, is
     * skipped.
     */
    static void setCountText(TextView textView, long count) {
        if (textView == null) {
            return;
        }
        textView.setText(CountFormatter.formatCount(count));
    }

    /**
     * Like setCountText, but formats through formatCountUpTo with a one-million bound. The viewer
     * count uses it.
     */
    static void setCountTextMillions(TextView textView, long count) {
        if (textView == null) {
            return;
        }
        textView.setText(CountFormatter.formatCountUpTo(count, 1000000L));
    }

    /**
     * For celebrity streams only the info fades in, and the button group keeps its current state.
     */
    public final void setInfoMode(final boolean isCelebrity) {
        ViewAnimationUtils.fadeIn(headerInfoGroup);
        if (!isCelebrity) {
            ViewAnimationUtils.fadeIn(headerButtonGroup);
        }
    }

    /**
     * PK mode hides the buttons and the time group, and swaps the level group for the ruby group.
     */
    public final void setPkMode(final boolean pkMode) {
        if (pkMode) {
            headerButtonGroup.setVisibility(View.GONE);
            headerTimeGroup.setVisibility(View.GONE);
            UiUtil.setViewsVisibility(View.GONE, levelGroupInNormalMode);
            UiUtil.setViewsVisibility(View.VISIBLE, rubyGroupInPkMode);
        } else {
            // Buttons come back only while the info group is showing, so leaving PK mode on a
            // hidden header keeps the buttons hidden.
            if (headerInfoGroup.getVisibility() == View.VISIBLE) {
                headerButtonGroup.setVisibility(View.VISIBLE);
            }
            UiUtil.setViewsVisibility(View.VISIBLE, levelGroupInNormalMode);
            UiUtil.setViewsVisibility(View.GONE, rubyGroupInPkMode);
        }
    }

    public final boolean isInfoVisible() {
        // A missing info group counts as visible.
        return headerInfoGroup == null || headerInfoGroup.getVisibility() == View.VISIBLE;
    }

    public final void showInfoOnly() {
        ViewAnimationUtils.fadeIn(headerInfoGroup);
        // The buttons end as GONE rather than merely faded, so they stop taking space.
        ViewAnimationUtils.fadeOutAndSetVisibility(headerButtonGroup, View.GONE);
    }

    public final void setFollowVisible(boolean visible) {
        if (followButton == null) {
            return;
        }

        followButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public final void setChannelFollowVisible(boolean visible) {
        if (channelFollowButton == null) {
            return;
        }

        channelFollowButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Hides the host and the guest-call VIP buttons, where present. reset calls this method.
     */
    public final void hideVipButtons() {
        if (vipButton != null) {
            vipButton.setVisibility(View.GONE);
        }
        if (guestVipButton != null) {
            guestVipButton.setVisibility(View.GONE);
        }
    }

    @Nullable @OnClick(R.id.vip_button)
    void onClickVip(View v) {
        final int vipId = v.getId();
        // Posts VIP when the clicked view is the VIP button, and GUEST_CALL_VIP otherwise.
        EventBus.getDefault().post(new HeaderEvent(vipId == R.id.vip_button ? HeaderEventType.VIP : HeaderEventType.GUEST_CALL_VIP));
    }

    /**
     * A click on any of the listed views posts STREAMER_PROFILE. The handlers below map other id
     * sets to CHANNEL, VIEWER_CLOSE, GUEST_CALL_CLOSE and the bookmark events in the same way.
     */
    @Nullable @OnClick({2131428998, 2131428960, 2131428316})
    void onClickHeader() {
        EventBus.getDefault().post(new HeaderEvent(HeaderEventType.STREAMER_PROFILE));
    }

    @Nullable @OnClick({2131427672, 2131427678})
    void onClickChannelInfo() {
        EventBus.getDefault().post(new HeaderEvent(HeaderEventType.CHANNEL));
    }

    @Nullable @OnClick({2131427619, 2131427669, 2131427617})
    void onClickClose() {
        EventBus.getDefault().post(new HeaderEvent(HeaderEventType.VIEWER_CLOSE));
    }

    @Nullable @OnClick({R.id.earn_container})
    void onClickEarnContainer() {
        EventBus.getDefault().post(new HeaderEvent(HeaderEventType.EARN));
    }

    /**
     * The streamer and channel follow buttons post the same FOLLOW event, so a listener cannot
     * tell them apart from the event alone.
     */
    @Nullable @OnClick({R.id.btn_follow, R.id.btn_channel_follow})
    void onClickFollow() {
        EventBus.getDefault().post(new HeaderEvent(HeaderEventType.FOLLOW));
    }

    /**
     * The event carries no checked state; setRadioMode sets the toggle from outside.
     */
    @Nullable @OnClick(R.id.btn_guestcall_radio_mode_on_off)
    void onClickRadioModeOnOff() {
        EventBus.getDefault().post(new HeaderEvent(HeaderEventType.RADIO_MODE));
    }

    @Nullable @OnClick(2131427576)
    public void onClickCloseGuestCall() {
        EventBus.getDefault().post(new HeaderEvent(HeaderEventType.GUEST_CALL_CLOSE));
    }

    @Nullable @OnClick(R.id.guestcall_profile_container)
    public void onClickGuestCallProfile() {

    }

    @Nullable @OnClick(2131428003)
    void onClickEditBookMark() {
        EventBus.getDefault().post(new HeaderEvent(HeaderEventType.EDIT_BOOKMARK));
    }

    @Nullable @OnClick(2131428026)
    void onClickEndEditBookMark() {
        EventBus.getDefault().post(new HeaderEvent(HeaderEventType.END_EDIT_BOOKMARK));
    }

    /**
     * Mute and unmute post separate events, and setMuteState swaps which of the two buttons shows.
     */
    @Nullable @OnClick(R.id.muteButton)
    void onClickMuteButton() {
        EventBus.getDefault().post(new HeaderEvent(HeaderEventType.MUTE));
    }

    @Nullable @OnClick(R.id.unmuteButton)
    void onClickUnMuteButton() {
        EventBus.getDefault().post(new HeaderEvent(HeaderEventType.UNMUTE));
    }

    public final void setCloseVisible(final boolean visible) {
        if (closeButton != null) {
            // INVISIBLE keeps the buttons' space, so the header does not shift when the close
            // buttons hide.
            closeButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
        if (channelCloseButton != null) {
            channelCloseButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public final void setChannelCloseBackground(final @DrawableRes int background) {
        // The background changes only while the PiP player is enabled; otherwise the call does
        // nothing.
        if (channelCloseButton != null && LineCastApp.getInstance().getPipPlayer().isEnabled()) {
            channelCloseButton.setBackgroundResource(background);
        }
    }

    public final void setCloseBackground(final @DrawableRes int background) {
        // Same PiP condition as the channel close button, so close backgrounds set through
        // setMuteVisible also apply only while PiP is enabled.
        if (closeButton != null && LineCastApp.getInstance().getPipPlayer().isEnabled()) {
            closeButton.setBackgroundResource(background);
        }
    }

    public final void setMultiAudioMode(final boolean isMultiAudioMode) {
        // Multi-audio mode swaps the profile image for the cover image and hides the level badge.
        // Either branch then hides the mute controls, which through setMuteVisible also resets the
        // close background and the mute state.
        if (isMultiAudioMode) {
            profileIcon.setVisibility(View.INVISIBLE);
            imageViewMultiAudioModeImage.setVisibility(View.VISIBLE);
            streamerLevelView.setVisibility(View.GONE);
        } else {
            profileIcon.setVisibility(View.VISIBLE);
            imageViewMultiAudioModeImage.setVisibility(View.INVISIBLE);
            streamerLevelView.setVisibility(View.VISIBLE);
        }
        setMuteVisible(false);
    }

    public final void setMuteVisible(final boolean visible) {
        // Showing the mute controls gives the close button the player-close image, and hiding them
        // restores the PiP image. Either way the buttons reset to the unmuted state shown by
        // setMuteState(false, true).
        if (visible) {
            muteButtonContainer.setVisibility(View.VISIBLE);
            setCloseBackground(R.drawable.live_actionbar_close_player);
        } else {
            muteButtonContainer.setVisibility(View.GONE);
            setCloseBackground(R.drawable.img_live_pip);
        }
        setMuteState(false, true);
    }

    public final void setMuteState(final boolean isMuted, final boolean isVisible) {
        // isVisible matters only when muted, where it enables or disables the unmute button. The
        // unmuted branch leaves the mute button's enabled state untouched.
        if (isMuted) {
            muteButton.setVisibility(View.GONE);
            unmuteButton.setVisibility(View.VISIBLE);
            unmuteButton.setEnabled(isVisible);
        } else {
            muteButton.setVisibility(View.VISIBLE);
            unmuteButton.setVisibility(View.GONE);
        }
    }

    /**
     * Fades the header's info and button groups out.
     */
    public final void hideHeader() {
        ViewFadeUtil.setVisibilityAnimated(headerInfoGroup, View.GONE);
        ViewFadeUtil.setVisibilityAnimated(headerButtonGroup, View.GONE);
    }

    /**
     * Fades the header's info and button groups in.
     */
    public final void showHeader() {
        ViewFadeUtil.setVisibilityAnimated(headerInfoGroup, View.VISIBLE);
        ViewFadeUtil.setVisibilityAnimated(headerButtonGroup, View.VISIBLE);
    }

    /**
     * A channel's program has started: the header shows again with the live counters.
     */
    public final void showLiveHeader() {
        showHeader();
        // The archive viewing count, if present, is hidden, so only the live viewer count shows
        // beside the other counters.
        if (playerArchiveViewingCountView != null) {
            playerArchiveViewingCountView.setVisibility(View.GONE);
        }
        playerLiveViewerCountView.setVisibility(View.VISIBLE);
    }

    /**
     * Clears the streamer and the counts, for a player with no play info.
     */
    public final void reset() {
        // Counts are zeroed through the same paths as live updates, so the model and the text
        // agree. Optional views that are null are skipped by setCountText.
        cancelAnimator();
        titleView.setText(null);
        if (streamerLevelView != null) {
            streamerLevelView.setText(null);
        }
        profileIcon.setImageDrawable(null);
        setCountersText(0L, 0L, 0L);
        setCountText(playerChatCountView, 0L);
        setCountText(playerArchiveViewingCountView, 0L);
        hideVipButtons();
    }

    /**
     * The counters animate over the stats polling period, in milliseconds.
     */
    public final void updateCounters(long periodMillis) {
        // Only the duration changes here; the values themselves arrive through setCountersText.
        counters.setDuration(periodMillis);
    }

    public final void setStreamerLevel(String levelText) {
        if (streamerLevelView != null) {
            // Writes raw text, unlike bindStream, which sets the badge through setLevel.
            streamerLevelView.setText(levelText);
        }
    }

    /**
     * Sets the viewer, heart and ruby counters at once, without animation.
     */
    public final void setCountersText(long viewerCount, long heartCount, long rubyCount) {
        // Values go both to the counters model and straight into the text views. The viewer count
        // uses the one-million bound, while likes and rubies use the plain format.
        counters.setValue(StatsCounterViews.StatType.WATCH, viewerCount);
        counters.setValue(StatsCounterViews.StatType.LIKE, heartCount);
        counters.setValue(StatsCounterViews.StatType.RUBY, rubyCount);
        setCountTextMillions(playerLiveViewerCountView, viewerCount);
        setCountText(playerLikeCountView, heartCount);
        setCountText(playerRubyCountView, rubyCount);
    }

    public final void updateCounts(long viewerCount, long heartCount, long rubyCount) {
        // Three-count form for live streams; it does the same as setCountersText.
        setCountersText(viewerCount, heartCount, rubyCount);
    }

    /**
     * A live stream counts its viewers on the live counter; an archive shows its viewing count
     * and, when known, its chat count.
     */
    public final void updateCounts(boolean isOnAir, long viewerCount, @Nullable Long chatCount, long heartCount, long rubyCount) {
        setCountersText(viewerCount, heartCount, rubyCount);
        // Off air, the viewer count is also written to the archive viewing view. A null chat count
        // leaves the previous chat text in place. For example, updateCounts(false, 120, null, 5,
        // 2) writes 120 to both viewer views and keeps the chat text.
        if (!isOnAir) {
            setCountText(playerArchiveViewingCountView, viewerCount);
            if (chatCount != null) {
                setCountText(playerChatCountView, chatCount);
            }
        }
    }

    /**
     * Radio mode dims the header and checks the radio toggle.
     */
    public final void setRadioMode(boolean radioMode) {
        radioModeButton.setChecked(radioMode);
        radioHeaderDim.setVisibility(radioMode ? View.VISIBLE : View.GONE);
    }

    /**
     * The VIP button shows the active VIP count as "+N", capped at "+11" above 10, like the
     * broadcaster's status bar.
     */
    public final void setVipCount(int activeVipCount) {
        if (vipButton == null) {
            return;
        }
        // For example, 0 or a negative count hides the button but still writes text ("+0" for 0),
        // 7 gives "+7", and 11 or more gives "+11". Locale.ENGLISH keeps the digits ASCII.
        vipButton.setVisibility(activeVipCount <= 0 ? View.GONE : View.VISIBLE);
        vipText.setText(activeVipCount > 10 ? "+11" : String.format(Locale.ENGLISH, "+%d", activeVipCount));
    }
}
