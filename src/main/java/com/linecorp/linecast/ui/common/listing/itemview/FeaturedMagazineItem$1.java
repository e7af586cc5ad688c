/*
 * Animates the magazine pager's pages as they scroll. For each page it looks up the PageAnimators
 * that FeaturedMagazineItem$3 registered under the page's root view. It then places the image,
 * content block, title and user info according to the page's offset. Pages with no registered
 * animators are left untouched.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

final class FeaturedMagazineItem$1 implements
        ViewPager.PageTransformer {

    final FeaturedMagazineItem this$0;

    final FeaturedMagazineItem.LocalViewHolder val$localViewHolder;

    FeaturedMagazineItem$1(FeaturedMagazineItem item, FeaturedMagazineItem.LocalViewHolder holder) {
        this$0 = item;
        val$localViewHolder = holder;
    }

    @Override
    public void transformPage(View item, float f) {
        // findViewWithTag also matches the view itself, so this returns the page root that
        // FeaturedMagazineItem$3.bind tagged and used as the map key. A null result means the page
        // is not bound or has been recycled.
        FeaturedMagazineItem.PageAnimators pageanimators = this$0.animators.get(item.findViewWithTag(this$0.tagKey));
        if (pageanimators != null) {
            // A page at -1 or beyond is fully off screen to the left. The springs are stopped so
            // they cannot pull the title back, and the text is parked one page width to the left.
            if (f <= -1F) {
                pageanimators.cancel();
                pageanimators.title.setTranslationX(-item.getWidth());
                pageanimators.userInfoContainer.setTranslationX(-item.getWidth());
            } else if (f >= 1F) {
                pageanimators.cancel();
                pageanimators.title.setTranslationX(item.getWidth());
                pageanimators.userInfoContainer.setTranslationX(item.getWidth());
            } else if (f == 0F || (val$localViewHolder.pager.getScrollState() == ViewPager.SCROLL_STATE_IDLE && !pageanimators.titleSpring.isRunning())) {
                pageanimators.image.setTranslationX(0);
                pageanimators.animationParent.setTranslationX(0);
                pageanimators.cancel();
                pageanimators.title.setTranslationX(0);
                pageanimators.userInfoContainer.setTranslationX(0);
            } else {
                // parallax: image moves slower than the page, title follows via spring
                pageanimators.image.setTranslationX((float)item.getWidth() * 0.8F * -f);
                // For a 1000px page at f = 0.5, the content block gets -500, which cancels the
                // page's own scroll. The image gets -400 and the title spring heads for 500.
                pageanimators.animationParent.setTranslationX((float)item.getWidth() * -f);
                pageanimators.titleSpring.animateToFinalPosition((float)item.getWidth() * f);
            }
        }
    }
}
