package com.linecorp.linecast.ui.userpage.shop;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;

import com.linecorp.live.R;

/**
 * DO NOT EDIT! Automatically generated!
 */
public class ItemShopListFragment$$ViewBinder<T extends ItemShopListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    target.swipeRefreshLayout = finder.castView(finder.findRequiredView(source, R.id.swipeLayout, "field 'swipeRefreshLayout'"), R.id.swipeLayout, "field 'swipeRefreshLayout'");
    target.recyclerView = finder.castView(finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'"), R.id.recyclerView, "field 'recyclerView'");
    target.emptyView = finder.findRequiredView(source, R.id.emptyView, "field 'emptyView'");
  }

  @Override public void unbind(T target) {
    target.swipeRefreshLayout = null;
    target.recyclerView = null;
    target.emptyView = null;
  }
}
