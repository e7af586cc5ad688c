package com.linecorp.linecast.ui.p7player.pip.layer;

import android.view.ViewGroup;

/**
 * Interface for a layer - what does a layer need to support?
 */

public interface LayerUI {
    /**
     * Show the layer
     *
     * @param viewGroup The view group to attach to
     * @param messageData The layer data
     */
    void showLayer(ViewGroup viewGroup, LayerManager.LayerMessageData messageData);

    /**
     * Hide the layer
     */
    void hideLayer();
}
