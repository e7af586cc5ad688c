/*
 * Supplies the fill fraction for the continuous line indicator from two ints, mirroring the order
 * when the indicator is laid out right to left. A zero second argument returns 1 rather than
 * dividing by zero.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import com.linecorp.linecast.ui.common.component.ContinuousLinePageIndicator;
import com.linecorp.linecast.util.ViewLayoutUtils;

final class FeaturedMagazineItem$2 implements
        ContinuousLinePageIndicator.PageProgressCalculator {

    final FeaturedMagazineItem this$0;

    final FeaturedMagazineItem.LocalViewHolder val$localViewHolder;

    FeaturedMagazineItem$2(FeaturedMagazineItem item, FeaturedMagazineItem.LocalViewHolder holder) {
        this$0 = item;
        val$localViewHolder = holder;
    }

    @Override
    public float calculate(int i, int j) {
        if (ViewLayoutUtils.isViewRtl(val$localViewHolder.indicator)) {
            if (j == 0) {
                return 1.0F;
            }
            // With j = 4, i = 0 gives 1/4, i = 1 gives 4/4 and i = 3 gives 2/4, so the first value
            // stays at a quarter and the rest run backwards.
            return (float)((j - i) % j + 1) / (float)j;
        }
        if (j == 0) {
            return 1.0F;
        }
        // With j = 4, i = 0 gives 0.25 and i = 3 gives 1.0.
        return (float)(i + 1) / (float)j;
    }
}
