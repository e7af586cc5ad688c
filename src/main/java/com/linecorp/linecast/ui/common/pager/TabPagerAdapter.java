/*
 * Builds fragment tabs from three parallel lists of fragment class, arguments and title that
 * addTab fills in step, so index i describes tab i. getItem creates a fragment from class name and
 * arguments when the FragmentPagerAdapter has none for that position, and getFragment goes through
 * instantiateItem so an existing fragment is returned instead. createTabView inflates a text tab
 * whose style marks only position 0 as selected.
 */
package com.linecorp.linecast.ui.common.pager;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.linecorp.live.R;

import java.util.ArrayList;
import java.util.List;

public final class TabPagerAdapter extends FragmentPagerAdapter {
    /**
     * Kept the same length as fragmentArgs and titles; addTab is the only method that adds to
     * them.
     */
    private final List<Class<? extends Fragment>> fragmentClasses = new ArrayList<>();
    private final List<Bundle> fragmentArgs = new ArrayList<>();
    public final List<CharSequence> titles = new ArrayList<>();
    public final Context context;

    public TabPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    public final void addTab(Class<? extends Fragment> fragmentCls, Bundle args, CharSequence title) {
        fragmentClasses.add(fragmentCls);
        fragmentArgs.add(args);
        titles.add(title);
    }

    /**
     * Inflated without a parent; position 0 gets the selected style and all others the unselected
     * style, the same pair TabSelectionListeners switches between.
     */
    public final View createTabView(int position) {
        View v = LayoutInflater.from(context).inflate(R.layout.tab_text_item, null);
        TextView tv = (TextView) v.findViewById(R.id.title);
        if (position == 0) {
            TextViewCompat.setTextAppearance(tv, R.style.text_tab_btn);
        } else {
            TextViewCompat.setTextAppearance(tv, R.style.text_tab_btn_not_selected);
        }
        tv.setText(titles.get(position));
        return v;
    }

    /**
     * instantiateItem hands back the fragment the FragmentManager already holds for this position
     * and calls getItem only when there is none.
     */
    public final Fragment getFragment(ViewPager vp, int position) {
        return (Fragment) instantiateItem(vp, position);
    }

    /**
     * Each call makes a new instance from the stored class name and argument bundle.
     */
    @Override
    public final Fragment getItem(int position) {
        return Fragment.instantiate(context, fragmentClasses.get(position).getName(), fragmentArgs.get(position));
    }

    @Override
    public final int getCount() {
        return fragmentClasses.size();
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
