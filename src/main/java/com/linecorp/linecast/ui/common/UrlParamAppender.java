/*
 * When the feature flag is on, appends the session API token as an at query parameter; it uses
 * "?", so the builder must hold no query yet.
 */
package com.linecorp.linecast.ui.common;

import com.linecorp.linecast.LineCastApp;
import com.linecorp.linecast.config.FeatureFlags;

public final class UrlParamAppender {

    static StringBuilder appendAtParam(StringBuilder sb) {
        if (FeatureFlags.enableInAppBrowserAccessTokenParameter.isEnabled()) {
            sb.append("?at=");
            sb.append(LineCastApp.getSession().getApiToken());
        }

        return sb;
    }
}
