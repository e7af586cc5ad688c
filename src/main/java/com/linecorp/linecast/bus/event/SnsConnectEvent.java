/*
 * Posted when linking one more SNS account to the signed-in account has finished, with the SNS and
 * whether the link succeeded.
 */
package com.linecorp.linecast.bus.event;

import com.linecorp.linecast.apiclient.p7model.enums.SnsType;

public final class SnsConnectEvent {

    public enum Result {Success, Failed}

    public final SnsType snsType;
    public final Result result;

    public SnsConnectEvent(SnsType snsType, Result result) {
        this.snsType = snsType;
        this.result = result;
    }
}
