/*
 * Supplies ViewPager pages built from an item list while reusing page holders. instantiateItem
 * takes a holder from the recycled queue, or has the factory create one, binds the item and adds
 * its view; destroyItem calls onRecycle, removes the view and queues the holder again. Active
 * holders are tracked by position for lookups through getViewAt and findHolder. Because
 * getItemPosition always answers POSITION_NONE, each setItems or removeItem call has the pager
 * drop and rebuild its pages.
 */
package com.linecorp.linecast.ui.common.pager;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.google.common.collect.Iterables;
import com.google.common.base.Predicate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

/**
 * ViewPager용 어댑터. 뷰 홀더를 재사용한다.
 */
public final class RecyclePagerAdapter<T> extends PagerAdapter implements com.viewpagerindicator.IconPagerAdapter {

    /**
     * Called only when the recycled queue is empty; the page position is passed as cacheKey.
     */
    public interface HolderFactory<T> {
        PageHolder<T> create(ViewGroup parent, T item, int cacheKey);
    }

    public interface TitleProvider {
        CharSequence getTitle(int position);
    }

    /**
     * A holder may be rebound to a different item after recycling, so bind must overwrite every
     * view it sets.
     */
    public abstract static class PageHolder<T> {
        public final View view;

        public PageHolder(View view) { this.view = view; }
        public abstract void bind(T item);
        public void onRecycle() {}
    }

    private ArrayList<T> items = new ArrayList<>();
    /**
     * Keyed by page position; only holders created with attach true are added.
     */
    private HashMap<Integer, PageHolder<T>> activeHolders = new HashMap<>();
    /**
     * FIFO queue; any queued holder is reused for any item, whatever factory call created it.
     */
    Queue<PageHolder<T>> recycledHolders = new LinkedList<>();

    @Nullable public TitleProvider titleProvider;
    private HolderFactory factory;
    private int viewTypeCount;

    public RecyclePagerAdapter(HolderFactory factory, int viewTypeCount) {
        this.factory = factory;
        this.viewTypeCount = viewTypeCount;
    }

    @Override
    public final int getIconResId(int index) { return viewTypeCount; }

    @Override
    public final int getCount() { return items.size(); }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        return view == ((PageHolder) object).view;
    }

    /**
     * Returning POSITION_NONE makes the pager destroy and recreate every page after
     * notifyDataSetChanged, so pages always show the current list.
     */
    @Override
    public final int getItemPosition(Object object) { return POSITION_NONE; }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        return instantiateAt(container, position, true);
    }

    /**
     * Returns null for a position at or past the end. With attach false the view is still added to
     * the container, but getViewAt and findHolder cannot see it.
     */
    public final Object instantiateAt(ViewGroup container, int position, boolean attach) {
        if (items.size() <= position) { return null; }

        PageHolder<T> holder = recycledHolders.poll();
        T item = items.get(position);

        if (holder == null) {
            holder = factory.create(container, item, position);
        }

        holder.bind(item);
        container.addView(holder.view);

        if (attach) { activeHolders.put(position, holder); }
        return holder;
    }

    /**
     * onRecycle runs before the view is removed, then the holder becomes available to the next
     * instantiateAt.
     */
    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        final PageHolder<T> holder = (PageHolder<T>) object;
        holder.onRecycle();
        container.removeView(holder.view);

        recycledHolders.add(holder);
        activeHolders.remove(position);
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        if (titleProvider != null) {
            return titleProvider.getTitle(position);
        }

        return super.getPageTitle(position);
    }

    /**
     * A null collection just empties the list.
     */
    public final void setItems(Collection<T> items) {
        this.items.clear();

        if (items != null) { this.items.addAll(items); }

        notifyDataSetChanged();
    }

    public final View getViewAt(int position) {
        PageHolder holder = activeHolders.get(position);

        if (holder != null) { return holder.view; }
        else { return null; }
    }

    /**
     * Returns null when no item matches or when the first matching position has no active holder.
     */
    public final PageHolder<T> findHolder(Predicate<T> predicate) {
        int index = Iterables.indexOf(items, predicate);
        if (index < 0) { return null; }

        return activeHolders.get(index);
    }

    /**
     * Throws for a position outside the list, unlike removeItem.
     */
    public final T getItem(int position) {
        return items.get(position);
    }

    /**
     * Out-of-range positions are ignored without notifying.
     */
    public final void removeItem(int position) {
        if (position < 0 || position >= getCount()) {
            return;
        }

        items.remove(position);
        notifyDataSetChanged();
    }
}
