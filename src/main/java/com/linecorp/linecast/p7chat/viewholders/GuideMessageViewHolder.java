/*
 * Inflates the guide-message layout and fills it through onAction, the ChatActionHandler entry
 * point, rather than through a Payload bind like the other chat rows.
 */
package com.linecorp.linecast.p7chat.viewholders;

import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.media.R;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.p7chat.event.ChatItem;
import com.linecorp.linecast.p7chat.event.ChatItemDataGuide;
import com.linecorp.linecast.p7chat.model.data.GuideMessageData;

/**
 * Shows a guide notice with an icon and plain text. Items other than ChatItemDataGuide are ignored.
 */
public class GuideMessageViewHolder extends RecyclerView.ViewHolder implements ChatActionHandler {
    @Bind({R.id.icon})
    ImageView icon;
    @Bind({com.linecorp.live.R.id.message})
    TextView message;

    public static GuideMessageViewHolder create(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(com.linecorp.live.R.layout.item_chat_message_guide, parent, false);
        return new GuideMessageViewHolder(itemView);
    }

    private GuideMessageViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public final void onAction(ChatItem chatItem) {
        // Any other ChatItem returns without touching the views, so a recycled holder keeps
        // whatever icon and text it showed before.
        if (chatItem instanceof ChatItemDataGuide) {
            GuideMessageData guideMessageData = ((ChatItemDataGuide) chatItem).getGuideMessageData();
            String text = guideMessageData.getMessage();
            SpannableStringBuilder result = new SpannableStringBuilder(text);
            // The data's id is narrowed to int and used directly as a drawable resource id.
            // ContextCompat.getDrawable throws if no drawable has that id.
            icon.setImageDrawable(ContextCompat.getDrawable(icon.getContext(), (int) guideMessageData.getId()));
            message.setText(result);
        }
    }
}
