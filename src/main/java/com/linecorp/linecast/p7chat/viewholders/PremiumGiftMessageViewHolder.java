/*
 * Renders a premium gift chat line: the sender name, two spaces and a localized sent-card text in
 * gold. When the gift manager knows the item, an inline gift icon follows, then an optional
 * receiver line in white. The icon starts as a blank bitmap span that a Glide load paints into
 * later, so the text can be set at once. Background, name color and badges come from the user's
 * ChatViewModel and ChatBadgeFactory, and they are applied after the gift spans are placed.
 */
package com.linecorp.linecast.p7chat.viewholders;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.text.BidiFormatter;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.p7model.GiftViewBase;
import com.linecorp.linecast.item.model.ChatViewModel;
import com.linecorp.linecast.p7chat.ChatBadgeFactory;
import com.linecorp.linecast.p7chat.MessageClickListener;
import com.linecorp.linecast.p7chat.model.Payload;
import com.linecorp.linecast.p7chat.model.data.PremiumGiftData;
import com.linecorp.linecast.p7chat.model.data.User;
import com.linecorp.linecast.p7chat.model.extension.UserExtensionKt;
import com.linecorp.linecast.util.DisplayUtil;
import com.linecorp.linecast.util.ViewLayoutUtils;
import com.linecorp.linecast.util.image.ImageLoader;
import com.linecorp.linecast.widget.CenteredImageSpan;
import com.linecorp.live.R;

public class PremiumGiftMessageViewHolder extends RecyclerView.ViewHolder implements PayloadBinder {
    @Bind(R.id.background) View background;
    @Bind(R.id.message) TextView message;

    public static PremiumGiftMessageViewHolder create(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View rootView = inflater.inflate(R.layout.item_chat_frame_message, parent, false);

        return new PremiumGiftMessageViewHolder(rootView);
    }

    private PremiumGiftMessageViewHolder(View rootView) {
        super(rootView);
        ButterKnife.bind(this, rootView);
    }

    @Override
    public final void bind(final Payload payload, final MessageClickListener listener) {
        int ranking = payload.getRanking();

        PremiumGiftData data = (PremiumGiftData) payload.getData();
        User sender = data.getUser();
        User receiver = data.getReceiver();
        // The displayed name comes from getSender(), while the view model and the badges below use
        // the User from getUser().
        String senderName = data.getSender().getDisplayName();

        boolean rtl = ViewLayoutUtils.isViewRtl(message);
        BidiFormatter bidiFormatter = BidiFormatter.getInstance(rtl);
        String receiverDisplayString = "";
        GiftViewBase giftViewBase = LineCastApp.getGiftManager().getGiftView(data.getItemId());

        String name = bidiFormatter.unicodeWrap(itemView.getContext().getString(R.string.liveglobal_chat_desc_usersentcard, data.getMessage()));
        senderName = ViewLayoutUtils.wrapLtr(senderName);

        String mergedMessage = String.format("%s  %s", senderName, name);
        // The receiver line is built only for a non-null receiver with a non-empty display name.
        // Otherwise it stays empty.
        if (receiver != null && !TextUtils.isEmpty(receiver.getDisplayName())) {
            String receiverName = ViewLayoutUtils.wrapLtr(receiver.getDisplayName());
            receiverDisplayString = itemView.getContext().getString(R.string.liveglobal_audiopanelgift_desc_someonesentuseragift, receiverName);
            receiverDisplayString = bidiFormatter.unicodeWrap(receiverDisplayString);
        }

        SpannableStringBuilder span = new SpannableStringBuilder(mergedMessage);
        // Example: a 6-character name gives gold from index 7, which is the second space, to the
        // end. The card text itself starts at index 8.
        span.setSpan(new ForegroundColorSpan(0xFFF2DF63), senderName.length() + 1, mergedMessage.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // A gift id unknown to the gift manager gives no icon and no receiver text at all.
        if (giftViewBase != null) {
            Uri giftUri = giftViewBase.getAssets().getMiniUrl();
            int start = span.length();
            // The spaces pad the icon, and the image span covers only the middle "i". With a span
            // of length 20, the icon sits on 21..22 and the receiver text starts at 23.
            span.append(" i ");
            int end = span.length();

            // placeholder bitmap, drawn over once the gift icon is loaded
            Bitmap initial = Bitmap.createBitmap(DisplayUtil.dpToPx(21.0f), DisplayUtil.dpToPx(21.0f), Bitmap.Config.ARGB_8888);
            final CenteredImageSpan imageSpan = new CenteredImageSpan(message.getContext(), initial);
            span.setSpan(imageSpan, start + 1, start + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (receiverDisplayString != null) {
                span.append(receiverDisplayString);
            }
            // White starts at end, after the trailing space, so it colors only the receiver text.
            span.setSpan(new ForegroundColorSpan(0xFFFFFFFF), end, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            ImageLoader.loadWithTransformation(itemView.getContext(), giftUri.toString(), new com.bumptech.glide.request.target.SimpleTarget() {
                @Override
                public final void onResourceReady(Object resource, com.bumptech.glide.request.animation.GlideAnimation animation) {
                    Bitmap icon = (Bitmap) resource;
                    Drawable drawable = imageSpan.getDrawable();
                    Rect dst = drawable.getBounds();
                    BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                    Rect src = new Rect(0, 0, icon.getWidth(), icon.getHeight());
                    Canvas canvas = new Canvas(bitmapDrawable.getBitmap());
                    canvas.drawBitmap(icon, src, dst, new Paint());
                    message.invalidate();
                }
            });
        }

        // The default background is set before applyChatBg, so anything applyChatBg sets on the
        // view replaces it.
        Drawable ownerBackground = background.getResources().getDrawable(R.drawable.img_player_bg_chat_comment);
        background.setBackground(ownerBackground);

        ChatViewModel viewModel = UserExtensionKt.getChatViewModel(sender);
        ChatViewModel.applyChatBg(viewModel, background, ranking == 1);
        ChatViewModel.applyChatNameColor(viewModel, span, 0, senderName.length(), 0xB3FFFFFF);

        Context context = message.getContext();
        // The time is multiplied by 1000 to give the millisecond value for appendBadges, and a
        // null time stays null.
        Long sentTimeMilli = data.getSentTime() == null ? null : data.getSentTime() * 1000L;
        ChatBadgeFactory.getInstance().appendBadges(context, span, sender, payload, sentTimeMilli);

        message.setText(span);
        background.setOnClickListener(v -> listener.onClickMessage(payload));
    }
}
