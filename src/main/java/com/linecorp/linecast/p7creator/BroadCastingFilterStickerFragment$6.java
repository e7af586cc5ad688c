/*
 * Click handler that only asks the owning fragment to clear its event popup; the clicked view is
 * not used.
 */
package com.linecorp.linecast.p7creator;

import android.view.View;

final class BroadCastingFilterStickerFragment$6 implements View.OnClickListener {
    final BroadCastingFilterStickerFragment fragment;

    BroadCastingFilterStickerFragment$6(BroadCastingFilterStickerFragment owner) {
        fragment = owner;
        super();
    }

    @Override
    public final void onClick(View view) {
        fragment.clearEventPop();
    }
}
