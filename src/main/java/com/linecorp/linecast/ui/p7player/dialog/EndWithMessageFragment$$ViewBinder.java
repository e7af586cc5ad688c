/*
 * Connects the end-with-message page's views to its fields and click handlers. bind finds each
 * required view by id in the source, casts it into the target's field, and sets debounced
 * listeners that call showProfile for the avatar and close for the back button. unbind nulls the
 * four view fields.
 */
package com.linecorp.linecast.ui.p7player.dialog;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.linecorp.live.R;

public class EndWithMessageFragment$$ViewBinder<T extends EndWithMessageFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.background_image, "field 'backgroundImage'");
        target.backgroundImage = finder.castView(view, R.id.background_image, "field 'backgroundImage'");
        view = finder.findRequiredView(source, R.id.profile_image, "field 'profileImage' and method 'showProfile'");
        target.profileImage = finder.castView(view, R.id.profile_image, "field 'profileImage'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.showProfile();
            }
        });
        // The title is looked up with an id from androidx.media's resource class rather than the
        // app's own R, so the inflated layout must carry a view with that id or the lookup fails.
        view = finder.findRequiredView(source, androidx.media.R.id.title, "field 'titleView'");
        target.titleView = finder.castView(view, androidx.media.R.id.title, "field 'titleView'");
        view = finder.findRequiredView(source, R.id.description, "field 'descriptionView'");
        target.descriptionView = finder.castView(view, R.id.description, "field 'descriptionView'");
        // The back button has no field; only its click is wired, so unbind leaves it alone.
        view = finder.findRequiredView(source, R.id.button_prev, "method 'close'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.close();
            }
        });
    }

    @Override public void unbind(T target) {
        target.backgroundImage = null;
        target.profileImage = null;
        target.titleView = null;
        target.descriptionView = null;
    }
}
