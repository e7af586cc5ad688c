/*
 * Binds CheckInPageFragment's toolbar, the content_area container (checkInContent) and the
 * check_in_group container (checkInContainer) to views of the inflated layout, failing with the
 * quoted description when an id is missing. unbind clears all three, and since field names differ
 * from ids, a renamed id needs the matching change here.
 */
package com.linecorp.linecast.ui.userpage.attendance;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class CheckInPageFragment$$ViewBinder<T extends CheckInPageFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.content_area, "field 'checkInContent'");
    target.checkInContent = finder.castView(view, R.id.content_area, "field 'checkInContent'");
    view = finder.findRequiredView(source, R.id.check_in_group, "field 'checkInContainer'");
    target.checkInContainer = finder.castView(view, R.id.check_in_group, "field 'checkInContainer'");
  }

  @Override public void unbind(T target) {
    target.toolbar = null;
    target.checkInContent = null;
    target.checkInContainer = null;
  }
}
