/*
 * Stand-in for LoopViewPager (com.imbryk.viewPager, a looping ViewPager that no registry serves).
 * The adapter set on it is wrapped with one extra page at each end (a copy of the last page before the
 * first, a copy of the first after the last); when a swipe settles on a copy the pager jumps, without
 * animation, to the page it copies, so paging never ends. getAdapter, getCurrentItem, setCurrentItem
 * and the page-change listeners use the adapter's own positions. Fragment adapters get the pager's
 * inner positions (they key their fragments by position) and map them with toRealPosition themselves.
 * With setCloseLooperWhenSingleItem(true), an adapter of a single page is shown as it is, without the
 * copies, so that page cannot be swiped.
 */
package com.imbryk.viewPager;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

public class LoopViewPager extends ViewPager {
    private LoopAdapter loopAdapter;
    private boolean boundaryCaching;
    private boolean closeLooperWhenSingleItem;
    private int scrollState = SCROLL_STATE_IDLE;
    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private OnPageChangeListener singleListener;

    private final OnPageChangeListener innerListener = new OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            int real = loopAdapter != null ? loopAdapter.toReal(position) : position;
            for (OnPageChangeListener l : currentListeners()) {
                l.onPageScrolled(real, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            int real = loopAdapter != null ? loopAdapter.toReal(position) : position;
            onLoopPageSelected(position, real);
            for (OnPageChangeListener l : currentListeners()) {
                l.onPageSelected(real);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
            if (state == SCROLL_STATE_IDLE && loopAdapter != null) {
                int inner = LoopViewPager.super.getCurrentItem();
                if (loopAdapter.looping() && (inner == 0 || inner == loopAdapter.getCount() - 1)) {
                    LoopViewPager.super.setCurrentItem(loopAdapter.toInner(loopAdapter.toReal(inner)), false);
                }
            }
            for (OnPageChangeListener l : currentListeners()) {
                l.onPageScrollStateChanged(state);
            }
        }
    };

    public LoopViewPager(Context context) {
        super(context);
        super.addOnPageChangeListener(innerListener);
    }

    public LoopViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.addOnPageChangeListener(innerListener);
    }

    /** The adapter position shown at the pager's inner position, for adapters of count items. */
    public static int toRealPosition(int position, int count) {
        position = position - 1;
        if (position < 0) {
            position += count;
        } else {
            position = position % count;
        }
        return position;
    }

    /** Called on every page selection with the pager's inner position and the adapter position. */
    protected void onLoopPageSelected(int innerPosition, int realPosition) {
    }

    public void setBoundaryCaching(boolean flag) {
        boundaryCaching = flag;
    }

    public void setCloseLooperWhenSingleItem(boolean close) {
        closeLooperWhenSingleItem = close;
        if (loopAdapter != null) {
            int item = getCurrentItem();
            loopAdapter.notifyDataSetChanged();
            setCurrentItem(item, false);
        }
    }

    public int getScrollState() {
        return scrollState;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        loopAdapter = adapter != null ? new LoopAdapter(adapter) : null;
        super.setAdapter(loopAdapter);
        if (loopAdapter != null) {
            super.setCurrentItem(loopAdapter.toInner(0), false);
        }
    }

    @Override
    public PagerAdapter getAdapter() {
        return loopAdapter != null ? loopAdapter.real : super.getAdapter();
    }

    @Override
    public int getCurrentItem() {
        return loopAdapter != null ? loopAdapter.toReal(super.getCurrentItem()) : super.getCurrentItem();
    }

    @Override
    public void setCurrentItem(int item) {
        setCurrentItem(item, true);
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(loopAdapter != null ? loopAdapter.toInner(item) : item, smoothScroll);
    }

    @Override
    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void clearOnPageChangeListeners() {
        listeners.clear();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        singleListener = listener;
    }

    private List<OnPageChangeListener> currentListeners() {
        List<OnPageChangeListener> copy = new ArrayList<>(listeners);
        if (singleListener != null) {
            copy.add(0, singleListener);
        }
        return copy;
    }

    /** The app's adapter with a copy of its last page before the first and of its first after the last. */
    private final class LoopAdapter extends PagerAdapter {
        final PagerAdapter real;

        LoopAdapter(PagerAdapter real) {
            this.real = real;
            real.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        boolean looping() {
            return !(closeLooperWhenSingleItem && real.getCount() == 1);
        }

        int toReal(int inner) {
            int count = real.getCount();
            if (!looping()) {
                return inner;
            }
            return count == 0 ? 0 : toRealPosition(inner, count);
        }

        int toInner(int realPosition) {
            return looping() ? realPosition + 1 : realPosition;
        }

        private boolean passesInnerPositions() {
            return real instanceof FragmentPagerAdapter || real instanceof FragmentStatePagerAdapter;
        }

        @Override
        public int getCount() {
            int count = real.getCount();
            if (!looping()) {
                return count;
            }
            return count == 0 ? 0 : count + 2;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return real.instantiateItem(container, passesInnerPositions() ? position : toReal(position));
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            real.destroyItem(container, passesInnerPositions() ? position : toReal(position), object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            real.setPrimaryItem(container, passesInnerPositions() ? position : toReal(position), object);
        }

        @Override
        public void startUpdate(ViewGroup container) {
            real.startUpdate(container);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            real.finishUpdate(container);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return real.isViewFromObject(view, object);
        }

        @Override
        public int getItemPosition(Object object) {
            int position = real.getItemPosition(object);
            return position >= 0 ? toInner(position) : position;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return real.getPageTitle(toReal(position));
        }

        @Override
        public Parcelable saveState() {
            return real.saveState();
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            real.restoreState(state, loader);
        }
    }
}
