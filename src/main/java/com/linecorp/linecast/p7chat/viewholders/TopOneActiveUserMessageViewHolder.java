/*
 * Renders the chat line for the top active user. The line shows the sender's name, a localized
 * description, an icon and a formatted count. The constructor draws the icon drawable once into a
 * small bitmap and builds the four spans, and bind reuses them for every message. bind builds the
 * text around a U+FFFC placeholder, finds each part by searching forward from the end of the part
 * before it, and attaches the matching span. Its bind takes an extra count argument, so the holder
 * does not implement PayloadBinder.
 */
package com.linecorp.linecast.p7chat.viewholders;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.p7chat.MessageClickListener;
import com.linecorp.linecast.p7chat.model.Payload;
import com.linecorp.linecast.p7chat.model.data.MessageData;
import com.linecorp.linecast.p7chat.model.data.User;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.util.CountFormatter;
import com.linecorp.linecast.util.ViewLayoutUtils;
import com.linecorp.linecast.widget.CenteredImageSpan;
import com.linecorp.live.R;

public class TopOneActiveUserMessageViewHolder extends RecyclerView.ViewHolder {

    @Bind(R.id.top_one_msg1_view) TextView message1View;
    @Bind(R.id.user_icon_view) ImageView userIconView;
    /**
     * Created once per holder in the constructor and attached to a fresh builder on each bind
     * instead of being allocated per message.
     */
    private CenteredImageSpan iconSpan;
    private ForegroundColorSpan nameColorSpan;
    private ForegroundColorSpan descColorSpan;
    private ForegroundColorSpan valueColorSpan;

    public static TopOneActiveUserMessageViewHolder create(ViewGroup parent) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_chat_message_top_one_active_user, parent, false);
        return new TopOneActiveUserMessageViewHolder(v);
    }

    private TopOneActiveUserMessageViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);

        Drawable drawable = itemView.getResources().getDrawable(R.drawable.img_player_chat_top1_ruby);
        // The bitmap is 12.5 by 10 dp converted to pixels. setBounds below scales the drawable to
        // fill it exactly.
        Bitmap bitmap = Bitmap.createBitmap(UiUtil.dipToPixels(12.5f),
                UiUtil.dipToPixels(10f), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(canvas);
        this.iconSpan = new CenteredImageSpan(itemView.getContext(), bitmap);
        // The name uses R.color.white66. The description and the value each use R.color.white
        // through separate span objects.
        this.nameColorSpan = new ForegroundColorSpan(itemView.getResources().getColor(R.color.white66));
        this.descColorSpan = new ForegroundColorSpan(itemView.getResources().getColor(R.color.white));
        this.valueColorSpan = new ForegroundColorSpan(itemView.getResources().getColor(R.color.white));
    }

    /**
     * secondTopNowNum is formatted by CountFormatter and shown after the icon. When sender is null
     * the text view keeps what it held before, but the click handler is still replaced.
     */
    public final void bind(Payload payload, final MessageClickListener listener, long secondTopNowNum) {
        MessageData data = (MessageData) payload.getData();
        User sender = data.getSender();

        if (sender != null) {
            String name = sender.getDisplayName();
            Resources res = message1View.getResources();
            // Without resources the description falls back to an empty string.
            String messageDesc = res == null ? "" : res.getString(R.string.liveglobal_stream_desc_nownum1fan);
            String messageValue = CountFormatter.formatCount(secondTopNowNum);
            // Null parts become a single space. Without this, concatenation would insert the word
            // "null" and indexOf below would throw on a null argument.
            if (name == null) {
                name = " ";
            }
            if (messageDesc == null) {
                messageDesc = " ";
            }
            if (messageValue == null) {
                messageValue = " ";
            }
            String namePart = ViewLayoutUtils.wrapLtr(name);
            // the object replacement character is where the icon span draws the ruby
            String message = namePart
                    + " " + messageDesc
                    + " " + " \uFFFC " + " "
                    + messageValue;

            // Each search starts after the previous part, so text repeated inside the name is not
            // matched there. In the example, iconIndex is 9 (searched from 8) and
            // messageValueIndex is 13 (searched from 12).
            final int nameIndex = message.indexOf(namePart);
            final int messageDescIndex = message.indexOf(messageDesc, nameIndex + namePart.length());
            final int iconIndex = message.indexOf(" \uFFFC ", messageDescIndex + messageDesc.length());
            final int messageValueIndex = message.indexOf(messageValue, iconIndex + " \uFFFC ".length());

            SpannableStringBuilder spanText = new SpannableStringBuilder(message);
            // A part that was not found leaves its index at -1, and its span is skipped instead of
            // being set with an invalid range.
            if (nameIndex >= 0) {
                spanText.setSpan(nameColorSpan, nameIndex, nameIndex + namePart.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (messageDescIndex >= 0) {
                spanText.setSpan(descColorSpan, messageDescIndex, messageDescIndex + messageDesc.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (iconIndex >= 0) {
                // The icon covers the space and the replacement character, and leaves the trailing
                // space of the placeholder visible.
                spanText.setSpan(iconSpan, iconIndex, iconIndex + " \uFFFC ".length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (messageValueIndex >= 0) {
                spanText.setSpan(valueColorSpan, messageValueIndex, messageValueIndex + messageValue.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // The builder is set only after all spans are attached, so the view shows the fully
            // styled text.
            message1View.setText(spanText);
        }
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                listener.onClickMessage(payload);
            }
        });
    }
}
