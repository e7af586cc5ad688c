/*
 * Rx Func1 that reads only the retry period from an OnAirInfoView and returns it boxed as a Long,
 * or null.
 */
package com.linecorp.linecast.p7creator;

import com.linecorp.linecast.apiclient.p7model.OnAirInfoView;

final class OnAirRetryPeriod implements rx.functions.Func1
{
    final BroadcastStreamController controller;
    
    OnAirRetryPeriod(final BroadcastStreamController controller) {
        this.controller = controller;
    }
    
    // Maps the polled info to its retry period in milliseconds
    @Override
    public final Object call(final Object o) {
        final OnAirInfoView onAirInfoView = (OnAirInfoView)o;
        Object value;
        if (onAirInfoView != null) {
            // Multiplying by 1000L keeps the product in long arithmetic, so a period of 5 becomes
            // 5000L; a null view yields null rather than a default.
            value = onAirInfoView.getRetryPeriodSec() * 1000L;
        }
        else {
            value = null;
        }
        return value;
    }
}
