/*
 * Holds the data for a gift animation preview and removes the preview fragment from the screen
 * when dismissed.
 */
package com.linecorp.linecast.ui.dm

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.MutableLiveData

import com.linecorp.linecast.apiclient.p7model.GiftView
import com.linecorp.live.R

class GiftAnimationPreviewManager(
    var gift: GiftView,
    var title: String,
    var message: String,
    var senderName: String,
    val visibleLiveData: MutableLiveData<Boolean>,
    var fragmentManager: FragmentManager,
) {
    val containerId = R.id.gift_ani_container

    fun dismiss() {
        // If no fragment carries this tag, nothing happens and visibleLiveData is left unchanged;
        // a fragment that is found must be a DMPrivateGiftBaseFragment.
        fragmentManager.findFragmentByTag("DMPrivateGiftAnimationPreviewManager")?.let {
            (it as DMPrivateGiftBaseFragment).endGift()
            fragmentManager.beginTransaction().remove(it).commit()
            visibleLiveData.value = false
        }
    }

    companion object
}
