/*
 * Connects the profile dialog's layout views to the fragment's fields and click handlers, then
 * clears those fields again. bind looks up each view by id through the finder, which treats every
 * view as required, and casts it when the field has a narrower type than View. It then attaches a
 * debouncing listener that forwards the tap to the matching fragment method, and three of the
 * views share one handler. unbind nulls the same seven fields, so the fragment keeps no view
 * references after it.
 */
package com.linecorp.linecast.ui.p7player.dialog.profile;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.linecorp.live.R;

public class ChannelProfileDialogFragment$$ViewBinder<T extends ChannelProfileDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The root field is typed View, so no cast is needed, and tapping the backdrop closes the
    // popup.
    view = finder.findRequiredView(source, R.id.root, "field 'rootView' and method 'onClickClosePopup'");
    target.rootView = view;
    // The listener debounces rapid repeat taps before calling the fragment handler.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickClosePopup(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_apply, "field 'applyView' and method 'onClickApply'");
    target.applyView = finder.castView(view, R.id.btn_apply, "field 'applyView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickApply(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_follow, "field 'followView' and method 'onClickFollow'");
    target.followView = finder.castView(view, R.id.btn_follow, "field 'followView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickFollow(p0);
      }
    });
    // Title, description and icon all route to onClickToChannelPage, so a tap on any of them opens
    // the same channel page.
    view = finder.findRequiredView(source, R.id.title_view, "field 'titleView' and method 'onClickToChannelPage'");
    target.titleView = finder.castView(view, R.id.title_view, "field 'titleView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickToChannelPage(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.desc_view, "field 'descView' and method 'onClickToChannelPage'");
    target.descView = finder.castView(view, R.id.desc_view, "field 'descView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickToChannelPage(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.channel_icon, "field 'iconView' and method 'onClickToChannelPage'");
    target.iconView = finder.castView(view, R.id.channel_icon, "field 'iconView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickToChannelPage(p0);
      }
    });
    // homeView gets no listener; the fragment only changes its visibility in bindView.
    view = finder.findRequiredView(source, R.id.profile_home, "field 'homeView'");
    target.homeView = view;
  }

  @Override
  public void unbind(T target) {
    // Nulls exactly the fields bind set, so nothing assigned there is left behind.
    target.rootView = null;
    target.applyView = null;
    target.followView = null;
    target.titleView = null;
    target.descView = null;
    target.iconView = null;
    target.homeView = null;
  }
}
