/*
 * Connects the dialog's two layout views to its fields: bind looks each one up by id in the source
 * and casts it into the matching field, and unbind clears both fields so the fragment stops
 * holding views it no longer shows.
 */
package com.linecorp.linecast.p7creator.util;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class BroadCastingPlacardOptionsSampItemsFragment$$ViewBinder<T extends BroadCastingPlacardOptionsSampItemsFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the given field description when the id is missing from the
        // layout, so neither field is left silently null.
        view = finder.findRequiredView(source, R.id.placard_items_pager, "field 'placardRecyclerView'");
        target.placardRecyclerView = finder.castView(view, R.id.placard_items_pager, "field 'placardRecyclerView'");
        view = finder.findRequiredView(source, R.id.progress, "field 'progressBar'");
        target.progressBar = finder.castView(view, R.id.progress, "field 'progressBar'");
    }

    @Override
    public void unbind(T target) {
        target.placardRecyclerView = null;
        target.progressBar = null;
    }
}
