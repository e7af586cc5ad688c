/*
 * Adapts one StreamView into a row of a category listing. bind fills a LocalViewHolder with the
 * stream's title, cover image, streamer name and level, category label and counts, and switches
 * between a live layout and an archive layout on isOnAir. A click on the row posts a
 * StreamSelectEvent to the item's event bus and logs a tracking action, both only when the bus is
 * set. The fields streamView, position and eventBus must be assigned before use; the click
 * listener reads them at click time, not at bind time.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import android.graphics.drawable.Drawable;
import android.util.Pair;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.p7model.StreamView;
import com.linecorp.linecast.apiclient.p7model.enums.AccessPolicy;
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

@RecyclerItemViewMarker(layoutId = R.layout.item_category_recycler_cast, holderClass = CategoryStreamItem.LocalViewHolder.class)
public final class CategoryStreamItem implements ItemView {

        /**
         * bind dereferences streamView and its streamer without null checks, so both must be
         * non-null before bind.
         */
        StreamView streamView;
        /**
         * Used only for the click tracking label; a negative value gives an empty label.
         */
        int position;
        /**
         * When null, a click on the row does nothing.
         */
        EventBus eventBus;

        /**
         * Delegates to the stream, so streamView must already be set.
         */
        public final String getAutoPlayUrl() {
                return streamView.getAutoPlayUrl();
        }

        @Override
        public final void bind(RecyclerView.ViewHolder holder) {
                final LocalViewHolder vh = (LocalViewHolder) holder;
                View view = vh.itemView;
                // The local copy serves binding only. The click listener reads the field instead,
                // so reassigning streamView after bind changes what a later click reports.
                final StreamView streamView = this.streamView;
                vh.titleView.setText(streamView.getTitle());
                vh.thumbnailView.setVideoWidthHeightRatio(1.16F);
                vh.thumbnailView.setVisibility(View.VISIBLE);
                ImageSize.CoverL.loadWithBorder(vh.thumbnailView, streamView.getCoverImageUrl(), false, com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE);
                vh.streamerNameView.setText(streamView.getStreamer().getName());

                /* Category and event. */
                String categoryName = streamView.getCategoryName();
                // A null or empty name hides the label with GONE so it takes no space; otherwise
                // it is shown upper-cased, e.g. "music" becomes "MUSIC".
                if (categoryName != null && categoryName.length() > 0) {
                        vh.categoryTextView.setText(categoryName.toUpperCase());
                        vh.categoryTextView.setVisibility(View.VISIBLE);
                } else vh.categoryTextView.setVisibility(View.GONE);

                /* Video and Play view. */
                if (streamView.isOnAir()) {   /* Live. */
                        // Each branch sets the visibility of both count views, the badge and the
                        // pledge label, because holders are recycled and would otherwise keep the
                        // previous stream's state.
                        UiUtil.setViewsVisibility(View.GONE, vh.playCountView);
                        UiUtil.setViewsVisibility(View.VISIBLE, vh.watchCountView);
                        // Private streams get the private badge image; other streams get the
                        // layout's original badge back.
                        if (streamView.getAccessPolicy() == AccessPolicy.PRIVATE) {
                                vh.liveBadge.setImageResource(R.drawable.ic_player_search_private_badge);
                        } else {
                                // Without this reset, a holder recycled from a private stream
                                // would keep the private badge.
                                vh.liveBadge.setImageDrawable(vh.defaultLiveBadge);
                        }
                        UiUtil.setViewsVisibility(View.VISIBLE, vh.liveBadge);
                        vh.watchCountView.setText(CountFormatter.formatCount(streamView.getViewerCount()));
                        // The pledge label is shown only for live streams with an ongoing pledge.
                        vh.pledgeTextView.setVisibility(streamView.isOngoingPledge() ? View.VISIBLE : View.GONE);
                } else {             /* Archive. */
                        UiUtil.setViewsVisibility(View.VISIBLE, vh.playCountView);
                        UiUtil.setViewsVisibility(View.GONE, vh.watchCountView);
                        UiUtil.setViewsVisibility(View.GONE, vh.liveBadge);
                        vh.pledgeTextView.setVisibility(View.GONE);
                        // Both branches show the formatted getViewerCount; only the target view
                        // differs.
                        vh.playCountView.setText(CountFormatter.formatCount(streamView.getViewerCount()));
                }

                vh.streamerLevelView.setLevel(LevelTextView.LevelType.STREAMER_LARGE, streamView.getStreamer().getStreamerLevel());
                // A new listener replaces the previous one on every bind, so a recycled row
                // reports only the item it was last bound to.
                view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View view) {
                                if (eventBus != null) {
                                        eventBus.post(new StreamSelectEvent(StreamSelectEvent.EventType.CLICK, CategoryStreamItem.this.streamView));
                                        // Example: position 3 gives the label "Live_3"; position
                                        // -1 gives "".
                                        final String categoryName = position >= 0 ? String.format("Live_%s", position) : "";
                                        // Logged under "Home" and "Stream_Click" with the stream
                                        // id and the streamer id attached as indexed extras.
                                        LineCastApp.getEventTracker().logActionWithAndroidPairs("Home", "Stream_Click", categoryName, new Pair<Integer, String>(1, CategoryStreamItem.this.streamView.getStreamId()), new Pair<Integer, String>(3, CategoryStreamItem.this.streamView.getStreamer().getId()));
                                }
                        }
                });
        }

        /**
         * Fields are filled by ButterKnife.bind in the constructor; every one except
         * thumbnailVideoView must exist in the layout.
         */
        public static class LocalViewHolder extends RecyclerView.ViewHolder {
                @Bind(R.id.cast_thumbnail) public CastImageView thumbnailView;
                @Nullable @Bind(R.id.cast_thumbnail_video) public VideoTextureView thumbnailVideoView;
                @Bind(R.id.title) public TextView titleView;
                @Bind(R.id.streamer_name) public TextView streamerNameView;
                @Bind(R.id.streamer_level) public LevelTextView streamerLevelView;
                @Bind(R.id.archive_text_icon_view) public TextView playCountView;
                @Bind(R.id.live_badge) public ImageView liveBadge;
                @Bind(R.id.live_text_icon_view) public TextView watchCountView;
                @Bind(R.id.category_text_view) public TextView categoryTextView;
                @Bind(R.id.pledge_text_view) public TextView pledgeTextView;
                /**
                 * The badge drawable the layout provides, kept so bind can restore it for live
                 * streams that are not private.
                 */
                final Drawable defaultLiveBadge;

                public LocalViewHolder(View itemView) {
                        super(itemView); ButterKnife.bind(this, itemView);
                        // Must follow ButterKnife.bind, since liveBadge is null until then.
                        defaultLiveBadge = liveBadge.getDrawable();
                }
        }

        /**
         * Posted on the item's event bus when the row is clicked. type takes a value from
         * EventType and streamView is the clicked stream.
         */
        public final static class StreamSelectEvent {
                public final int type;
                public final StreamView streamView;
                StreamSelectEvent(@EventType int type, StreamView streamView) {
                        this.type = type; this.streamView = streamView;
                }

                @Override
                public final String toString() {
                        return super.toString();
                }

                /**
                 * IntDef lets lint check that values passed as type come from EventType, which
                 * defines only CLICK.
                 */
                @IntDef({EventType.CLICK})
                public @interface EventType {int CLICK = 1;}
        }

}
