/*
 * Binds the option row holder's image, name and container fields to their views by id, naming each
 * field so that a missing view is reported against it, and sets all three to null on unbind.
 */
package com.linecorp.linecast.ui.placard;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.linecorp.live.R;

public class PlacardOptionsItem$LocalViewHolder$$ViewBinder<T extends PlacardOptionsItem.LocalViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.profile_image, "field 'profileImageView'");
        target.profileImageView = finder.castView(view, R.id.profile_image, "field 'profileImageView'");
        view = finder.findRequiredView(source, R.id.profile_name, "field 'profileImageName'");
        target.profileImageName = finder.castView(view, R.id.profile_name, "field 'profileImageName'");
        view = finder.findRequiredView(source, R.id.profile_container, "field 'profileImageContainer'");
        target.profileImageContainer = finder.castView(view, R.id.profile_container, "field 'profileImageContainer'");
    }

    @Override
    public void unbind(T target) {
        // Clears the same three fields that bind assigned, so the holder keeps no view after
        // unbind.
        target.profileImageView = null;
        target.profileImageName = null;
        target.profileImageContainer = null;
    }
}
