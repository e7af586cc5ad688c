/*
 * Mutable holder for an SNS profile's name, type and link URL.
 */
package com.linecorp.linecast.apiclient.p7model;

import lombok.Data;

@Data
public class SnsUserProfileView {
    private String name;
    private String snsType;
    private String linkUrl;
}
