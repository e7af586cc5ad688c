/*
 * Binds CheckInPageDialogFragment's close button and routes its clicks to onCloseButtonClick
 * through a DebouncingOnClickListener, which drops a tap that closely follows an earlier one.
 * unbind clears the button field once the view is destroyed.
 */
package com.linecorp.linecast.ui.userpage.attendance;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.linecorp.live.R;

public class CheckInPageDialogFragment$$ViewBinder<T extends CheckInPageDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.check_in_dialog_close, "field 'closeBtn' and method 'onCloseButtonClick'");
    target.closeBtn = finder.castView(view, R.id.check_in_dialog_close, "field 'closeBtn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCloseButtonClick();
      }
    });
  }

  @Override public void unbind(T target) {
    target.closeBtn = null;
  }
}
