/*
 * Binds the stamp row holder's image and container fields to their views by id, then clears both
 * on unbind. Each lookup passes the field's name so that a missing view is reported against that
 * field.
 */
package com.linecorp.linecast.ui.placard;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class PlacardOptionStampItem$LocalViewHolder$$ViewBinder<T extends PlacardOptionStampItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.stamp_item_image, "field 'stampItemImageView'");
        // castView converts the found view to the field's declared type, here ImageView.
        target.stampItemImageView = finder.castView(view, R.id.stamp_item_image, "field 'stampItemImageView'");
        view = finder.findRequiredView(source, R.id.stamp_item_container, "field 'stampItemViewGroup'");
        target.stampItemViewGroup = finder.castView(view, R.id.stamp_item_container, "field 'stampItemViewGroup'");
    }

    @Override
    public void unbind(T target) {
        // Dropping both references lets the holder stop pointing at views it no longer uses.
        target.stampItemImageView = null;
        target.stampItemViewGroup = null;
    }
}
