/*
 * Immutable holder of seven revision strings, stored as given and read back through @Value
 * getters; the constructor does no checks, so any may be null.
 */
package com.linecorp.linecast.apiclient.p7model;

import lombok.Value;

@Value
public class ConfigRevisionInfoView {
    private final String giftRevision;
    private final String onairConfigRevision;
    private final String userBlockRevision;
    private final String userDataRevision;
    private final String miscConfigRevision;
    private final String decorationRevision;
    private final String resourceRevision;

    /**
     * All seven parameters are positional Strings, so swapping two at a call site still compiles;
     * keep call order matching this list.
     */
    public ConfigRevisionInfoView(String giftRevision, String onairConfigRevision, String userBlockRevision, String userDataRevision, String miscConfigRevision, String decorationRevision, String resourceRevision) {
        this.giftRevision = giftRevision;
        this.onairConfigRevision = onairConfigRevision;
        this.userBlockRevision = userBlockRevision;
        this.userDataRevision = userDataRevision;
        this.miscConfigRevision = miscConfigRevision;
        this.decorationRevision = decorationRevision;
        this.resourceRevision = resourceRevision;
    }
}
