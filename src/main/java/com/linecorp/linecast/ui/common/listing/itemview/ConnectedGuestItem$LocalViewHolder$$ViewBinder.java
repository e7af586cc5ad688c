/*
 * Fills a ConnectedGuestItem holder's profile container, user name and level fields from views
 * found by id in its item view, and clears them on unbind.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class ConnectedGuestItem$LocalViewHolder$$ViewBinder<T extends ConnectedGuestItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is absent, and castView fails when the view's type
    // differs from the field; the quoted field name only labels that error.
    view = finder.findRequiredView(source, R.id.profile_container, "field 'profileContainer'");
    target.profileContainer = finder.castView(view, R.id.profile_container, "field 'profileContainer'");
    view = finder.findRequiredView(source, R.id.user_name, "field 'userName'");
    target.userName = finder.castView(view, R.id.user_name, "field 'userName'");
    view = finder.findRequiredView(source, R.id.level, "field 'level'");
    target.level = finder.castView(view, R.id.level, "field 'level'");
  }

  @Override public void unbind(T target) {
    target.profileContainer = null;
    target.userName = null;
    target.level = null;
  }
}
