/*
 * Rx Action2 called with a stream id and a SingleSubscriber, both typed as Object; it casts them
 * and forwards them to OnAirService.loadCurrentInfo.
 */
package com.linecorp.linecast.p7creator;

import com.linecorp.linecast.apiservice.OnAirService;

final class OnAirInfoRequest implements rx.functions.Action2
{
    final BroadcastStreamController controller;
    
    OnAirInfoRequest(final BroadcastStreamController controller) {
        this.controller = controller;
    }
    
    @Override
    public final void call(final Object streamId, final Object subscriber) {
        OnAirService.loadCurrentInfo((String)streamId, (rx.SingleSubscriber)subscriber);
    }
}
