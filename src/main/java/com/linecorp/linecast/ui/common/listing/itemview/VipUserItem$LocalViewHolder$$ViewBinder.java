/*
 * Links a VipUserItem.LocalViewHolder's icon, name and level fields to views found by resource id
 * inside the source, and clears those fields again on unbind.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.linecorp.linecast.ui.common.component.LevelTextView;
import com.linecorp.live.R;

public class VipUserItem$LocalViewHolder$$ViewBinder<T extends VipUserItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails when the id is absent from the source, and the quoted field text
        // is used in that failure message; castView then converts the view to the field's declared
        // type.
        view = finder.findRequiredView(source, R.id.iconView, "field 'iconView'");
        target.iconView = finder.castView(view, R.id.iconView, "field 'iconView'");
        view = finder.findRequiredView(source, R.id.nameView, "field 'nameView'");
        target.nameView = finder.castView(view, R.id.nameView, "field 'nameView'");
        view = finder.findRequiredView(source, R.id.level, "field 'levelTextView'");
        target.levelTextView = finder.castView(view, R.id.level, "field 'levelTextView'");
    }

    @Override
    public void unbind(final T target) {
        // Nulling the fields means the holder no longer keeps its views reachable after unbinding.
        target.iconView = null;
        target.nameView = null;
        target.levelTextView = null;
    }
}
