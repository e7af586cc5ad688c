/*
 * Rx Action2 taking a stream id and a SingleSubscriber as Objects; it builds the
 * getProgramCurrentInfo call from the P7ChannelApi service and runs it through
 * AuthRequestManager.requestWithRefresh, with false as the third argument.
 */
package com.linecorp.linecast.p7creator;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.apiclient.api.P7ChannelApi;
import com.linecorp.linecast.apiservice.AuthRequestManager;

final class ProgramInfoRequest implements rx.functions.Action2
{
    final BroadcastStreamController controller;
    
    ProgramInfoRequest(final BroadcastStreamController controller) {
        this.controller = controller;
    }
    
    @Override
    public final void call(final Object streamId, final Object subscriber) {
        final String s = (String)streamId;
        final rx.SingleSubscriber apiSubscriber = (rx.SingleSubscriber)subscriber;
        AuthRequestManager.getInstance().requestWithRefresh(LineCastApp.getService(P7ChannelApi.class).getProgramCurrentInfo(s), apiSubscriber, false);
    }
}
