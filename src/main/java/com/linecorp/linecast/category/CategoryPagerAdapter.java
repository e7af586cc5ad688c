/*
 * Feeds a fragment pager with one CategoryListFragment per category, each titled by its category
 * name. The list starts empty, so the pager has no pages until categories is assigned.
 */
package com.linecorp.linecast.category;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.linecorp.linecast.apiclient.p7model.Category;

import java.util.Collections;
import java.util.List;

public final class CategoryPagerAdapter extends FragmentStatePagerAdapter {

    List<Category> categories = Collections.emptyList();

    public CategoryPagerAdapter(@NonNull FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return categories.get(position).getName();
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is built for each request, carrying its category in its arguments.
        return CategoryListFragment.newInstance(categories.get(position));
    }

    public String getDefaultNameAt(int index) {
        // Any out-of-range index, including every index while the list is empty, returns null
        // instead of throwing.
        if(index < 0 || index >= categories.size())
            return null;
        return categories.get(index).getDefaultName();
    }
}
