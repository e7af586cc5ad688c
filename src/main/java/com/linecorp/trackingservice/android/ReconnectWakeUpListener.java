/*
 * Asks the EventDelivery sender to run when connectivity returns; a disconnect is only logged,
 * since the sender itself waits while offline.
 */
package com.linecorp.trackingservice.android;

import com.linecorp.trackingservice.android.util.Logger;

final class ReconnectWakeUpListener implements NetworkChangeReceiver.NetworkListener {
    final EventDelivery delivery;

    ReconnectWakeUpListener(EventDelivery delivery) {
        this.delivery = delivery;
    }

    @Override
    public final void onConnect() {
        Logger.debug(EventDelivery.TAG, "onConnect");
        this.delivery.wakeUpSender();
    }

    @Override
    public final void onDisconnect() {
        Logger.debug(EventDelivery.TAG, "onDisconnect");
    }
}
