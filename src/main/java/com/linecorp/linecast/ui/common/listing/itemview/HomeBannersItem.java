/*
 * Shows a looping pager of home banners as one RecyclerView row. The item owns one
 * RecyclePagerAdapter, filled in the constructor, and serves as that adapter's page factory.
 * create inflates a banner page whose holder loads the banner image on bind. Its click handler
 * posts a BannerClickEvent and logs a tracking action. bind attaches the adapter to the row's
 * pager and applies any margins, showing the pager only with banners and the indicator only with
 * two or more.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.imbryk.viewPager.LoopViewPager;
import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.p7model.Banner;
import com.linecorp.linecast.ui.common.touch.ImageTouchListener;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.linecast.ui.common.pager.RecyclePagerAdapter;
import com.linecorp.linecast.util.ViewUtils;
import com.linecorp.linecast.util.image.ImageLoader;
import com.linecorp.live.R;
import com.viewpagerindicator.IconPageIndicator;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

@RecyclerItemViewMarker(layoutId = R.layout.item_home_banner_pager, holderClass = HomeBannersItem.LocalViewHolder.class)
public final class HomeBannersItem implements ItemView, RecyclePagerAdapter.HolderFactory {

    /**
     * Created at field initialization, so it exists before either constructor calls setItems.
     * Every holder this item binds shares it.
     */
    private RecyclePagerAdapter<Banner> adapter = new RecyclePagerAdapter<Banner>(this, R.drawable.circle_indicator_large_margin);
    /**
     * Null leaves the layout's own margin.
     */
    private Integer bottomMargin, topMargin;
    /**
     * May be null, in which case a click only logs tracking.
     */
    EventBus eventBus;

    public static class LocalViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.root)
        View root;

        @Bind(R.id.pager)
        LoopViewPager pager;

        @Bind(R.id.pager_indicator)
        IconPageIndicator indicator;

        public LocalViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * The banner passed here is captured as createdBanner. The click handler tracks the banner
     * supplied by bind(o), which may differ from it.
     */
    @Override
    public final RecyclePagerAdapter.PageHolder create(ViewGroup parent, Object o, int position) {
        final Banner createdBanner = (Banner) o;
        // Inflated against parent only for its layout params, not attached to it.
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_discover_banner, parent, false);
        return new RecyclePagerAdapter.PageHolder(view) {
            @Override
            public void bind(Object o) {
                final Banner banner = (Banner) o;
                // The image view is looked up on each bind, so a reused page shows the newly bound
                // banner.
                ImageView sample = ((ImageView) view.findViewById(R.id.banner_image));
                ImageLoader.loadAnimated(
                        sample.getContext(),
                        banner.getImageUrl(),
                        R.drawable.img_live_banner_default,
                        new com.bumptech.glide.request.target.GlideDrawableImageViewTarget(sample), false
                );
                view.setOnTouchListener(new ImageTouchListener(R.id.banner_image, view.getResources()));
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view1) {
                        // A click while the enclosing pager is still dragging or settling is
                        // dropped before any event or tracking.
                        LoopViewPager pager = ViewUtils.findAncestor(view, LoopViewPager.class);
                        if (pager != null && (pager.getScrollState() != ViewPager.SCROLL_STATE_IDLE)) {
                            // 터치가 밀림 방지
                            return;
                        }

                        // The event is posted before tracking, and tracking runs even when the bus
                        // is null.
                        BannerClickEvent clickEvent = new BannerClickEvent(banner);
                        if (eventBus != null) {
                            eventBus.post(clickEvent);
                        }
                        // Ids of zero or less are tracked under "Home" with the title, or "" if
                        // the title is null. Positive ids are tracked under "Featured" with the
                        // bound banner's id.
                        if (banner.getId() <= 0) {
                            String title = banner.getTitle() != null ? banner.getTitle() : "";
                            LineCastApp.getEventTracker().logActionWithTarget("Home", "Banner_Click", title);
                        } else {
                            LineCastApp.getEventTracker().logActionWithTarget("Featured", "Banner_Click", "" + banner.getId());
                        }
                    }
                });
            }
        };
    }

    @Override
    public final void bind(RecyclerView.ViewHolder holder) {
        LocalViewHolder localHolder = (LocalViewHolder) holder;

        // Only non-null margins overwrite the layout's values. For example, topMarginPx 16 with
        // bottomMarginPx null changes only the top margin to 16.
        if (localHolder.root.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) localHolder.itemView.getLayoutParams();
            if (topMargin != null) {
                params.topMargin = topMargin;
            }
            if (bottomMargin != null) {
                params.bottomMargin = bottomMargin;
            }
            localHolder.root.setLayoutParams(params);
        }

        // Setting the shared adapter on each bind attaches it to whichever pager the recycled
        // holder has.
        localHolder.pager.setAdapter(adapter);
        // With 0 banners the pager is gone. With 1 the pager shows but the indicator is hidden,
        // and with 2 or more both show.
        localHolder.pager.setVisibility(adapter.getCount() > 0 ? View.VISIBLE : View.GONE);
        localHolder.indicator.setViewPager(localHolder.pager);
        localHolder.indicator.setVisibility(adapter.getCount() > 1 ? View.VISIBLE : View.GONE);

        // The indicator is mirrored in right-to-left layouts. It is set back to scale 1 otherwise,
        // so a recycled holder does not keep the flip.
        if (ViewUtils.isViewRtl(localHolder.indicator)) {
            localHolder.indicator.setScaleX(-1);
        } else {
            localHolder.indicator.setScaleX(1);
        }

        // Refreshes the indicator after the pager and adapter are set.
        localHolder.indicator.notifyDataSetChanged();
    }

    /**
     * Margins are pixel values, or null to keep the layout's own.
     */
    public HomeBannersItem(List<Banner> items, Integer topMarginPx, Integer bottomMarginPx, EventBus eventBus) {
        adapter.setItems(items);
        topMargin = topMarginPx;
        bottomMargin = bottomMarginPx;
        this.eventBus = eventBus;
    }

    /**
     * Leaves both margins null, so bind keeps the layout's margins.
     */
    public HomeBannersItem(List<Banner> items, EventBus eventBus) {
        adapter.setItems(items);
        topMargin = null;
        bottomMargin = null;
        this.eventBus = eventBus;
    }

    /**
     * Carries the banner the tapped page was bound to. toString calls banner.toString(), so banner
     * must be non-null when printed.
     */
    public static final class BannerClickEvent {
        public final Banner banner;

        @Override
        public String toString() {
            return "item : " + banner.toString();
        }

        BannerClickEvent(Banner banner) {
            this.banner = banner;
        }
    }
}
