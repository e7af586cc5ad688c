/*
 * Supplies a ViewPager with one UnequippedListFragment per entry in tabs, built from that tab's
 * label and type. When the app supports right-to-left layout and the default locale is
 * right-to-left, both pages and titles read tabs from the end. Each page fragment's data-set
 * observer is registered with the adapter when the page is instantiated and unregistered when it
 * is destroyed, so notifyDataSetChanged on this adapter reaches only the live pages. tabs is
 * filled from outside, and getCount, getItem and getPageTitle read it on every call.
 */
package com.linecorp.linecast.ui.userpage;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.logging.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class UnequippedPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * Package-visible and mutable, with no copy made. The page count and every position lookup
     * read it directly, so a change is seen only on the next call.
     */
    List<MyInventoryFragment.TabInfo> tabs = new ArrayList<>();

    private Context context;

    public UnequippedPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public final Fragment getItem(int position) {
        final String label;
        final String type;
        final int size = tabs.size();
        boolean layoutRtl = false;
        // Right-to-left is detected only from API 17 upward, so on older releases pages always
        // keep list order.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Both conditions must hold: the manifest must opt into RTL support and the default
            // locale must lay out right to left. The app-wide ApplicationInfo from LineCastApp is
            // read here, not the context passed to the constructor.
            layoutRtl = (LineCastApp.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_SUPPORTS_RTL) == ApplicationInfo.FLAG_SUPPORTS_RTL
                    && (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())
                    == ViewCompat.LAYOUT_DIRECTION_RTL);
        }
        // Tabs are shown in reverse order in right-to-left layouts
        if (layoutRtl) {
            // Mirrored index: with 3 tabs, position 0 maps to tabs[2] and position 2 to tabs[0]. A
            // position outside 0..size-1 throws IndexOutOfBoundsException from List.get.
            label = tabs.get(size - 1 - position).label;
            type = tabs.get(size - 1 - position).type;
        } else {
            label = tabs.get(position).label;
            type = tabs.get(position).type;
        }
        // A fresh fragment is built on each call.
        UnequippedListFragment fragment = UnequippedListFragment.newInstance(label, type);
        Logger.log("UnequippedPaperAdapter","getItem " + position);
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The cast holds because getItem only ever returns UnequippedListFragment. Registering the
        // fragment's observer lets notifyDataSetChanged on this adapter reach the page.
        Object object = super.instantiateItem(container, position);
        registerDataSetObserver(((UnequippedListFragment) object).getDataSetObserver());
        return object;
    }

    @Override
    public final void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        UnequippedListFragment fragment = ((UnequippedListFragment) object);
        // Removes the observer that instantiateItem registered, so a destroyed page stops
        // receiving data-set callbacks.
        unregisterDataSetObserver(fragment.getDataSetObserver());
        Logger.log("UnequippedPaperAdapter","destroyItem " + position);
    }

    @Override
    public final int getCount() {
        return tabs.size();
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        // Titles are mirrored the same way as getItem, so each title matches its fragment.
        if (isLayoutRtl()) {
            // With 4 tabs, position 1 shows the label of tabs[2], the same index getItem uses.
            return tabs.get(tabs.size() - 1 - position).label;
        }
        return tabs.get(position).label;
    }

    /**
     * Repeats the test done inline in getItem; the two must stay identical or titles would no
     * longer match their pages.
     */
    private static boolean isLayoutRtl() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return false;
        }
        return (LineCastApp.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_SUPPORTS_RTL) == ApplicationInfo.FLAG_SUPPORTS_RTL
                && (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault())
                == ViewCompat.LAYOUT_DIRECTION_RTL);
    }
}
