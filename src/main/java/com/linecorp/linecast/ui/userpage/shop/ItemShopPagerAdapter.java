/*
 * Supplies a ViewPager with one ItemShopListFragment per shop category, titled by the category
 * name. setCategories swaps the backing list and calls notifyDataSetChanged. Each list fragment's
 * DataSetObserver is registered while its page exists, so that change notification also reaches
 * the live pages.
 */
package com.linecorp.linecast.ui.userpage.shop;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.linecorp.linecast.apiclient.p7model.ItemShopCategoryView;

import java.util.ArrayList;
import java.util.List;

public final class ItemShopPagerAdapter extends FragmentStatePagerAdapter {

    private List<ItemShopCategoryView> categories = new ArrayList<>();

    public ItemShopPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * A null list is ignored and the current pages stay. A non-null list is stored by reference,
     * not copied, so getCount follows later edits to it.
     */
    public final void setCategories(List<ItemShopCategoryView> newCategories) {
        if (newCategories == null)
            return;

        categories = newCategories;
        notifyDataSetChanged();
    }

    @Override
    public final Fragment getItem(int position) {
        return ItemShopListFragment.newInstance(categories.get(position).getCategoryName());
    }

    @NonNull
    @Override
    public final Object instantiateItem(@NonNull ViewGroup container, int position) {
        // Registering here and unregistering in destroyItem keeps each fragment subscribed only
        // while its page is instantiated.
        Object item = super.instantiateItem(container, position);
        if (item instanceof ItemShopListFragment) {
            registerDataSetObserver(
                    ((ItemShopListFragment) item).getDataSetObserver());
        }
        return item;
    }

    @Override
    public final void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.destroyItem(container, position, object);
        if (object instanceof ItemShopListFragment) {
            unregisterDataSetObserver(((ItemShopListFragment) object).getDataSetObserver());
        }
    }

    @Override
    public final int getCount() {
        return categories.size();
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        ItemShopCategoryView category = categories.get(position);
        // A null entry gets the fixed "unknown title" fallback instead of failing.
        return category != null ? category.getCategoryName() : "unknown title";
    }
}
