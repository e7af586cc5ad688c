/*
 * Immutable set of page URLs for the support form, terms and privacy policy, plus three URLs that
 * may be null; Lombok generates the constructor and accessors.
 */
package com.linecorp.linecast.apiclient.p7model;

import androidx.annotation.Nullable;

import lombok.AllArgsConstructor;
import lombok.Data;

@AllArgsConstructor
@Data
public final class TermsInfo {

    private final String csFormUrl;
    private final String termsUrl;
    private final String privacyPolicyUrl;
    @Nullable private final String legalNoticeUrl;
    @Nullable private final String riskSensitizationUrl;
    @Nullable private final String imprintUrl;
}
