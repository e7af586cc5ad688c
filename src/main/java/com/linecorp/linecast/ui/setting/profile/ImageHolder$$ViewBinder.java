/*
 * Generated binder for ImageHolder. bind finds each required view in the inflated layout, casts it
 * into the holder's field, and attaches debounced click listeners that forward to onClickItem and
 * onClickDelete. unbind clears the fields again.
 */
package com.linecorp.linecast.ui.setting.profile;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.linecorp.live.R;

public class ImageHolder$$ViewBinder<T extends ImageHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails on a missing id, and the description string names the field and
    // method in that error.
    view = finder.findRequiredView(source, R.id.imageView, "field 'imageView' and method 'onClickItem'");
    target.imageView = finder.castView(view, R.id.imageView, "field 'imageView'");
    // The listener routes through DebouncingOnClickListener, which drops rapid repeat clicks
    // before calling the holder's handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickItem(v);
      }
    });
    view = finder.findRequiredView(source, R.id.deleteButton, "field 'deleteView' and method 'onClickDelete'");
    target.deleteView = finder.castView(view, R.id.deleteButton, "field 'deleteView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickDelete(v);
      }
    });
    view = finder.findRequiredView(source, R.id.progress, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progress, "field 'progressBar'");
  }

  @Override
  public void unbind(T target) {
    // Clearing the fields stops the holder from keeping references to the inflated views after
    // unbinding.
    target.imageView = null;
    target.deleteView = null;
    target.progressBar = null;
  }
}
