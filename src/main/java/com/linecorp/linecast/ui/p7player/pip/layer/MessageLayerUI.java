/*
 * Shows the message text from the layer data in a single text view.
 */
package com.linecorp.linecast.ui.p7player.pip.layer;

import android.view.ViewGroup;
import android.widget.TextView;

import com.linecorp.linecast.logging.Logger;
import com.linecorp.live.R;

/**
 * The simple message layer ui - uses mini_player_message_layout to display a message.
 */

public final class MessageLayerUI extends BaseLayerUI {
    private TextView messageView;

    public MessageLayerUI(LayerManager manager) {
        super(manager);
    }

    @Override
    public void showLayer(ViewGroup viewGroup, LayerManager.LayerMessageData messageData) {
        super.showLayer(viewGroup, messageData);
        // A null group, context or message data leaves the text unset; only this case is logged.
        if (layerView == null || messageData == null) {
            Logger.error("MessageLayerUI", "show contentView == null || messageData == null");
            return;
        }
        messageView = layerView.findViewById(R.id.msgView);
        // A null message is shown as empty text rather than the word null.
        messageView.setText(messageData.message != null ? messageData.message : "");
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.mini_player_message_layout;
    }
}
