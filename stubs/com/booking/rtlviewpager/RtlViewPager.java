/*
 * Stand-in for RtlViewPager (com.booking.rtlviewpager, served by no registry): a ViewPager that, in a
 * right-to-left layout, shows its adapter's pages in reverse order, so page 0 sits at the right and
 * the next page comes in from the left. Positions given to and read from it, and those its
 * page-change listeners receive, are always the adapter's own positions.
 */
package com.booking.rtlviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;
import java.util.Map;

public class RtlViewPager extends ViewPager {
    private boolean rtl;
    private ReversingAdapter reversingAdapter;
    private final Map<OnPageChangeListener, ReversingListener> reversingListeners = new HashMap<>();

    public RtlViewPager(Context context) {
        super(context);
    }

    public RtlViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onRtlPropertiesChanged(int layoutDirection) {
        super.onRtlPropertiesChanged(layoutDirection);
        boolean newRtl = layoutDirection == View.LAYOUT_DIRECTION_RTL;
        if (newRtl != rtl) {
            int item = getCurrentItem();
            rtl = newRtl;
            if (reversingAdapter != null) {
                // Every page moves, so the pages are built again in the new order.
                super.setAdapter(null);
                super.setAdapter(reversingAdapter);
                setCurrentItem(item, false);
            }
        }
    }

    private int convert(int position) {
        if (!rtl || reversingAdapter == null) {
            return position;
        }
        return reversingAdapter.delegate.getCount() - 1 - position;
    }

    /** The adapter position of the page that child shows, or -1 when it shows none. */
    protected int positionOfChild(View child) {
        if (reversingAdapter == null) {
            return -1;
        }
        for (Map.Entry<Object, Integer> entry : reversingAdapter.objects.entrySet()) {
            if (reversingAdapter.delegate.isViewFromObject(child, entry.getKey())) {
                return convert(entry.getValue());
            }
        }
        return -1;
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        reversingAdapter = adapter != null ? new ReversingAdapter(adapter) : null;
        super.setAdapter(reversingAdapter);
        setCurrentItem(0, false);
    }

    @Override
    public PagerAdapter getAdapter() {
        return reversingAdapter != null ? reversingAdapter.delegate : super.getAdapter();
    }

    @Override
    public int getCurrentItem() {
        return convert(super.getCurrentItem());
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(convert(item));
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(convert(item), smoothScroll);
    }

    @Override
    public void addOnPageChangeListener(OnPageChangeListener listener) {
        ReversingListener reversing = new ReversingListener(listener);
        reversingListeners.put(listener, reversing);
        super.addOnPageChangeListener(reversing);
    }

    @Override
    public void removeOnPageChangeListener(OnPageChangeListener listener) {
        ReversingListener reversing = reversingListeners.remove(listener);
        if (reversing != null) {
            super.removeOnPageChangeListener(reversing);
        }
    }

    @Override
    public void clearOnPageChangeListeners() {
        reversingListeners.clear();
        super.clearOnPageChangeListeners();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void setOnPageChangeListener(OnPageChangeListener listener) {
        super.setOnPageChangeListener(listener != null ? new ReversingListener(listener) : null);
    }

    private final class ReversingListener implements OnPageChangeListener {
        private final OnPageChangeListener listener;

        ReversingListener(OnPageChangeListener listener) {
            this.listener = listener;
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (!rtl || positionOffset == 0f) {
                listener.onPageScrolled(convert(position), positionOffset, positionOffsetPixels);
            } else {
                // Between inner pages p and p+1 lie adapter pages count-2-p and count-1-p.
                listener.onPageScrolled(convert(position + 1), 1f - positionOffset,
                        Math.max(getWidth() - positionOffsetPixels, 0));
            }
        }

        @Override
        public void onPageSelected(int position) {
            listener.onPageSelected(convert(position));
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            listener.onPageScrollStateChanged(state);
        }
    }

    private final class ReversingAdapter extends PagerAdapter {
        final PagerAdapter delegate;
        final Map<Object, Integer> objects = new HashMap<>();

        ReversingAdapter(PagerAdapter delegate) {
            this.delegate = delegate;
            delegate.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getCount() {
            return delegate.getCount();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object object = delegate.instantiateItem(container, convert(position));
            objects.put(object, position);
            return object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            objects.remove(object);
            delegate.destroyItem(container, convert(position), object);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            delegate.setPrimaryItem(container, convert(position), object);
        }

        @Override
        public void startUpdate(ViewGroup container) {
            delegate.startUpdate(container);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            delegate.finishUpdate(container);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return delegate.isViewFromObject(view, object);
        }

        @Override
        public int getItemPosition(Object object) {
            int position = delegate.getItemPosition(object);
            if (position < 0) {
                return position;
            }
            int inner = convert(position);
            objects.put(object, inner);
            return inner;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return delegate.getPageTitle(convert(position));
        }

        @Override
        public float getPageWidth(int position) {
            return delegate.getPageWidth(convert(position));
        }

        @Override
        public Parcelable saveState() {
            return delegate.saveState();
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            delegate.restoreState(state, loader);
        }
    }

    /** Whether the pager is laid out right to left. */
    public boolean isRtl() {
        return rtl;
    }
}
