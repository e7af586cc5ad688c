/*
 * Shows a progress layout, but leaves the group untouched when a view with the progress id is
 * already in it, so repeat loading messages don't rebuild it.
 */
package com.linecorp.linecast.ui.p7player.pip.layer;

import android.view.ViewGroup;

import com.linecorp.live.R;

public final class LoadingLayerUI extends BaseLayerUI {
    public LoadingLayerUI(LayerManager manager) {
        super(manager);
    }

    @Override
    public void showLayer(ViewGroup viewGroup, LayerManager.LayerMessageData messageData) {
        if (viewGroup != null && viewGroup.findViewById(R.id.progress) != null) {
            // On this path layerView stays unset, so hideLayer on this instance does nothing.
            return;
        }
        super.showLayer(viewGroup, messageData);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.mini_player_loading_layout;
    }
}
