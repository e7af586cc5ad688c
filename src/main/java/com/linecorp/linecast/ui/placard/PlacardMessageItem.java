/*
 * Shows a text placard: a view inflated from layout_placard_message with the title, an icon and a
 * tinted background, and a tap on the text or icon starts editing. attach must run before update,
 * since update writes into the views that attach looks up. The tap marks this item as the editor's
 * editingItem, switches the broadcast screen's comment input to placard mode and tells the
 * listener that an edit was requested.
 */
package com.linecorp.linecast.ui.placard;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.text.BidiFormatter;

import com.linecorp.linecast.apiclient.p7model.DecorationAssets;
import com.linecorp.linecast.apiclient.p7model.DecorationInfoView;
import com.linecorp.linecast.apiclient.p7model.DecorationResourceInfoView;
import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.p7creator.BroadCastingMainActivity;
import com.linecorp.linecast.ui.p7player.CommentInputView;
import com.linecorp.linecast.util.ViewLayoutUtils;
import com.linecorp.live.R;

public final class PlacardMessageItem extends BasePlacardItem {

    private static final String TAG = "PlacardMessageItem";

    /**
     * Set by attach; update reads it to show the title, and a tap reads its text.
     */
    TextView contentView;
    private ImageView iconView;
    private ViewGroup dragContainerView;

    public PlacardMessageItem(PlacardManager manager) {
        super(manager);
    }

    /**
     * With a null container only the base attach runs, and no view is created or added.
     */
    @Override
    public void attach(ViewGroup container) {
        super.attach(container);

        if (container == null) {
            return;
        }
        itemView = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_placard_message, container, false);
        container.addView(itemView);
        contentView = (TextView) itemView.findViewById(R.id.item_content);
        iconView = (ImageView) itemView.findViewById(R.id.item_icon);
        dragContainerView = (ViewGroup) itemView.findViewById(R.id.dragContainer);

        contentView.setOnClickListener(clickListener);
        iconView.setOnClickListener(clickListener);
    }

    /**
     * The itemView check lets detach run safely after an attach that created no view.
     */
    @Override
    public void detach(ViewGroup container) {
        super.detach(container);

        if (container == null) {
            return;
        }
        if (itemView == null) {
            return;
        }
        container.removeView(itemView);
    }

    @Override
    public void update(DecorationInfoView info, DecorationResourceInfoView resource) {
        super.update(info, resource);

        // Checks the info and resource held after the base update; if either, or the resource's
        // assets, is null, the view keeps its previous content.
        if (this.info == null) {
            Logger.d(TAG, "updateUi decorationInfoView == null!!!!");
            return;
        }
        if (this.resource == null) {
            Logger.d(TAG, "updateUi decorationResourceInfoView == null!!!!");
            return;
        }

        DecorationAssets assets = this.resource.getAssets();
        if (assets == null) {
            Logger.d(TAG, "updateUi assets == null!!!!");
            return;
        }

        String unwrapped = this.info.getTitle();
        // Wraps the title for the text view's direction, so a title written in the other direction
        // keeps its own order.
        BidiFormatter formatter = BidiFormatter.getInstance(ViewLayoutUtils.isViewRtl(contentView));
        contentView.setText(formatter.unicodeWrap(unwrapped));
        contentView.setTextColor(ContextCompat.getColor(iconView.getContext(), assets.getTextColor()));
        dragContainerView.setBackground(ContextCompat.getDrawable(iconView.getContext(), assets.getImageBgResId()));
        // Alpha 230 of 255 leaves the background about 90 percent opaque.
        dragContainerView.getBackground().setAlpha(230);
        iconView.setImageResource(assets.getImageIconResId());
    }

    /**
     * Marks this item as editingItem so the confirmed text later updates this item's info. In the
     * broadcast activity it also puts the comment input into placard mode, hides the invitation
     * window and shows the chat before notifying the listener.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            if (editor != null) {
                editor.editingItem = PlacardMessageItem.this;
                String text = contentView.getText().toString();

                if (editor.isBroadcastActivity()) {
                    ((BroadCastingMainActivity) editor.activity).commentInput.setMode(CommentInputView.MessageMode.PLACARD, "");
                    ((BroadCastingMainActivity) editor.activity).hideInvitationWindow();
                    ((BroadCastingMainActivity) editor.activity).updateChatVisibility(true);
                }

                if (editor.listener != null) {
                    editor.listener.onEditRequested();
                }
            }
        }
    };
}
