/*
 * Connects the six view fields of VipPrivilegeListFragment to views in a layout, and clears them
 * again.
 */
package com.linecorp.linecast.ui.userpage.vip;

import android.view.View;

import butterknife.ButterKnife;

import com.linecorp.live.R;

/**
 * The type bound is the fragment class, so the binder reads and writes its package-visible fields
 * directly.
 */
public class VipPrivilegeListFragment$$ViewBinder<T extends com.linecorp.linecast.ui.userpage.vip.VipPrivilegeListFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.item_title, "field 'itemTitle'");
    target.itemTitle = finder.castView(view, R.id.item_title, "field 'itemTitle'");
    view = finder.findRequiredView(source, R.id.item_detail_content, "field 'itemDetailContent'");
    target.itemDetailContent = finder.castView(view, R.id.item_detail_content, "field 'itemDetailContent'");
    view = finder.findRequiredView(source, R.id.item_detail_content1, "field 'itemDetailContent1'");
    target.itemDetailContent1 = finder.castView(view, R.id.item_detail_content1, "field 'itemDetailContent1'");
    view = finder.findRequiredView(source, R.id.item_detail_content2, "field 'itemDetailContent2'");
    target.itemDetailContent2 = finder.castView(view, R.id.item_detail_content2, "field 'itemDetailContent2'");
    view = finder.findRequiredView(source, R.id.item_detail_content2_container, "field 'content2_container'");
    target.content2_container = finder.castView(view, R.id.item_detail_content2_container, "field 'content2_container'");
    view = finder.findRequiredView(source, R.id.item_image_container, "field 'itemImageContainer'");
    target.itemImageContainer = finder.castView(view, R.id.item_image_container, "field 'itemImageContainer'");
  }

  @Override
  public void unbind(T target) {
    target.itemTitle = null;
    target.itemDetailContent = null;
    target.itemDetailContent1 = null;
    target.itemDetailContent2 = null;
    target.content2_container = null;
    target.itemImageContainer = null;
  }
}
