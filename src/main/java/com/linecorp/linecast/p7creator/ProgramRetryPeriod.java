/*
 * Rx Func1 for program-mode polling that pulls the retry period out of a
 * ChannelProgramCurrentInfoView, the same way OnAirRetryPeriod does for on-air info.
 */
package com.linecorp.linecast.p7creator;

import com.linecorp.linecast.apiclient.p7model.ChannelProgramCurrentInfoView;

final class ProgramRetryPeriod implements rx.functions.Func1
{
    final BroadcastStreamController controller;
    
    ProgramRetryPeriod(final BroadcastStreamController controller) {
        this.controller = controller;
    }
    
    // Maps the polled info to its retry period in milliseconds
    @Override
    public final Object call(final Object o) {
        final ChannelProgramCurrentInfoView channelProgramCurrentInfoView = (ChannelProgramCurrentInfoView)o;
        Object value;
        if (channelProgramCurrentInfoView != null) {
            // A period of 3 seconds becomes 3000L through long arithmetic, and a null view gives
            // null instead of a default delay.
            value = channelProgramCurrentInfoView.getRetryPeriodSec() * 1000L;
        }
        else {
            value = null;
        }
        return value;
    }
}
