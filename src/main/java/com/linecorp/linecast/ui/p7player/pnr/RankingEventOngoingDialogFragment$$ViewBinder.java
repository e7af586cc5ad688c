/*
 * Looks up the title, period, tab layout and view pager of RankingEventOngoingDialogFragment and
 * stores them in its fields. It routes taps on close, background and content to the matching
 * fragment methods through debouncing listeners, which ignore rapid repeat taps. All seven lookups
 * are required, so any missing id fails the bind. Unbind clears only the four fields and leaves
 * the click listeners on the views.
 */
package com.linecorp.linecast.ui.p7player.pnr;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.google.android.material.tabs.TabLayout;
import com.linecorp.live.R;

public class RankingEventOngoingDialogFragment$$ViewBinder<T extends RankingEventOngoingDialogFragment> implements ButterKnife.ViewBinder<T> {

  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    target.title = finder.castView((View) finder.findRequiredView(source, androidx.media.R.id.title, "field 'title'"), androidx.media.R.id.title, "field 'title'");
    target.period = finder.castView((View) finder.findRequiredView(source, R.id.period, "field 'period'"), R.id.period, "field 'period'");
    target.tabLayout = finder.castView((View) finder.findRequiredView(source, R.id.tab_layout, "field 'tabLayout'"), R.id.tab_layout, "field 'tabLayout'");
    target.viewPager = finder.castView((View) finder.findRequiredView(source, R.id.view_pager, "field 'viewPager'"), R.id.view_pager, "field 'viewPager'");
    // The view variable is reused for each click target. Each listener captures target rather than
    // view, so reassigning view does not change which method is called.
    view = (View) finder.findRequiredView(source, R.id.close, "method 'onClickClose'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickClose();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.background, "method 'onClickBackground'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickBackground();
      }
    });
    // Setting a click listener makes the content view clickable, so taps on it are consumed there
    // and go to onClickContent.
    view = (View) finder.findRequiredView(source, R.id.content, "method 'onClickContent'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickContent();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.title = null;
    target.period = null;
    target.tabLayout = null;
    target.viewPager = null;
  }
}
