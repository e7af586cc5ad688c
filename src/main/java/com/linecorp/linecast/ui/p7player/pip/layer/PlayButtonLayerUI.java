/*
 * Shows a play button; tapping it closes the mini player through the layer manager.
 */
package com.linecorp.linecast.ui.p7player.pip.layer;

import android.view.View;
import android.view.ViewGroup;

import com.linecorp.live.R;

public final class PlayButtonLayerUI extends BaseLayerUI implements View.OnClickListener {
    public PlayButtonLayerUI(LayerManager manager) {
        super(manager);
    }

    @Override
    public void showLayer(ViewGroup viewGroup, LayerManager.LayerMessageData messageData) {

        super.showLayer(viewGroup, messageData);

        // Assumes the base inflated a view; with a null group or context, layerView is still null
        // here.
        View playButton = layerView.findViewById(R.id.playButton);
        playButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Closing goes to the manager, which may be a no-op one that only logs.
        manager.miniPlayerManager.close();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.mini_player_play_button_layout;
    }
}
