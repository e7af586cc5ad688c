/*
 * Fills MyPageListFragment's three view fields from a source by resource id. bind() looks up each
 * required view and casts it to the field's type, reporting the field name if it fails. unbind()
 * sets all three back to null so the fragment holds no view references once its view is gone.
 */
package com.linecorp.linecast.ui.userpage;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.booking.rtlviewpager.RtlViewPager;
import com.google.android.material.tabs.TabLayout;
import com.linecorp.live.R;

public class MyPageListFragment$$ViewBinder<T extends com.linecorp.linecast.ui.userpage.MyPageListFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.content_view, "field 'contentView'");
    target.contentView = finder.castView(view, R.id.content_view, "field 'contentView'");
    view = finder.findRequiredView(source, R.id.viewpager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.viewpager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.tabs, "field 'tabLayout'");
    target.tabLayout = finder.castView(view, R.id.tabs, "field 'tabLayout'");
  }

  @Override
  public void unbind(T target) {
    // Clearing the fields here is why MyPageListFragment clears its tab listeners before calling
    // unbind.
    target.contentView = null;
    target.viewPager = null;
    target.tabLayout = null;
  }
}
