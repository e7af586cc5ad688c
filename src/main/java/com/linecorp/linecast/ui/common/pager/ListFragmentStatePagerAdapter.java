/*
 * Pages a list of items as fragments. Every page gets a fresh fragment from the FragmentFactory,
 * and each time a page is instantiated the factory binds that fragment to the item chosen through
 * LoopPager.toRealPosition. Fragments currently in the pager are kept in a map keyed by pager
 * position until destroyItem removes them.
 */
package com.linecorp.linecast.ui.common.pager;

import android.os.Parcelable;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.pager.widget.LoopPager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

public final class ListFragmentStatePagerAdapter<T> extends FragmentStatePagerAdapter {
    private boolean looping = false;
    public ArrayList<T> items = new ArrayList<>();
    public HashMap<Integer, Fragment> fragments = new HashMap<>();
    public FragmentFactory factory;

    public ListFragmentStatePagerAdapter(FragmentManager fm, FragmentFactory<T> factory) {
        super(fm);
        this.factory = factory;
        // looping is always true once constructed, so every position is mapped through
        // toRealPosition before indexing items.
        looping = true;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    public final void setItems(Collection<T> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        int realPosition = looping ? LoopPager.toRealPosition(position, items.size()) : position;
        T item = items.get(realPosition);
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // Binding runs on every instantiation, including when the superclass returns an existing
        // fragment.
        factory.bindFragment(fragment, item);
        // Keyed by the pager position, not by the item index.
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public final Fragment getItem(int position) {
        return factory.createFragment();
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public final Parcelable saveState() {
        // Returning null means the adapter hands no saved page state to the pager.
        return null;
    }

    public interface FragmentFactory<T> {
        Fragment createFragment();
        void bindFragment(Fragment fragment, T item);
    }
}
