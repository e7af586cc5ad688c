/*
 * Immutable result holding a country string, a login-required flag and TermsInfo.
 */
package com.linecorp.linecast.apiclient.p7model;

import lombok.Value;

@Value
public class IdentifiedCountryView {
    private boolean needLogin;
    private String country;
    private TermsInfo terms;
}
