/*
 * Binds the home screen's views into a HomeFragment. bind looks up each required view by its
 * layout id, casts it to the field's type and assigns it. It then attaches click listeners to the
 * event and notice icons that forward to the fragment's handlers. unbind clears the same six view
 * fields so the fragment stops holding the views. It leaves the click listeners in place, since
 * they are attached to the views themselves.
 */
package com.linecorp.linecast.ui.home;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.booking.rtlviewpager.RtlViewPager;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.linecorp.live.R;

public class HomeFragment$$ViewBinder<T extends HomeFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // findRequiredView fails with the quoted description when the id is missing from the
        // layout, and castView checks the type. A renamed id or a changed widget class therefore
        // surfaces as an error at bind time rather than as a null field.
        target.appbar = (AppBarLayout) finder.castView((View)finder.findRequiredView(source, R.id.appbar, "field 'appbar'" ), R.id.appbar, "field 'appbar'" );
        target.tabLayout = (TabLayout) finder.castView((View)finder.findRequiredView(source, R.id.tabs, "field 'tabLayout'" ), R.id.tabs, "field 'tabLayout'" );
        target.layoutNotification = (View) finder.findRequiredView(source, R.id.layout_notification, "field 'layoutNotification'" );
        target.layoutNotificationNewBadge = (TextView) finder.castView((View)finder.findRequiredView(source, R.id.new_icon, "field 'layoutNotificationNewBadge'" ), R.id.new_icon, "field 'layoutNotificationNewBadge'" );
        target.viewPager = (RtlViewPager) finder.castView((View)finder.findRequiredView(source, R.id.homeViewPager, "field 'viewPager'" ), R.id.homeViewPager, "field 'viewPager'" );
        target.eventRedDotView = (View) finder.findRequiredView(source, R.id.event_redDot_View, "field 'eventRedDotView'" );
        ((View) finder.findRequiredView(source, R.id.event_icon, "method 'onClickEventIcon'" ))
                .setOnClickListener( new DebouncingOnClickListener(){
            @Override
            public final void doClick(View view) {
                // Clicks reach the fragment's handler only through ButterKnife's
                // DebouncingOnClickListener.
                target.onClickEventIcon();
            }
        } );
        ((View) finder.findRequiredView(source, R.id.notice_message_icon, "method 'onClickNoticeIcon'" ))
                .setOnClickListener( new DebouncingOnClickListener(){
            @Override
            public final void doClick(View view) {
                target.onClickNoticeIcon();
            }
        } );
    }

    @Override
    public void unbind(T target) {
        target.appbar = null;
        target.tabLayout = null;
        target.layoutNotification = null;
        target.layoutNotificationNewBadge = null;
        target.viewPager = null;
        target.eventRedDotView = null;
    }
}
