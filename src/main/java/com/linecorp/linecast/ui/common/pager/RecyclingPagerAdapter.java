/*
 * Pages a list of items as plain views held by PageHolder objects, and reuses holders instead of
 * creating a view for every page. instantiateItem takes a holder from the recycled queue or asks
 * the PageHolderFactory for one, binds the item, and records the holder by position. destroyItem
 * calls onRecycle, detaches the view and queues the holder for the next page. The position map
 * lets callers reach the view or holder of any page that is currently instantiated.
 */
package com.linecorp.linecast.ui.common.pager;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

public final class RecyclingPagerAdapter<T> extends PagerAdapter implements com.viewpagerindicator.IconPagerAdapter {
    private ArrayList<T> items = new ArrayList<>();
    private HashMap<Integer, PageHolder<T>> holders = new HashMap<>();
    /**
     * Unbounded first-in first-out queue of detached holders; any holder may be reused for any
     * item.
     */
    Queue<PageHolder<T>> recycledHolders = new LinkedList<>();

    private PageHolderFactory holderFactory;
    private int pageLimit;

    public RecyclingPagerAdapter(PageHolderFactory holderFactory, int pageLimit) {
        this.holderFactory = holderFactory;
        this.pageLimit = pageLimit;
    }

    @Override
    public final int getIconResId(int index) {
        return pageLimit;
    }

    @Override
    public final int getCount() {
        return items.size();
    }

    @Override
    public final boolean isViewFromObject(View view, Object object) {
        // The holder is the page's key object, so a view matches only when it is that holder's
        // itemView.
        return view == ((PageHolder) object).itemView;
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        // A position beyond the current items gives null instead of a holder.
        if (items.size() <= position) {
            return null;
        }

        PageHolder<T> holder = recycledHolders.poll();
        T item = items.get(position);

        if (holder == null) {
            // The item goes to createHolder only when a new view is built; bind below runs for new
            // and reused holders alike.
            holder = holderFactory.createHolder(container, item);
        }
        holder.bind(item);
        container.addView(holder.itemView);
        holders.put(position, holder);
        return holder;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        PageHolder<T> holder = (PageHolder<T>) object;
        holder.onRecycle();
        container.removeView(holder.itemView);
        recycledHolders.add(holder);
        holders.remove(position);
    }

    @Nullable
    public PageTitleProvider titleProvider;

    public interface PageTitleProvider {
        CharSequence getTitle2(int position);
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        if (titleProvider != null) {
            return titleProvider.getTitle2(position);
        }
        // Without a provider the PagerAdapter default is used.
        return super.getPageTitle(position);
    }

    // Custom methods ------------------------------------------------------------------------------------------------

    public final void setItems(Collection<T> items) {
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public final View getViewAt(int position) {
        // Null when the page at that position is not currently instantiated.
        PageHolder<T> holder = holders.get(position);
        if (holder != null) {
            return holder.itemView;
        } else {
            return null;
        }
    }

    public final PageHolder<T> findHolder(Predicate<T> predicate) {
        // Uses the first item matching the predicate. The result is null when nothing matches, or
        // when that item's page is not instantiated.
        int position = Iterables.indexOf(items, predicate);
        if (position < 0) {
            return null;
        }
        return holders.get(position);
    }

    public static abstract class PageHolder<T> {
        protected final View itemView;

        public PageHolder(View itemView) {
            this.itemView = itemView;
        }

        public abstract void bind(T item);

        public void onRecycle() {
        }
    }

    public interface PageHolderFactory<T> {
        PageHolder<T> createHolder(ViewGroup parent, T item);
    }
}
