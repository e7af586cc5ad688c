/*
 * Renders one stream as a large RecyclerView row: cover image, topic title, streamer name,
 * formatted viewer count and an animated audio or video badge. Items are built through create with
 * the stream, a shared APNG manager and an event bus. The list machinery inflates
 * item_stream_large into LocalViewHolder and calls bind, which fills the holder each time. A tap
 * on the row posts a StreamClickEvent carrying the stream to the bus. The badge is loaded through
 * ApngHelper, and its listener callbacks hand decoded drawables to the shared manager and take
 * them back.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.apng.core.ApngDrawable;
import com.bumptech.glide.Glide;
import com.linecorp.linecast.apiclient.p7model.StreamView;
import com.linecorp.linecast.apiclient.p7model.enums.AccessPolicy;
import com.linecorp.linecast.apiclient.p7model.enums.LiveMode;
import com.linecorp.linecast.apiclient.p7model.extension.P7StreamExtensionKt;
import com.linecorp.linecast.network.obs.ImageSize;
import com.linecorp.linecast.ui.common.NoticeUrls;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewApngManager;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.linecast.util.ApngHelper;
import com.linecorp.linecast.util.CountFormatter;
import com.linecorp.linecast.util.apnghelper.IApngPlayer;
import com.linecorp.linecast.widget.TextViewCompat;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

@RecyclerItemViewMarker(layoutId = R.layout.item_stream_large, holderClass = StreamerPageLargeItem.LocalViewHolder.class)
public final class StreamerPageLargeItem implements ItemView {

    /**
     * Shared across items; the badge listener registers and unregisters decoded ApngDrawables with
     * it.
     */
    RecyclerItemViewApngManager apngManager;
    EventBus eventBus;
    /**
     * The click listener reads this field when the tap happens rather than when bind runs, so
     * reassigning it changes which stream the next click posts.
     */
    public StreamView streamView;

    /**
     * The constructor is private, so only the enclosing item creates these events; subscribers
     * read type and streamView.
     */
    public static final class StreamClickEvent {

        public enum ActionType {
            Click
        }

        public final ActionType type;
        public final StreamView streamView;

        private StreamClickEvent(ActionType type, StreamView streamView) {
            this.type = type;
            this.streamView = streamView;
        }

        @Override
        public final String toString() {
            // Only the action type appears, for example "Type:Click"; the stream itself is left
            // out.
            return String.format("Type:" + type.name());
        }
    }

    @Override
    public final void bind(RecyclerView.ViewHolder holder) {
        LocalViewHolder viewHolder = (LocalViewHolder) holder;
        String coverImageUrl = streamView.getCoverImageUrl();

        // With a null or empty cover URL no image load is started; the placeholder is shown
        // instead.
        if (TextUtils.isEmpty(coverImageUrl) == false) {
            // The CoverM size parameter is appended to the URL as a path segment and the decode is
            // fixed at 350x350 pixels whatever the view size; the CoverM placeholder shows while
            // loading and its error resource on failure.
            Glide.with(viewHolder.coverImageView.getContext())
                    .load(NoticeUrls.appendPathSegment(coverImageUrl, ImageSize.CoverM.sizeParam))
                    .override(350, 350)
                    .placeholder(ImageSize.CoverM.placeholderRes)
                    .error(ImageSize.CoverM.errorRes)
                    .into(viewHolder.coverImageView);
        } else {
            viewHolder.coverImageView.setImageResource(ImageSize.CoverM.placeholderRes);
        }
        P7StreamExtensionKt.setStreamTopicContent(streamView, viewHolder.titleView, false);
        viewHolder.nameView.setText(streamView.getStreamer().getName());
        // The raw viewer count goes through CountFormatter before display.
        viewHolder.viewerCountView.setText(CountFormatter.formatCount(streamView.getViewerCount()));

        // A new listener replaces the old one on every bind, so a recycled holder never posts the
        // stream of an earlier item.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                eventBus.post(new StreamClickEvent(StreamClickEvent.ActionType.Click, streamView));
            }
        });

        // bgAnimation shows the live-mode badge loaded below for every stream; the layout shows it,
        // so it is never hidden.
        if (streamView.getAccessPolicy() == AccessPolicy.PRIVATE) {
            //비밀스트림일 경우
            viewHolder.bgAnimation.setVisibility(View.VISIBLE);
        }

        //오디오, 비디오 스트림에 따라 다른 png 파일을 노출하기 위함
        final LiveMode liveMode = streamView.getLiveMode();
        String fileName;
        // A null live mode falls through to the video badge; only AUDIO and MULTI_AUDIO pick the
        // audio badge.
        if (liveMode != null && (liveMode.equals(LiveMode.AUDIO) || liveMode.equals(LiveMode.MULTI_AUDIO))) {
            fileName = "audio_badge_new.png";
        } else {
            fileName = "video_badge_new.png";
        }

        //Apng 파일
        ApngHelper.launchFromUrl(apngManager, "StreamerPageLargeItem", viewHolder.bgAnimation.getContext(), fileName,
                viewHolder.bgAnimation,
                new IApngPlayer.NoOpApngAnimationListener() {
                    @Override
                    public void onLoaded(Drawable apngDrawable) {
                        // Drawables that are not ApngDrawable are ignored here and in the other
                        // two callbacks.
                        if (apngDrawable instanceof ApngDrawable) {
                            apngManager.register((ApngDrawable) apngDrawable);
                        }
                    }

                    @Override
                    public void onFrame(Drawable apngDrawable) {
                        // Hands the drawable back out of the shared manager when a frame is
                        // reported.
                        if (apngDrawable instanceof ApngDrawable) {
                            apngManager.unregister((ApngDrawable) apngDrawable);
                        }
                    }

                    @Override
                    public IApngPlayer.ApngAnimationListener.LoadCompleteAction onLoadComplete(Drawable apngDrawable) {
                        // Recycles the decoded drawable and returns Done as the load-complete
                        // action.
                        if (apngDrawable instanceof ApngDrawable) {
                            ((ApngDrawable) apngDrawable).recycle();
                        }
                        return IApngPlayer.ApngAnimationListener.LoadCompleteAction.Done;
                    }
                }
        );
    }

    /**
     * Private, so create is the only way to build an item.
     */
    private StreamerPageLargeItem(StreamView streamView,
                                  RecyclerItemViewApngManager apngManager,
                                  EventBus eventBus) {
        this.streamView = streamView;
        this.apngManager = apngManager;
        this.eventBus = eventBus;
    }

    public static StreamerPageLargeItem create(StreamView streamView,
                                               RecyclerItemViewApngManager apngManager,
                                               EventBus eventBus) {

        return new StreamerPageLargeItem(streamView, apngManager, eventBus);
    }

    /**
     * Fields are public so the generated binder can assign them; the constructor binds them once
     * per holder, and bind then reuses them for every item shown in it.
     */
    public static class LocalViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.cover_image)
        public ImageView coverImageView;
        @Bind(R.id.stream_title)
        public TextView titleView;
        @Bind(R.id.streamer_name)
        public TextView nameView;
        @Bind(R.id.bg_animation)
        public ImageView bgAnimation;
        @Bind(R.id.viewer_count)
        public TextViewCompat viewerCountView;

        public LocalViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
