/*
 * Connects BroadCastingOptionsFragment's annotated fields and click handlers to its layout: bind
 * looks up each required view, casts it into the matching field and wraps the handler in a
 * DebouncingOnClickListener so taps in quick succession do not run it twice, while unbind nulls
 * the fields. ButterKnife.bind and ButterKnife.unbind in the fragment's onCreateView and
 * onDestroyView drive these two methods.
 */
package com.linecorp.linecast.p7creator;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.linecorp.live.R;

public class BroadCastingOptionsFragment$$ViewBinder<T extends BroadCastingOptionsFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails when the id is absent, and the description names the field and
        // method for that error.
        view = finder.findRequiredView(source, R.id.option_item_one, "field 'itemOne' and method 'onClickPoll'");
        target.itemOne = finder.castView(view, R.id.option_item_one, "field 'itemOne'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View clicked) {
                target.onClickPoll(clicked);
            }
        });
        view = finder.findRequiredView(source, R.id.option_item_two, "field 'itemTwo' and method 'onClickDecorationMessageType'");
        target.itemTwo = finder.castView(view, R.id.option_item_two, "field 'itemTwo'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View clicked) {
                target.onClickDecorationMessageType(clicked);
            }
        });
        view = finder.findRequiredView(source, R.id.option_item_three, "field 'itemThree' and method 'onClickDecorationStampType'");
        target.itemThree = finder.castView(view, R.id.option_item_three, "field 'itemThree'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View clicked) {
                target.onClickDecorationStampType(clicked);
            }
        });
        view = finder.findRequiredView(source, R.id.live_stamp_new_icon, "field 'itemStampRedDot'");
        target.itemStampRedDot = finder.castView(view, R.id.live_stamp_new_icon, "field 'itemStampRedDot'");
    }

    @Override public void unbind(T target) {
        target.itemOne = null;
        target.itemTwo = null;
        target.itemThree = null;
        target.itemStampRedDot = null;
    }
}
