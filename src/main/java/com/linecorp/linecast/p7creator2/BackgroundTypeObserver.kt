/*
 * Shows the drawable of each observed background type in the multi-guest container's background
 * image.
 */
package com.linecorp.linecast.p7creator2

import android.widget.ImageView
import androidx.lifecycle.Observer
import com.linecorp.linecast.R
import com.linecorp.linecast.apiclient.p7model.enums.MultiAudioBackgroundType

class BackgroundTypeObserver(private val activity: BroadCastingMainActivity2) : Observer<Any?>{
    override fun onChanged(message: Any?) {
        // The value must be a MultiAudioBackgroundType or null: any other type throws
        // ClassCastException, and null leaves the current image unchanged.
        val backgroundType = message as MultiAudioBackgroundType?
        if (backgroundType != null) {
            activity.findViewById<ImageView>(R.id.multiGuestContainerBackground).setImageResource(backgroundType.resId)
        } else return
    }
}
