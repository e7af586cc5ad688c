/*
 * Connects the profile social screen's layout views to the fragment's fields and click handlers,
 * and clears those fields again on unbind. bind looks up each view by resource id through the
 * Finder, casts it to the field's declared type and stores it on the target. The four clickable
 * containers get listeners that forward to onChangedSwitch or onLinkSnsUrl. unbind nulls the
 * twelve view fields but leaves the listeners on the views. bind must run before the target reads
 * any of these fields.
 */
package com.linecorp.linecast.ui.setting.profile;

import android.view.View;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class ProfileSocialFragment$$ViewBinder<T extends ProfileSocialFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView rejects a view id absent from source. The quoted text names the field or
   * method the view was wanted for, so the failure points at the right member.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.instagram_container, "field 'instagramContainer'");
    // castView returns the view typed as the receiving field, such as Toolbar or SwitchCompat. The
    // cast fails if the layout uses an incompatible widget for that id.
    target.instagramContainer = finder.castView(view, R.id.instagram_container, "field 'instagramContainer'");
    view = finder.findRequiredView(source, R.id.instagram_connect_info, "field 'instagramConnectInfo'");
    target.instagramConnectInfo = finder.castView(view, R.id.instagram_connect_info, "field 'instagramConnectInfo'");
    view = finder.findRequiredView(source, R.id.youtobe_container, "field 'youtobeContainer'");
    target.youtobeContainer = finder.castView(view, R.id.youtobe_container, "field 'youtobeContainer'");
    view = finder.findRequiredView(source, R.id.youtobe_connect_info, "field 'youtobeConnectInfo'");
    target.youtobeConnectInfo = finder.castView(view, R.id.youtobe_connect_info, "field 'youtobeConnectInfo'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.instagram_switch, "field 'instagramSwitch'");
    target.instagramSwitch = finder.castView(view, R.id.instagram_switch, "field 'instagramSwitch'");
    view = finder.findRequiredView(source, R.id.youtobe_switch, "field 'youToBeSwitch'");
    target.youToBeSwitch = finder.castView(view, R.id.youtobe_switch, "field 'youToBeSwitch'");
    view = finder.findRequiredView(source, R.id.progress, "field 'progress'");
    target.progress = finder.castView(view, R.id.progress, "field 'progress'");
    view = finder.findRequiredView(source, R.id.error, "field 'errorView'");
    target.errorView = finder.castView(view, R.id.error, "field 'errorView'");
    view = finder.findRequiredView(source, R.id.main_container, "field 'mainConainer'");
    target.mainConainer = finder.castView(view, R.id.main_container, "field 'mainConainer'");
    view = finder.findRequiredView(source, R.id.youtube_icon, "field 'youTuBeIcon'");
    target.youTuBeIcon = finder.castView(view, R.id.youtube_icon, "field 'youTuBeIcon'");
    view = finder.findRequiredView(source, R.id.instagram_icon, "field 'instagramIcon'");
    target.instagramIcon = finder.castView(view, R.id.instagram_icon, "field 'instagramIcon'");
    // Both switch containers share one handler. onChangedSwitch tells them apart by view id, so
    // these ids must match its switch cases.
    view = finder.findRequiredView(source, R.id.instagram_switch_container, "method 'onChangedSwitch'");
    // The debouncing listener drops a rapid second click, so one tap cannot start two login or
    // unlink flows at once.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onChangedSwitch(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.youtube_switch_container, "method 'onChangedSwitch'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onChangedSwitch(clickedView);
      }
    });
    // Both info rows forward to onLinkSnsUrl, which again branches on the clicked view's id.
    view = finder.findRequiredView(source, R.id.instagram_container_info, "method 'onLinkSnsUrl'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onLinkSnsUrl(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.youtobe_container_info, "method 'onLinkSnsUrl'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onLinkSnsUrl(clickedView);
      }
    });
  }

  /**
   * The same twelve fields set in bind are cleared here, so the target holds no views after its
   * view hierarchy is released.
   */
  @Override public void unbind(T target) {
    target.instagramContainer = null;
    target.instagramConnectInfo = null;
    target.youtobeContainer = null;
    target.youtobeConnectInfo = null;
    target.toolbar = null;
    target.instagramSwitch = null;
    target.youToBeSwitch = null;
    target.progress = null;
    target.errorView = null;
    target.mainConainer = null;
    target.youTuBeIcon = null;
    target.instagramIcon = null;
  }
}
