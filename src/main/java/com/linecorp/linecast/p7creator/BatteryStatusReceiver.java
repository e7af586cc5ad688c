/*
 * Reacts to battery broadcasts by turning the level into a percentage and showing a low-battery
 * toast once each time the charge falls to 25 or below. A CreatorPrefs flag records that the toast
 * was shown.
 */
package com.linecorp.linecast.p7creator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.widget.Toast;

import com.linecorp.linecast.logging.Logger;
import com.linecorp.linecast.p7creator.pk.CreatorPrefs;
import com.linecorp.live.R;

public final class BatteryStatusReceiver extends BroadcastReceiver {

  @Override public void onReceive(Context context, Intent intent) {
    int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
    int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

    // Level over scale as a percentage. For example, 50 of 200 gives 25, which already counts as
    // low.
    int batteryLevel = level * 100 / scale;

    Logger.log("BatteryStatusReceiver onReceive() " + String.valueOf(batteryLevel));

    // warn once when the battery drops to 25 percent or below
    if (batteryLevel > 25) {
      CreatorPrefs.getInstance(context).setBatteryEnabled(false);
    } else if (!CreatorPrefs.getInstance(context).isBatteryEnabled()) {
      Toast.makeText(context, R.string.recording_error_battery_low, Toast.LENGTH_LONG).show();
      CreatorPrefs.getInstance(context).setBatteryEnabled(true);
    }
  }
}
