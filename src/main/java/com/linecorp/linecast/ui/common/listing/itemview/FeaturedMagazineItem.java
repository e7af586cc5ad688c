/*
 * Recycler list row showing a swipeable pager of featured magazines with a continuous line
 * indicator. The constructor builds one RecyclePagerAdapter over the list, with this item as its
 * page factory. bind attaches that adapter, a parallax page transformer and an indicator
 * calculator to the row's pager. Pages made by create register spring animators in the shared
 * animators map, keyed by their root view, which the transformer reads on every scroll step. Page
 * clicks are posted to the event bus as MagazineClickEvent.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.linecorp.linecast.apiclient.p7model.FeaturedMagazineView;
import com.linecorp.linecast.ui.common.component.ContinuousLinePageIndicator;
import com.linecorp.linecast.ui.common.listing.ItemView;
import com.linecorp.linecast.ui.common.listing.RecyclerItemViewMarker;
import com.linecorp.linecast.ui.common.pager.RecyclePagerAdapter;
import com.linecorp.linecast.widget.AnimatedLoopViewPager;
import com.linecorp.live.R;
import org.greenrobot.eventbus.EventBus;

import java.util.HashMap;
import java.util.List;

/**
 * The marker names the row layout and the holder class the list uses for this item.
 */
@RecyclerItemViewMarker(layoutId = R.layout.item_featured_magazine_pager, holderClass = FeaturedMagazineItem.LocalViewHolder.class)
public final class FeaturedMagazineItem implements ItemView, RecyclePagerAdapter.HolderFactory {

    /**
     * One adapter per item, attached to whichever holder currently shows the row.
     */
    private RecyclePagerAdapter<FeaturedMagazineView> adapter;

    /**
     * Tag put on every page root and searched for by the transformer.
     */
    String tagKey = "magazine_view";
    /**
     * Maps each page root view to its animators. It is filled when a page binds, emptied when a
     * page recycles, and read by the transformer on each scroll step.
     */
    HashMap<Object, PageAnimators> animators = new HashMap<>();

    /**
     * May be null, in which case page clicks post nothing.
     */
    EventBus eventBus;

    public FeaturedMagazineItem(List<FeaturedMagazineView> magazineList, EventBus eventBus) {
        adapter = new RecyclePagerAdapter<>(this, R.drawable.circle_indicator);
        adapter.setItems(magazineList);
        this.eventBus = eventBus;
    }

    @Override
    public final void bind(RecyclerView.ViewHolder holder) {
        LocalViewHolder localViewHolder = (LocalViewHolder) holder;
        localViewHolder.pager.setAdapter(adapter);
        // An offscreen limit equal to the item count keeps every page alive while swiping, so each
        // one keeps its entry in the animators map.
        localViewHolder.pager.setOffscreenPageLimit(adapter.getCount());
        // A reused holder may still carry listeners from an earlier bind. Clearing them before the
        // indicator attaches keeps them from piling up.
        localViewHolder.pager.clearOnPageChangeListeners();
        // true draws the pages in reverse order. The transformer keeps this holder so it can read
        // its pager's scroll state.
        localViewHolder.pager.setPageTransformer(true, new FeaturedMagazineItem$1(this, localViewHolder));
        localViewHolder.indicator.setViewPager(localViewHolder.pager);
        // The calculator checks the indicator's layout direction on every call, so it follows
        // right-to-left changes.
        localViewHolder.indicator.setCalculator(new FeaturedMagazineItem$2(this, localViewHolder));

    }

    @Override
    public final RecyclePagerAdapter.PageHolder create(ViewGroup parent, Object item, int position) {
        // With attachToRoot false the page comes back unattached, and the same root serves both as
        // the holder's view and as the view it fills.
        View root = LayoutInflater.from(parent.getContext())
            .inflate(R.layout.item_featured_magazine_page, parent, false);
        return new FeaturedMagazineItem$3(this, root, root);
    }

    /**
     * Per-page animation state: the four views the transformer moves, plus two springs on the
     * translationX of the title and of the user info block.
     */
    final class PageAnimators {
        View image;
        View animationParent;
        View title;
        View userInfoContainer;

        SpringAnimation titleSpring;
        SpringAnimation userInfoSpring;

        PageAnimators(View image, View animationParent, View title, View userInfoContainer) {
            this.image = image;
            this.animationParent = animationParent;
            this.title = title;
            this.userInfoContainer = userInfoContainer;

            titleSpring = new SpringAnimation(title, DynamicAnimation.TRANSLATION_X);
            titleSpring.setSpring(new SpringForce());
            // No-bouncy damping stops the text without overshoot, and the high stiffness makes it
            // settle quickly.
            titleSpring.getSpring().setDampingRatio(SpringForce.DAMPING_RATIO_NO_BOUNCY);
            titleSpring.getSpring().setStiffness(10000f);

            userInfoSpring = new SpringAnimation(userInfoContainer, DynamicAnimation.TRANSLATION_X);
            userInfoSpring.setSpring(new SpringForce());
            userInfoSpring.getSpring().setDampingRatio(SpringForce.DAMPING_RATIO_NO_BOUNCY);
            userInfoSpring.getSpring().setStiffness(10000f);

            // the user info block trails the title's spring position
            titleSpring.addUpdateListener(new DynamicAnimation.OnAnimationUpdateListener() {
                // Each frame retargets the user info spring to the title's current offset, so the
                // block follows the title with a slight lag.
                @Override public void onAnimationUpdate(DynamicAnimation dynamicAnimation, float value, float velocity) {
                    userInfoSpring.animateToFinalPosition(value);
                }
            });
        }

        /**
         * Stops both springs where they are, so a running spring cannot overwrite the translations
         * the transformer then sets directly.
         */
        final void cancel() {
            titleSpring.cancel();
            userInfoSpring.cancel();
        }
    }

    /**
     * Row holder whose pager and indicator fields ButterKnife fills from the row layout.
     */
    public static class LocalViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.pager)
        AnimatedLoopViewPager pager;

        @Bind(R.id.pager_indicator)
        ContinuousLinePageIndicator indicator;

        public LocalViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Posted on the event bus when a magazine page is tapped; carries the tapped magazine.
     */
    public static final class MagazineClickEvent {
        public FeaturedMagazineView magazine;

        public MagazineClickEvent(FeaturedMagazineView magazine) {
            this.magazine = magazine;
        }
    }
}
