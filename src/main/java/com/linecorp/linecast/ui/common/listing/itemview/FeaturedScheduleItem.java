/*
 * Recycler list row showing a pager of featured schedules with an icon indicator. The constructor
 * builds a RecyclePagerAdapter over the list, with this item as its page factory. bind attaches
 * the adapter to the row's pager and indicator. create inflates each page and returns
 * FeaturedScheduleItem$1 to fill it. Page taps are posted to the event bus as ScheduleClickEvent.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.apiclient.p7model.FeaturedScheduleView;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.linecast.ui.common.pager.RecyclePagerAdapter;
import com.linecorp.linecast.util.date.TimeFormats;
import com.linecorp.linecast.widget.AnimatedLoopViewPager;
import com.linecorp.live.R;
import com.viewpagerindicator.IconPageIndicator;
import org.greenrobot.eventbus.EventBus;

import java.util.List;

@RecyclerItemViewMarker(layoutId = R.layout.item_featured_schedule_pager, holderClass = FeaturedScheduleItem.LocalViewHolder.class)
public final class FeaturedScheduleItem implements ItemView, RecyclePagerAdapter.HolderFactory {

    private RecyclePagerAdapter<FeaturedScheduleView> adapter;

    /**
     * May be null, in which case page taps post nothing.
     */
    EventBus eventBus;
    TimeFormats dateHelper;

    public FeaturedScheduleItem(List<FeaturedScheduleView> scheduleList, EventBus eventBus) {
        adapter = new RecyclePagerAdapter<>(this, R.drawable.circle_indicator);
        adapter.setItems(scheduleList);
        this.eventBus = eventBus;
        this.dateHelper = new TimeFormats();
    }

    @Override
    public final void bind(RecyclerView.ViewHolder holder) {
        LocalViewHolder localViewHolder = (LocalViewHolder) holder;
        localViewHolder.pager.setAdapter(adapter);
        localViewHolder.indicator.setViewPager(localViewHolder.pager);
        // The indicator is hidden for zero or one schedule, where there is nothing to switch
        // between.
        localViewHolder.indicator.setVisibility(adapter.getCount() > 1 ? View.VISIBLE : View.GONE);
        // Refreshes the indicator after attaching, so its icons match the current page count.
        localViewHolder.indicator.notifyDataSetChanged();
    }

    @Override
    public final RecyclePagerAdapter.PageHolder create(ViewGroup parent, Object item, int position) {
        // Inflated unattached; the same root is passed as the holder's view and as the view
        // FeaturedScheduleItem$1 fills.
        View root = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_featured_schedule_page, parent, false);
        return new FeaturedScheduleItem$1(this, root, root);
    }

    /**
     * Row holder whose pager and indicator fields ButterKnife fills from the row layout.
     */
    public static class LocalViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.pager)
        AnimatedLoopViewPager pager;

        @Bind(R.id.pager_indicator)
        IconPageIndicator indicator;

        public LocalViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Posted on the event bus when a schedule page is tapped; carries that schedule.
     */
    public static final class ScheduleClickEvent {
        public FeaturedScheduleView schedule;

        public ScheduleClickEvent(FeaturedScheduleView schedule) {
            this.schedule = schedule;
        }
    }
}
