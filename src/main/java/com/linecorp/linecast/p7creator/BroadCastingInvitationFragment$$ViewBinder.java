/*
 * Binds nine views of a BroadCastingInvitationFragment to its fields by resource id from a
 * ButterKnife Finder source, and unbind clears the same nine fields, so bind and unbind must be
 * kept in step when a field is added or removed.
 */
package com.linecorp.linecast.p7creator;

import android.view.View;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class BroadCastingInvitationFragment$$ViewBinder<T extends com.linecorp.linecast.p7creator.BroadCastingInvitationFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Each pair of steps finds a view with findRequiredView, which fails with the quoted field
    // description when the id is absent, then casts it with castView to the field's declared type;
    // if a lookup fails, the fields assigned before it stay set and the rest stay unassigned.
    View view;
    view = finder.findRequiredView(source, R.id.tab_layout, "field 'tabLayout'");
    target.tabLayout = finder.castView(view, R.id.tab_layout, "field 'tabLayout'");
    view = finder.findRequiredView(source, R.id.view_pager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.view_pager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.dragView, "field 'dragView'");
    target.dragView = finder.castView(view, R.id.dragView, "field 'dragView'");
    view = finder.findRequiredView(source, R.id.sliding_layout, "field 'slidingLayout'");
    target.slidingLayout = finder.castView(view, R.id.sliding_layout, "field 'slidingLayout'");
    view = finder.findRequiredView(source, R.id.drag_direction, "field 'dragDirectionButton'");
    target.dragDirectionButton = finder.castView(view, R.id.drag_direction, "field 'dragDirectionButton'");
    view = finder.findRequiredView(source, R.id.main_content, "field 'mainContent'");
    target.mainContent = finder.castView(view, R.id.main_content, "field 'mainContent'");
    view = finder.findRequiredView(source, R.id.bottom_btns_layout, "field 'bottomBtnsLayout'");
    target.bottomBtnsLayout = finder.castView(view, R.id.bottom_btns_layout, "field 'bottomBtnsLayout'");
    view = finder.findRequiredView(source, R.id.invite_btn, "field 'inviteButton'");
    target.inviteButton = finder.castView(view, R.id.invite_btn, "field 'inviteButton'");
    view = finder.findRequiredView(source, R.id.cancel_btn, "field 'cancelButton'");
    target.cancelButton = finder.castView(view, R.id.cancel_btn, "field 'cancelButton'");
  }

  @Override
  public void unbind(T target) {
    // Nulls every field that bind set, so the target holds no view references once its layout is
    // gone; any of these fields read after unbind is null until bind runs again.
    target.tabLayout = null;
    target.viewPager = null;
    target.dragView = null;
    target.slidingLayout = null;
    target.dragDirectionButton = null;
    target.mainContent = null;
    target.bottomBtnsLayout = null;
    target.inviteButton = null;
    target.cancelButton = null;
  }
}
