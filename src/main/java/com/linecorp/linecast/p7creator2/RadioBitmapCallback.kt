/*
 * Forwards a possibly null bitmap to the activity, which sets it as the radio image after its
 * animation.
 */
package com.linecorp.linecast.p7creator2

import android.graphics.Bitmap

internal class RadioBitmapCallback(
    private val activity: BroadCastingMainActivity2
) : (Bitmap?) -> Unit {

    override fun invoke(value: Bitmap?) {
        activity.setRadioBitmapAfterAnimation(value)
    }
}
