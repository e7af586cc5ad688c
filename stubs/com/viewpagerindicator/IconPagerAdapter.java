/*
 * Stand-in for ViewPagerIndicator's IconPagerAdapter (com.viewpagerindicator; the registry serves it
 * only as an apklib built on the support-library ViewPager): a pager adapter that names the icon drawn
 * for each page in an IconPageIndicator.
 */
package com.viewpagerindicator;

public interface IconPagerAdapter {
    int getIconResId(int index);

    int getCount();
}
