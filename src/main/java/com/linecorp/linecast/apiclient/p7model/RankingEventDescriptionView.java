/*
 * Immutable image, title and description entry; Lombok @Value makes each field private and final
 * and adds getters.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.io.Serializable;

import lombok.Value;

@Value
public class RankingEventDescriptionView implements Serializable {

    private static final long serialVersionUID = 4194292777310963459L;

    String imageUrl;
    String title;
    String description;
}
