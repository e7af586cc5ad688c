/*
 * Click handler that only asks the owning fragment to clear its delete popup; the clicked view is
 * not used.
 */
package com.linecorp.linecast.p7creator;

import android.view.View;

final class BroadCastingFilterStickerFragment$4 implements View.OnClickListener {
    final BroadCastingFilterStickerFragment fragment;

    BroadCastingFilterStickerFragment$4(BroadCastingFilterStickerFragment owner) {
        fragment = owner;
        super();
    }

    @Override
    public final void onClick(View view) {
        fragment.clearDeletePop();
    }
}
