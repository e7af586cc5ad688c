/*
 * Holder for one pager page. bind receives the page's list of PremiumGiftView, wraps each in a
 * GiftPremiumItem that shares the fragment's eventBus, and installs a new ListAdapter on the
 * page's recycler view, whose grid layout createHolder has already set.
 */
package com.linecorp.linecast.ui.player.gift;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.linecorp.linecast.apiclient.p7model.PremiumGiftView;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.ListingAdapter2;
import com.linecorp.linecast.ui.common.listing.itemview.GiftPremiumItem;
import com.linecorp.linecast.ui.common.pager.RecyclingPagerAdapter;
import com.linecorp.live.R;

import java.util.ArrayList;
import java.util.Iterator;

final class PremiumGiftPageHolder extends RecyclingPagerAdapter.PageHolder {
	final GiftPremiumItemListFragment fragment;
	final View rootView;

	PremiumGiftPageHolder(GiftPremiumItemListFragment fragment, View itemView, View rootView) {
		super(itemView);
		this.fragment = fragment;
		this.rootView = rootView;
	}

	@Override
	public final void bind(Object page) {
		ArrayList gifts = (ArrayList) page;
		// The recycler is looked up on each bind, so a recycled page view is refilled in place.
		RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
		ListingAdapter2 listAdapter = new ListingAdapter2();
		ArrayList<ItemView> listItems = new ArrayList<>();
		Iterator iterator = gifts.iterator();

		while (iterator.hasNext()) {
			PremiumGiftView gift = (PremiumGiftView) iterator.next();
			// Items keep the page's order, and eventBus is read at bind time, so each item gets
			// the fragment's current value.
			listItems.add(new GiftPremiumItem(gift, fragment.eventBus));
		}

		listAdapter.setItems(listItems);
		// A new adapter on each bind replaces whatever a recycled page showed before instead of
		// merging with it.
		recyclerView.setAdapter(listAdapter);
	}
}
