/*
 * Describes one placard option in a recycler list, tied by its marker annotation to the
 * item_placard layout and LocalViewHolder. bind sets the option's icon, background, title and text
 * color from the resource's assets, and wires a tap to post an OptionClickEvent with that resource
 * on the event bus. A resource without assets leaves the row's views unchanged and removes its
 * click listener.
 */
package com.linecorp.linecast.ui.placard;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.text.BidiFormatter;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.apiclient.p7model.DecorationResourceInfoView;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.linecast.util.ViewLayoutUtils;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

@RecyclerItemViewMarker(layoutId = R.layout.item_placard, holderClass = PlacardOptionsItem.LocalViewHolder.class)
public final class PlacardOptionsItem implements ItemView {
    public static class LocalViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.profile_container) ViewGroup profileImageContainer;
        @Bind(R.id.profile_image) ImageView profileImageView;
        @Bind(R.id.profile_name) TextView profileImageName;

        public LocalViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    DecorationResourceInfoView decoration;
    EventBus eventBus;

    public static PlacardOptionsItem create(DecorationResourceInfoView decoration,
                                            EventBus eventBus) {
        return new PlacardOptionsItem(decoration, eventBus);
    }

    public static final class OptionClickEvent {
        public DecorationResourceInfoView decoration = null;

        private OptionClickEvent(DecorationResourceInfoView decorationResourceInfoView) {
            decoration = decorationResourceInfoView;
        }
    }

    private PlacardOptionsItem(DecorationResourceInfoView decoration,
                               EventBus eventBus) {
        this.decoration = decoration;
        this.eventBus = eventBus;
    }
    @SuppressWarnings("ConstantConditions")
    @Override
    public final void bind(RecyclerView.ViewHolder holder) {
        final LocalViewHolder h = (LocalViewHolder) holder;
        // A recycled holder keeps its previous images and text in this case. Only the click
        // listener is cleared.
        if (decoration == null || decoration.getAssets() == null) {
            h.itemView.setOnClickListener(null);
            return;
        }
        // The assets give Android resource ids, not URLs, so the icon, background and color come
        // from bundled resources.
        h.profileImageView.setImageResource(decoration.getAssets().getImageIconResId());
        h.profileImageContainer.setBackground(ContextCompat.getDrawable(
                h.profileImageView.getContext(), decoration.getAssets().getImageBgResId()));
        // The label is made visible on every bind, whatever state the recycled holder was left in.
        h.profileImageName.setVisibility(View.VISIBLE);
        // BidiFormatter wraps the title for the label's own direction, so a title whose direction
        // differs from the layout's, such as Latin text in a right-to-left row, displays in order.
        h.profileImageName.setText(BidiFormatter.getInstance(ViewLayoutUtils.isViewRtl(h.profileImageName)).unicodeWrap(decoration.getDefaultTitle()));
        h.profileImageName.setTextColor(h.profileImageView.getContext().getResources().getColor(decoration.getAssets().getTextColor()));
        h.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Posts the resource that the item held when it was created.
                eventBus.post(new OptionClickEvent(decoration));
            }
        });


    }
}
