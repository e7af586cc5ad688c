/*
 * Wires the finished-broadcast screen's views to its fragment. bind looks up each required view by
 * id in the source and stores it in the matching target field. It also attaches debouncing click
 * listeners that forward to the fragment's showProfile, share, follow and close methods. unbind
 * clears the same fields that bind set, so the fragment keeps no views once its view hierarchy is
 * gone. The fragment calls bind from onCreateView and unbind from onDestroyView.
 */
package com.linecorp.linecast.ui.p7player.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.linecorp.live.R;

public class FinishedBroadcastDialogFragment$$ViewBinder<T extends FinishedBroadcastDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted text names the field or method the view serves, and it appears only in the error
    // raised when the required view is missing from the layout.
    view = finder.findRequiredView(source, R.id.background_image, "field 'backgroundImage'");
    target.backgroundImage = finder.castView(view, R.id.background_image, "field 'backgroundImage'");
    view = finder.findRequiredView(source, R.id.profile_image, "field 'profileImage' and method 'showProfile'");
    target.profileImage = finder.castView(view, R.id.profile_image, "field 'profileImage'");
    // DebouncingOnClickListener drops rapid repeat clicks, so a quick double tap opens the profile
    // once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View v) {
          target.showProfile();
        }
      });
    view = finder.findRequiredView(source, R.id.play_time, "field 'playTime'");
    target.playTime = finder.castView(view, R.id.play_time, "field 'playTime'");
    view = finder.findRequiredView(source, R.id.title_people_count, "field 'viewerCount'");
    target.viewerCount = finder.castView(view, R.id.title_people_count, "field 'viewerCount'");
    view = finder.findRequiredView(source, R.id.title_total_fan_count, "field 'totalFansCount'");
    target.totalFansCount = finder.castView(view, R.id.title_total_fan_count, "field 'totalFansCount'");
    view = finder.findRequiredView(source, R.id.title_new_fan_count, "field 'newFansCount'");
    target.newFansCount = finder.castView(view, R.id.title_new_fan_count, "field 'newFansCount'");
    view = finder.findRequiredView(source, R.id.btn_share, "field 'btnShare' and method 'share'");
    // btnShare and btnFollow are declared as plain View, so no cast is needed.
    target.btnShare = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View v) {
          target.share();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_follow, "field 'btnFollow' and method 'follow'");
    target.btnFollow = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View v) {
          target.follow();
        }
      });
    view = finder.findRequiredView(source, R.id.message, "field 'titleMessage'");
    target.titleMessage = finder.castView(view, R.id.message, "field 'titleMessage'");
    // button_prev only receives a click listener and has no field, so unbind has nothing to clear
    // for it.
    view = finder.findRequiredView(source, R.id.button_prev, "method 'close'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View v) {
          target.close();
        }
      });
  }

  @Override public void unbind(T target) {
    target.backgroundImage = null;
    target.profileImage = null;
    target.playTime = null;
    target.viewerCount = null;
    target.totalFansCount = null;
    target.newFansCount = null;
    target.btnShare = null;
    target.btnFollow = null;
    target.titleMessage = null;
  }
}
