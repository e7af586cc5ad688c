/*
 * Mutable holder for a list of SnsUserProfileView entries, with Lombok accessors and equality.
 */
package com.linecorp.linecast.apiclient.p7model;

import java.util.List;

import lombok.Data;

@Data
public class SnsUserProfileList {
    private List<SnsUserProfileView> snsUserProfileList;
}
