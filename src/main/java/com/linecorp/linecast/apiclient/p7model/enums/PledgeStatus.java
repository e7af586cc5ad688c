/*
 * Three pledge outcomes; isFailed() answers true only for the FAILED constant.
 */
package com.linecorp.linecast.apiclient.p7model.enums;

public enum PledgeStatus {
    CREATED,
    COMPLETED,
    FAILED;

    public final boolean isFailed() {
        return this == FAILED;
    }
}
