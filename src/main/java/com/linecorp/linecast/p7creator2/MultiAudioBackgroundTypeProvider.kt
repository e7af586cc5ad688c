/*
 * Supplies the current multi-audio background type from the multi-guest fragment's info view,
 * falling back to BG_1 when any step is null.
 */
package com.linecorp.linecast.p7creator2

import com.linecorp.linecast.apiclient.p7model.enums.MultiAudioBackgroundType

class MultiAudioBackgroundTypeProvider(private val activity: BroadCastingMainActivity2) : () -> MultiAudioBackgroundType {
    override fun invoke(): MultiAudioBackgroundType {
        return activity.multiGuestFragment?.getMultiAudioInfoView()?.backgroundType ?: MultiAudioBackgroundType.BG_1
    }
}
