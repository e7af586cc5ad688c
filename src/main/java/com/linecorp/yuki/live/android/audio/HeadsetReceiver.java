/*
 * Broadcast receiver that turns wired headset plug events, Bluetooth SCO audio state updates and
 * Bluetooth headset connection changes into calls on one HeadsetListener. register subscribes this
 * receiver to all three actions through the stored context. unregister clears the listener and
 * removes the receiver. Events that arrive with no listener set are logged and dropped.
 */
package com.linecorp.yuki.live.android.audio;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.text.TextUtils;

import com.linecorp.yuki.base.android.DebugLog;

public final class HeadsetReceiver extends BroadcastReceiver {

    private static final String TAG = "f";

    private Context  context;

    public HeadsetReceiver(Context context) {
        this.context = context;
    }

    /**
     * Returns false when there is no adapter, when it is disabled, or when any exception is
     * thrown; otherwise it returns whether the headset profile is connected.
     */
    private static boolean isBluetoothHeadsetConnected() {
        boolean ret = false;
        try {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter == null) {
                ret = false;
            } else {
                if (mBluetoothAdapter.isEnabled()) {
                    ret = mBluetoothAdapter.getProfileConnectionState(BluetoothHeadset.HEADSET) == BluetoothHeadset.STATE_CONNECTED;
                }
            }
        } catch (Exception ignore) {
        }
        return ret;
    }

    public final void register() {
        IntentFilter filter = new IntentFilter("android.intent.action.HEADSET_PLUG");
        // One receiver is registered three times, and a single unregisterReceiver call removes all
        // three registrations.
        context.registerReceiver(this, filter);

        filter = new IntentFilter("android.media.ACTION_SCO_AUDIO_STATE_UPDATED");
        context.registerReceiver(this, filter);

        filter = new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
        context.registerReceiver(this, filter);
    }

    public final void unregister() {
        try {
            // The listener is cleared before unregistering so that broadcasts still being
            // delivered are dropped. Exceptions, such as the one from unregistering twice, are
            // ignored.
            listener = null;
            context.unregisterReceiver(this);
        } catch (Exception ignore) {
        }
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (TextUtils.isEmpty(action)) {
            return;
        }
        if (listener == null) {
            DebugLog.logError(TAG, "Listener is empty");
            return;
        }

        if (action.equals(Intent.ACTION_HEADSET_PLUG)) {
            // State 1 means plugged and 0 unplugged. A missing extra yields -1, and the event is
            // ignored.
            int state = intent.getIntExtra("state", -1);
            if (state == -1) {
                DebugLog.logError(TAG, "Headset state is not defined");
                return;
            }
            listener.onHeadsetPlugChanged(state == 1);
        } else if (action.equals(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)) {
            // This intent's extras are not read; the connection is queried from the adapter
            // instead.
            boolean plugged = isBluetoothHeadsetConnected();
            if (listener != null) {
                listener.onBluetoothHeadsetPlugChanged(plugged);
            }
        } else if (action.equals(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED)) {
            // A missing state counts as disconnected, so only STATE_CONNECTED reports plugged.
            final int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED);
            boolean plugged = state == BluetoothProfile.STATE_CONNECTED;
            if (listener != null) {
                listener.onBluetoothHeadsetPlugChanged(plugged);
            }
        }
    }

    //-------------------------------------------------------------------------------------

    public interface HeadsetListener {
        void onHeadsetPlugChanged(boolean plugged);
        void onBluetoothHeadsetPlugChanged(boolean plugged);
    }

    /**
     * Must be set before events can be delivered; while it is null, onReceive logs and returns.
     */
    public HeadsetListener listener;
}
