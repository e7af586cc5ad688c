/*
 * Renders chat messages the app has no dedicated layout for, choosing their text through a chain
 * of fallbacks. bind first tries the string resource given by getClientXlt. If that is absent,
 * unresolvable or empty, it shows a generic localized update-to-view string. When the server key
 * getXlt has an entry in the on-air chat config's fallback messages, that entry replaces the
 * generic string. The row is then reset, filled and given its click handler.
 */
package com.linecorp.linecast.p7chat.viewholders;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.p7model.OnAirConfigView;
import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.p7chat.MessageClickListener;
import com.linecorp.linecast.p7chat.model.Payload;
import com.linecorp.linecast.p7chat.model.data.UnSupportedMessageData;
import com.linecorp.live.R;

import java.util.HashMap;

public class UnSupportedMessageViewHolder extends RecyclerView.ViewHolder implements PayloadBinder {

    @Bind(R.id.container) LinearLayout container;
    @Bind(androidx.media.R.id.icon) ImageView icon;
    @Bind(R.id.message) TextView message;

    public static UnSupportedMessageViewHolder create(ViewGroup parent) {
        final View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_chat_message_unsupported, parent, false);
        return new UnSupportedMessageViewHolder(v);
    }

    private UnSupportedMessageViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public final void bind(Payload payload, final MessageClickListener listener) {
        UnSupportedMessageData data = (UnSupportedMessageData) payload.getData();
        // Clears any background and shows the icon on every bind, so state from an earlier message
        // does not carry over when the holder is recycled.
        container.setBackgroundResource(0);
        icon.setVisibility(View.VISIBLE);
        String text = "";
        if (data.getClientXlt() != null) {
            // An id that does not resolve throws Resources.NotFoundException. The exception is
            // logged and text stays empty, so the fallbacks below run.
            try {
                text = itemView.getContext().getString(data.getClientXlt());
            } catch (Resources.NotFoundException e) {
                Logger.log("UnSupportedMessageViewHolder", "client xlt key not found");
            }
        }
        // Also reached when the client string resolves but is empty.
        if (TextUtils.isEmpty(text)) {
            final GlobalConfigManager configManager = GlobalConfigManager.getInstance();
            final String xlt = data.getXlt();
            // The generic text is loaded from the application instance and set first. It is
            // overwritten only when the config holds an entry for xlt.
            text = LineCastApp.getInstance().getString(R.string.linelivede_chat_error_updatetoview);
            if (!TextUtils.isEmpty(xlt)) {
                // A null on-air config, or an empty xlt, leaves the generic text in place.
                final OnAirConfigView onAirConfigView = (OnAirConfigView) configManager.revisionUpdator.onAirConfigRevisionUpdator.getData();
                if (onAirConfigView != null) {
                    final HashMap<String, String> fallbackMessages = onAirConfigView.getChatConfig().getFallbackMessages();
                    // Only an exact key match replaces the text.
                    if (fallbackMessages.containsKey(xlt)) {
                        text = fallbackMessages.get(xlt);
                    }
                }
            }
        }
        message.setText(text);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                listener.onClickMessage(payload);
            }
        });
    }
}
