/*
 * Shows every FilterType as a cell in a four-column grid. Tapping a cell posts a
 * FilterSelectedEvent carrying that cell's position on the injected EventBus. A click does not
 * change selectedFilter; the selection moves only through setSelectedFilter and shows on the next
 * bind. The custom layout manager routes smoothScrollToPosition through a scroller that moves five
 * times slower than the default.
 */
package com.linecorp.linecast.p7creator.filtersticker;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import com.linecorp.linecast.ui.P7BaseFragment;
import com.linecorp.live.R;
import com.linecorp.linecast.util.image.CircleBorderTransformation;
import com.linecorp.linecast.util.image.ImageLoader;

import org.greenrobot.eventbus.EventBus;

import java.util.Arrays;
import java.util.List;

public class FilterListFragment extends P7BaseFragment {

    /**
     * Set through setEventBus, never by the fragment itself; the click handler calls post on it,
     * so it must be set before any cell is tapped.
     */
    EventBus eventBus;

    private RecyclerView recyclerView;

    public void setEventBus(EventBus eventBus) {
        this.eventBus = eventBus;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }


    /**
     * Built in enum declaration order, so adapter position n is FilterType.values()[n], and a
     * posted position maps back to its filter through FILTERS.get.
     */
    public static final List<FilterType> FILTERS = Arrays.asList(FilterType.values());

    /**
     * Starts as ORIGINAL, which is position 1 because NONE is declared first.
     */
    private FilterType selectedFilter = FilterType.ORIGINAL;

    public FilterType getSelectedFilter() {
        return selectedFilter;
    }

    public void setSelectedFilter(FilterType selectedFilter) {
        this.selectedFilter = selectedFilter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filter_recycler_view, container, false);
        // Stays null until onCreateView runs, so getRecyclerView returns null before then.
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new FilterLayoutManager(getActivity()));
        recyclerView.setAdapter(new FilterAdapter(getActivity()));
        return view;
    }


    static final class FilterViewHolder extends RecyclerView.ViewHolder {

        /**
         * One static StyleSpan instance is shared by the label text of every holder.
         */
        private static StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);

        private final ImageView image;

        private final View frame;

        private final TextView name;

        private FilterViewHolder(View itemView) {
            super(itemView);

            image = itemView.findViewById(R.id.image);
            frame = itemView.findViewById(R.id.frame);
            name = itemView.findViewById(R.id.name);
        }
    }

    final class FilterAdapter extends RecyclerView.Adapter {

        private final Context context;

        private final LayoutInflater inflater;

        FilterAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public final int getItemCount() {
            return FILTERS.size();
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FilterViewHolder(inflater.inflate(R.layout.filter_item, parent, false));
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            FilterViewHolder holder = (FilterViewHolder) viewHolder;
            FilterType filter = FILTERS.get(position);
            ImageLoader.loadResourceId(filter.iconRes, new CircleBorderTransformation(context), holder.image);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // The position is read when the click happens, not when the row was bound, so
                    // the event carries the row's current place in the adapter.
                    eventBus.post(new FilterSelectedEvent(holder.getAdapterPosition()));
                }
            });
            // Compares positions in the enum list, e.g. selectedFilter AQUA gives index 3, so only
            // the cell at position 3 is highlighted.
            boolean selected = (position == FILTERS.indexOf(selectedFilter));
            SpannableStringBuilder sb = new SpannableStringBuilder();
            // getString resolves the label through the fragment, so the fragment must be attached
            // when rows are bound.
            sb.append(getString(filter.labelRes));
            // The selected cell shows its frame, full opacity and a bold label; other cells hide
            // the frame with INVISIBLE, which keeps its space, and dim the label to 0.3. A fresh
            // builder is made on each bind, so a recycled holder loses the bold span.
            if (selected) {
                holder.frame.setVisibility(View.VISIBLE);
                holder.name.setAlpha(1.0f);
                sb.setSpan(FilterViewHolder.boldSpan, 0, sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                holder.frame.setVisibility(View.INVISIBLE);
                holder.name.setAlpha(0.3f);
            }
            holder.name.setText(sb);
        }
    }

    /**
     * Four columns, laid out vertically, not reversed.
     */
    final class FilterLayoutManager extends GridLayoutManager {
        FilterLayoutManager(Context ctx) {
            super(ctx, 4, GridLayoutManager.VERTICAL, false);
        }

        @Override
        public final void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
            RecyclerView.SmoothScroller smoothScroller = new FilterSmoothScroller(recyclerView.getContext());
            smoothScroller.setTargetPosition(position);
            startSmoothScroll(smoothScroller);
        }
    }

    static final class FilterSmoothScroller extends LinearSmoothScroller {

        FilterSmoothScroller(Context ctx) {
            super(ctx);
        }

        @Override
        public final float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // The base value is milliseconds per pixel, so multiplying it by 5 makes each pixel
            // take five times as long and the scroll five times slower.
            return super.calculateSpeedPerPixel(displayMetrics) * 5;
        }

        @Override
        public final PointF computeScrollVectorForPosition(int targetPosition) {
            // Delegates to the layout manager for the scroll direction vector of the target position.
            return super.computeScrollVectorForPosition(targetPosition);
        }
    }

    /**
     * The subscriber gets the adapter position and resolves it with FILTERS.get(position).
     */
    public static final class FilterSelectedEvent {
        public int position;

        public final int getPosition() {
            return position;
        }

        public FilterSelectedEvent(int position) {
            this.position = position;
        }
    }
}
