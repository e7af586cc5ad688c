/*
 * Wires the popup views to a PipPlayer: the player view is stored in playerView and its taps call
 * onClickPlayer, while taps on the back button call onClickClose. Both listeners debounce repeated
 * taps.
 */
package com.linecorp.linecast.prototype.pip;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.linecorp.linecast.widget.PlayerVideoTextureView;
import com.linecorp.live.R;

public class PipPlayer$$ViewBinder<T extends com.linecorp.linecast.prototype.pip.PipPlayer> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The text names the field and method in the error raised when the view is missing.
        view = (View) finder.findRequiredView(source, R.id.player, "field 'playerView' and method 'onClickPlayer'");
        target.playerView = (PlayerVideoTextureView) finder.castView(view, R.id.player, "field 'playerView'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickPlayer();
            }
        });
        view = (View) finder.findRequiredView(source, R.id.button_prev, "method 'onClickClose'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClickClose();
            }
        });
    }

    @Override
    public void unbind(T target) {
        // Only playerView is cleared; the click listeners stay on the views.
        target.playerView = null;
    }
}
