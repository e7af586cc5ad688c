/*
 * Binds the views of the streamer page fragment's layout to its fields and attaches click handlers
 * to the interactive ones. bind finds each required id in the source, casts it to the field's
 * type, and for clickable views sets a debouncing listener that calls back into the fragment.
 * Several menu views share one handler that receives the clicked view. unbind clears the fields
 * but leaves the listeners attached.
 */
package com.linecorp.linecast.ui.streamerpage;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.linecorp.live.R;

/**
 * The generic bound lets this binder serve the fragment or any subclass that inherits its
 * annotated fields.
 */
public class StreamerPageEndFragment$$ViewBinder<T extends StreamerPageEndFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each required lookup throws with the quoted description if the id is missing, so the layout
    // must contain all of these ids.
    view = finder.findRequiredView(source, R.id.swipelayout, "field 'swipelayout'");
    target.swipelayout = finder.castView(view, R.id.swipelayout, "field 'swipelayout'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.appbar, "field 'appBarLayout'");
    target.appBarLayout = finder.castView(view, R.id.appbar, "field 'appBarLayout'");
    // The description names both the field and the method because the same view serves both, and
    // it appears in the error message if the view is missing.
    view = finder.findRequiredView(source, R.id.follow_button, "field 'followButton' and method 'onClickFollow'");
    target.followButton = finder.castView(view, R.id.follow_button, "field 'followButton'");
    // The listener is final-captured over target. DebouncingOnClickListener drops further clicks
    // until the pending one has been handled, so a quick double tap calls onClickFollow only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.onClickFollow();
      }
    });
    view = finder.findRequiredView(source, R.id.chat_button, "field 'chatButton' and method 'onChatButtonClick'");
    target.chatButton = finder.castView(view, R.id.chat_button, "field 'chatButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.onChatButtonClick();
      }
    });
    // The back view, pledge, share, more and profile views all route to onClickOptionMenu with the
    // clicked view, so that method must tell them apart by the view passed in.
    view = finder.findRequiredView(source, R.id.back_menu, "field 'backView' and method 'onClickOptionMenu'");
    target.backView = finder.castView(view, R.id.back_menu, "field 'backView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.onClickOptionMenu(v);
      }
    });
    // The group holding the follow and chat buttons is bound for its field only, with no listener.
    view = finder.findRequiredView(source, R.id.buttonGroup, "field 'followAndChatView'");
    target.followAndChatView = finder.castView(view, R.id.buttonGroup, "field 'followAndChatView'");
    view = finder.findRequiredView(source, R.id.pledge_menu, "field 'pledgeView' and method 'onClickOptionMenu'");
    target.pledgeView = finder.castView(view, R.id.pledge_menu, "field 'pledgeView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.onClickOptionMenu(v);
      }
    });
    // The pledge icon and its badge have no listeners, so clicks on them reach only whatever their
    // parent pledge menu handles.
    view = finder.findRequiredView(source, R.id.pledge_icon, "field 'pledgeIconView'");
    target.pledgeIconView = finder.castView(view, R.id.pledge_icon, "field 'pledgeIconView'");
    view = finder.findRequiredView(source, R.id.pledge_new_icon, "field 'pledgeBadgeView'");
    target.pledgeBadgeView = finder.castView(view, R.id.pledge_new_icon, "field 'pledgeBadgeView'");
    view = finder.findRequiredView(source, R.id.share_menu, "field 'shareView' and method 'onClickOptionMenu'");
    target.shareView = finder.castView(view, R.id.share_menu, "field 'shareView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.onClickOptionMenu(v);
      }
    });
    view = finder.findRequiredView(source, R.id.more_icon, "field 'moreView' and method 'onClickOptionMenu'");
    target.moreView = finder.castView(view, R.id.more_icon, "field 'moreView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.onClickOptionMenu(v);
      }
    });
    view = finder.findRequiredView(source, R.id.title_view, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.title_view, "field 'titleView'");
    view = finder.findRequiredView(source, R.id.follow_button_container, "field 'followButtonContainer'");
    target.followButtonContainer = finder.castView(view, R.id.follow_button_container, "field 'followButtonContainer'");
    view = finder.findRequiredView(source, R.id.streamer_bar_container, "field 'streamerBarContainer'");
    target.streamerBarContainer = finder.castView(view, R.id.streamer_bar_container, "field 'streamerBarContainer'");
    // This profile view shares the option-menu handler too, so it must stay distinguishable inside
    // onClickOptionMenu.
    view = finder.findRequiredView(source, R.id.my_streamer_bar_profile, "field 'myStreamerProfile' and method 'onClickOptionMenu'");
    target.myStreamerProfile = finder.castView(view, R.id.my_streamer_bar_profile, "field 'myStreamerProfile'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.onClickOptionMenu(v);
      }
    });
    view = finder.findRequiredView(source, R.id.birthday_banner_container, "field 'birthdayBannerContainer'");
    target.birthdayBannerContainer = finder.castView(view, R.id.birthday_banner_container, "field 'birthdayBannerContainer'");
    // The banner view gets its own handler, which takes no arguments, while its container above is
    // bound without one.
    view = finder.findRequiredView(source, R.id.birthday_banner_view, "field 'birthdayBannerView' and method 'onClickBirthdayBanner'");
    target.birthdayBannerView = finder.castView(view, R.id.birthday_banner_view, "field 'birthdayBannerView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.onClickBirthdayBanner();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the fields are nulled here. The listeners set in bind stay on their views, and any
    // field added to bind needs a matching line.
    target.swipelayout = null;
    target.toolbar = null;
    target.appBarLayout = null;
    target.followButton = null;
    target.chatButton = null;
    target.backView = null;
    target.followAndChatView = null;
    target.pledgeView = null;
    target.pledgeIconView = null;
    target.pledgeBadgeView = null;
    target.shareView = null;
    target.moreView = null;
    target.titleView = null;
    target.followButtonContainer = null;
    target.streamerBarContainer = null;
    target.myStreamerProfile = null;
    target.birthdayBannerContainer = null;
    target.birthdayBannerView = null;
  }
}
