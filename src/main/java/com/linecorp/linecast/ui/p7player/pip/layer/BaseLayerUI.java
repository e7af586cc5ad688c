/*
 * Base for pip layers that inflate one layout into a host group and take it out again. showLayer
 * empties the group before adding its view, so a group holds one layer at a time, and tags the
 * view with the layer so LayerManager can find it and call hideLayer when closing.
 */
package com.linecorp.linecast.ui.p7player.pip.layer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;

import com.linecorp.linecast.logging.Logger;

/**
 * Base layer functionality to derive from
 */

public abstract class BaseLayerUI implements LayerUI {
    protected LayerManager manager;
    protected View layerView;
    private ViewGroup container;

    public BaseLayerUI(LayerManager manager) {
        this.manager = manager;
    }

    @Override
    public void showLayer(ViewGroup viewGroup, LayerManager.LayerMessageData messageData) {

        if (viewGroup == null) {
            Logger.error("BaseLayerUI", "show root == null!!!");
            return;
        }

        // The container is kept before the context check, so a null context leaves it set while
        // layerView is unchanged.
        this.container = viewGroup;

        Context context = viewGroup.getContext();

        if (context == null) {
            Logger.error("BaseLayerUI", "show context == null!!!");
            return;
        }

        // Not attached here, so the group's layout params apply but the view is added only after
        // the old children are removed.
        this.layerView = LayoutInflater.from(context).inflate(getLayoutResId(), viewGroup, false);

        viewGroup.removeAllViews();

        viewGroup.addView(layerView);

        // LayerManager.closeLayers reads this tag to tell layer views from plain views.
        layerView.setTag(this);
    }

    @Override
    public final void hideLayer() {
        if (container == null || layerView == null) {
            return;
        }

        // Clearing both references makes a second hideLayer a no-op.
        container.removeView(layerView);

        container = null;

        layerView = null;
    }

    /**
     * Fetch the layout resource for this layer
     *
     * @return LayoutRes
     */
    @LayoutRes
    protected abstract int getLayoutResId();
}
