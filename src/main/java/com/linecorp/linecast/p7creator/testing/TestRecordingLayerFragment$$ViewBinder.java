/*
 * Binds the views and the close click of a TestRecordingLayerFragment. Each required view is
 * looked up by id in the source and stored in the fragment field of the same role, the close
 * button gets a debounced click that calls onClose, and unbind clears the same seven fields.
 */
package com.linecorp.linecast.p7creator.testing;

import android.view.View;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.linecorp.live.R;

public class TestRecordingLayerFragment$$ViewBinder<T extends TestRecordingLayerFragment>
        implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails when the id is absent, and the quoted description names the field
        // or method in that failure.
        view = finder.findRequiredView(source, R.id.player_reload_container, "field 'playerReloadButtonContainer'");
        target.playerReloadButtonContainer = view;
        view = finder.findRequiredView(source, R.id.image_player_stopped, "field 'playerStoppedImage'");
        target.playerStoppedImage = view;
        view = finder.findRequiredView(source, R.id.buffering_progress, "field 'bufferingProgress'");
        // bufferingProgress is the only field typed ProgressBar, so it alone goes through
        // castView; the other fields accept a plain View.
        target.bufferingProgress = finder.castView(view, R.id.buffering_progress, "field 'bufferingProgress'");
        view = finder.findRequiredView(source, R.id.transfer_panel, "field 'transferPanel'");
        target.transferPanel = view;
        view = finder.findRequiredView(source, R.id.transfer_weak, "field 'transferWeak'");
        target.transferWeak = view;
        view = finder.findRequiredView(source, R.id.transfer_normal, "field 'transferNormal'");
        target.transferNormal = view;
        view = finder.findRequiredView(source, R.id.transfer_strong, "field 'transferStrong'");
        target.transferStrong = view;
        // The close button is not stored in any field, so unbind has nothing to clear for it.
        view = finder.findRequiredView(source, R.id.button_close, "method 'onClose'");
        // The debouncing listener drops repeated clicks that arrive in quick succession, so
        // onClose is not fired twice by a double tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(android.view.View clicked) {
                target.onClose();
            }
        });
    }

    /**
     * unbind nulls the same seven fields that bind set, so the fragment keeps no references to
     * views of a destroyed layout.
     */
    @Override
    public void unbind(T target) {
        target.playerReloadButtonContainer = null;
        target.playerStoppedImage = null;
        target.bufferingProgress = null;
        target.transferPanel = null;
        target.transferWeak = null;
        target.transferNormal = null;
        target.transferStrong = null;
    }
}
