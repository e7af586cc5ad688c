/*
 * Assigns the fragment's RecyclerView and ProgressBar from views found by id in the source, and
 * unbind sets both to null. Both lookups are required, so a layout missing either id fails to
 * bind. No click listeners are attached.
 */
package com.linecorp.linecast.p7creator.util;

import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class BroadCastingPlacardOptionsMessageItemsFragment$$ViewBinder<T extends BroadCastingPlacardOptionsMessageItemsFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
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
