/*
 * Renders one popular-stream card in a list and turns a tap into a bus event. create builds the
 * item from a StreamView and an EventBus. bind reads the stream to fill the cover, live icon,
 * title, viewer and chat counts and streamer profile. It then sets a row click listener that posts
 * a PopularStreamClick of type Click with the stream. The holder's view fields are filled by
 * ButterKnife when LocalViewHolder is constructed, and bind relies on that.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.apiclient.p7model.StreamView;
import com.linecorp.linecast.network.obs.ImageSize;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.linecast.util.ViewUtils;
import com.linecorp.linecast.util.CountFormatter;
import com.linecorp.linecast.util.state.ViewState;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

@RecyclerItemViewMarker(layoutId = R.layout.item_player_popular_stream, holderClass = PopularStreamItem.LocalViewHolder.class)
public final class PopularStreamItem implements ItemView {
    /**
     * Read by bind and again by the click listener when it fires, so reassigning it after bind
     * changes which stream a later click posts.
     */
    public StreamView stream;

    EventBus eventBus;

    @Override
    public final void bind(RecyclerView.ViewHolder vh) {
        final LocalViewHolder holder = (LocalViewHolder) vh;

        // bind thumbnail image
        ImageSize.CoverS.load(holder.coverImage, stream.getCoverImageUrl(), false);

        // bind live icon
        holder.liveIconView.setVisibility(stream.isOnAir() ? View.VISIBLE : View.GONE);

        // bind title
        holder.titleView.setText(stream.getTitle());

        // bind viewer count
        if (ViewUtils.isRtl(holder.viewerCountView)) {
            // rtl
            if (stream.isOnAir()) {
                holder.viewerCountView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.img_live_ic_play, 0);
            } else {
                holder.viewerCountView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.img_live_ic_play_grey, 0);
            }
        } else {
            // ltr
            if (stream.isOnAir()) {
                holder.viewerCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_live_ic_play, 0, 0, 0);
            } else {
                holder.viewerCountView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.img_live_ic_play_grey, 0, 0, 0);
            }
        }
        // formatCompactCount turns the raw viewer count into its short display form.
        holder.viewerCountView.setText(CountFormatter.formatCompactCount(stream.getViewerCount()));

        // bind chat count
        holder.chatCountView.setText(CountFormatter.formatCompactCount(stream.getChatCount()));

        // bind profile info
        ImageSize.ProfileS.load(holder.profileImageView, stream.getStreamer().getProfileImageUrl(), true);
        holder.profileNameView.setText(stream.getStreamer().getName());

        // bind on click
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bus is read when the click happens, not when bind runs.
                EventBus bus = eventBus;
                PopularStreamClick.ClickType clickType = PopularStreamClick.ClickType.Click;
                StreamView stream = PopularStreamItem.this.stream;
                bus.post(new PopularStreamClick(clickType, stream));
            }
        });
    }

    public static class LocalViewHolder extends RecyclerView.ViewHolder {
        /**
         * A per-holder state object created with each holder; bind does not touch it.
         */
        public ViewState viewState = new ViewState();

        @Bind(R.id.cast_thumbnail)
        ImageView coverImage;
        @Bind(R.id.cast_live_icon)
        View liveIconView;
        @Bind(R.id.cast_title)
        TextView titleView;
        @Bind(R.id.cast_viewer_count)
        TextView viewerCountView;
        @Bind(R.id.cast_chat_count)
        TextView chatCountView;

        @Bind(R.id.profile_image)
        ImageView profileImageView;
        @Bind(R.id.profile_name)
        TextView profileNameView;

        public LocalViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Private, so items are made through create.
     */
    private PopularStreamItem(StreamView stream, EventBus eventBus) {
        this.stream = stream;

        this.eventBus = eventBus;
    }

    public static PopularStreamItem create(StreamView stream, EventBus eventBus) {
        return new PopularStreamItem(stream, eventBus);
    }

    public static final class PopularStreamClick {
        /**
         * Click is the only kind this item posts.
         */
        public enum ClickType {
            Click,
        }

        public final ClickType type;
        public final StreamView stream;

        PopularStreamClick(ClickType type, StreamView stream) {
            this.type = type;
            this.stream = stream;
        }

        @Override
        public final String toString() {
            // type.name() is joined into the format string, so the result is "Type:Click" for the
            // only type.
            return String.format("Type:" + type.name());
        }
    }
}
