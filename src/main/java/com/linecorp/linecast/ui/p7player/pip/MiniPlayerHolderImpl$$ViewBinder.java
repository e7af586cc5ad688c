/*
 * Finds each view of the mini player layout by resource id, casts it and assigns it to the
 * matching field of the target holder. It also wires the frame and both close buttons to the
 * holder's click methods, and unbind clears the same fields.
 */
package com.linecorp.linecast.ui.p7player.pip;

import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.linecorp.live.R;

public class MiniPlayerHolderImpl$$ViewBinder<T extends MiniPlayerHolderImpl> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws if the id is absent from the layout, and the description string
        // names the field and method for that error message.
        view = (View) finder.findRequiredView(source, R.id.miniPlayerFrame, "field 'miniPlayerFrameLayout' and method 'onClickTextureView'");
        target.miniPlayerFrameLayout = (RelativeLayout) finder.castView(view, R.id.miniPlayerFrame, "field 'miniPlayerFrameLayout'");
        // ButterKnife's debouncing listener drops a click that arrives right after another one, so
        // a double tap on the frame calls onClickTextureView only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View p0) {
                target.onClickTextureView(p0);
            }
        });
        target.playerVideoTextureView = (TextureView) finder.castView((View) finder.findRequiredView(source, R.id.player_texture_view, "field 'playerVideoTextureView'"), R.id.player_texture_view, "field 'playerVideoTextureView'");
        target.layerViewGroup = (FrameLayout) finder.castView((View) finder.findRequiredView(source, R.id.layerViewGroup, "field 'layerViewGroup'"), R.id.layerViewGroup, "field 'layerViewGroup'");
        target.backgroundView = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.backgroundView, "field 'backgroundView'"), R.id.backgroundView, "field 'backgroundView'");
        // Both the main close button and the sub close button route to onClickClose, so closing
        // either half releases the same pip player.
        view = (View) finder.findRequiredView(source, R.id.closeButton, "field 'closeButton' and method 'onClickClose'");
        target.closeButton = (ImageView) finder.castView(view, R.id.closeButton, "field 'closeButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View p0) {
                target.onClickClose(p0);
            }
        });
        target.subPlayerVideoTextureView = (TextureView) finder.castView((View) finder.findRequiredView(source, R.id.sub_player_texture_view, "field 'subPlayerVideoTextureView'"), R.id.sub_player_texture_view, "field 'subPlayerVideoTextureView'");
        target.subLayerViewGroup = (FrameLayout) finder.castView((View) finder.findRequiredView(source, R.id.subLayerViewGroup, "field 'subLayerViewGroup'"), R.id.subLayerViewGroup, "field 'subLayerViewGroup'");
        target.subBackgroundView = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.subBackgroundView, "field 'subBackgroundView'"), R.id.subBackgroundView, "field 'subBackgroundView'");
        view = (View) finder.findRequiredView(source, R.id.subCloseButton, "field 'subCloseButton' and method 'onClickClose'");
        target.subCloseButton = (ImageView) finder.castView(view, R.id.subCloseButton, "field 'subCloseButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View p0) {
                target.onClickClose(p0);
            }
        });
        // The divider is kept as a plain View, so no cast is applied.
        target.dividerView = (View) finder.findRequiredView(source, R.id.dividerView, "field 'dividerView'");
    }

    @Override
    public void unbind(T target) {
        // Nulling every bound field makes the holder's null checks, such as those in
        // setTranslation and bindPlayer, treat the window as unbound after detachRootView.
        target.miniPlayerFrameLayout = null;
        target.playerVideoTextureView = null;
        target.layerViewGroup = null;
        target.backgroundView = null;
        target.closeButton = null;
        target.subPlayerVideoTextureView = null;
        target.subLayerViewGroup = null;
        target.subBackgroundView = null;
        target.subCloseButton = null;
        target.dividerView = null;
    }
}
