/*
 * Finds the recycler view and the empty-state text view in a fragment's inflated layout and stores
 * them in the fragment's fields. unbind sets both fields back to null.
 */
package com.linecorp.linecast.ui.userpage;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class UnequippedListFragment$$ViewBinder<T extends UnequippedListFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    @SuppressWarnings("unchecked")
    public void bind(final ButterKnife.Finder finder, T target, Object source) {
        View view;
        // ButterKnife's findRequiredView reports an error when the id is absent from the layout,
        // and the quoted string names the field in that error. The layout must therefore contain
        // both ids.
        view = finder.findRequiredView(source, R.id.unequippedRecyclerView, "field 'unequippedRecyclerView'");
        target.unequippedRecyclerView = finder.castView(view, R.id.unequippedRecyclerView, "field 'unequippedRecyclerView'");
        view = finder.findRequiredView(source, R.id.emptyView, "field 'emptyTextView'");
        target.emptyTextView = finder.castView(view, R.id.emptyView, "field 'emptyTextView'");
    }

    @Override
    public void unbind(T target) {
        target.unequippedRecyclerView = null;
        target.emptyTextView = null;
    }
}
