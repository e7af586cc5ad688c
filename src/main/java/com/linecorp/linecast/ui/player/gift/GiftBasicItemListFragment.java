/*
 * Shows gifts as horizontal pages of four-column grids, with an icon indicator under the pager.
 * The pager adapter is built once in onCreate and asks this fragment, as its page holder factory,
 * to inflate each page; each holder turns one page's gift list into grid items. Selecting a page
 * refreshes that page's grid, records a page view and posts a swipe event.
 */
package com.linecorp.linecast.ui.player.gift;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.booking.rtlviewpager.ExtentionRtlViewPager;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.p7model.GiftView;
import com.linecorp.linecast.ui.BaseFragment;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.ListingAdapter2;
import com.linecorp.linecast.ui.common.listing.itemview.GiftItem;
import com.linecorp.linecast.ui.common.pager.RecyclingPagerAdapter;
import com.linecorp.linecast.ui.p7player.event.UserPopupEvent;
import com.linecorp.live.R;
import com.viewpagerindicator.IconPageIndicator;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class GiftBasicItemListFragment extends BaseFragment
    implements RecyclingPagerAdapter.PageHolderFactory {
  @Bind(R.id.view_pager) ExtentionRtlViewPager viewPager;
  @Bind(R.id.pager_indicator) IconPageIndicator indicator;

  EventBus eventBus;

  RecyclingPagerAdapter<ArrayList<GiftView>> pagerAdapter;

  @Override public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Created here rather than in onCreateView so the adapter and its page data outlive a
    // destroyed and recreated view.
    pagerAdapter = new RecyclingPagerAdapter<>(this, R.drawable.indicator_player_gift);
  }

  @Nullable @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
      @Nullable Bundle savedState) {
    View view = inflater.inflate(R.layout.fragment_gift_list, container, false);
    ButterKnife.bind(this, view);

    viewPager.setAdapter(pagerAdapter);
    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
      @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

      }

      @Override public void onPageSelected(int position) {
        // Refresh the list of the newly selected page
        View view = pagerAdapter.getViewAt(position);
        if (view != null) {
          RecyclerView list = (RecyclerView) view.findViewById(R.id.recycler_view);
          if (list != null) {
            ((ListingAdapter2) list.getAdapter()).notifyDataSetChanged();
          }
        }
        logPageView();
        // The position is sent zero-based, unlike the one-based page number in logPageView.
        EventBus.getDefault().post(new UserPopupEvent("Gift_Swipe", Integer.toString(position), null));
      }

      @Override public void onPageScrollStateChanged(int state) {

      }
    });
    indicator.setViewPager(viewPager);

    logPageView();
    return view;
  }

  @Override public void onDestroyView() {
    // Detaching the adapter first lets the pager drop its pages while the field is still bound;
    // unbind then nulls viewPager and indicator.
    viewPager.setAdapter(null);
    ButterKnife.unbind(this);
    super.onDestroyView();
  }

  /**
   * Sends only when nested in a GiftContainerFragment, using its streamId; the page number is
   * one-based, so item 0 is reported as "1".
   */
  public final void logPageView() {
    Fragment f = getParentFragment();
    if (f instanceof GiftContainerFragment) {
      String streamId = ((GiftContainerFragment) f).streamId;
      LineCastApp.getEventTracker().logClickWithPaidItem("LIVE Player(PF)", null,
          LineCastApp.getSession().getUserId(), streamId, null,
          String.valueOf(viewPager.getCurrentItem() + 1));
    }
  }

  @Override public RecyclingPagerAdapter.PageHolder createHolder(ViewGroup parent, Object pageKey) {
    final View rootView = LayoutInflater.from(parent.getContext())
        .inflate(R.layout.item_gift_view_pager, parent, false);

    RecyclerView list = (RecyclerView) rootView.findViewById(R.id.recycler_view);
    // Four columns per row, scrolling vertically within each page.
    list.setLayoutManager(new GridLayoutManager(parent.getContext(), 4, GridLayoutManager.VERTICAL, false));
    return new RecyclingPagerAdapter.PageHolder(rootView) {
      // Fills the page's grid with one item per gift
      @Override public void bind(Object pageData) {
        // Unchecked cast: page data must be an ArrayList of GiftView, matching the adapter's type
        // parameter.
        ArrayList<GiftView> gifts = (ArrayList<GiftView>) pageData;
        RecyclerView list = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        // A new adapter on every bind means a recycled holder shows only the newly bound gifts; an
        // empty list gives an empty grid.
        ListingAdapter2 adapter = new ListingAdapter2();
        ArrayList<ItemView> items = new ArrayList<>();
        for (GiftView gift : gifts) {
          items.add(new GiftItem(gift, eventBus));
        }
        adapter.setItems(items);
        list.setAdapter(adapter);
      }
    };
  }

  /**
   * Back on the basic tab, the gift pages start again at the first one.
   */
  public final void refresh() {
    if (viewPager != null) {
      viewPager.setCurrentItem(0, false);
    }
    pagerAdapter.notifyDataSetChanged();
  }
}
