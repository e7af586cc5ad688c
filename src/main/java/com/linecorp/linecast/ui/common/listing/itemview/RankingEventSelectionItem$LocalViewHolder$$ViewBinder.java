/*
 * Binds the rank text, event time and title views of a ranking event selection row into
 * LocalViewHolder and clears them on unbind. Each lookup is required, so a layout without one of
 * the three ids fails at bind.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class RankingEventSelectionItem$LocalViewHolder$$ViewBinder<T extends RankingEventSelectionItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    @SuppressWarnings("all")
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.ranking, "field 'ranking'");
        target.ranking = finder.castView(view, R.id.ranking, "field 'ranking'");
        view = finder.findRequiredView(source, R.id.event_time, "field 'eventTime'");
        target.eventTime = finder.castView(view, R.id.event_time, "field 'eventTime'");
        // The title view is looked up by the id from androidx.media's R class, the same id the
        // holder's Bind annotation names.
        view = finder.findRequiredView(source, androidx.media.R.id.title, "field 'title'");
        target.title = finder.castView(view, androidx.media.R.id.title, "field 'title'");
    }

    @Override
    public void unbind(T target) {
        target.ranking = null;
        target.eventTime = null;
        target.title = null;
    }
}
