/*
 * Connects the views of a player screen layout to fields of a PlayerFragment, and sends their
 * clicks, long clicks and one checked-change event to the fragment's handler methods through
 * ButterKnife's Finder. bind finds each view by resource ID inside source and, where castView is
 * used, narrows it to the field's type. It stores the view on target and, for interactive views,
 * attaches a listener whose body only forwards to a method on target. Each listener captures
 * target, so a handler runs against whatever state the fragment holds when the user acts. unbind
 * writes null into the view fields, so those fields are usable only between a bind and the next
 * unbind.
 */
package com.linecorp.linecast.ui.p7player;

import android.view.View;
import android.widget.CompoundButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.linecorp.live.R;

/**
 * The bound type is any PlayerFragment or subclass. Fields are assigned directly rather than
 * through reflection, so every field named here must be visible from this package. A field made
 * private would stop this class from compiling.
 */
public class PlayerFragment$$ViewBinder<T extends PlayerFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the view or container that Finder searches. Each findRequiredView throws
   * IllegalStateException when its ID is absent, and the quoted description names the field or
   * method in the message. A layout missing any required ID therefore fails here, not later with a
   * NullPointerException. Lookups run top to bottom, so a failure part way through leaves the
   * earlier fields set and every later field and listener unset.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Lines without castView store the found view as it is. The layout only has to contain the ID,
    // whatever the view's class.
    target.headerRoot = finder.findRequiredView(source, R.id.player_header, "field 'headerRoot'");
    target.suspendedErrorMessageContainer = finder.findRequiredView(source, R.id.suspended_error_message_container, "field 'suspendedErrorMessageContainer'");
    target.playerContainer = finder.findRequiredView(source, R.id.player_container, "field 'playerContainer'");
    // castView narrows the found view to the declared type of playerImageView. If the view in the
    // layout has an incompatible class, it throws with this description instead of failing later
    // in fragment code.
    target.playerImageView = finder.castView(finder.findRequiredView(source, R.id.player_image, "field 'playerImageView'"), R.id.player_image, "field 'playerImageView'");
    target.loadingView = finder.castView(finder.findRequiredView(source, R.id.loading, "field 'loadingView'"), R.id.loading, "field 'loadingView'");
    target.loadingContainerView = finder.findRequiredView(source, R.id.loading_container, "field 'loadingContainerView'");
    target.loadingImageView = finder.castView(finder.findRequiredView(source, R.id.loading_image, "field 'loadingImageView'"), R.id.loading_image, "field 'loadingImageView'");
    target.profileImageView = finder.castView(finder.findRequiredView(source, R.id.profile_image, "field 'profileImageView'"), R.id.profile_image, "field 'profileImageView'");
    // Both dummy views are looked up as required, so their IDs must exist in the layout. Nothing
    // in this method attaches a listener to them.
    target.dummyButton1 = finder.findRequiredView(source, R.id.btn_dummy_1, "field 'dummyButton1'");
    target.dummyButton2 = finder.findRequiredView(source, R.id.btn_dummy_2, "field 'dummyButton2'");
    target.playerControllerContainer = finder.findRequiredView(source, R.id.player_controller_container, "field 'playerControllerContainer'");
    // seekbar gets no listener here, so any seek handling has to be attached by the fragment
    // itself after bind.
    target.seekbar = finder.castView(finder.findRequiredView(source, R.id.seekbar, "field 'seekbar'"), R.id.seekbar, "field 'seekbar'");
    target.seekbarThumbDisplay = finder.findRequiredView(source, R.id.seekbar_thumb_display, "field 'seekbarThumbDisplay'");
    target.videoPreviewView = finder.castView(finder.findRequiredView(source, R.id.videoPreviewView, "field 'videoPreviewView'"), R.id.videoPreviewView, "field 'videoPreviewView'");
    target.previewFrameLayout = finder.castView(finder.findRequiredView(source, R.id.previewFrameLayout, "field 'previewFrameLayout'"), R.id.previewFrameLayout, "field 'previewFrameLayout'");
    target.currentPositionView = finder.castView(finder.findRequiredView(source, R.id.current_position, "field 'currentPositionView'"), R.id.current_position, "field 'currentPositionView'");
    target.durationView = finder.castView(finder.findRequiredView(source, R.id.duration, "field 'durationView'"), R.id.duration, "field 'durationView'");
    target.commentInputView = finder.castView(finder.findRequiredView(source, R.id.chat_input_view, "field 'commentInputView'"), R.id.chat_input_view, "field 'commentInputView'");
    target.flyingMsgBubbleLayout = finder.castView(finder.findRequiredView(source, R.id.flying_msg_bubble_layout, "field 'flyingMsgBubbleLayout'"), R.id.flying_msg_bubble_layout, "field 'flyingMsgBubbleLayout'");
    target.flyingMsgBubbleText = finder.castView(finder.findRequiredView(source, R.id.flying_msg_bubble_text, "field 'flyingMsgBubbleText'"), R.id.flying_msg_bubble_text, "field 'flyingMsgBubbleText'");
    target.keyboardArea = finder.findRequiredView(source, R.id.keyboard, "field 'keyboardArea'");
    target.loveAnimationView = finder.castView(finder.findRequiredView(source, R.id.love_image, "field 'loveAnimationView'"), R.id.love_image, "field 'loveAnimationView'");
    target.areaHeartContainer = finder.findRequiredView(source, R.id.area_heart_container, "field 'areaHeartContainer'");
    target.areaHeart = finder.castView(finder.findRequiredView(source, R.id.area_heart, "field 'areaHeart'"), R.id.area_heart, "field 'areaHeart'");
    target.areaMyHeart = finder.castView(finder.findRequiredView(source, R.id.area_my_heart, "field 'areaMyHeart'"), R.id.area_my_heart, "field 'areaMyHeart'");
    target.gradationGroup = finder.findRequiredView(source, R.id.player_gradation_group, "field 'gradationGroup'");
    // view is a scratch variable reused for every view that needs both a field and a listener. The
    // field and the listener therefore refer to the same found instance. The description string
    // names both the field and the handler, so a missing ID reports both.
    View view;
    view = finder.findRequiredView(source, R.id.current_status_play, "field 'currentStatusPlay' and method 'onClickPlayPause'");
    target.currentStatusPlay = finder.castView(view, R.id.current_status_play, "field 'currentStatusPlay'");
    // DebouncingOnClickListener keeps its enabled flag in a static field. After one click it
    // ignores any debounced click, on this view or any other bound here, until its re-enable post
    // runs on the main thread. A quick double tap across two buttons delivers only the first.
    view.setOnClickListener(new DebouncingOnClickListener() {
      // p0, the clicked view, is discarded, and the handler takes no arguments.
      @Override public final void doClick(View p0) {
        target.onClickPlayPause();
      }
    });
    // Play and pause indicators both call onClickPlayPause. The handler receives no view, so the
    // fragment has to work out from its own state whether this tap plays or pauses.
    view = finder.findRequiredView(source, R.id.current_status_pause, "field 'currentStatusPause' and method 'onClickPlayPause'");
    target.currentStatusPause = finder.castView(view, R.id.current_status_pause, "field 'currentStatusPause'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public final void doClick(View p0) {
        target.onClickPlayPause();
      }
    });
    // clickBlockingView is stored as a plain View. Setting a click listener makes a view clickable
    // on Android, so it consumes taps inside its bounds that would otherwise reach views drawn
    // beneath it. Each tap is then reported to onClickBlockingView.
    view = finder.findRequiredView(source, R.id.click_blocking_view, "field 'clickBlockingView' and method 'onClickBlockingView'");
    target.clickBlockingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public final void doClick(View p0) {
        target.onClickBlockingView();
      }
    });
    // The suspended-error views get no listeners. Showing or hiding them is left to the fragment
    // through these fields.
    target.suspendedErrorMessageView = finder.findRequiredView(source, R.id.suspended_error_message, "field 'suspendedErrorMessageView'");
    target.textSuspendErrorView = finder.castView(finder.findRequiredView(source, R.id.text_suspended_error, "field 'textSuspendErrorView'"), R.id.text_suspended_error, "field 'textSuspendErrorView'");
    target.chatGroup = finder.findRequiredView(source, R.id.chat_content, "field 'chatGroup'");
    target.functionButtonAndLoveGroup = finder.findRequiredView(source, R.id.function_btn_group, "field 'functionButtonAndLoveGroup'");
    target.functionButtonContainer = finder.findRequiredView(source, R.id.function_button_container, "field 'functionButtonContainer'");
    target.archiveButtonContainer = finder.findRequiredView(source, R.id.archive_button_container, "field 'archiveButtonContainer'");
    target.onairButtonContainer = finder.findRequiredView(source, R.id.onair_button_container, "field 'onairButtonContainer'");
    // commentButton gets two listeners, a debounced click and a long click. Its description lists
    // the field and both methods, so any failure message names all three.
    view = finder.findRequiredView(source, R.id.btn_comment, "field 'commentButton', method 'onClickCommentButton', and method 'onLongClickCommentButton'");
    target.commentButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public final void doClick(View p0) {
        target.onClickCommentButton();
      }
    });
    // The long-click listener returns onLongClickCommentButton's result to Android. Returning true
    // consumes the long press, so no click follows when the finger lifts. Returning false lets
    // onClickCommentButton run as well.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override public final boolean onLongClick(View p0) {
        return target.onLongClickCommentButton();
      }
    });
    // The screen-switch button forwards to onClickSwitchScreenButton. Like every
    // DebouncingOnClickListener here, it shares the static debounce flag with the other buttons.
    view = finder.findRequiredView(source, R.id.btn_switch_screen, "field 'screenSwitchButton' and method 'onClickSwitchScreenButton'");
    target.screenSwitchButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public final void doClick(View p0) {
        target.onClickSwitchScreenButton();
      }
    });
    // decorateMenuButton sends clicks to onClickFaceSticker. filterStickerButton, bound further
    // down, calls the same handler, so both buttons lead to one action and the handler cannot tell
    // which was pressed.
    view = finder.findRequiredView(source, R.id.btn_decorate_menu, "field 'decorateMenuButton' and method 'onClickFaceSticker'");
    target.decorateMenuButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public final void doClick(View p0) {
        target.onClickFaceSticker();
      }
    });
    // The decorate menu container and its red-dot marker are bound without listeners. Their
    // visibility is left to the fragment.
    target.decorateMenuContainer = finder.castView(finder.findRequiredView(source, R.id.decorate_menu_container, "field 'decorateMenuContainer'"), R.id.decorate_menu_container, "field 'decorateMenuContainer'");
    target.decorateMenuItemReddot = finder.findRequiredView(source, R.id.live_decorate_menu_new_icon, "field 'decorateMenuItemReddot'");
    // The camera-switch and guest-call buttons each forward to their own handler with no
    // arguments. Each view is stored as a plain View.
    view = finder.findRequiredView(source, R.id.btn_switch_camera, "field 'switchCameraButton' and method 'onClickSwitchCamera'");
    target.switchCameraButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public final void doClick(View p0) {
        target.onClickSwitchCamera();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_guestcall, "field 'guestCallButton' and method 'onClickGuestCallButton'");
    target.guestCallButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public final void doClick(View p0) {
        target.onClickGuestCallButton();
      }
    });
    target.guestCallContainer = finder.castView(finder.findRequiredView(source, R.id.guestcall_container, "field 'guestCallContainer'"), R.id.guestcall_container, "field 'guestCallContainer'");
    // The description for captureButton names only the field, so a missing ID reports no method.
    // The listener still calls onClickScreenshotShare, the same handler as the optional archive
    // capture button at the end of bind.
    view = finder.findRequiredView(source, R.id.btn_capture, "field 'captureButton'");
    target.captureButton = finder.castView(view, R.id.btn_capture, "field 'captureButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public final void doClick(View p0) {
        target.onClickScreenshotShare();
      }
    });
    // shareButton and the archive share button bound near the end both call onClickShareButton. A
    // click on either reaches the same code with no way to tell them apart.
    view = finder.findRequiredView(source, R.id.btn_share, "field 'shareButton' and method 'onClickShareButton'");
    target.shareButton = finder.castView(view, R.id.btn_share, "field 'shareButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public final void doClick(View p0) {
        target.onClickShareButton();
      }
    });
    // giftButton is narrowed with castView before its listener is set. A class mismatch therefore
    // throws before any listener is attached to this view.
    view = finder.findRequiredView(source, R.id.btn_gift, "field 'giftButton' and method 'onClickGiftButton'");
    target.giftButton = finder.castView(view, R.id.btn_gift, "field 'giftButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public final void doClick(View p0) {
        target.onClickGiftButton();
      }
    });
    // giftSaleImage is bound for display only. No listener is attached.
    target.giftSaleImage = finder.castView(finder.findRequiredView(source, R.id.img_gift_sale, "field 'giftSaleImage'"), R.id.img_gift_sale, "field 'giftSaleImage'");
    // heartButton takes a debounced click and a long click. The archive love button near the end
    // calls the same onClickLoveButton for clicks but gets no long-click listener.
    view = finder.findRequiredView(source, R.id.btn_love, "field 'heartButton', method 'onClickLoveButton', and method 'onLongClickLoveButton'");
    target.heartButton = finder.castView(view, R.id.btn_love, "field 'heartButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public final void doClick(View p0) {
        target.onClickLoveButton();
      }
    });
    // onLongClickLoveButton's return value decides whether Android also delivers onClickLoveButton
    // after the long press. True suppresses the click, false lets it through.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override public final boolean onLongClick(View p0) {
        return target.onLongClickLoveButton();
      }
    });
    // The gift, VIP list and watermark views are bound with no listeners.
    target.giftGroup = finder.findRequiredView(source, R.id.gift_content, "field 'giftGroup'");
    target.vipListContainer = finder.findRequiredView(source, R.id.vip_list_container, "field 'vipListContainer'");
    target.watermarkView = finder.castView(finder.findRequiredView(source, R.id.image_watermark, "field 'watermarkView'"), R.id.image_watermark, "field 'watermarkView'");
    // The views for the waiting state, covering container, progress, two texts, cover and profile
    // image, are all required even if a given session never shows them.
    target.waitingChannelContainerView = finder.findRequiredView(source, R.id.waiting_container, "field 'waitingChannelContainerView'");
    target.waitingChannelProgress = finder.findRequiredView(source, R.id.waiting_progress_container, "field 'waitingChannelProgress'");
    target.channelWaitingText = finder.castView(finder.findRequiredView(source, R.id.waiting_text, "field 'channelWaitingText'"), R.id.waiting_text, "field 'channelWaitingText'");
    target.channelWaitingTime = finder.castView(finder.findRequiredView(source, R.id.waiting_time_text, "field 'channelWaitingTime'"), R.id.waiting_time_text, "field 'channelWaitingTime'");
    target.waitingCoverImageView = finder.castView(finder.findRequiredView(source, R.id.waiting_cover_image, "field 'waitingCoverImageView'"), R.id.waiting_cover_image, "field 'waitingCoverImageView'");
    target.waitingProfileImageView = finder.castView(finder.findRequiredView(source, R.id.waiting_profile_image, "field 'waitingProfileImageView'"), R.id.waiting_profile_image, "field 'waitingProfileImageView'");
    // debugPlayerStatusView is required as well, so the layout must contain this ID in every
    // configuration that binds here.
    target.debugPlayerStatusView = finder.castView(finder.findRequiredView(source, R.id.debug_player_status_view, "field 'debugPlayerStatusView'"), R.id.debug_player_status_view, "field 'debugPlayerStatusView'");
    target.endedContainer = finder.castView(finder.findRequiredView(source, R.id.ended_container, "field 'endedContainer'"), R.id.ended_container, "field 'endedContainer'");
    // clickGuard gets a debounced listener that calls onClickGuard. Because setting a click
    // listener makes the view clickable, it takes taps inside its bounds instead of the views
    // below it.
    view = finder.findRequiredView(source, R.id.click_guard, "field 'clickGuard' and method 'onClickGuard'");
    target.clickGuard = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public final void doClick(View p0) {
        target.onClickGuard();
      }
    });
    // The poll icon and the pnr pager views are bound without listeners. Any paging callbacks have
    // to be set up by the fragment.
    target.pollIcon = finder.findRequiredView(source, R.id.poll_icon, "field 'pollIcon'");
    target.pnrIconContainer = finder.findRequiredView(source, R.id.pnr_icon_container, "field 'pnrIconContainer'");
    target.pnrIconViewPager = finder.castView(finder.findRequiredView(source, R.id.pnr_icon_viewpager, "field 'pnrIconViewPager'"), R.id.pnr_icon_viewpager, "field 'pnrIconViewPager'");
    target.pnrViewPagerIndicator = finder.castView(finder.findRequiredView(source, R.id.pnr_icon_viewpager_indicator, "field 'pnrViewPagerIndicator'"), R.id.pnr_icon_viewpager_indicator, "field 'pnrViewPagerIndicator'");
    // audioSelectorGroup is the main-side container. Its counterpart for the competitor is bound
    // separately as audioSelectorGroupCompetitor.
    target.audioSelectorGroup = finder.castView(finder.findRequiredView(source, R.id.audio_bg_container, "field 'audioSelectorGroup'"), R.id.audio_bg_container, "field 'audioSelectorGroup'");
    view = finder.findRequiredView(source, R.id.toggle_fix_landscape, "field 'toggleFixLandscape' and method 'onCheckedChangedToggleFixLandscape'");
    // The raw view is cast to CompoundButton on the next line only to register the listener. That
    // cast throws ClassCastException if the view at this ID is not a CompoundButton.
    target.toggleFixLandscape = finder.castView(view, R.id.toggle_fix_landscape, "field 'toggleFixLandscape'");
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      // Only the new checked state p1 is forwarded; the button itself is dropped. This listener is
      // not debounced. CompoundButton calls it for every state change, including setChecked calls
      // from code, not only user taps.
      @Override public final void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.onCheckedChangedToggleFixLandscape(p1);
      }
    });
    // bookmarkBar is bound without a listener. Its interaction, if any, is handled by the
    // fragment.
    target.bookmarkBar = finder.castView(finder.findRequiredView(source, R.id.bookmark_bar, "field 'bookmarkBar'"), R.id.bookmark_bar, "field 'bookmarkBar'");
    // Left-to-right and right-to-left copies of the highlight container are both required and both
    // stored. The fragment chooses which one to show.
    target.archivePlayHighlightContainerLtr = finder.findRequiredView(source, R.id.archive_play_highlight_container, "field 'archivePlayHighlightContainerLtr'");
    target.archivePlayHighlightContainerRtl = finder.findRequiredView(source, R.id.archive_play_highlight_container_rtl, "field 'archivePlayHighlightContainerRtl'");
    // Four archive play buttons follow as LTR and RTL pairs. Each highlight copy calls
    // onClickArchivePlayHighlight and each normal copy calls onClickArchivePlayNormal. All four
    // send long presses to onLongClickArchiveBookmarkPlay, so none of the handlers can tell which
    // copy was used.
    view = finder.findRequiredView(source, R.id.archive_play_highlight, "field 'archivePlayHighlight', method 'onClickArchivePlayHighlight', and method 'onLongClickArchiveBookmarkPlay'");
    target.archivePlayHighlight = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public final void doClick(View p0) {
        target.onClickArchivePlayHighlight();
      }
    });
    // The long-press result is returned to Android. True consumes the press so
    // onClickArchivePlayHighlight is not also called, and false lets the click follow.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override public final boolean onLongClick(View p0) {
        return target.onLongClickArchiveBookmarkPlay();
      }
    });
    // The RTL highlight copy repeats the LTR wiring exactly. A change to the handlers of one copy
    // has to be made to the other.
    view = finder.findRequiredView(source, R.id.archive_play_highlight_rtl, "field 'archivePlayHighlightRtl', method 'onClickArchivePlayHighlight', and method 'onLongClickArchiveBookmarkPlay'");
    target.archivePlayHighlightRtl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public final void doClick(View p0) {
        target.onClickArchivePlayHighlight();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override public final boolean onLongClick(View p0) {
        return target.onLongClickArchiveBookmarkPlay();
      }
    });
    // The normal-play pair mirrors the highlight pair. Only the click handler differs, while the
    // long-press handler is shared with the highlight buttons.
    view = finder.findRequiredView(source, R.id.archive_play_normal, "field 'archivePlayNormal', method 'onClickArchivePlayNormal', and method 'onLongClickArchiveBookmarkPlay'");
    target.archivePlayNormal = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public final void doClick(View p0) {
        target.onClickArchivePlayNormal();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override public final boolean onLongClick(View p0) {
        return target.onLongClickArchiveBookmarkPlay();
      }
    });
    // The RTL normal-play copy is wired the same way as archivePlayNormal.
    view = finder.findRequiredView(source, R.id.archive_play_normal_rtl, "field 'archivePlayNormalRtl', method 'onClickArchivePlayNormal', and method 'onLongClickArchiveBookmarkPlay'");
    target.archivePlayNormalRtl = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public final void doClick(View p0) {
        target.onClickArchivePlayNormal();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override public final boolean onLongClick(View p0) {
        return target.onLongClickArchiveBookmarkPlay();
      }
    });
    // The bookmark function container is bound as a plain View with no listener.
    target.functionBookmarkButtonContainer = finder.findRequiredView(source, R.id.function_bookmark_button_container, "field 'functionBookmarkButtonContainer'");
    // Start, stop and remove bookmark each call their own debounced handler. Because the debounce
    // flag is static, a tap on stop right after start can be dropped.
    view = finder.findRequiredView(source, R.id.start_bookmark, "field 'startBookmarkButton' and method 'onClickStartBookmark'");
    target.startBookmarkButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public final void doClick(View p0) {
        target.onClickStartBookmark();
      }
    });
    view = finder.findRequiredView(source, R.id.stop_bookmark, "field 'stopBookmarkButton' and method 'onClickStopBookmark'");
    target.stopBookmarkButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public final void doClick(View p0) {
        target.onClickStopBookmark();
      }
    });
    view = finder.findRequiredView(source, R.id.remove_bookmark, "field 'removeBookmarkButton' and method 'onClickRemoveBookmark'");
    target.removeBookmarkButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public final void doClick(View p0) {
        target.onClickRemoveBookmark();
      }
    });
    // From here through doubleTabViewGroup, the extend seekbar and the rewind and fast-forward
    // effect views, images and texts are bound for display only. No listeners are attached.
    target.playerExtendSeekBar = finder.castView(finder.findRequiredView(source, R.id.player_extend_seekbar, "field 'playerExtendSeekBar'"), R.id.player_extend_seekbar, "field 'playerExtendSeekBar'");
    target.playerGradationEditBookmark = finder.findRequiredView(source, R.id.player_gradation_edit_bookmark, "field 'playerGradationEditBookmark'");
    target.playRewindEffectView = finder.findRequiredView(source, R.id.play_rewind_effect_view, "field 'playRewindEffectView'");
    target.playFastForwardEffectView = finder.findRequiredView(source, R.id.play_ff_effect_view, "field 'playFastForwardEffectView'");
    target.playRewindEffectImage = finder.castView(finder.findRequiredView(source, R.id.play_rewind_effect_image, "field 'playRewindEffectImage'"), R.id.play_rewind_effect_image, "field 'playRewindEffectImage'");
    target.playRewindEffectText = finder.castView(finder.findRequiredView(source, R.id.play_rewind_effect_text, "field 'playRewindEffectText'"), R.id.play_rewind_effect_text, "field 'playRewindEffectText'");
    target.playFastForwardEffectImage = finder.castView(finder.findRequiredView(source, R.id.play_ff_effect_image, "field 'playFastForwardEffectImage'"), R.id.play_ff_effect_image, "field 'playFastForwardEffectImage'");
    target.playFastForwardEffectText = finder.castView(finder.findRequiredView(source, R.id.play_ff_effect_text, "field 'playFastForwardEffectText'"), R.id.play_ff_effect_text, "field 'playFastForwardEffectText'");
    target.doubleTabViewGroup = finder.castView(finder.findRequiredView(source, R.id.double_tab_viewgroup, "field 'doubleTabViewGroup'"), R.id.double_tab_viewgroup, "field 'doubleTabViewGroup'");
    // The floating icon group, landscape bottom group, landscape header and overlay layer are
    // bound with castView. Each must match its field's declared type.
    target.floatIconGroup = finder.castView(finder.findRequiredView(source, R.id.floating_icon_container, "field 'floatIconGroup'"), R.id.floating_icon_container, "field 'floatIconGroup'");
    target.landscapeBottomGroup = finder.castView(finder.findRequiredView(source, R.id.player_landscape_bottom_layout, "field 'landscapeBottomGroup'"), R.id.player_landscape_bottom_layout, "field 'landscapeBottomGroup'");
    target.landscapeHeaderViewStub = finder.castView(finder.findRequiredView(source, R.id.landscape_header_viewStub, "field 'landscapeHeaderViewStub'"), R.id.landscape_header_viewStub, "field 'landscapeHeaderViewStub'");
    target.overlayLayer = finder.castView(finder.findRequiredView(source, R.id.overlayLayer, "field 'overlayLayer'"), R.id.overlayLayer, "field 'overlayLayer'");
    target.playerCoverImageView = finder.castView(finder.findRequiredView(source, R.id.player_cover_image, "field 'playerCoverImageView'"), R.id.player_cover_image, "field 'playerCoverImageView'");
    // videoAreaParent, multiGuestFragmentContainer and videoArea are bound separately. Each keeps
    // its own field even though they describe nested video regions in the layout.
    target.videoAreaParent = finder.castView(finder.findRequiredView(source, R.id.videoAreaParent, "field 'videoAreaParent'"), R.id.videoAreaParent, "field 'videoAreaParent'");
    target.multiGuestFragmentContainer = finder.castView(finder.findRequiredView(source, R.id.multiGuestFragmentContainer, "field 'multiGuestFragmentContainer'"), R.id.multiGuestFragmentContainer, "field 'multiGuestFragmentContainer'");
    target.videoArea = finder.castView(finder.findRequiredView(source, R.id.videoArea, "field 'videoArea'"), R.id.videoArea, "field 'videoArea'");
    // Main and competitor views come in pairs, covering container, image, suspended message,
    // loading, audio background and video. Each side gets its own field, so updating one side
    // leaves the other untouched.
    target.containerMain = finder.castView(finder.findRequiredView(source, R.id.container_main, "field 'containerMain'"), R.id.container_main, "field 'containerMain'");
    target.containerCompetitor = finder.castView(finder.findRequiredView(source, R.id.container_competitor, "field 'containerCompetitor'"), R.id.container_competitor, "field 'containerCompetitor'");
    target.playerImageCompetitor = finder.castView(finder.findRequiredView(source, R.id.player_image_competitor, "field 'playerImageCompetitor'"), R.id.player_image_competitor, "field 'playerImageCompetitor'");
    target.suspendedMessageCompetitor = finder.castView(finder.findRequiredView(source, R.id.suspended_message_competitor, "field 'suspendedMessageCompetitor'"), R.id.suspended_message_competitor, "field 'suspendedMessageCompetitor'");
    target.suspendedMessageMainPK = finder.castView(finder.findRequiredView(source, R.id.suspended_message_main_pk, "field 'suspendedMessageMainPK'"), R.id.suspended_message_main_pk, "field 'suspendedMessageMainPK'");
    target.loadingCompetitor = finder.castView(finder.findRequiredView(source, R.id.loading_competitor, "field 'loadingCompetitor'"), R.id.loading_competitor, "field 'loadingCompetitor'");
    // pkOverlayLayer and videoSizeGuideLine are required like the rest. The layout must contain
    // them even when no competitor is shown.
    target.pkOverlayLayer = finder.castView(finder.findRequiredView(source, R.id.pkOverlayLayer, "field 'pkOverlayLayer'"), R.id.pkOverlayLayer, "field 'pkOverlayLayer'");
    target.videoSizeGuideLine = finder.castView(finder.findRequiredView(source, R.id.videoSizeGuideLine, "field 'videoSizeGuideLine'"), R.id.videoSizeGuideLine, "field 'videoSizeGuideLine'");
    target.audioSelectorGroupCompetitor = finder.castView(finder.findRequiredView(source, R.id.audio_bg_container_competitor, "field 'audioSelectorGroupCompetitor'"), R.id.audio_bg_container_competitor, "field 'audioSelectorGroupCompetitor'");
    target.videoMain = finder.castView(finder.findRequiredView(source, R.id.video_main, "field 'videoMain'"), R.id.video_main, "field 'videoMain'");
    target.videoCompetitor = finder.castView(finder.findRequiredView(source, R.id.video_competitor, "field 'videoCompetitor'"), R.id.video_competitor, "field 'videoCompetitor'");
    target.pkItemBoxPanel = finder.castView(finder.findRequiredView(source, R.id.pkItemBoxPanel, "field 'pkItemBoxPanel'"), R.id.pkItemBoxPanel, "field 'pkItemBoxPanel'");
    // pkItemBoxImage is narrowed with castView and then given a debounced listener that calls
    // onClickPkItemBox. pkItemBoxPanel, bound just above, gets no listener.
    view = finder.findRequiredView(source, R.id.pkItemBoxImage, "field 'pkItemBoxImage' and method 'onClickPkItemBox'");
    target.pkItemBoxImage = finder.castView(view, R.id.pkItemBoxImage, "field 'pkItemBoxImage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public final void doClick(View p0) {
        target.onClickPkItemBox();
      }
    });
    // filterStickerButton shares onClickFaceSticker with decorateMenuButton. It is assigned here,
    // late in bind, but cleared early in unbind; the order has no effect because each field is set
    // and cleared on its own.
    view = finder.findRequiredView(source, R.id.btn_filter_sticker, "field 'filterStickerButton' and method 'onClickFaceSticker'");
    target.filterStickerButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public final void doClick(View p0) {
        target.onClickFaceSticker();
      }
    });
    // The archive share button is bound only to a method. No field keeps it, so the fragment has
    // no reference to this view and unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.archive_btn_share, "method 'onClickShareButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public final void doClick(View p0) {
        target.onClickShareButton();
      }
    });
    // findOptionalView returns null when this ID is absent, so a layout without the archive
    // capture button binds without error and simply gets no listener. The description is null
    // because no failure message is ever built here.
    view = finder.findOptionalView(source, R.id.archive_btn_capture, null);
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public final void doClick(View p0) {
          target.onClickScreenshotShare();
        }
      });
    }
    // The archive love button is required, unlike the optional archive capture button, and calls
    // onClickLoveButton on click only.
    view = finder.findRequiredView(source, R.id.archive_btn_love, "method 'onClickLoveButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public final void doClick(View p0) {
        target.onClickLoveButton();
      }
    });
  }

  /**
   * unbind only writes null into the view fields set by bind. Listeners stay attached to their
   * views and keep a reference to target until the views themselves are released. Calling unbind
   * twice is harmless, since it only assigns null.
   */
  @Override public void unbind(T target) {
    // After this runs, any fragment code that reads these fields gets null. View access has to
    // stop before unbind, or be guarded with null checks.
    target.headerRoot = null;
    target.suspendedErrorMessageContainer = null;
    target.playerContainer = null;
    target.playerImageView = null;
    target.loadingView = null;
    target.loadingContainerView = null;
    target.loadingImageView = null;
    target.profileImageView = null;
    target.dummyButton1 = null;
    target.dummyButton2 = null;
    target.filterStickerButton = null;
    target.playerControllerContainer = null;
    target.seekbar = null;
    target.seekbarThumbDisplay = null;
    target.videoPreviewView = null;
    target.previewFrameLayout = null;
    target.currentPositionView = null;
    target.durationView = null;
    target.commentInputView = null;
    target.flyingMsgBubbleLayout = null;
    target.flyingMsgBubbleText = null;
    target.keyboardArea = null;
    target.loveAnimationView = null;
    target.areaHeartContainer = null;
    target.areaHeart = null;
    target.areaMyHeart = null;
    target.gradationGroup = null;
    target.currentStatusPlay = null;
    target.currentStatusPause = null;
    target.clickBlockingView = null;
    target.suspendedErrorMessageView = null;
    target.textSuspendErrorView = null;
    target.chatGroup = null;
    target.functionButtonAndLoveGroup = null;
    target.functionButtonContainer = null;
    target.archiveButtonContainer = null;
    target.onairButtonContainer = null;
    target.commentButton = null;
    target.screenSwitchButton = null;
    target.decorateMenuButton = null;
    target.decorateMenuContainer = null;
    target.decorateMenuItemReddot = null;
    target.switchCameraButton = null;
    target.guestCallButton = null;
    target.guestCallContainer = null;
    target.captureButton = null;
    target.shareButton = null;
    target.giftButton = null;
    target.giftSaleImage = null;
    target.heartButton = null;
    target.giftGroup = null;
    target.vipListContainer = null;
    target.watermarkView = null;
    target.waitingChannelContainerView = null;
    target.waitingChannelProgress = null;
    target.channelWaitingText = null;
    target.channelWaitingTime = null;
    target.waitingCoverImageView = null;
    target.waitingProfileImageView = null;
    target.debugPlayerStatusView = null;
    target.endedContainer = null;
    target.clickGuard = null;
    target.pollIcon = null;
    target.pnrIconContainer = null;
    target.pnrIconViewPager = null;
    target.pnrViewPagerIndicator = null;
    target.audioSelectorGroup = null;
    // Clearing toggleFixLandscape does not remove its OnCheckedChangeListener. A later state
    // change on that view still calls onCheckedChangedToggleFixLandscape on this target.
    target.toggleFixLandscape = null;
    target.bookmarkBar = null;
    target.archivePlayHighlightContainerLtr = null;
    target.archivePlayHighlightContainerRtl = null;
    target.archivePlayHighlight = null;
    target.archivePlayHighlightRtl = null;
    target.archivePlayNormal = null;
    target.archivePlayNormalRtl = null;
    target.functionBookmarkButtonContainer = null;
    target.startBookmarkButton = null;
    target.stopBookmarkButton = null;
    target.removeBookmarkButton = null;
    target.playerExtendSeekBar = null;
    target.playerGradationEditBookmark = null;
    target.playRewindEffectView = null;
    target.playFastForwardEffectView = null;
    target.playRewindEffectImage = null;
    target.playRewindEffectText = null;
    target.playFastForwardEffectImage = null;
    target.playFastForwardEffectText = null;
    target.doubleTabViewGroup = null;
    target.floatIconGroup = null;
    target.landscapeBottomGroup = null;
    target.landscapeHeaderViewStub = null;
    target.overlayLayer = null;
    target.playerCoverImageView = null;
    target.videoAreaParent = null;
    target.multiGuestFragmentContainer = null;
    target.videoArea = null;
    target.containerMain = null;
    target.containerCompetitor = null;
    target.playerImageCompetitor = null;
    target.suspendedMessageCompetitor = null;
    target.suspendedMessageMainPK = null;
    target.loadingCompetitor = null;
    target.pkOverlayLayer = null;
    target.videoSizeGuideLine = null;
    target.audioSelectorGroupCompetitor = null;
    target.videoMain = null;
    target.videoCompetitor = null;
    target.pkItemBoxPanel = null;
    // No field exists for the archive share, capture and love buttons, so nothing is cleared for
    // them. Their listeners stay on the views.
    target.pkItemBoxImage = null;
  }
}
