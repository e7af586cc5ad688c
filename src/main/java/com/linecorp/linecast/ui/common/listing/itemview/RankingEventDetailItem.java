/*
 * Renders one ranking-event description: an optional animated banner image, a title led by a
 * divider drawable, and the description text. The event is fixed at construction, and each bind
 * reads its fields again.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.apiclient.p7model.RankingEventDescriptionView;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.linecast.util.image.ImageLoader;
import com.linecorp.linecast.widget.CenteredImageSpan;
import com.linecorp.live.R;

@RecyclerItemViewMarker(layoutId = R.layout.item_ranking_event_detail, holderClass = RankingEventDetailItem.LocalViewHolder.class)
public final class RankingEventDetailItem implements ItemView {

    private RankingEventDescriptionView event;

    @Override
    public final void bind(RecyclerView.ViewHolder holder) {
        LocalViewHolder viewHolder = (LocalViewHolder) holder;

        // An empty or null image URL hides the image view instead of starting a load, since
        // TextUtils.isEmpty treats both cases the same.
        if(TextUtils.isEmpty(this.event.getImageUrl())) {
            viewHolder.imageView.setVisibility(View.GONE);
        } else {
            // Loads into a Glide drawable target that wraps the ImageView, passing the default
            // banner drawable and false through to ImageLoader. Visibility is then set back to
            // VISIBLE, because a recycled holder may have been hidden by an earlier bind.
            ImageLoader.loadAnimated(
                    viewHolder.itemView.getContext(),
                    this.event.getImageUrl(),
                    R.drawable.img_live_banner_default,
                    new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(viewHolder.imageView), false);
            viewHolder.imageView.setVisibility(View.VISIBLE);
        }

        // Two leading spaces are prepended. The image span over range 0 to 1 draws the divider in
        // place of the first space, and the second space separates the divider from the title.
        SpannableStringBuilder builder = new SpannableStringBuilder("  " + this.event.getTitle());
        builder.setSpan(
                new CenteredImageSpan(
                        viewHolder.titleView.getContext(),
                        R.drawable.bg_event_divider), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        viewHolder.titleView.setText(builder);

        // The description is set as given. A null description leaves the view empty.
        viewHolder.descriptionView.setText(this.event.getDescription());
    }

    public RankingEventDetailItem(RankingEventDescriptionView event) {
        this.event = event;
    }

    public static class LocalViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.imageView)
        ImageView imageView;

        @Bind(androidx.media.R.id.title)
        TextView titleView;

        @Bind(R.id.description)
        TextView descriptionView;

        public LocalViewHolder(View view){
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
