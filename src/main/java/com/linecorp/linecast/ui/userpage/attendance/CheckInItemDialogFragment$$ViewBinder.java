/*
 * Wires CheckInItemDialogFragment's five view fields and two click handlers to views found in a
 * source, and clears those fields on unbind.
 */
package com.linecorp.linecast.ui.userpage.attendance;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.linecorp.live.R;

public class CheckInItemDialogFragment$$ViewBinder<T extends CheckInItemDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is absent, and the quoted text names the field in that
    // error; castView converts the view to the field's declared type.
    view = finder.findRequiredView(source, R.id.check_in_item_icon, "field 'itemIcon'");
    target.itemIcon = finder.castView(view, R.id.check_in_item_icon, "field 'itemIcon'");
    view = finder.findRequiredView(source, R.id.check_in_reward_num, "field 'itemRewardNum'");
    target.itemRewardNum = finder.castView(view, R.id.check_in_reward_num, "field 'itemRewardNum'");
    view = finder.findRequiredView(source, R.id.check_in_reward_content, "field 'itemRewardContent'");
    target.itemRewardContent = finder.castView(view, R.id.check_in_reward_content, "field 'itemRewardContent'");
    view = finder.findRequiredView(source, R.id.check_in_item_intro, "field 'itemRewardIntro'");
    target.itemRewardIntro = finder.castView(view, R.id.check_in_item_intro, "field 'itemRewardIntro'");
    view = finder.findRequiredView(source, R.id.vip_icon, "field 'vipIcon'");
    target.vipIcon = finder.castView(view, R.id.vip_icon, "field 'vipIcon'");
    view = finder.findRequiredView(source, R.id.ok_btn, "method 'onOkButtonClick'");
    // The debouncing listener drops clicks that follow another too closely, so a double tap calls
    // onOkButtonClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onOkButtonClick();
      }
    });
    view = finder.findRequiredView(source, R.id.check_in_dia_close, "method 'onCloseButtonClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCloseButtonClick();
      }
    });
  }

  /**
   * Nulls only the five view fields; the click listeners set in bind stay on their views.
   */
  @Override
  public void unbind(T target) {
    target.itemIcon = null;
    target.itemRewardNum = null;
    target.itemRewardContent = null;
    target.itemRewardIntro = null;
    target.vipIcon = null;
  }
}
