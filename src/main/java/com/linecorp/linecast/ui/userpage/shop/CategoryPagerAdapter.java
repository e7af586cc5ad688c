/*
 * Pages the shop by category, creating one ItemShopListFragment per category name. Each page's
 * adapterObserver is registered when the page is instantiated and unregistered when it is
 * destroyed. setCategories then reaches every live page through notifyDataSetChanged, and each
 * page reloads its rows from its parent.
 */
package com.linecorp.linecast.ui.userpage.shop;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.linecorp.linecast.apiclient.p7model.ItemShopCategoryView;

import java.util.ArrayList;
import java.util.List;

public final class CategoryPagerAdapter extends FragmentStatePagerAdapter {

  private List<ItemShopCategoryView> categories = new ArrayList<>();

  public CategoryPagerAdapter(FragmentManager fm) {
    super(fm);
  }

  /**
   * A null list is ignored, so the pages keep the previous categories and are not notified.
   */
  public final void setCategories(List<ItemShopCategoryView> categories) {
    if (categories == null) {
      return;
    }
    // The caller's list is kept as given, not copied.
    this.categories = categories;
    notifyDataSetChanged();
  }

  @Override
  public final Fragment getItem(int position) {
    ItemShopCategoryView category = this.categories.get(position);
    return ItemShopListFragment.newInstance(category.getCategoryName());
  }

  @Override
  public final Object instantiateItem(ViewGroup container, int position) {
    Object object = super.instantiateItem(container, position);

    if (object instanceof ItemShopListFragment) {
      registerDataSetObserver(((ItemShopListFragment) object).getDataSetObserver());
    }

    return object;
  }

  @Override
  public final void destroyItem(ViewGroup container, int position, Object object) {
    super.destroyItem(container, position, object);

    if (object instanceof ItemShopListFragment) {
      unregisterDataSetObserver(((ItemShopListFragment) object).getDataSetObserver());
    }
  }

  @Override
  public final int getCount() {
    return this.categories.size();
  }

  @Override
  public final CharSequence getPageTitle(int position) {
    ItemShopCategoryView view = this.categories.get(position);
    if (view != null) {
      return view.getCategoryName();
    }
    // Only a null entry in the list gets this fallback title.
    return "unknown title";
  }
}
