/*
 * Renders one home-screen channel card: a thumbnail from the channel's small banner, an effect
 * image loaded from a file on external storage, the channel name and on-air title, and a live
 * badge with a viewer count. The constructor stores the program and the event bus that
 * bind reads. A click on the whole card hands a ProgramClickEvent to the event bus and
 * records a tracking event.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.p7model.ChannelView;
import com.linecorp.linecast.apiclient.p7model.ProgramView;
import com.linecorp.linecast.ui.common.DialogHelper;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import jp.quatenex.toybox.drawablefactory.CacheManager;
import com.linecorp.linecast.util.image.ImageLoader;
import com.linecorp.linecast.widget.CastImageView;
import com.linecorp.live.R;

import java.io.File;

import jp.quatenex.toybox.drawablefactory.DImageView;

import org.greenrobot.eventbus.EventBus;

@RecyclerItemViewMarker(layoutId = R.layout.item_home_recycler_channel_program, holderClass = HomeChannelProgramItem.LocalViewHolder.class)
public final class HomeChannelProgramItem implements ItemView {

    /**
     * Payload for a card click; toString reads the program id and its channel's name, so program
     * and its channel must be non-null whenever it is printed.
     */
    public static final class ProgramClickEvent {
        public enum ActionType {
            Click
        }

        public final ActionType type;
        public final ProgramView program;

        ProgramClickEvent(ActionType type, ProgramView program) {
            this.type = type;
            this.program = program;
        }

        @Override
        public final String toString() {
            return String.format("Type:%s, item:%s, %s", type.name(), program.getProgramId(), program.getChannel().getName());
        }
    }

    ProgramView program;

    EventBus eventBus;

    public static class LocalViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.cast_thumbnail)
        public CastImageView thumbnailView;

        @Bind(R.id.live_badge)
        public ImageView liveBadge;

        @Bind(R.id.live_text_icon_view)
        public TextView watchCountView;

        @Bind(R.id.program_title_view)
        public TextView programTitleView;

        @Bind(R.id.channel_name_view)
        public TextView channelNameView;

        @Bind(R.id.animation_view)
        public DImageView animationView;

        public LocalViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    @Override
    public final void bind(RecyclerView.ViewHolder holder) {
        final LocalViewHolder h = (LocalViewHolder) holder;
        h.thumbnailView.setVideoWidthHeightRatio(1f);

        if(h.itemView != null) {
            // The listener is attached before the null checks below and reads program at click
            // time. For a channel named "News", the tracking label becomes "Channel_Live_News".
            h.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(eventBus != null && program != null && program.getChannel() != null) {
                        eventBus.post(new ProgramClickEvent(ProgramClickEvent.ActionType.Click, program));

                        String label = String.format("Channel_Live_%s", program.getChannel().getName());

                        LineCastApp.getEventTracker().logActionWithTarget("Home", "Stream_Click", label);
                    }

                }
            });
        }

        DImageView imageView = h.animationView;
        // The path is built under the app's external Downloads files directory. The image is
        // loaded before the program checks, so it appears even when program or channel is null.
        File animationFile =
                new File(imageView.getContext().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) + "/home_channel/effect/channel_effect.png");

        // Taken on the first bind and reused by later binds of this item; it is the
        // application-wide image cache rather than one made from the view's context.
        if (imageLoader == null) {
            imageLoader = LineCastApp.getDeviceInfo();
        }

        imageLoader.load(imageView, animationFile.getPath(), null);

        if (program == null) {
            return;
        }
        // A null program or channel ends the bind after the effect image, leaving the texts and
        // badges as they were.
        ChannelView channel = program.getChannel();
        if (channel == null) {
            return;
        }
        ImageLoader.load(channel.getSmallBannerImageUrl(), h.thumbnailView);

        h.channelNameView.setText(channel.getName());

        if (channel.getOnAirProgramProp() != null) {
            h.programTitleView.setText(channel.getOnAirProgramProp().getProgramTitle());
        }

        // Live means the channel has on-air properties with a non-null program id. The count shown
        // comes from program's viewer count, not from those properties.
        boolean isLive = (channel.getOnAirProgramProp() != null && channel.getOnAirProgramProp().getProgramId() != null);

        if (isLive) {
            DialogHelper.setVisibility(View.VISIBLE, h.watchCountView);
            DialogHelper.setVisibility(View.VISIBLE, h.liveBadge);

            h.watchCountView.setText(String.valueOf(program.getViewerCount()));
        } else {
            DialogHelper.setVisibility(View.GONE, h.watchCountView);
            DialogHelper.setVisibility(View.GONE, h.liveBadge);
        }
    }

    /**
     * The app's image cache, taken lazily in bind.
     */
    private CacheManager imageLoader;

    /**
     * Both arguments are only stored; with a null eventbus the card still takes clicks but reports
     * nothing.
     */
    public HomeChannelProgramItem(ProgramView p7program, EventBus eventbus) {
        program = p7program;
        this.eventBus = eventbus;
    }
}
