/*
 * Click listener for one magazine page that posts a MagazineClickEvent carrying the magazine the
 * page was bound to.
 */
package com.linecorp.linecast.ui.common.listing.itemview;

import android.view.View;

import com.linecorp.linecast.apiclient.p7model.FeaturedMagazineView;

final class FeaturedMagazineItem$3$1 implements View.OnClickListener {
    final FeaturedMagazineItem$3 this$1;
    final FeaturedMagazineView val$magazineView;

    FeaturedMagazineItem$3$1(FeaturedMagazineItem$3 this$1, FeaturedMagazineView val$magazineView) {
        this.this$1 = this$1;
        this.val$magazineView = val$magazineView;
    }

    @Override
    public void onClick(View v) {
        // The bus comes from the FeaturedMagazineItem constructor; when it is null the click is
        // ignored.
        if (this.this$1.this$0.eventBus != null) {
            this.this$1.this$0.eventBus.post(new FeaturedMagazineItem.MagazineClickEvent(val$magazineView));
        }
    }
}
