/*
 * Fills the pledge summary holder's five TextView fields by id and nulls them on unbind. The title
 * id is taken from androidx.media.R, matching the holder's @Bind annotation.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class PledgeHistoryInfoItem$LocalViewHolder$$ViewBinder<T extends PledgeHistoryInfoItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // timeOver and passedTime are both required, because bind shows exactly one of them
        // depending on the pledge status.
        view = finder.findRequiredView(source, R.id.time_over, "field \'timeOver\'");
        target.timeOver = (TextView) finder.castView(view, R.id.time_over, "field \'timeOver\'");
        view = finder.findRequiredView(source, R.id.passed_time, "field \'passedTime\'");
        target.passedTime = (TextView) finder.castView(view, R.id.passed_time, "field \'passedTime\'");
        view = finder.findRequiredView(source, androidx.media.R.id.title, "field \'title\'");
        target.title = (TextView) finder.castView(view, androidx.media.R.id.title, "field \'title\'");
        // The underscore field names earned_ruby and goal_ruby must match the holder's field
        // names.
        view = finder.findRequiredView(source, R.id.earned_ruby, "field \'earned_ruby\'");
        target.earned_ruby = (TextView) finder.castView(view, R.id.earned_ruby, "field \'earned_ruby\'");
        view = finder.findRequiredView(source, R.id.goal_ruby, "field \'goal_ruby\'");
        target.goal_ruby = (TextView) finder.castView(view, R.id.goal_ruby, "field \'goal_ruby\'");
    }

    /**
     * Clears all five fields set in bind.
     */
    @Override
    public void unbind(T target) {
        target.timeOver = null;
        target.passedTime = null;
        target.title = null;
        target.earned_ruby = null;
        target.goal_ruby = null;
    }
}
