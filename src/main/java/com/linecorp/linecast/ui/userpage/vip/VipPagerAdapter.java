/*
 * Feeds one VipPrivilegeListFragment per tab title to a view pager. The items list is assigned
 * from outside and must be set before the pager asks for a count. In right-to-left locales,
 * getItem reverses positions, so the first page shows the last tab.
 */
package com.linecorp.linecast.ui.userpage.vip;

import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.linecorp.linecast.LineCastApp;

import java.util.ArrayList;
import java.util.Locale;

public final class VipPagerAdapter extends FragmentStatePagerAdapter {
    ArrayList<VipPrivilegeActivity.TabItem> items;

    public VipPagerAdapter(
            FragmentManager fragmentManager
    ) {
        super(fragmentManager);
    }

    @Override public int getCount() {
        return items.size();
    }

    @Override
    public Fragment getItem(int position) {
        // Right-to-left applies only on API level 17 or higher, when the app declares RTL support
        // and the default locale's text runs right to left.
        boolean isRtl = Build.VERSION.SDK_INT >= 17 && (LineCastApp.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_SUPPORTS_RTL) == ApplicationInfo.FLAG_SUPPORTS_RTL
                && TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
        // With three items in right-to-left mode, position 0 maps to index 2 and position 2 maps
        // to index 0.
        return VipPrivilegeListFragment.newInstance(isRtl ? items.get(getCount() - 1 - position).title : items.get(position).title);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Reads the subtitle at the given position, with the same reversal that getItem
        // applies.
        boolean isRtl = Build.VERSION.SDK_INT >= 17 && (LineCastApp.getInstance().getApplicationInfo().flags & ApplicationInfo.FLAG_SUPPORTS_RTL) == ApplicationInfo.FLAG_SUPPORTS_RTL
                && TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
        return items.get(isRtl ? getCount() - 1 - position : position).subtitle;
    }
}
