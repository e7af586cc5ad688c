/*
 * Connects a PledgeListStateSeparatorItem holder's label and divider to its layout views and
 * clears both on unbind. The label id comes from androidx.media's R and the divider id from the
 * app's R.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.media.R;

import butterknife.ButterKnife;

public class PledgeListStateSeparatorItem$LocalViewHolder$$ViewBinder<T extends PledgeListStateSeparatorItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, T target, Object source) {
        target.textView = (AppCompatTextView) finder.castView((View) finder.findRequiredView(source, R.id.text, "field 'textView'"), R.id.text, "field 'textView'");
        // The divider is kept as a plain View, so no castView step is needed.
        target.dividerLine = (View) finder.findRequiredView(source, com.linecorp.live.R.id.divider, "field 'dividerLine'");
    }

    @Override
    public void unbind(T target) {
        target.textView = null;
        target.dividerLine = null;
    }
}
