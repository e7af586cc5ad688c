/*
 * Renders a ranking event's description list as one pager page holding a vertical RecyclerView.
 * The constructor attaches a single ListingAdapter2 exactly once. Each bind turns the list into
 * RankingEventDetailItem rows and replaces the adapter's items with them.
 */
package com.linecorp.linecast.ui.p7player.pnr;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.apiclient.p7model.RankingEventDescriptionView;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.ListingAdapter2;
import com.linecorp.linecast.ui.common.listing.itemview.RankingEventDetailItem;
import com.linecorp.linecast.ui.common.pager.RecyclePagerAdapter;
import com.linecorp.live.R;

import java.util.ArrayList;
import java.util.List;

public class RankingEventOngoingDescriptionListViewHolder extends RecyclePagerAdapter.PageHolder<Object> {
    @Bind(R.id.recycler_view) RecyclerView recyclerView;
    ListingAdapter2 adapter;

    public RankingEventOngoingDescriptionListViewHolder(View itemView) {
        super(itemView);
        ButterKnife.bind(this, itemView);
        adapter = new ListingAdapter2();
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public final void bind(Object descriptionListObj) {
        // This is an unchecked cast, so the object must be a List of RankingEventDescriptionView.
        // An empty list produces an empty item list and therefore no rows.
        List<RankingEventDescriptionView> descriptionList = (List<RankingEventDescriptionView>) descriptionListObj;
        ArrayList<ItemView> itemViewList = new ArrayList<>();
        for (RankingEventDescriptionView description : descriptionList) {
            itemViewList.add(new RankingEventDetailItem(description));
        }
        // A fresh list is handed over on each bind, so binding other data swaps all rows rather
        // than appending to them.
        adapter.setItems(itemViewList);
    }
}
