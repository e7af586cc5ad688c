/*
 * Shows premium gifts in a swipeable pager whose pages are three-column grids. setGifts cuts the
 * list into pages of at most eight and gives them to a RecyclingPagerAdapter, which asks
 * createHolder for each page view; the returned holder fills that page's grid. Selecting a page
 * refreshes its grid and posts a swipe event. The adapter is made in onCreate and the indicator is
 * bound in onCreateView, so setGifts needs both to have run.
 */
package com.linecorp.linecast.ui.player.gift;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.booking.rtlviewpager.ExtentionRtlViewPager;
import com.linecorp.linecast.apiclient.p7model.PremiumGiftView;
import com.linecorp.linecast.ui.BaseFragment;
import com.linecorp.linecast.ui.common.listing.ListingAdapter2;
import com.linecorp.linecast.ui.common.pager.RecyclingPagerAdapter;
import com.linecorp.linecast.ui.p7player.event.UserPopupEvent;
import com.linecorp.live.R;
import com.viewpagerindicator.IconPageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GiftPremiumItemListFragment extends BaseFragment implements RecyclingPagerAdapter.PageHolderFactory {

	@Bind(R.id.view_pager)
	ExtentionRtlViewPager viewPager;
	@Bind(R.id.pager_indicator)
	IconPageIndicator indicator;

	private RecyclingPagerAdapter<ArrayList<PremiumGiftView>> adapter;

	List<PremiumGiftView> gifts;
	EventBus eventBus;

	@Override
	public void onCreate(@Nullable final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter is created once per fragment rather than per view, so the pages it holds
		// survive view recreation.
		adapter = new RecyclingPagerAdapter<>(this, R.drawable.indicator_player_gift);
	}

	@Nullable
	@Override
	public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_gift_list, container, false);
		ButterKnife.bind(this, view);

		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(final int pos, final float posOffset, final int posOffsetPx) {
			}

			@Override
			public void onPageSelected(final int pos) {
				// getViewAt can return null when the page has no view yet, so the refresh is
				// skipped in that case.
				View view = adapter.getViewAt(pos);
				if (view != null) {
					RecyclerView recycler = view.findViewById(R.id.recycler_view);
					if (recycler != null) {
						ListingAdapter2 listAdapter = (ListingAdapter2) recycler.getAdapter();
						listAdapter.notifyDataSetChanged();
					}
				}

				// The event action is the selected page index as text, for example 2 for the third
				// page.
				EventBus.getDefault().post(new UserPopupEvent("Gift_Swipe", Integer.toString(pos), null));
			}

			@Override
			public void onPageScrollStateChanged(final int state) {
			}
		});
		indicator.setViewPager(viewPager);
		return view;
	}

	public final void setGifts(List<PremiumGiftView> items) {
		if (items == null) {
			return;
		}

		// Pages are filled only while the adapter is empty, so later calls leave the pages and
		// gifts unchanged and only update the indicator; 20 items become pages of 8, 8 and 4.
		if (adapter.getCount() == 0) {
			// Split the gifts into pages of at most 8 items
			ArrayList<ArrayList<PremiumGiftView>> giftLists = new ArrayList<>();
			ArrayList<PremiumGiftView> giftArrayList = null;
			for (int i = 0; i < items.size(); i++) {
				PremiumGiftView item = items.get(i);
				if (giftArrayList == null) {
					giftArrayList = new ArrayList<>();
					giftArrayList.add(item);
					giftLists.add(giftArrayList);
				} else {
					giftArrayList.add(item);
				}
				// A full page clears the reference, so the next item starts a new page.
				if (giftArrayList.size() == 8) {
					giftArrayList = null;
				}
				// This runs on every item with the same growing list, so the adapter ends up with
				// all pages; an empty list never reaches it, leaving the count at 0 and gifts
				// unset.
				adapter.setItems(giftLists);
				gifts = items;
			}
		}

		// The indicator shows only with two or more pages; INVISIBLE keeps its layout space.
		indicator.setVisibility(adapter.getCount() > 1 ? View.VISIBLE : View.INVISIBLE);
		indicator.notifyDataSetChanged();
	}

	@Override
	public void onDestroyView() {
		// The adapter outlives the view, so it is detached from the pager before the bound views
		// are cleared.
		viewPager.setAdapter(null);
		ButterKnife.unbind(this);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public final RecyclingPagerAdapter.PageHolder createHolder(final ViewGroup parent, final Object pos) {
		// The grid has 3 spans, orientation 1 (vertical) and no reverse layout.
		View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gift_view_pager, parent, false);
		((RecyclerView) view.findViewById(R.id.recycler_view))
				.setLayoutManager(new GridLayoutManager(parent.getContext(), 3, 1, false));

		// The inflated page view serves as both the holder's item view and the root in which bind
		// finds the recycler.
		return new PremiumGiftPageHolder(this, view, view);
	}
}
