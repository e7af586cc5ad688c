/*
 * Small-screen gift preview that only changes the inflated layout.
 */
package com.linecorp.linecast.ui.dm

import com.linecorp.live.R

class DMPrivateGiftSmallScreenFragment(manager: GiftAnimationPreviewManager) : DMPrivateGiftBaseFragment(manager) {
    override fun getLayoutId() = R.layout.private_gift_small_item
}
