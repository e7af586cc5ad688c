/*
 * Connects the header controller's fields and click handlers to the views of an inflated layout,
 * looking each id up in the source through ButterKnife's finder. bind must run before the
 * controller uses any of these fields. A view the binder requires fails the bind when it is
 * absent, while optional lookups leave their fields null because not every header layout contains
 * them. Clicks pass through debouncing listeners to handler methods on the target, and several ids
 * share one handler. unbind later nulls the fields, which is why the animator listeners check for
 * null.
 */
package com.linecorp.linecast.ui.p7player;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.linecorp.linecast.ui.common.component.LevelTextView;
import com.linecorp.live.R;

/**
 * The bound T ensures that every target has the fields and handler methods that bind assigns and
 * calls.
 */
public class HeaderViewController$$ViewBinder<T extends HeaderViewController> implements ButterKnife.ViewBinder<T> {
  /**
   * source is the object the finder searches for each id. Each field is assigned at the point its
   * lookup succeeds, so a required view that is missing stops the bind partway through.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // This one variable is reused for every lookup. Each listener attachment below acts on
    // whichever view was looked up just before it.
    View view;
    // findRequiredView fails with an error naming the quoted field description when the id is
    // absent, instead of returning null.
    view = (View) finder.findRequiredView(source, R.id.header_info_group, "field 'headerInfoGroup'");
    target.headerInfoGroup = view;
    view = (View) finder.findRequiredView(source, R.id.header_button_group, "field 'headerButtonGroup'");
    target.headerButtonGroup = view;
    view = (View) finder.findRequiredView(source, R.id.viewer_profile_container, "field 'profileContainer'");
    target.profileContainer = view;
    view = (View) finder.findRequiredView(source, R.id.profile, "field 'profileIcon'");
    // castView checks the view against the field's type and reports the same field description on
    // a mismatch. The listener on the next line goes on the same view object.
    target.profileIcon = (ImageView) finder.castView(view, R.id.profile, "field 'profileIcon'");
    // DebouncingOnClickListener filters rapid repeat clicks before it calls doClick, so a double
    // tap does not open the header twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClickHeader();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.profile_title, "field 'titleView'");
    target.titleView = (TextView) finder.castView(view, R.id.profile_title, "field 'titleView'");
    view = (View) finder.findRequiredView(source, R.id.player_viewer_count, "field 'playerLiveViewerCountView'");
    target.playerLiveViewerCountView = (TextView) finder.castView(view, R.id.player_viewer_count, "field 'playerLiveViewerCountView'");
    view = (View) finder.findRequiredView(source, R.id.player_like_count, "field 'playerLikeCountView'");
    target.playerLikeCountView = (TextView) finder.castView(view, R.id.player_like_count, "field 'playerLikeCountView'");
    view = (View) finder.findRequiredView(source, R.id.player_ruby_count, "field 'playerRubyCountView'");
    target.playerRubyCountView = (TextView) finder.castView(view, R.id.player_ruby_count, "field 'playerRubyCountView'");
    // A layout that puts a view other than a RecyclerView under this id fails here in castView,
    // not later when the controller uses the list.
    view = (View) finder.findRequiredView(source, R.id.active_user_recycler_view, "field 'activeUserRecyclerView'");
    target.activeUserRecyclerView = (RecyclerView) finder.castView(view, R.id.active_user_recycler_view, "field 'activeUserRecyclerView'");
    view = (View) finder.findRequiredView(source, R.id.guestcall_profile_container, "field 'guestProfileContainer'");
    target.guestProfileContainer = view;
    // Unlike the profile icon, the guest-call container is stored as a plain View, and a tap on it
    // anywhere reaches onClickGuestCallProfile.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClickGuestCallProfile();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.header_radio_dim, "field 'radioHeaderDim'");
    target.radioHeaderDim = view;
    view = (View) finder.findRequiredView(source, R.id.guestcall_profile_thumbnail_01, "field 'guestcallProfileImage1'");
    target.guestcallProfileImage1 = (ImageView) finder.castView(view, R.id.guestcall_profile_thumbnail_01, "field 'guestcallProfileImage1'");
    view = (View) finder.findRequiredView(source, R.id.guestcall_profile_thumbnail_02, "field 'guestcallProfileImage2'");
    target.guestcallProfileImage2 = (ImageView) finder.castView(view, R.id.guestcall_profile_thumbnail_02, "field 'guestcallProfileImage2'");
    view = (View) finder.findRequiredView(source, R.id.guestcall_profile_thumbnail_03, "field 'guestcallProfileImage3'");
    target.guestcallProfileImage3 = (ImageView) finder.castView(view, R.id.guestcall_profile_thumbnail_03, "field 'guestcallProfileImage3'");
    // ToggleButton flips its own checked state before its click listeners run, so
    // onClickRadioModeOnOff sees the new state.
    view = (View) finder.findRequiredView(source, R.id.btn_guestcall_radio_mode_on_off, "field 'radioModeButton'");
    target.radioModeButton = (ToggleButton) finder.castView(view, R.id.btn_guestcall_radio_mode_on_off, "field 'radioModeButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClickRadioModeOnOff();
      }
    });
    // Optional lookups start here. findOptionalView returns null when the layout lacks the id, and
    // the cast keeps that null, so the controller must null-check these fields.
    view = (View) finder.findOptionalView(source, R.id.streamer_level, null);
    target.streamerLevelView = (LevelTextView) finder.castView(view, R.id.streamer_level, "field 'streamerLevelView'");
    view = (View) finder.findOptionalView(source, R.id.level_group_in_normal_mode, null);
    target.levelGroupInNormalMode = (ViewGroup) finder.castView(view, R.id.level_group_in_normal_mode, "field 'levelGroupInNormalMode'");
    view = (View) finder.findOptionalView(source, R.id.ruby_count_in_pk_mode, null);
    target.tvRubyCountInPkMode = (TextView) finder.castView(view, R.id.ruby_count_in_pk_mode, "field 'tvRubyCountInPkMode'");
    view = (View) finder.findOptionalView(source, R.id.viewer_count_in_pk_mode, null);
    target.tvWatchCountInPkMode = (TextView) finder.castView(view, R.id.viewer_count_in_pk_mode, "field 'tvWatchCountInPkMode'");
    view = (View) finder.findOptionalView(source, R.id.ruby_group_in_pk_mode, null);
    target.rubyGroupInPkMode = (ViewGroup) finder.castView(view, R.id.ruby_group_in_pk_mode, "field 'rubyGroupInPkMode'");
    view = (View) finder.findOptionalView(source, R.id.player_viewing_count, null);
    target.playerArchiveViewingCountView = (TextView) finder.castView(view, R.id.player_viewing_count, "field 'playerArchiveViewingCountView'");
    view = (View) finder.findOptionalView(source, R.id.player_archive_end_at, null);
    target.playerArchiveEndAtView = (TextView) finder.castView(view, R.id.player_archive_end_at, "field 'playerArchiveEndAtView'");
    // button_prev, channel_close_button and button_back all route to onClickClose, so whichever
    // close control a layout has behaves the same.
    view = (View) finder.findOptionalView(source, R.id.button_prev, null);
    target.closeButton = view;
    // Without this guard, a layout lacking the id would throw NullPointerException at
    // setOnClickListener and abort the rest of the bind.
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View v) {
          target.onClickClose();
        }
      });
    }
    view = (View) finder.findOptionalView(source, R.id.channel_close_button, null);
    target.channelCloseButton = view;
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View v) {
          target.onClickClose();
        }
      });
    }
    view = (View) finder.findOptionalView(source, R.id.player_chat_count, null);
    target.playerChatCountView = (TextView) finder.castView(view, R.id.player_chat_count, "field 'playerChatCountView'");
    // The earn container is both a stored field and clickable, but only when the layout has it.
    view = (View) finder.findOptionalView(source, R.id.earn_container, null);
    target.headerEarnGroup = view;
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View v) {
          target.onClickEarnContainer();
        }
      });
    }
    // channel_title and channel_info both open onClickChannelInfo, but only the title is kept as a
    // field.
    view = (View) finder.findOptionalView(source, R.id.channel_title, null);
    target.channelTitleView = (TextView) finder.castView(view, R.id.channel_title, "field 'channelTitleView'");
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View v) {
          target.onClickChannelInfo();
        }
      });
    }
    // The channel follow button and btn_follow share onClickFollow; each is attached only if
    // present.
    view = (View) finder.findOptionalView(source, R.id.btn_channel_follow, null);
    target.channelFollowButton = view;
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View v) {
          target.onClickFollow();
        }
      });
    }
    view = (View) finder.findOptionalView(source, R.id.btn_follow, null);
    target.followButton = view;
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View v) {
          target.onClickFollow();
        }
      });
    }
    // These three are fields only, with no listener. headerRoot and headerRootBookmarkEditMode can
    // each be null, depending on the layout.
    view = (View) finder.findOptionalView(source, R.id.my_edit_bookmark_container, null);
    target.myEditBookmarkContainer = view;
    view = (View) finder.findOptionalView(source, R.id.header_root, null);
    target.headerRoot = view;
    view = (View) finder.findOptionalView(source, R.id.header_root_bookmark_edit_mode, null);
    target.headerRootBookmarkEditMode = view;
    // The binder again requires views from here on. headerTimeGroup and playTime are the views
    // that the hide and time-format animator listeners update.
    view = (View) finder.findRequiredView(source, R.id.header_time_group, "field 'headerTimeGroup'");
    target.headerTimeGroup = view;
    view = (View) finder.findRequiredView(source, R.id.player_chat_time, "field 'playTime'");
    target.playTime = (TextView) finder.castView(view, R.id.player_chat_time, "field 'playTime'");
    view = (View) finder.findRequiredView(source, R.id.vip_button, "field 'vipButton'");
    target.vipButton = view;
    // onClickVip is the only handler here that receives the clicked view, so it can act on the
    // source view itself.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClickVip(v);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.vip_text, "field 'vipText'");
    target.vipText = (TextView) finder.castView(view, R.id.vip_text, "field 'vipText'");
    view = (View) finder.findRequiredView(source, R.id.profile_bg_frame, "field 'headerProfileGroup'");
    target.headerProfileGroup = (ViewGroup) finder.castView(view, R.id.profile_bg_frame, "field 'headerProfileGroup'");
    // The multi-audio mode image leads to onClickHeader, as the profile icon and profile_name_area
    // do.
    view = (View) finder.findRequiredView(source, R.id.imageViewMultiAudioModeImage, "field 'imageViewMultiAudioModeImage'");
    target.imageViewMultiAudioModeImage = (ImageView) finder.castView(view, R.id.imageViewMultiAudioModeImage, "field 'imageViewMultiAudioModeImage'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClickHeader();
      }
    });
    // Mute and unmute are separate views with separate handlers. The container is stored as a
    // FrameLayout, which lets the controller work with it as a FrameLayout.
    view = (View) finder.findRequiredView(source, R.id.muteButtonContainer, "field 'muteButtonContainer'");
    target.muteButtonContainer = (FrameLayout) finder.castView(view, R.id.muteButtonContainer, "field 'muteButtonContainer'");
    view = (View) finder.findRequiredView(source, R.id.muteButton, "field 'muteButton'");
    target.muteButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClickMuteButton();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.unmuteButton, "field 'unmuteButton'");
    target.unmuteButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.onClickUnMuteButton();
      }
    });
    // From here on, the bindings only attach listeners and store no field, so unbind has nothing
    // of theirs to clear.
    view = (View) finder.findOptionalView(source, R.id.profile_name_area, null);
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View v) {
          target.onClickHeader();
        }
      });
    }
    view = (View) finder.findOptionalView(source, R.id.channel_info, null);
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View v) {
          target.onClickChannelInfo();
        }
      });
    }
    view = (View) finder.findOptionalView(source, R.id.button_back, null);
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View v) {
          target.onClickClose();
        }
      });
    }
    // The guest-call close control has its own handler, separate from the onClickClose that closes
    // the player.
    view = (View) finder.findOptionalView(source, R.id.btn_guestcall_close, null);
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View v) {
          target.onClickCloseGuestCall();
        }
      });
    }
    // Entering and leaving bookmark edit mode use two distinct optional buttons with matching
    // handlers.
    view = (View) finder.findOptionalView(source, R.id.edit_bookmark, null);
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View v) {
          target.onClickEditBookMark();
        }
      });
    }
    view = (View) finder.findOptionalView(source, R.id.end_edit_bookmark, null);
    if (view != null) {
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View v) {
          target.onClickEndEditBookMark();
        }
      });
    }
  }

  /**
   * unbind nulls each field that bind assigned, including optional fields that were already null.
   * It leaves the click listeners attached to their views. After this call, the animator
   * listeners' null checks turn them into no-ops.
   */
  @Override public void unbind(T target) {
    target.headerInfoGroup = null;
    target.headerButtonGroup = null;
    target.profileContainer = null;
    target.profileIcon = null;
    target.titleView = null;
    target.playerLiveViewerCountView = null;
    target.playerLikeCountView = null;
    target.playerRubyCountView = null;
    target.activeUserRecyclerView = null;
    target.guestProfileContainer = null;
    target.radioHeaderDim = null;
    target.guestcallProfileImage1 = null;
    target.guestcallProfileImage2 = null;
    target.guestcallProfileImage3 = null;
    target.radioModeButton = null;
    target.streamerLevelView = null;
    target.levelGroupInNormalMode = null;
    target.tvRubyCountInPkMode = null;
    target.tvWatchCountInPkMode = null;
    target.rubyGroupInPkMode = null;
    target.playerArchiveViewingCountView = null;
    target.playerArchiveEndAtView = null;
    target.closeButton = null;
    target.channelCloseButton = null;
    target.playerChatCountView = null;
    target.headerEarnGroup = null;
    target.channelTitleView = null;
    target.channelFollowButton = null;
    target.followButton = null;
    target.myEditBookmarkContainer = null;
    target.headerRoot = null;
    target.headerRootBookmarkEditMode = null;
    target.headerTimeGroup = null;
    target.playTime = null;
    target.vipButton = null;
    target.vipText = null;
    target.headerProfileGroup = null;
    target.imageViewMultiAudioModeImage = null;
    target.muteButtonContainer = null;
    target.muteButton = null;
    target.unmuteButton = null;
  }
}
