/*
 * Immutable holder of the chat, archive and owner-message URLs; Lombok @Value generates getters
 * only.
 */
package com.linecorp.linecast.apiclient.model;

import java.io.Serializable;

import lombok.Value;

@Value
public class ChatInformation implements Serializable {
    private static final long serialVersionUID = -8179189606564722362L;

    private final String url;
    private final String archiveURL;
    private final String ownerMessageURL;

}
