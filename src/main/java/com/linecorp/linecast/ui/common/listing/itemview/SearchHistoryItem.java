/*
 * Shows one past search query in a list row and reports taps on it. bind writes the
 * query, wrapped for bidirectional text, into the row and sets two click listeners. Tapping the
 * row posts a SearchHistoryEvent with delete false, and tapping the delete button posts one with
 * delete true; both carry the same text. Bus subscribers decide what each event does, and with a
 * null bus nothing is posted.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;
import android.widget.TextView;

import androidx.core.text.BidiFormatter;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.linecast.util.ViewUtils;
import com.linecorp.live.R;

import org.greenrobot.eventbus.EventBus;

@RecyclerItemViewMarker(holderClass = SearchHistoryItem.LocalViewHolder.class, layoutId = R.layout.item_search_history_recycler)
public final class SearchHistoryItem implements ItemView {
    /**
     * Query shown in the row and sent in both events; set once in the constructor.
     */
    String text;
    EventBus eventBus;

    public static class LocalViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.text_view) TextView textView;
        @Bind(R.id.btn_delete) View btnDelete;

        public LocalViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    public SearchHistoryItem(String text, EventBus eventBus) {
        this.text = text;
        this.eventBus = eventBus;
    }

    @Override
    public final void bind(RecyclerView.ViewHolder viewHolder0) {
        final LocalViewHolder viewHolder = (LocalViewHolder) viewHolder0;
        View view = viewHolder.itemView;

        // The formatter takes its context direction from the text view's layout direction.
        // unicodeWrap then marks mixed-direction queries so the surrounding layout direction does
        // not reorder them.
        final BidiFormatter bidiFormatter = BidiFormatter.getInstance(ViewUtils.isLayoutRtl(viewHolder.textView));
        viewHolder.textView.setText(bidiFormatter.unicodeWrap(text));

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null bus makes both taps do nothing, with no error.
                if (eventBus != null) {
                    eventBus.post(new SearchHistoryEvent(text, false));
                }
            }
        });

        viewHolder.btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (eventBus != null) {
                    eventBus.post(new SearchHistoryEvent(text, true));
                }
            }
        });
    }

    /**
     * Posted for both taps: delete false means the query was picked, true means removal was asked
     * for.
     */
    public static final class SearchHistoryEvent {
        public final String text;
        public final boolean delete;

        SearchHistoryEvent(String text, boolean delete) {
            this.text = text;
            this.delete = delete;
        }

        @Override
        public final String toString() {
            return "SearchHistoryItem.Event() text=" + text + ", delete=" + delete;
        }
    }
}
