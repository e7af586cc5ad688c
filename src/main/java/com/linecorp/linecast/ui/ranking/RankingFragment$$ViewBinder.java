/*
 * Looks up each view of the ranking screen in the given source by its id, stores it into the
 * matching package-visible field of the fragment, and connects the five ranking-category label
 * views to the fragment's onRankingTabClick. bind has to run before the fragment reads any of
 * these fields, since they hold null until then. unbind sets every field bound in bind back to
 * null, so the fragment keeps no reference to a view tree it has torn down. The quoted field and
 * method names are only used to describe the failing binding when a required view is missing or
 * has the wrong type.
 */
package com.linecorp.linecast.ui.ranking;

import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.booking.rtlviewpager.RtlViewPager;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.linecorp.live.R;

/**
 * The type bound T lets one binder fill the fields of RankingFragment or of any subclass of it.
 */
public class RankingFragment$$ViewBinder<T extends RankingFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup, because each view is stored into its field right
        // after being found.
        View view;
        // The five label views are kept as plain View, so no castView type check is needed; all
        // five call the same handler, which tells them apart by view id.
        view = (View) finder.findRequiredView(source, R.id.best_pk_text, "field 'bestPKView' and method 'onRankingTabClick'");
        target.bestPKView = view;
        // Repeat taps that arrive before the first tap has been handled are dropped, so a quick
        // double tap cannot switch tabs twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRankingTabClick(v);
            }
        });

        view = (View) finder.findRequiredView(source, R.id.top_earner_text, "field 'topEarnerView' and method 'onRankingTabClick'");
        target.topEarnerView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRankingTabClick(v);
            }
        });

        view = (View) finder.findRequiredView(source, R.id.top_spender_text, "field 'topSpenderView' and method 'onRankingTabClick'");
        target.topSpenderView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRankingTabClick(v);
            }
        });

        view = (View) finder.findRequiredView(source, R.id.by_followers_text, "field 'byFollowersView' and method 'onRankingTabClick'");
        target.byFollowersView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRankingTabClick(v);
            }
        });

        view = (View) finder.findRequiredView(source, R.id.by_viewers_text, "field 'byViewersView' and method 'onRankingTabClick'");
        target.byViewersView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onRankingTabClick(v);
            }
        });

        // castView checks that the found view really is an RtlViewPager, and names the field in
        // its error if the layout holds another type.
        view = (View) finder.findRequiredView(source, R.id.best_pk_viewpager, "field 'bestPKViewPager'");
        target.bestPKViewPager = (RtlViewPager) finder.castView(view, R.id.best_pk_viewpager, "field 'bestPKViewPager'");

        view = (View) finder.findRequiredView(source, R.id.top_earner_viewpager, "field 'topEarnerViewPager'");
        target.topEarnerViewPager = (RtlViewPager) finder.castView(view, R.id.top_earner_viewpager, "field 'topEarnerViewPager'");

        view = (View) finder.findRequiredView(source, R.id.top_spender_viewpager, "field 'topSpenderViewPager'");
        target.topSpenderViewPager = (RtlViewPager) finder.castView(view, R.id.top_spender_viewpager, "field 'topSpenderViewPager'");

        view = (View) finder.findRequiredView(source, R.id.by_follower_viewpager, "field 'byFollowerViewPager'");
        target.byFollowerViewPager = (RtlViewPager) finder.castView(view, R.id.by_follower_viewpager, "field 'byFollowerViewPager'");

        view = (View) finder.findRequiredView(source, R.id.by_viewer_viewpager, "field 'byViewerViewPager'");
        target.byViewerViewPager = (RtlViewPager) finder.castView(view, R.id.by_viewer_viewpager, "field 'byViewerViewPager'");

        // The single duration tab strip is bound once here; the fragment later re-attaches it to
        // whichever pager is visible.
        view = (View) finder.findRequiredView(source, R.id.duration_tabs, "field 'contentTabLayout'");
        target.contentTabLayout = (TabLayout) finder.castView(view, R.id.duration_tabs, "field 'contentTabLayout'");

        view = (View) finder.findRequiredView(source, R.id.appbar, "field 'appBar'");
        target.appBar = (AppBarLayout) finder.castView(view, R.id.appbar, "field 'appBar'");

        view = (View) finder.findRequiredView(source, R.id.ranking_tab_scroll, "field 'horizontalScrollView'");
        target.horizontalScrollView = (HorizontalScrollView) finder.castView(view, R.id.ranking_tab_scroll, "field 'horizontalScrollView'");

        view = (View) finder.findRequiredView(source, R.id.ranking_tab_container, "field 'tabContainer'");
        target.tabContainer = (ViewGroup) finder.castView(view, R.id.ranking_tab_container, "field 'tabContainer'");
    }

    @Override
    public void unbind(T target) {
        // Clears every field that bind set, in the same groups: labels, pagers, tab strip and app
        // bar, then scroll container.
        target.bestPKView = null;
        target.topEarnerView = null;
        target.topSpenderView = null;
        target.byFollowersView = null;
        target.byViewersView = null;

        target.bestPKViewPager = null;
        target.topEarnerViewPager = null;
        target.topSpenderViewPager = null;
        target.byFollowerViewPager = null;
        target.byViewerViewPager = null;

        target.contentTabLayout = null;
        target.appBar = null;

        target.horizontalScrollView = null;
        target.tabContainer = null;
    }
}
