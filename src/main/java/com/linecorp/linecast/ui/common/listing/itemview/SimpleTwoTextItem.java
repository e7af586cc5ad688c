/*
 * A list row with a title and an optional subtitle; tapping either posts a TypedEvent tagged TITLE
 * or SUBTITLE with the item's payload on the event bus. bind styles the title either through a
 * caller-set TextStyler or from defaults the holder recorded from the layout. It also hides a
 * blank subtitle and adds any configured RelativeLayout rules that anchor the subtitle to the
 * title. The holder records those defaults in its constructor, before any styler has touched the
 * view.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.linecast.util.ClickableTextUtils;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

@RecyclerItemViewMarker(layoutId = R.layout.item_simple_two_text, holderClass = SimpleTwoTextItem.LocalViewHolder.class)
public final class SimpleTwoTextItem<T> implements ItemView {
    @NonNull private String title;
    @NonNull private String subTitle;
    @Nullable T payload;
    @Nullable EventBus eventBus;
    private int[] rules;
    @Nullable private TextStyler textStyler;

    @Override
    public final void bind(RecyclerView.ViewHolder viewHolder) {
        LocalViewHolder holder = (LocalViewHolder) viewHolder;
        holder.titleView.setText(title);
        // Holders are reused, so the else branch must restore the defaults; without it, a row
        // bound after a styled one would keep that styling.
        if (null != textStyler) {
            textStyler.style(holder.titleView);
        } else {
            holder.titleView.setTextColor(holder.defaultTitleColors);
            holder.titleView.setTypeface(holder.defaultTitleTypeface);
            holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.defaultTitleSize);
        }
        holder.titleView.setOnClickListener(v -> {
            if (null != eventBus) {
                eventBus.post(TypedEvent.of(TypedEvent.EventType.TITLE, payload));
            }
        });

        // When the subtitle counts as blank, the view is set to GONE so it takes no space in the
        // layout.
        if (!ClickableTextUtils.isBlank(subTitle)) {
            holder.subTitleView.setVisibility(View.VISIBLE);
            holder.subTitleView.setText(subTitle);

            holder.subTitleView.setOnClickListener(v -> {
                if (null != eventBus) {
                    eventBus.post(TypedEvent.of(TypedEvent.EventType.SUBTITLE, payload));
                }
            });

        } else {
            holder.subTitleView.setVisibility(View.GONE);
        }

        // Position the subtitle relative to the title using the configured layout rules
        if (null != this.rules) {
            // The cast requires the subtitle's parent to be a RelativeLayout. Each rule is
            // anchored to the title's id, e.g. rules {RelativeLayout.BELOW} places the subtitle
            // under the title. The params object is reused, so added rules remain on it across
            // rebinds.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.subTitleView.getLayoutParams();
            for (int rule : this.rules) {
                params.addRule(rule, holder.titleView.getId());
            }
            holder.subTitleView.setLayoutParams(params);
        }
    }

    private SimpleTwoTextItem(@NonNull String title, @NonNull String subTitle, @Nullable EventBus eventBus) {
        this.title = title;
        this.subTitle = subTitle;
        this.payload = null;
        this.eventBus = eventBus;
    }

    /**
     * Returns the raw SimpleTwoTextItem type, so callers get no compile-time check of the payload
     * type.
     */
    public static <T> SimpleTwoTextItem create(@NonNull String title, @NonNull String subTitle, @Nullable EventBus eventBus) {
        return new SimpleTwoTextItem<T>(title, subTitle, eventBus);
    }

    public final void setTextStyler(TextStyler textStyler) {
        this.textStyler = textStyler;
    }

    public static final class TypedEvent<T> {
        public final int type;
        public final T payload;

        private TypedEvent(int type, T payload) {
            this.type = type;
            this.payload = payload;
        }

        protected static <T> TypedEvent<T> of(int type, T payload) {
            return new TypedEvent<>(type, payload);
        }

        public static final class EventType {
            /**
             * Codes compared against TypedEvent.type: TITLE is 1 and SUBTITLE is 2.
             */
            public static final int TITLE = 0x01;
            public static final int SUBTITLE = 0x02;
            private static final int[] VALUES = {TITLE, SUBTITLE};
            protected EventType() {}
        }
    }

    public static class LocalViewHolder extends RecyclerView.ViewHolder {
        @Bind(androidx.media.R.id.title) TextView titleView;
        @Bind(R.id.subTitle) TextView subTitleView;
        final ColorStateList defaultTitleColors;
        final Typeface defaultTitleTypeface;
        final float defaultTitleSize;

        public LocalViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            // Read once, right after the views are bound and before any bind runs, so these hold
            // the layout's own title style that bind restores when no styler is set.
            defaultTitleColors = titleView.getTextColors();
            defaultTitleTypeface = titleView.getTypeface();
            defaultTitleSize = titleView.getTextSize();
        }
    }

    public interface TextStyler {
        void style(TextView view);
    }
}
