/*
 * Renders a preview of one chat line for an item: the user's name, a greeting or a
 * special-user-joined text, and a level-frame badge drawn into a bitmap. setChatItem must run
 * before start; it stores the chat view model, whether the line is a greeting, and the frame item
 * the user has equipped. start rebinds the views, builds a spannable text colored by the view
 * model, prepends the cached or freshly drawn badge as an image span, and shows the container.
 * stop unbinds the views.
 */
package com.linecorp.linecast.ui.userpage.preview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.text.BidiFormatter;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.p7model.UserAppDataView;
import com.linecorp.linecast.config2.GlobalConfigManager;
import com.linecorp.linecast.item.ItemManager;
import com.linecorp.linecast.item.model.ChatViewModel;
import com.linecorp.linecast.p7chat.ChatBadgeFactory;
import com.linecorp.linecast.ui.common.component.FrameThumbnail;
import com.linecorp.linecast.util.DisplayUtil;
import com.linecorp.linecast.util.ViewLayoutUtils;
import com.linecorp.linecast.widget.CenteredImageSpan;
import com.linecorp.live.R;

public class ChatPreviewPage implements PreviewLifecycle {
    public ChatPreviewPage(ViewGroup viewGroup) {
        // Zero means no equipped frame; it stays zero unless setChatItem finds one in the user
        // data.
        this.frameItemId = 0L;
        this.container = viewGroup;
        ButterKnife.bind(this, this.container);
    }

    @Bind(R.id.background)
    View background;

    @Bind(R.id.message)
    TextView message;

    private ChatViewModel chatViewModel;
    private boolean isGreeting;
    private long frameItemId;
    private ViewGroup container;

    public final void setChatItem(long itemId, boolean isGreeting) {
        this.isGreeting = isGreeting;
        this.chatViewModel = ItemManager.getInstance().getChatViewModel(itemId);
        // The equipped frame id is taken only when the user data, its equip item and its frame id
        // are all present; otherwise the earlier value is kept.
        UserAppDataView userAppDataView = (UserAppDataView)GlobalConfigManager.getInstance().revisionUpdator.userDataRevisionUpdater.getData();
        if(userAppDataView != null && userAppDataView.getEquipItem() != null && userAppDataView.getEquipItem().getFrameItemId() != null)
            this.frameItemId = userAppDataView.getEquipItem().getFrameItemId();
    }

    @Override
    public final void start () {
        // Rebinding is needed because stop unbinds, and start may run again on the same page.
        ButterKnife.bind(this, this.container);
        String leftwrapName = ViewLayoutUtils.wrapLtr(LineCastApp.getSession().getUserName());
        BidiFormatter bidiFormatter = BidiFormatter.getInstance(ViewLayoutUtils.isViewRtl(message));
        String preleftwrapName;

        if(isGreeting)
         preleftwrapName = bidiFormatter.unicodeWrap(message.getResources().getString(R.string.liveglobal_itempreview_desc_greeting));
        else
         preleftwrapName = bidiFormatter.unicodeWrap(message.getResources().getString(R.string.liveglobal_chat_desc_specialuserjoined));

        // Two spaces separate the name from the description.
        String rawText = String.format("%s  %s", new Object[]{leftwrapName, preleftwrapName});
        SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(rawText);

        ChatViewModel.applyChatBg(this.chatViewModel, this.background, false);
        // The name color covers the wrapped name, from index 0 to its length. The message color
        // starts one character after the name, so it covers the second separator space and the
        // description.
        ChatViewModel.applyChatNameColor(this.chatViewModel, spannableBuilder, 0, leftwrapName.length(), -1275068417);
        ChatViewModel.applyChatMessageColor(this.chatViewModel, spannableBuilder, leftwrapName.length() + 1, rawText.length(), this.isGreeting ? -1 : -16714047);

        ChatBadgeFactory badgeFactory = ChatBadgeFactory.getInstance();
        Context context = message.getContext();
        // Only greeting previews use the equipped frame; other previews draw the badge with frame
        // id 0.
        long previewFrameItemId = this.isGreeting ? this.frameItemId : 0L;
        int userLevel = LineCastApp.getSession().preferences.getInt("key.UserLevel", 0);
        // Example: level 12 with frame 0 gives the key "USER_FRAME_12_0", so every preview for
        // that level and frame reuses one bitmap in the badge factory's shared cache.
        String cacheKey = String.format("USER_FRAME_%d_%d", Integer.valueOf(userLevel), Long.valueOf(previewFrameItemId));
        Bitmap frameBitamp = badgeFactory.bitmapCache.get(cacheKey);
        if (frameBitamp == null) {
            // render the level frame once and keep it cached by level and frame item
            int size = DisplayUtil.dpToPx(28.0F);
            FrameThumbnail thumbnail = new FrameThumbnail(context);
            thumbnail.setLevelTextSize(10);
            thumbnail.showLevelById(userLevel, Long.valueOf(previewFrameItemId));
            // The thumbnail is never attached to a window, so it is measured and laid out at
            // exactly 28dp square before being drawn onto the bitmap.
            thumbnail.measure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY));
            thumbnail.layout(0, 0, size, size);
            frameBitamp = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            thumbnail.draw(new Canvas(frameBitamp));
            badgeFactory.bitmapCache.put(cacheKey, frameBitamp);
        }
        if (frameBitamp != null) {
            // The space goes in first, so after the placeholder is inserted at 0 the text reads
            // placeholder, space, name.
            spannableBuilder.insert(0, " ");
            spannableBuilder.insert(0, "PLACE_HOLDER");
            // The image span replaces exactly the placeholder characters at the start; flag 33 is
            // Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
            spannableBuilder.setSpan(new CenteredImageSpan(context, frameBitamp), 0, "PLACE_HOLDER".length(), 33);
        }
        
        message.setText(spannableBuilder);
        container.setVisibility(View.VISIBLE);
    }

    @Override
    public final void stop () {
        // Stopping unbinds the views; start binds them again.
        ButterKnife.unbind(this);
    }
}
