/*
 * Connects a PledgeListEmptyItem holder's text field to its view and releases it again. bind finds
 * the required view with id text from androidx.media's R and casts it to AppCompatTextView. unbind
 * nulls the field, so the holder keeps no view reference.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.media.R;

import butterknife.ButterKnife;

public class PledgeListEmptyItem$LocalViewHolder$$ViewBinder<T extends PledgeListEmptyItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, T target, Object source) {
        target.text = (AppCompatTextView) finder.castView((View) finder.findRequiredView(source, R.id.text, "field 'text'"), R.id.text, "field 'text'");
    }

    @Override
    public void unbind(T target) {
        target.text = null;
    }
}
