/*
 * Turns each battery broadcast into a whole percentage and uses the battery flag in CreatorPrefs
 * as an "already warned" marker. At 25 percent or below, the low-battery toast shows only while
 * the flag is clear, and showing it sets the flag. Above 25 percent the flag is cleared, so the
 * next drop warns again.
 */
package com.linecorp.linecast.p7creator2

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.BatteryManager
import android.widget.Toast
import com.linecorp.live.R
import com.linecorp.linecast.logging.Logger
import com.linecorp.linecast.p7creator.pk.CreatorPrefs

class BatteryStatusReceiver : BroadcastReceiver() {
    companion object {
        private const val LOW_BATTERY = 25
    }

    override fun onReceive(context: Context, intent: Intent) {
        val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
        // Integer division truncates, so level 51 of scale 200 gives 25, which still counts as low
        // because the test below is strictly greater than.
        val batteryPct = level * 100 / scale
        Logger.debug("BatteryStatusReceiver onReceive() $batteryPct")
        if (batteryPct > LOW_BATTERY) {
            CreatorPrefs.getInstance(context).setBatteryEnabled(false)
        } else {
            // The flag is set right after the toast, so later low readings stay silent until a
            // reading above the threshold clears it.
            if (!CreatorPrefs.getInstance(context).isBatteryEnabled()) {
                Toast.makeText(context, R.string.recording_error_battery_low, Toast.LENGTH_LONG).show()
                CreatorPrefs.getInstance(context).setBatteryEnabled(true)
            }
        }
    }

}
