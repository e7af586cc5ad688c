/*
 * Binds the single message TextView of the no-contribution row into
 * PledgeOngoingNullItem.LocalViewHolder, and clears it on unbind.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class PledgeOngoingNullItem$LocalViewHolder$$ViewBinder<T extends PledgeOngoingNullItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {

    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        // Fails if text_null is missing or is not a TextView, naming textViewNull in the error.
        target.textViewNull = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.text_null, "field 'textViewNull'"), R.id.text_null, "field 'textViewNull'");
    }

    @Override
    public void unbind(T target) {
        target.textViewNull = null;
    }
}
