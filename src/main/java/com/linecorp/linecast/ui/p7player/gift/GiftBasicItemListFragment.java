/*
 * Shows basic gifts as swipeable pages, each page a four-column grid of gift items. The page
 * adapter is created in onCreate and outlives any one view, while the pager and indicator are
 * bound in onCreateView and released in onDestroyView. Each page selection refreshes that page's
 * grid, records an analytics event with the 1-based page number, and posts a swipe event carrying
 * the 0-based position.
 */
package com.linecorp.linecast.ui.p7player.gift;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.booking.rtlviewpager.ExtentionRtlViewPager;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.p7model.GiftView;
import com.linecorp.linecast.ui.BaseFragment;
import com.linecorp.linecast.ui.common.listing.ItemList;
import com.linecorp.linecast.ui.common.listing.ListItem;
import com.linecorp.linecast.ui.common.listing.itemview.GiftItem;
import com.linecorp.linecast.ui.common.pager.ListPagerAdapter;
import com.linecorp.linecast.ui.p7player.event.GiftSwipeEvent;
import com.linecorp.live.R;
import com.viewpagerindicator.IconPageIndicator;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * The fragment is handed to its own adapter as the page binder, so page views come from
 * createViewHolder and are filled by the holder's bindItems.
 */
public class GiftBasicItemListFragment extends BaseFragment implements ListPagerAdapter.PageBinder<ArrayList<GiftView>> {
    @Bind(R.id.view_pager)
    ExtentionRtlViewPager viewPager;
    @Bind(R.id.pager_indicator)
    IconPageIndicator indicator;

    /**
     * Passed unchanged to every GiftItem built in bindItems.
     */
    EventBus eventBus;

    ListPagerAdapter<ArrayList<GiftView>> pageAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Made here rather than in onCreateView so the adapter and its pages survive the view
        // being torn down and rebuilt.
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
                // getPageView may give null for a page that has no view yet, and the refresh is
                // then skipped.
                View view = pageAdapter.getPageView(position);
                if (view != null) {
                    RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
                    if (recyclerView != null) {
                        ((ItemList) recyclerView.getAdapter()).notifyDataSetChanged();
                    }
                }

                // Tracking reads the pager's current item as a 1-based index while the swipe event
                // below sends the raw position, so selecting the third page tracks "3" but posts
                // "2".
                trackPageSelected();

                EventBus.getDefault().post(new GiftSwipeEvent("Gift_Swipe",String.valueOf(position),null));

            }
        });

        indicator.setViewPager(viewPager);

        // Records the page shown when the view is first built, before any swipe has happened.
        trackPageSelected();

        return view;
    }

    @Override
    public void onDestroyView() {
        // The adapter must be detached before unbind nulls viewPager; swapping these two lines
        // would throw a NullPointerException.
        viewPager.setAdapter(null);
        ButterKnife.unbind(this);
        super.onDestroyView();
    }

    @Override
    public ListPagerAdapter.PageViewHolder createViewHolder(ViewGroup viewGroup, int i) {
        final View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout
                .item_gift_view_pager, viewGroup, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(viewGroup.getContext(), 4, GridLayoutManager.VERTICAL, false));
        return new ListPagerAdapter.PageViewHolder(view) {
            @Override
            public void bindItems(Object obj) {
                ArrayList<GiftView> gifts = (ArrayList<GiftView>) obj;

                RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);

                // Each bind builds a fresh ItemList, wrapping every GiftView in a GiftItem that
                // shares the fragment's eventBus; an empty gift list gives an empty grid.
                ItemList itemList = new ItemList();
                ArrayList<ListItem> items = new ArrayList<>();
                for (GiftView giftView : gifts) {
                    items.add(new GiftItem(giftView, eventBus));
                }
                itemList.setItems(items);

                recyclerView.setAdapter(itemList);
            }
        };
    }

    /**
     * Sends a tracking event only when nested in a GiftContainerFragment, using that parent's
     * title as the label and the current page plus one as the index, so page 0 is reported as "1".
     */
    public final void trackPageSelected() {
        Fragment parentFragment = getParentFragment();

        if(parentFragment instanceof GiftContainerFragment){
            String title = ((GiftContainerFragment) parentFragment).title;
            String index = String.valueOf(viewPager.getCurrentItem() + 1);
            LineCastApp.getTracker().trackEvent("LIVE Player(PF)", null, LineCastApp.getTrackingSession().getScreenName(), title, null, index);
        }
    }
}
