/*
 * Connects a PlayerExtendSeekBar to the views of its inflated layout: bind looks up each resource
 * id in source and stores the view in the matching field, and unbind clears the same eight fields
 * so the seek bar no longer holds those views.
 */
package com.linecorp.linecast.ui.p7player.bookmark;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.linecorp.linecast.widget.HorizontalScrollViewEx;
import com.linecorp.live.R;

public class PlayerExtendSeekBar$$ViewBinder<T extends PlayerExtendSeekBar> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, T target, Object source) {
        View view;
        // findRequiredView fails, naming the quoted field, when the id is absent, and castView
        // fails the same way when the view is not of the field's type.
        view = (View) finder.findRequiredView(source, R.id.scroll, "field 'scroll'");
        target.scroll = (HorizontalScrollViewEx) finder.castView(view, R.id.scroll, "field 'scroll'");
        view = (View) finder.findRequiredView(source, R.id.time_text, "field 'timeText'");
        target.timeText = (TextView) finder.castView(view, R.id.time_text, "field 'timeText'");
        view = (View) finder.findRequiredView(source, R.id.bookmark, "field 'bookmarkBar'");
        target.bookmarkBar = (BookmarkBar) finder.castView(view, R.id.bookmark, "field 'bookmarkBar'");
        // Fields typed as plain View need no cast.
        target.startEmptyArea = (View) finder.findRequiredView(source, R.id.start_empty_area, "field 'startEmptyArea'");
        target.endEmptyArea = (View) finder.findRequiredView(source, R.id.end_empty_area, "field 'endEmptyArea'");
        target.startBookmarkView = (View) finder.findRequiredView(source, R.id.view_start_bookmark, "field 'startBookmarkView'");
        target.endBookmarkView = (View) finder.findRequiredView(source, R.id.view_end_bookmark, "field 'endBookmarkView'");
        target.timeArea = (View) finder.findRequiredView(source, R.id.time_area, "field 'timeArea'");
    }

    @Override
    public void unbind(T target) {
        // Must clear every field that bind sets.
        target.scroll = null;
        target.timeText = null;
        target.bookmarkBar = null;
        target.startEmptyArea = null;
        target.endEmptyArea = null;
        target.startBookmarkView = null;
        target.endBookmarkView = null;
        target.timeArea = null;
    }
}
