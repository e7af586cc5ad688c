/*
 * Renders one VOD stream row and reports taps. bind casts the holder to LocalViewHolder and fills
 * the title, bordered cover, streamer name, play count and streamer level from the stream. It then
 * sets a click listener that posts a VodStreamClick with the stream to the bus and logs a Home
 * Stream_Click action to the app's event tracker. stream must be set before bind, and eventBus
 * must be set before a click for anything to happen.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import androidx.recyclerview.widget.RecyclerView;
import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.p7model.StreamView;
import com.linecorp.linecast.network.obs.ImageSize;
import com.linecorp.linecast.ui.common.UiUtil;
import com.linecorp.linecast.ui.common.component.LevelTextView;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.linecast.util.CountFormatter;
import com.linecorp.linecast.widget.CastImageView;
import com.linecorp.live.R;
import com.linecorp.videoplayer.widget.VideoTextureView;

import org.greenrobot.eventbus.EventBus;

@RecyclerItemViewMarker(layoutId = R.layout.item_vod_stream, holderClass = VodStreamItem.LocalViewHolder.class)
public final class VodStreamItem implements ItemView {

    StreamView stream;
    /**
     * Position label for tracking: zero or above gives "Archive_<n>", below zero gives an empty
     * label.
     */
    int archiveIndex;
    EventBus eventBus;


    @Override
    public final void bind(RecyclerView.ViewHolder vh) {
        final LocalViewHolder holder = (LocalViewHolder) vh;
        final View view = holder.itemView;
        // Local copy used while binding; the click listener reads the field instead, so it sees
        // the value at click time.
        final StreamView stream = this.stream;

        // bind title
        holder.titleView.setText(stream.getTitle());

        // bind thumbnail image
        ImageSize.CoverM.loadWithBorder(holder.thumbnailView, stream.getCoverImageUrl(), false, DiskCacheStrategy.SOURCE);

        // bind streamer name
        holder.streamerNameView.setText(stream.getStreamer().getName());

        // bind viewer
        if (stream.isOnAir()) {
            UiUtil.setViewsVisibility(View.GONE, holder.playCountView);
        } else {
            UiUtil.setViewsVisibility(View.VISIBLE, holder.playCountView);
            holder.playCountView.setText(CountFormatter.formatCount(stream.getViewerCount()));
        }

        // bind streamer level
        holder.streamerLevelView.setLevel(LevelTextView.LevelType.STREAMER, stream.getStreamer().getStreamerLevel());

        // bind on click
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the post and the tracking log sit inside this check, so a null bus skips
                // the log too.
                if (eventBus != null) {
                    eventBus.post(new VodStreamClick(VodStreamClick.ClickType.Click, VodStreamItem.this.stream));

                    // For example, archiveIndex 3 gives "Archive_3" and -1 gives "".
                    String archiveNo = archiveIndex >= 0 ? String.format("Archive_%s", archiveIndex) : "";
                    // indexed values: 1 = stream id, 3 = streamer id
                    LineCastApp.getEventTracker().logActionWithAndroidPairs("Home", "Stream_Click", archiveNo,
                            new Pair<Integer, String>(1, VodStreamItem.this.stream.getStreamId()),
                            new Pair<Integer, String>(3, VodStreamItem.this.stream.getStreamer().getId()));
                }
            }
        });
    }

    public static class LocalViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.cast_thumbnail)
        public CastImageView thumbnailView;
        @Bind(R.id.cast_thumbnail_video)
        public VideoTextureView thumbnailVideoView;
        @Bind(R.id.title)
        public TextView titleView;
        @Bind(R.id.streamer_name)
        public TextView streamerNameView;
        @Bind(R.id.streamer_level)
        public LevelTextView streamerLevelView;
        @Bind(R.id.archive_text_icon_view)
        public TextView playCountView;

        public LocalViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public static final class VodStreamClick {
        public enum ClickType {
            Click,
        }

        public final ClickType type;
        public final StreamView stream;

        VodStreamClick(ClickType type, StreamView stream) {
            this.type = type;
            this.stream = stream;
        }

        @Override
        public final String toString() {
            // Parts are passed as format arguments, so a '%' in the title or other parts is
            // printed as is.
            return String.format("Type:%s, item:%s, %s, %s", type.name(), stream.getStreamId(), stream.getStreamer(), stream.getTitle());
        }
    }
}
