/*
 * Renders a gift chat row from a GiftData payload. The row shows the sender's name, a localized
 * sentence naming the gift, an inline gift icon, an optional receiver sentence, and then badges.
 * The gift is resolved through the app's gift manager by item id. The icon goes into a placeholder
 * bitmap held by an ImageSpan, so the text is set at once and the icon pixels are drawn in later
 * when the image load completes. The click listener is set on both the known-gift and unknown-gift
 * paths.
 */
package com.linecorp.linecast.p7chat.viewholders;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.text.BidiFormatter;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.p7model.GiftViewBase;
import com.linecorp.linecast.item.model.ChatViewModel;
import com.linecorp.linecast.p7chat.ChatBadgeFactory;
import com.linecorp.linecast.p7chat.MessageClickListener;
import com.linecorp.linecast.p7chat.model.Payload;
import com.linecorp.linecast.p7chat.model.data.GiftData;
import com.linecorp.linecast.p7chat.model.data.User;
import com.linecorp.linecast.p7chat.model.extension.UserExtensionKt;
import com.linecorp.linecast.util.DisplayUtil;
import com.linecorp.linecast.util.ViewLayoutUtils;
import com.linecorp.linecast.util.image.ImageLoader;
import com.linecorp.linecast.widget.CenteredImageSpan;
import com.linecorp.live.R;

public class GiftMessageViewHolder extends RecyclerView.ViewHolder implements PayloadBinder {
    @Bind(R.id.background)
    View background;

    @Bind(R.id.message)
    TextView message;

    public static GiftMessageViewHolder create(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(R.layout.item_chat_frame_message, parent, false);
        return new GiftMessageViewHolder(itemView);
    }

    private GiftMessageViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public final void bind(Payload payload, MessageClickListener listener) {
        int ranking = payload.getRanking();
        // The cast assumes only gift payloads reach this holder. Other data types throw
        // ClassCastException.
        GiftData d = (GiftData) payload.getData();
        User sender = d.getSender();
        User receiver = d.getReceiver();
        String name = sender.getDisplayName();

        // An unknown gift id yields null. In that case the text is cleared and the default
        // background is restored.
        final GiftViewBase giftView = LineCastApp.getGiftManager().getGiftView(d.getItemId());
        if (giftView != null) {
            BidiFormatter formatter = BidiFormatter.getInstance(ViewLayoutUtils.isViewRtl(message));
            // The gift's name is substituted into the localized template first. The finished
            // sentence is then wrapped for the view's direction.
            String gift = itemView.getContext().getString(R.string.player_chat_gift_sent, giftView.getName());
            gift = formatter.unicodeWrap(gift);

            name = ViewLayoutUtils.wrapLtr(name);
            String text = String.format("%s  %s", name, gift);

            // receiverName stays null unless a receiver exists with a non-empty display name. In
            // that case it becomes a whole localized sentence containing the left-to-right-wrapped
            // receiver name, wrapped again for the view's direction.
            String receiverName = null;
            if (receiver != null && !TextUtils.isEmpty(receiver.getDisplayName())) {
                receiverName = receiver.getDisplayName();
                receiverName = formatter.unicodeWrap(itemView.getContext().getString(R.string.liveglobal_audiopanelgift_desc_someonesentuseragift, ViewLayoutUtils.wrapLtr(receiverName)));
            }

            SpannableStringBuilder result = new SpannableStringBuilder(text);
            // The span starts just past the name and first space and ends at the current end of
            // text. It is set before the icon and receiver are appended, so neither of them picks
            // up this color.
            result.setSpan(new ForegroundColorSpan(0xFFffea60), name.length() + 1, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            Uri uri = giftView.getAssets().getMiniUrl();

            // If result is 20 characters long here, start becomes 20 and appending " i " makes end
            // 23. The image span then covers only index 21, the 'i', so a space pads the icon on
            // each side.
            int start = result.length();
            result.append(" i ");
            int end = result.length();

            // Placeholder bitmap; the gift icon is drawn into it once loaded
            final ImageSpan imageSpan = new CenteredImageSpan(
                    message.getContext(),
                    Bitmap.createBitmap(DisplayUtil.dpToPx(21.0F), DisplayUtil.dpToPx(21.0F), Bitmap.Config.ARGB_8888),
                    (byte) 0
            );
            result.setSpan(imageSpan, start + 1, start + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            if (receiverName != null) {
                result.append(receiverName);
            }

            // The span covers everything after the icon's trailing space, which is the receiver
            // sentence when one was appended.
            result.setSpan(new ForegroundColorSpan(0xFFffffff), end, result.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The load completes later. The callback writes into the placeholder that the span
            // already displays, so the text never has to be rebuilt or set again.
            ImageLoader.loadWithTransformation(
                    itemView.getContext(),
                    uri.toString(),
                    new SimpleTarget() {
                        @Override
                        public final void onResourceReady(Object resource, GlideAnimation glideAnimation) {
                            Bitmap bitmap = (Bitmap) resource;
                            Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                            // The drawable is reached through the span, so the pixels land in the
                            // same bitmap that the text is drawing.
                            BitmapDrawable d = (BitmapDrawable) imageSpan.getDrawable();
                            // The placeholder was made with createBitmap(width, height, config),
                            // which returns a mutable bitmap, so a Canvas can draw into it.
                            Canvas canvas = new Canvas(d.getBitmap());
                            // The full loaded image (src) is scaled into the drawable's bounds, so
                            // a source of any size fills the placeholder area.
                            canvas.drawBitmap(bitmap, src, d.getBounds(), new Paint());
                            // The text itself is unchanged, so the TextView is invalidated to
                            // repaint the span with the new pixels.
                            message.invalidate();
                        }
                    }
            );

            // The background is reset to the default drawable on every bind, before the sender's
            // view model adjusts it.
            background.setBackground(background.getResources().getDrawable(R.drawable.img_player_bg_chat_comment));

            ChatViewModel chatViewModel = UserExtensionKt.getChatViewModel(sender);
            // Only ranking 1 passes true to applyChatBg.
            ChatViewModel.applyChatBg(chatViewModel, background, ranking == 1);
            ChatViewModel.applyChatNameColor(chatViewModel, result, 0, name.length(), 0xB3FFFFFF);
            ChatBadgeFactory
                    .getInstance()
                    .appendBadges(message.getContext(), result, sender, payload, d.getSentTime() == null ? null : d.getSentTime() * 1000L);
            message.setText(result);
        } else {
            message.setText(null);
            background.setBackground(background.getResources().getDrawable(R.drawable.img_player_bg_chat_comment));
        }

        background.setOnClickListener(v -> listener.onClickMessage(payload));
    }
}
