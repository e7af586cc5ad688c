/*
 * Shows premium gifts as swipeable pages, each a three-column grid. setGifts splits the incoming
 * list into pages of up to eight and hands them to the page adapter, which is created in onCreate
 * and outlives the view. The pager and indicator exist only between onCreateView and
 * onDestroyView, and setGifts touches the indicator, so it needs the view to be bound. Selecting a
 * page refreshes that page's grid and posts a swipe event with the 0-based position.
 */
package com.linecorp.linecast.ui.p7player.gift;

import android.os.Bundle;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.booking.rtlviewpager.ExtentionRtlViewPager;
import com.linecorp.linecast.apiclient.p7model.PremiumGiftView;
import com.linecorp.linecast.ui.BaseFragment;
import com.linecorp.linecast.ui.common.listing.ItemList;
import com.linecorp.linecast.ui.common.listing.ListItem;
import com.linecorp.linecast.ui.common.listing.itemview.GiftPremiumItem;
import com.linecorp.linecast.ui.common.pager.ListPagerAdapter;
import com.linecorp.linecast.ui.p7player.event.GiftSwipeEvent;
import com.linecorp.live.R;
import com.viewpagerindicator.IconPageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class GiftPremiumItemListFragment extends BaseFragment implements ListPagerAdapter.PageBinder<ArrayList<PremiumGiftView>> {

    @Bind(R.id.view_pager)
    ExtentionRtlViewPager viewPager;
    @Bind(R.id.pager_indicator)
    IconPageIndicator indicator;

    EventBus eventBus;

    /**
     * Filled only by setGifts, and only while it still has no pages.
     */
    private ListPagerAdapter<ArrayList<PremiumGiftView>> pageAdapter;
    /**
     * Assigned inside the paging loop, so an empty list leaves the previous value in place.
     */
    List<PremiumGiftView> premiumGifts;

    @Override
    public ListPagerAdapter.PageViewHolder createViewHolder(ViewGroup viewGroup, int i) {
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout
                .item_gift_view_pager, viewGroup, false);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        // Three columns per row; a full page of eight gifts lays out as rows of 3, 3 and 2.
        recyclerView.setLayoutManager(new GridLayoutManager(viewGroup.getContext(), 3, GridLayoutManager.VERTICAL, false));

        return new ListPagerAdapter.PageViewHolder(view) {
            @Override
            public void bindItems(Object args) {
                RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

                // Each bind builds a fresh ItemList of GiftPremiumItem entries that share the
                // fragment's eventBus.
                ItemList itemList = new ItemList();
                ArrayList<ListItem> items = new ArrayList<>();
                for (PremiumGiftView giftView : (ArrayList<PremiumGiftView>) args) {
                    items.add(new GiftPremiumItem(giftView, eventBus));
                }
                itemList.setItems(items);

                recyclerView.setAdapter(itemList);
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageAdapter = new ListPagerAdapter<>(this, R.drawable.indicator_player_gift);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gift_list, container, false);
        ButterKnife.bind(this, view);
        viewPager.setAdapter(pageAdapter);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
                // A page without a view yet is skipped; otherwise its grid is redrawn.
                View view = pageAdapter.getPageView(position);
                if (view != null) {
                    RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
                    if (recyclerView != null) {
                        ((ItemList) recyclerView.getAdapter()).notifyDataSetChanged();
                    }
                }
                // No tracking event is sent here, only the swipe event with the 0-based position
                // as text.
                EventBus.getDefault().post(new GiftSwipeEvent("Gift_Swipe",String.valueOf(position),null));

            }
        });

        indicator.setViewPager(viewPager);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Detaching the adapter has to precede unbind, which sets viewPager to null.
        viewPager.setAdapter(null);
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public final void setGifts(List<PremiumGiftView> gifts) {
        if (gifts != null) {
            // Pages are built only once: once the adapter has any page, later calls skip to the
            // indicator update and the new list is not paged.
            if (pageAdapter.getCount() == 0) {
                // 8개씩 나누어 페이지를 구성
                ArrayList<ArrayList<PremiumGiftView>> pages = new ArrayList<>();
                ArrayList<PremiumGiftView> page = null;
                for (int i = 0; i < gifts.size(); i++) {
                    PremiumGiftView g = gifts.get(i);
                    // A null page means the previous one reached eight items, so this gift opens a
                    // new page that joins pages at once; 19 gifts give pages of 8, 8 and 3.
                    if (page == null) {
                        page = new ArrayList<>();
                        page.add(g);
                        pages.add(page);
                    }else {
                        page.add(g);
                    }
                    if (page.size() == 8) {
                        page = null;
                    }
                    // The adapter receives the growing page list on each pass, so after the loop
                    // it holds every page; for an empty list this never runs and the count stays
                    // 0.
                    pageAdapter.setPages(pages);
                    premiumGifts = gifts;
                }
            }
            // The indicator is hidden for zero or one page, so 19 gifts (3 pages) show it but 8
            // gifts (1 page) do not; INVISIBLE keeps its layout space.
            indicator.setVisibility(pageAdapter.getCount() <= 1 ? View.INVISIBLE : View.VISIBLE);
            indicator.a();
        }
    }
}
