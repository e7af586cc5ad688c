/*
 * Attaches the five shared view fields of an EntranceEffectItem by looking up ids under a source
 * view, and nulls them again on unbind. Subclass binders call these two methods first and then
 * handle their own fields.
 */
package com.linecorp.linecast.item.entrance;

import android.view.View;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class EntranceEffectItem$$ViewBinder<T extends EntranceEffectItem> implements ButterKnife.ViewBinder<T> {
    /**
     * Each lookup uses findRequiredView, so a missing id stops binding with an error that quotes
     * the field description. castView then converts the view to the field's declared type.
     */
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.entrance_bg, "field 'entranceBg'");
        target.entranceBg = finder.castView(view, R.id.entrance_bg, "field 'entranceBg'");
        view = finder.findRequiredView(source, R.id.entrance_message_user_name, "field 'entranceMessageUserName'");
        target.entranceMessageUserName = finder.castView(view, R.id.entrance_message_user_name, "field 'entranceMessageUserName'");
        view = finder.findRequiredView(source, R.id.entrance_message, "field 'entranceMessage'");
        target.entranceMessage = finder.castView(view, R.id.entrance_message, "field 'entranceMessage'");
        view = finder.findRequiredView(source, R.id.layer_image, "field 'layerImage'");
        target.layerImage = finder.castView(view, R.id.layer_image, "field 'layerImage'");
        view = finder.findRequiredView(source, R.id.profile, "field 'profile'");
        target.profile = finder.castView(view, R.id.profile, "field 'profile'");
    }

    /**
     * Clears exactly the five fields that bind set. ButterKnife.unbind in
     * EntranceEffectItem.unbindView reaches this method.
     */
    @Override public void unbind(T target) {
        target.entranceBg = null;
        target.entranceMessageUserName = null;
        target.entranceMessage = null;
        target.layerImage = null;
        target.profile = null;
    }
}
