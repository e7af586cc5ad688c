/*
 * Wires the banned-stream page's views to its fields and click handlers. bind looks up each
 * required view in the source by resource id, casts it into the matching field of the target, and
 * attaches debounced click listeners that call showProfile, onClickLearnMore and close. unbind
 * clears the five view fields so the target keeps no views once its view is torn down, while the
 * listeners stay on the views themselves.
 */
package com.linecorp.linecast.ui.p7player.dialog;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.linecorp.live.R;

public class BannedFragment$$ViewBinder<T extends BannedFragment> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails when the id is absent from the source, and the quoted text names
        // the field so that failure points at what was missing.
        view = finder.findRequiredView(source, R.id.background_image, "field 'backgroundImage'");
        target.backgroundImage = finder.castView(view, R.id.background_image, "field 'backgroundImage'");
        view = finder.findRequiredView(source, R.id.profile_image, "field 'profileImage' and method 'showProfile'");
        target.profileImage = finder.castView(view, R.id.profile_image, "field 'profileImage'");
        // The same view is both a field and a click target, so the listener goes on the view just
        // cast; DebouncingOnClickListener drops rapid repeat clicks.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.showProfile();
            }
        });
        view = finder.findRequiredView(source, R.id.banned_date, "field 'bannedDate'");
        target.bannedDate = finder.castView(view, R.id.banned_date, "field 'bannedDate'");
        view = finder.findRequiredView(source, R.id.banned_desc, "field 'bannedDesc'");
        target.bannedDesc = finder.castView(view, R.id.banned_desc, "field 'bannedDesc'");
        view = finder.findRequiredView(source, R.id.learn_more, "field 'learnMore' and method 'onClickLearnMore'");
        target.learnMore = finder.castView(view, R.id.learn_more, "field 'learnMore'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.onClickLearnMore();
            }
        });
        // The back button is only a click target, so no field is stored for it and unbind has
        // nothing to clear for it.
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
        target.bannedDate = null;
        target.bannedDesc = null;
        target.learnMore = null;
    }
}
