/*
 * Extends the shared binder with the layer image container used by the format 2 item, binding and
 * clearing it after the five shared fields.
 */
package com.linecorp.linecast.item.entrance;

import android.view.View;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class EntranceEffectItemFormat2$$ViewBinder<T extends EntranceEffectItemFormat2> extends EntranceEffectItem$$ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // Shared fields are bound first, so a missing shared id fails before this lookup runs.
        super.bind(finder, target, source);

        View view;
        view = finder.findRequiredView(source, R.id.layer_image_container, "field 'layerImageContainer'");
        target.layerImageContainer = finder.castView(view, R.id.layer_image_container, "field 'layerImageContainer'");
    }

    @Override public void unbind(T target) {
        super.unbind(target);

        target.layerImageContainer = null;
    }
}
