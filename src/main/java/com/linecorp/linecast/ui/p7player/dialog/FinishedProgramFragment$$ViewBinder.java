/*
 * Connects the finished-program screen's layout to its fragment. bind fetches each required view
 * by id and casts it into the fragment's field. It also gives the channel view and back button
 * debouncing listeners that call onClickToChannelPage and onClickTClose. unbind nulls the four
 * view fields, and the fragment calls it from onDestroyView.
 */
package com.linecorp.linecast.ui.p7player.dialog;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.linecorp.live.R;

public class FinishedProgramFragment$$ViewBinder<T extends FinishedProgramFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.background_image, "field 'backgroundImage'");
    target.backgroundImage = finder.castView(view, R.id.background_image, "field 'backgroundImage'");
    // The profile_image id is stored in the field named profileView, so both names refer to the
    // same view.
    view = finder.findRequiredView(source, R.id.profile_image, "field 'profileView'");
    target.profileView = finder.castView(view, R.id.profile_image, "field 'profileView'");
    view = finder.findRequiredView(source, R.id.description, "field 'descriptionView'");
    target.descriptionView = finder.castView(view, R.id.description, "field 'descriptionView'");
    view = finder.findRequiredView(source, R.id.progress, "field 'progress'");
    target.progress = finder.castView(view, R.id.progress, "field 'progress'");
    // channel_view and button_prev are looked up only to attach listeners; neither is kept in a
    // field, so unbind leaves them alone.
    view = finder.findRequiredView(source, R.id.channel_view, "method 'onClickToChannelPage'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View v) {
          target.onClickToChannelPage();
        }
      });
    view = finder.findRequiredView(source, R.id.button_prev, "method 'onClickTClose'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View v) {
          target.onClickTClose();
        }
      });
  }

  @Override public void unbind(T target) {
    target.backgroundImage = null;
    target.profileView = null;
    target.descriptionView = null;
    target.progress = null;
  }
}
