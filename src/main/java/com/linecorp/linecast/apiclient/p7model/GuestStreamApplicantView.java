/*
 * Immutable pairing of an applicant's StreamerView with an image URL.
 */
package com.linecorp.linecast.apiclient.p7model;

import lombok.Value;

@Value
public class GuestStreamApplicantView {
    private StreamerView viewer;
    private String imageUrl;
}
