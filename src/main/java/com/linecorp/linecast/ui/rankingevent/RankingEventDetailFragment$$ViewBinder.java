/*
 * Binds the views of a ranking-event detail screen into the fields of a RankingEventDetailFragment
 * and wires the join view's click to onJoinEventClick. bind looks up each view by id in source
 * through the finder, casts it to the field's type and stores it on target. unbind nulls the same
 * fields so the fragment keeps no reference to the old view tree. bind must run once the layout
 * exists, and unbind only after bind.
 */
package com.linecorp.linecast.ui.rankingevent;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.booking.rtlviewpager.RtlViewPager;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.linecorp.linecast.ui.common.component.LevelTextView;
import com.linecorp.linecast.widget.ErrorView;
import com.linecorp.live.R;

/**
 * Generic over T so a subclass of RankingEventDetailFragment can reuse this binder; every write
 * goes straight to a field of target, so those fields cannot be private.
 */
public class RankingEventDetailFragment$$ViewBinder<T extends RankingEventDetailFragment> implements ButterKnife.ViewBinder<T> {
    public RankingEventDetailFragment$$ViewBinder() {
    }

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // Each lookup is required: findRequiredView fails with the quoted description when source
        // lacks the id, and castView fails the same way when the view is not of the field's type,
        // so a layout change shows up here rather than as a later null.
        target.swipeRefreshLayout = (SwipeRefreshLayout)finder.castView(finder.findRequiredView(source, R.id.swipe_layout, "field 'swipeRefreshLayout'"), R.id.swipe_layout, "field 'swipeRefreshLayout'");
        target.toolbar = (Toolbar)finder.castView(finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'");
        target.appBarLayout = (AppBarLayout)finder.castView(finder.findRequiredView(source, R.id.appbar, "field 'appBarLayout'"), R.id.appbar, "field 'appBarLayout'");
        target.viewPager = (RtlViewPager)finder.castView(finder.findRequiredView(source, R.id.viewpager, "field 'viewPager'"), R.id.viewpager, "field 'viewPager'");
        target.tabLayout = (TabLayout)finder.castView(finder.findRequiredView(source, R.id.tab_layout, "field 'tabLayout'"), R.id.tab_layout, "field 'tabLayout'");
        target.eventImageView = (ImageView)finder.castView(finder.findRequiredView(source, R.id.event_image, "field 'eventImageView'"), R.id.event_image, "field 'eventImageView'");
        target.titleView = (TextView)finder.castView(finder.findRequiredView(source, R.id.event_title, "field 'titleView'"), R.id.event_title, "field 'titleView'");
        target.timeView = (TextView)finder.castView(finder.findRequiredView(source, R.id.event_time, "field 'timeView'"), R.id.event_time, "field 'timeView'");
        // The join view is looked up once and used twice, as the joinView field and as the click
        // target, which is why its description names both the field and the handler.
        View view = (View)finder.findRequiredView(source, R.id.join_view, "field 'joinView' and method 'onJoinEventClick'");
        target.joinView = (TextView)finder.castView(view, R.id.join_view, "field 'joinView'");
        // DebouncingOnClickListener drops clicks that come in quick succession, so a double tap
        // calls onJoinEventClick once; target is final so this anonymous class can capture it.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View view) {
                target.onJoinEventClick();
            }
        });
        target.joinViewGroup = (ViewGroup)finder.castView(finder.findRequiredView(source, R.id.join_layout, "field 'joinViewGroup'"), R.id.join_layout, "field 'joinViewGroup'");
        target.countingLayout = (ViewGroup)finder.castView(finder.findRequiredView(source, R.id.counting_layout, "field 'countingLayout'"), R.id.counting_layout, "field 'countingLayout'");
        target.mainContainer = (ViewGroup)finder.castView(finder.findRequiredView(source, R.id.main_container, "field 'mainContainer'"), R.id.main_container, "field 'mainContainer'");
        target.progressBar = (ProgressBar)finder.castView(finder.findRequiredView(source, R.id.progress, "field 'progressBar'"), R.id.progress, "field 'progressBar'");
        target.errorView = (ErrorView)finder.castView(finder.findRequiredView(source, R.id.error, "field 'errorView'"), R.id.error, "field 'errorView'");
        target.streamerProfileViewGroup = (ViewGroup)finder.castView(finder.findRequiredView(source, R.id.streamer_profile_container, "field 'streamerProfileViewGroup'"), R.id.streamer_profile_container, "field 'streamerProfileViewGroup'");
        target.rankingPositionView = (TextView)finder.castView(finder.findRequiredView(source, R.id.rank_text, "field 'rankingPositionView'"), R.id.rank_text, "field 'rankingPositionView'");
        target.profileImageView = (ImageView)finder.castView(finder.findRequiredView(source, R.id.profile_image, "field 'profileImageView'"), R.id.profile_image, "field 'profileImageView'");
        target.userName = (TextView)finder.castView(finder.findRequiredView(source, R.id.user_name, "field 'userName'"), R.id.user_name, "field 'userName'");
        target.level = (LevelTextView)finder.castView(finder.findRequiredView(source, R.id.level, "field 'level'"), R.id.level, "field 'level'");
        target.rankingScore = (TextView)finder.castView(finder.findRequiredView(source, R.id.ranking_score, "field 'rankingScore'"), R.id.ranking_score, "field 'rankingScore'");
    }

    @Override
    public void unbind(T target) {
        // Clears each of the twenty fields bind set, in the same order; the click listener placed
        // on the join view is not touched here.
        target.swipeRefreshLayout = null;
        target.toolbar = null;
        target.appBarLayout = null;
        target.viewPager = null;
        target.tabLayout = null;
        target.eventImageView = null;
        target.titleView = null;
        target.timeView = null;
        target.joinView = null;
        target.joinViewGroup = null;
        target.countingLayout = null;
        target.mainContainer = null;
        target.progressBar = null;
        target.errorView = null;
        target.streamerProfileViewGroup = null;
        target.rankingPositionView = null;
        target.profileImageView = null;
        target.userName = null;
        target.level = null;
        target.rankingScore = null;
    }
}
