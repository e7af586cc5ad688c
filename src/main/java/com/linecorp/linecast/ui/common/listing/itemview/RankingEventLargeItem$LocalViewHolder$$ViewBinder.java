/*
 * Looks up the three podium slots and the final label of a large ranking row and stores them in
 * LocalViewHolder fields; unbind sets the same four fields back to null. Every lookup is required,
 * so a layout missing any of the four ids fails during bind.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class RankingEventLargeItem$LocalViewHolder$$ViewBinder<T extends RankingEventLargeItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    @SuppressWarnings("all")
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.user_one_container, "field 'userOneContainer'");
        // castView gives each found view the field's declared type: RankingEventLargeLayout for
        // the three slots and TextView for the label.
        target.userOneContainer = finder.castView(view, R.id.user_one_container, "field 'userOneContainer'");
        view = finder.findRequiredView(source, R.id.user_two_container, "field 'userTwoContainer'");
        target.userTwoContainer = finder.castView(view, R.id.user_two_container, "field 'userTwoContainer'");
        view = finder.findRequiredView(source, R.id.user_three_container, "field 'userThreeContainer'");
        target.userThreeContainer = finder.castView(view, R.id.user_three_container, "field 'userThreeContainer'");
        view = finder.findRequiredView(source, R.id.final_label, "field 'finalLabel'");
        target.finalLabel = finder.castView(view, R.id.final_label, "field 'finalLabel'");
    }

    @Override
    public void unbind(T target) {
        target.userOneContainer = null;
        target.userTwoContainer = null;
        target.userThreeContainer = null;
        target.finalLabel = null;
    }
}
