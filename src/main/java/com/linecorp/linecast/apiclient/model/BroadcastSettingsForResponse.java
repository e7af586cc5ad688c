/*
 * Carries four broadcast settings flags from an API response as public final fields.
 */
package com.linecorp.linecast.apiclient.model;

import java.io.Serializable;

import lombok.Data;

@Data
public final class BroadcastSettingsForResponse implements Serializable {
    private static final long serialVersionUID = 7330321296933282398L;
    public final boolean showUpcoming, showAutoArchive, datalive, useGift;
}
