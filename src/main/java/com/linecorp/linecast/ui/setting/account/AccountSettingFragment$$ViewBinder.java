/*
 * Connects an account settings fragment to its inflated layout. bind looks up each view by ID,
 * casts it, and stores it in the matching fragment field. It then attaches click listeners that
 * forward the logout and delete rows to onClick, and the three provider rows to onChangedSwitch.
 * unbind later clears the ten view fields. The fragment must not touch those fields before bind
 * runs or after unbind.
 */
package com.linecorp.linecast.ui.setting.account;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.linecorp.live.R;

public class AccountSettingFragment$$ViewBinder<T extends AccountSettingFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the ID is missing from the source, and the description string
    // names the affected field in that failure, so a layout that lacks any of these IDs cannot be
    // bound.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    // castView converts the found view to the field's declared type, here a Toolbar. The same
    // lookup-then-cast pair repeats for every field below.
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.main_container, "field 'mainConainer'");
    target.mainConainer = finder.castView(view, R.id.main_container, "field 'mainConainer'");
    view = finder.findRequiredView(source, R.id.progress, "field 'progress'");
    target.progress = finder.castView(view, R.id.progress, "field 'progress'");
    view = finder.findRequiredView(source, R.id.error, "field 'errorView'");
    target.errorView = finder.castView(view, R.id.error, "field 'errorView'");
    view = finder.findRequiredView(source, R.id.facebook_switch, "field 'facebookSwitch'");
    target.facebookSwitch = finder.castView(view, R.id.facebook_switch, "field 'facebookSwitch'");
    view = finder.findRequiredView(source, R.id.google_switch, "field 'googleSwitch'");
    target.googleSwitch = finder.castView(view, R.id.google_switch, "field 'googleSwitch'");
    view = finder.findRequiredView(source, R.id.twitter_switch, "field 'twitterSwitch'");
    target.twitterSwitch = finder.castView(view, R.id.twitter_switch, "field 'twitterSwitch'");
    view = finder.findRequiredView(source, R.id.facebook_connect_info, "field 'facebookTextView'");
    target.facebookTextView = finder.castView(view, R.id.facebook_connect_info, "field 'facebookTextView'");
    view = finder.findRequiredView(source, R.id.google_connect_info, "field 'googleTextView'");
    target.googleTextView = finder.castView(view, R.id.google_connect_info, "field 'googleTextView'");
    view = finder.findRequiredView(source, R.id.twitter_connect_info, "field 'twitterTextView'");
    target.twitterTextView = finder.castView(view, R.id.twitter_connect_info, "field 'twitterTextView'");
    // The logout row and the delete row share one handler, and onClick tells them apart by view
    // ID. Changing an ID here means changing the switch in onClick too.
    view = finder.findRequiredView(source, R.id.logout_container, "method 'onClick'");
    // DebouncingOnClickListener drops a click that arrives while an earlier debounced click is
    // still pending, so a quick double tap calls the fragment once instead of twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.delete_account_view, "method 'onClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    // The click listener goes on the whole provider container, not on the switch. onChangedSwitch
    // reads the switch's current checked state to decide whether to link or unlink.
    view = finder.findRequiredView(source, R.id.facebook_container, "method 'onChangedSwitch'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangedSwitch(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.google_container, "method 'onChangedSwitch'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangedSwitch(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.twitter_container, "method 'onChangedSwitch'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChangedSwitch(p0);
      }
    });
  }

  /**
   * Only the field references are cleared here. The click listeners set in bind stay attached to
   * the views and keep a reference to the target.
   */
  @Override public void unbind(T target) {
    target.toolbar = null;
    target.mainConainer = null;
    target.progress = null;
    target.errorView = null;
    target.facebookSwitch = null;
    target.googleSwitch = null;
    target.twitterSwitch = null;
    target.facebookTextView = null;
    target.googleTextView = null;
    target.twitterTextView = null;
  }
}
