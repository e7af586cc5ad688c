/*
 * Supplies one VipPrivilegeListFragment per privilege tab to a view pager, along with the tab
 * titles, and reverses the page order for right-to-left layouts.
 */
package com.linecorp.linecast.ui.userpage.vip;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.linecorp.linecast.LineCastApp;

import java.util.ArrayList;
import java.util.Locale;

public final class VipPrivilegePagerAdapter extends FragmentStatePagerAdapter {

  /**
   * Must be assigned before the pager asks for the count, pages or titles.
   */
  ArrayList<VipPrivilegeActivity.VipPrivilegeTab> tabs;
  public VipPrivilegePagerAdapter(FragmentManager fragmentManager) {
    super(fragmentManager);
  }
  @Override
  public final int getCount() {
    return tabs.size();
  }

  @Override
  public final Fragment getItem(int i) {
    // In right-to-left mode, page i maps to the mirrored tab; with three tabs, page 0 shows tab 2
    // and page 2 shows tab 0.
    int currentPosition = tabs.size() - 1;
    // Right-to-left applies only on API 17 or later, and only when a specific bit in the app's
    // flags is set and the default locale is right-to-left.
    boolean isRtl = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
        && (LineCastApp.getInstance().getApplicationInfo().flags & (1 << 22)) == (1 << 22)
        && TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    return VipPrivilegeListFragment.newInstance(isRtl ? tabs.get(currentPosition - i).index :
        tabs.get(i).index);
  }

  @Override
  public final CharSequence getPageTitle(int position) {
    // Titles are not mirrored, so in right-to-left mode a page's title comes from the unreversed
    // tab list.
    return tabs.get(position).title;
  }
}
