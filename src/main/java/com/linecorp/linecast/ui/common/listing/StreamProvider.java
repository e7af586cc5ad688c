/*
 * Exposes a single P7Stream to callers through getStream.
 */
package com.linecorp.linecast.ui.common.listing;

import com.linecorp.linecast.apiclient.p7model.P7Stream;

public interface StreamProvider {

    P7Stream getStream();
}
